/*
 * Broadcasts intents that ask the system to hold the display backlight at a camera-specific
 * minimum while preview runs, and to release that floor when the camera pauses or is deactivated.
 * The minimum is read from keyed lines in a sysfs backlight file and cached in fields. Battery
 * level and power-save mode pick a fallback when the file gives nothing. Events, a preview trigger
 * and property callbacks call enableAutoBacklight or disableAutoBacklight, which run the matching
 * Runnable through the task queue or inline. Enabling re-posts message 10001 so the broadcast
 * repeats every 30 seconds; disabling removes that message and clears the cached base value.
 */
package com.htc.camera.component;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.power.IBatteryWatcher;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class AutoBacklightIntentSender extends BaseUIComponent
{
    /**
     * Read once at class load; when false, the recording state never changes the brightness that
     * is sent.
     */
    static final boolean DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING = FeatureTable.current().
            getBoolean(FeatureTable.DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING, false);
    /**
     * Not final because the static block below replaces it on Nvidia platforms; all three file
     * readers take this path.
     */
    public static String PATH_CAMERA_MINIMUM_BACKLIGHT_BRIGHTNESS = "/sys/class/leds/lcd-backlight/backlight_info";
    /**
     * Fallback brightness used when the file yields no valid BL_CAM_MIN value; the low-battery
     * value replaces it when the battery is under 20 percent or power saving is on.
     */
    public final static int BASIC_BRIGHTNESS_VALUE = 233;
    public final static int LOW_BATTERY_BRIGHTNESS_VALUE = 211;

    IDualCameraController mDualCameraController;
    ICaptureResolutionManager mCaptureResolutionManager;

    /**
     * Runs after the field initializers, so the Nvidia path overrides the default.
     */
    static
    {
        if (DisplayDevice.isNvidiaPlatform())
        {
            PATH_CAMERA_MINIMUM_BACKLIGHT_BRIGHTNESS = "/sys/class/backlight/tegra-pwm-bl/backlight_info";
        }
    }

    public AutoBacklightIntentSender(HTCCamera cameraActivity)
    {
        super("AutoBacklightIntentSender", true, cameraActivity, 0);
    }

    IBatteryWatcher m_BatteryWatcher;
    /**
     * Cached brightness values; 0 means not read yet or the read failed, so the next enable tries
     * to read or derive the value again.
     */
    int m_BrightnessValue = 0;
    int m_BrightnessValueDualMode = 0;
    int m_BrightnessValueSpecialMode = 0;

    /**
     * Stops the periodic refresh and lifts the brightness floor.
     */
    private final Runnable m_DisableAutoBacklightRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            LOG.V(TAG, "disableAutoBacklight() - Run");
            // Removing the pending refresh stops the 30-second loop; without it a queued message
            // would turn the floor back on after disabling.
            removeMessages(10001);

            // Clearing the cached base value makes the next enable read the file and battery state
            // again, since both may have changed while paused.
            m_BrightnessValue = 0;

            Intent intent = new Intent();
            intent.setAction("com.htc.intent.action.CAMERA_BRIGHTER_ONLY_OFF");
            // Asks for a 250 delay when turning off, whereas the enable broadcast sends 0.
            intent.putExtra("backlight.delay", 250);
            getCameraActivity().sendBroadcast(intent);
        }
    };

    /**
     * Computes the brightness to send, broadcasts it, then schedules the next refresh.
     */
    private final Runnable m_EnableAutoBacklightRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            LOG.V(TAG, "enableAutoBacklight() - Run");
            removeMessages(10001);

            if (m_BrightnessValue == 0)
            {
                m_BrightnessValue = getMinimumBacklightValue(PATH_CAMERA_MINIMUM_BACKLIGHT_BRIGHTNESS);
            }

            // The file gave no usable value, so a fallback is picked from battery level and
            // power-save mode.
            if (0 == m_BrightnessValue)
            {
                boolean userEnabled;
                // Above API 21 the PowerManager flag is used; older releases read a global
                // setting, and a missing setting counts as power saving off.
                if (Build.VERSION.SDK_INT > 21)
                {
                    userEnabled = ((PowerManager)getCameraActivity().getSystemService("power")).isPowerSaveMode();
                    LOG.W(TAG, "PowerManager saving mode is " + userEnabled);
                }
                else
                {
                    ContentResolver resolver = getCameraActivity().getContentResolver();
                    try
                    {
                        userEnabled = Settings.Global.getInt(resolver, "user_powersaver_enable") == 1;
                        LOG.W(TAG, "Manual power saving mode is " + userEnabled);
                    }
                    catch (Settings.SettingNotFoundException snfe)
                    {
                        LOG.W(TAG, "The settings user_powersaver_enable is not found, set userEnabled to false");
                        userEnabled = false;
                    }
                }

                Integer batteryLevel;
                if (m_BatteryWatcher != null)
                {
                    batteryLevel = m_BatteryWatcher.getProperty(IBatteryWatcher.PROPERTY_BATTERY_LEVEL_PERCENTAGE);
                }
                else
                {
                    batteryLevel = null;
                }

                // Examples: battery 15 gives 211 whatever the power-save state; battery 50 with
                // power saving gives 211, and without it 233; an unknown level gives 233 even with
                // power saving on.
                if (batteryLevel != null)
                {
                    LOG.V(TAG, "Current battery capacity is " + batteryLevel);
                    if (batteryLevel < 20)
                    {
                        m_BrightnessValue = LOW_BATTERY_BRIGHTNESS_VALUE;
                    }
                    else if (userEnabled)
                    {
                        m_BrightnessValue = LOW_BATTERY_BRIGHTNESS_VALUE;
                    }
                    else
                    {
                        m_BrightnessValue = BASIC_BRIGHTNESS_VALUE;
                    }
                }
                else
                {
                    m_BrightnessValue = BASIC_BRIGHTNESS_VALUE;
                }
            }
            // Local copy, so the dual-camera and recording overrides never overwrite the cached
            // base value.
            int brightness = m_BrightnessValue;
            // In dual-camera mode the dual value fully replaces the base value. A zero result is
            // cached as unread, so the file is read again on the next run.
            if (mDualCameraController != null && mDualCameraController.isDualCameraEnabled.getValue())
            {
                if (m_BrightnessValueDualMode == 0)
                {
                    m_BrightnessValueDualMode = getMinimumBacklightValueDualMode(PATH_CAMERA_MINIMUM_BACKLIGHT_BRIGHTNESS);
                }
                brightness = m_BrightnessValueDualMode;
            }

            // The recording override applies only to 4K2K or Full HD video, or to dual-camera
            // mode. The resolution manager is fetched here if initialization did not get it. A
            // zero result from the file leaves brightness unchanged.
            if (DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING
              && getCameraActivity().recordingState.getValue().equals(RecordingState.Started))
            {
                if(mCaptureResolutionManager == null)
                    mCaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
                if((mCaptureResolutionManager != null && mCaptureResolutionManager.videoResolution.getValue().is4K2KVideo())
                   || (mCaptureResolutionManager != null && mCaptureResolutionManager.videoResolution.getValue().isFullHDVideo())
                   || (mDualCameraController != null && mDualCameraController.isDualCameraEnabled.getValue()))
                {
                    if (m_BrightnessValueSpecialMode == 0)
                    {
                        m_BrightnessValueSpecialMode = getVideoRecMinimumBacklightValue(PATH_CAMERA_MINIMUM_BACKLIGHT_BRIGHTNESS);
                    }
                    LOG.V(TAG, "Specific Backlight Value - " + m_BrightnessValueSpecialMode);
                    if(m_BrightnessValueSpecialMode != 0) brightness = m_BrightnessValueSpecialMode;
                }
            }

            LOG.V(TAG, "Send Intent with brightness value : " + brightness);

            Intent intent = new Intent();
            intent.setAction("com.htc.intent.action.CAMERA_BRIGHTER_ONLY_ON");
            intent.putExtra("entering.screen.brightness", brightness);
            intent.putExtra("backlight.delay", 0);

            getCameraActivity().sendBroadcast(intent);
            // Self-rescheduling: message 10001 fires after 30000 ms and calls enableAutoBacklight
            // again, so the broadcast repeats until disable removes the message.
            sendMessage(AutoBacklightIntentSender.this, 10001, 30000L);
        }
    };

    @Override
    protected void deinitializeOverride()
    {
        super.deinitializeOverride();
    }

    @Override
    protected void handleMessage(Message msg)
    {
        // Message 10001 is the periodic refresh posted by the enable runnable; every other message
        // goes to the base class.
        switch (msg.what)
        {
            case 10001:
                enableAutoBacklight();
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    protected void initializeOverride()
    {
        // Components are fetched before registerListeners, because the dual-camera callback is
        // registered only when mDualCameraController is non-null.
        super.initializeOverride();

        m_BatteryWatcher = getComponent(IBatteryWatcher.class);

        mDualCameraController = getComponent(IDualCameraController.class);

        mCaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);

        registerListeners();
    }

    private void registerListeners()
    {
        HTCCamera app = getCameraActivity();

        // Deactivation and pausing both turn the floor off and stop the refresh loop.
        app.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Object arg0, EventKey<EventArgs> arg1, EventArgs arg2)
            {
                disableAutoBacklight();
            }
        });

        app.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Object arg0, EventKey<EventArgs> arg1, EventArgs arg2)
            {
                disableAutoBacklight();
            }
        });

        // onEnter runs each time isPreviewStarted becomes true, which starts the broadcast and
        // refresh loop.
        legacyTriggers.add(new Trigger(app.isPreviewStarted, true)
        {
            @Override
            protected void onEnter()
            {
                enableAutoBacklight();
            }
        });

        if(mDualCameraController != null)
        {
            mDualCameraController.isDualCameraEnabled.addChangedCallback(new PropertyChangedListener<Boolean>()
            {
                @Override
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
                {
                    // Skipped while paused, so a mode change then does not restart the loop after
                    // disable ran.
                    if(!getCameraActivity().isActivityPaused.getValue()) enableAutoBacklight();
                }
            });
        }

        app.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>()
        {

            @Override
            public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> arg1)
            {
                if(!getCameraActivity().isActivityPaused.getValue())
                {
                    // Preparing is ignored; any other new state re-broadcasts, so the recording
                    // override is applied or removed at once.
                    if(!arg1.newValue.equals(RecordingState.Preparing))
                    {
                        enableAutoBacklight();
                    }
                }
            }

        });

    }

    /**
     * Returns the number after the first "=" on the first line starting with BL_CAM_MIN. Example:
     * "BL_CAM_MIN=120" gives 120 and "BL_CAM_MIN=300" gives 0. A missing file, missing key or
     * unparseable value such as " 120" also gives 0, which the caller treats as no value.
     */
    final int getMinimumBacklightValue(String path)
    {
        int ret = 0;

        BufferedReader reader = null;
        try
        {

            File file = new File(path);
            // A missing path or a directory is logged and 0 is returned without opening a reader.
            if (file == null || (!file.exists()) || file.isDirectory())
            {
                LOG.W(TAG, "Error when read backlight value file.");
            }
            else
            {
                // Read backlight value from file.
                reader = new BufferedReader(new FileReader(file), 1);

                String line;
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("BL_CAM_MIN"))
                    {
                        int index = line.indexOf("=");
                        line = line.substring(index + 1);
                        // If there is no "=", indexOf returns -1 and substring(0) keeps the whole
                        // line, so parseInt throws and the catch returns 0.
                        ret = Integer.parseInt(line);
                        LOG.V(TAG, "The backlight value from file is " + ret);
                        if (ret < 0 || ret > 255)
                        {
                            LOG.W(TAG, "The backlight value from file is invalid");
                            ret = 0;
                        }
                        break;
                    }
                }
            }

        }
        catch (final Throwable e)
        {
            LOG.E(TAG, "fail to get backlight value", e);
        }
        finally
        {
            // Closing in finally releases the reader on both success and failure; a close error is
            // logged, not rethrown.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Throwable e)
                {
                    LOG.E(TAG, "fail to close reader", e);
                }
            }
        }
        return ret;
    }

    /**
     * Same parsing for the BL_CAM_DUA_MIN key, but it starts from 150. So a missing file, missing
     * key or early exception returns 150, while an out-of-range value still returns 0.
     */
    final int getMinimumBacklightValueDualMode(String path)
    {
        int ret = 150;
        boolean found = false;

        BufferedReader reader = null;
        try
        {

            File file = new File(path);
            if (file == null || (!file.exists()) || file.isDirectory())
            {
                LOG.W(TAG, "DualMode Error when read backlight value file return default:"+ret);
                // Returning early here still runs the finally block, where the reader is null and
                // nothing is closed.
                return ret;
            }
            else
            {
                // Read backlight value from file.
                reader = new BufferedReader(new FileReader(file), 1);

                String line;
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("BL_CAM_DUA_MIN"))
                    {
                        int index = line.indexOf("=");
                        line = line.substring(index + 1);
                        ret = Integer.parseInt(line);
                        LOG.V(TAG, "The backlight value DualMode from file is " + ret);
                        if (ret < 0 || ret > 255)
                        {
                            LOG.W(TAG, "The backlight value DualMode from file is invalid");
                            ret = 0;
                        }
                        found = true;
                        break;
                    }
                }
            }

        }
        catch (final Throwable e)
        {
            LOG.E(TAG, "fail to get backlight value DualMode", e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Throwable e)
                {
                    LOG.E(TAG, "fail to close reader", e);
                }
            }
        }
        // Entry missing or read failed
        if(!found)
        {
            // found stays false when the key is absent or parsing threw, so ret here is the 150
            // default.
            LOG.W(TAG, "The backlight value DualMode return default:"+ret);
        }
        return ret;
    }

    /**
     * Same parsing for the BL_CAM_REC_MIN key, with 0 on every failure; the caller keeps its
     * current brightness when it gets 0.
     */
    final int getVideoRecMinimumBacklightValue(String path)
    {
        int ret = 0;

        BufferedReader reader = null;
        try
        {

            File file = new File(path);
            if (file == null || (!file.exists()) || file.isDirectory())
            {
                LOG.W(TAG, "Error when read backlight REC value file.");
            }
            else
            {
                // Read backlight value from file.
                reader = new BufferedReader(new FileReader(file), 1);

                String line;
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("BL_CAM_REC_MIN"))
                    {
                        int index = line.indexOf("=");
                        line = line.substring(index + 1);
                        ret = Integer.parseInt(line);
                        LOG.V(TAG, "The backlight REC value from file is " + ret);
                        if (ret < 0 || ret > 255)
                        {
                            LOG.W(TAG, "The backlight REC value from file is invalid");
                            ret = 0;
                        }
                        break;
                    }
                }
            }

        }
        catch (final Throwable e)
        {
            LOG.E(TAG, "fail to get backlight REC value", e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Throwable e)
                {
                    LOG.E(TAG, "fail to close reader", e);
                }
            }
        }
        return ret;
    }

    /**
     * Queues the enable runnable on TaskQueueComponent. If that component is absent or enqueueTask
     * returns null, the runnable runs immediately on the calling thread.
     */
    final void enableAutoBacklight()
    {
        LOG.V(TAG, "enableAutoBacklight()");
        TaskQueueComponent tqc = getUIComponent(TaskQueueComponent.class);
        if (null == tqc || null == tqc.enqueueTask(m_EnableAutoBacklightRunnable))
        {
            m_EnableAutoBacklightRunnable.run();
        }
    }

    /**
     * Mirrors enableAutoBacklight for the disable runnable, with the same inline fallback when
     * queueing is unavailable.
     */
    final void disableAutoBacklight()
    {
        LOG.V(TAG, "disableAutoBacklight()");
        TaskQueueComponent tqc = getUIComponent(TaskQueueComponent.class);
        if (null == tqc || null == tqc.enqueueTask(m_DisableAutoBacklightRunnable))
        {
            m_DisableAutoBacklightRunnable.run();
        }
    }
}
