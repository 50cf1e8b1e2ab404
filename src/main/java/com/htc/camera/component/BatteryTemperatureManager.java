/*
 * Tracks battery temperature and turns it into three read-only overheat flags that gate 4K2K
 * video, Full HD video and burst shooting. During initialization it registers on the battery
 * watcher, so each battery-temperature change is posted to this component as message 10002. It
 * also registers, on the camera thread, a listener on the video-resolution property, so that a
 * resolution switch re-runs the same check. handleMessage routes the reading into
 * checkBatteryTemperature, which recomputes every flag from the latest temperature and the current
 * resolution. The canDo methods read those flags back; two of them consult the flags only when the
 * battery temperature control feature is enabled.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.LOG;
import com.htc.camera.Resolution;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.power.IBatteryWatcher;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class BatteryTemperatureManager extends IBatteryTemperatureManager {
    protected BatteryTemperatureManager(HTCCamera context) {
        super("Video4K2K-Temperature Manager", true, context, 0);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();


        this.getCameraActivity();


        final PropertyChangedListener<Resolution> _videoResolutionDepFun = new PropertyChangedListener<Resolution>() {
            @Override
            public void onPropertyChanged(Property<Resolution> source, PropertyChangedEventArgs<Resolution> args) {

                // A first assignment from null is ignored; only a real switch between two
                // resolutions re-checks, since a 4K or Full HD flag can depend on the new value.
                if (args.oldValue != null && args.newValue != null) {
                    BatteryTemperatureManager.this.invokeAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (m_BatteryWatcher != null) {
                                LOG.V(TAG, "videoResolution changed!! checkBatteryTemperature");
                                // The last battery temperature held by the watcher is
                                // re-evaluated, because the flags combine the temperature with the
                                // resolution in effect.
                                checkBatteryTemperature(m_BatteryWatcher.getProperty(IBatteryWatcher.PROPERTY_BATTERY_TEMPERATURE));
                            }
                        }
                    });
                }
            }

        };

        // The resolution manager is looked up as a camera-thread component, so registration is
        // posted to that thread instead of being done inline.
        this.getCameraThread().invokeAsync(new Runnable() {
            @Override
            public void run() {
                ICaptureResolutionManager _CaptureResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
                if (null != _CaptureResolutionManager) {
                    _CaptureResolutionManager.videoResolution.addChangedCallback(_videoResolutionDepFun);
                } else {
                    LOG.W(TAG, "No ICaptureResolutionManager interface");
                }
            }
        });

        m_BatteryWatcher = this.getUIComponent(IBatteryWatcher.class);
        if (m_BatteryWatcher != null) {
            LOG.V(TAG, "Component added - ", m_BatteryWatcher.getName());

            // The reading travels as arg1 of message 10002, which handleMessage turns into
            // checkBatteryTemperature, so the checks run through this component's message handling
            // and not inside the watcher's callback.
            m_BatteryWatcher.addPropertyChangedCallback(IBatteryWatcher.PROPERTY_BATTERY_TEMPERATURE,
                    new com.htc.camera.base.PropertyChangedListener<Integer>() {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<Integer> key, PropertyChangeEventArgs<Integer> args) {
                            int newValue = args.newValue.intValue();
                            BatteryTemperatureManager.this.sendMessage(BatteryTemperatureManager.this, 10002, newValue, 0 , null);;
                        }
                    }
            );

            // Surface temperature changes are only logged here; they do not feed the limit checks.
            m_BatteryWatcher.addPropertyChangedCallback(IBatteryWatcher.PROPERTY_SURFACE_TEMPERATURE,
                    new com.htc.camera.base.PropertyChangedListener<Integer>() {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<Integer> key, PropertyChangeEventArgs<Integer> args) {
                            LOG.W(TAG, "read from Battery : Surface temp =" + String.valueOf(args.newValue));
                        }
                    }
            );
        }
    }


    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 10002:
                checkBatteryTemperature(msg.arg1);
                break;
            // Message 10003 runs only the Full HD and burst checks, leaving the 4K flag untouched.
            case 10003:
                checkSurfaceTemperature(msg.arg1);
                break;
            // Unknown message codes fall through to the base class.
            default:
                super.handleMessage(msg);
                break;
        }
    }

     /**
      * Each update below recomputes its own flag from scratch, so a later lower reading clears a
      * flag that an earlier one set.
      */
     final void checkBatteryTemperature(int batteryTemperature) {
         LOG.V(TAG, "checkBatteryTemperature -" + batteryTemperature);
         //temperature control for 4K2K video recording
         update4KRecordingTemperatureLimitState(batteryTemperature);
         //temperature control for 1080p video recording
         update1080PRecordingTemperatureLimitState(batteryTemperature);
         //temperature control for burst shot
        updateBurstTemperatureLimitState(batteryTemperature);
    }

     private void checkSurfaceTemperature(int surfaceTemperatureWatcher) {
        //temperature control for 1080p video recording
        update1080PRecordingTemperatureLimitState(surfaceTemperatureWatcher);
        //temperature control for burst shot
        updateBurstTemperatureLimitState(surfaceTemperatureWatcher);
    }


    private void update4KRecordingTemperatureLimitState(int temperature) {

        LOG.W(TAG, "update4KRecordingTemperatureLimitState() - current temperture :" + temperature);
        boolean isThisVideo4K2K = false;
        ICaptureResolutionManager _CaptureResolutionManager = this.getCameraThread().getComponentManager().getComponent(ICaptureResolutionManager.class);

        // With no resolution manager the resolution counts as not 4K2K, so the flag is forced to
        // false whatever the temperature.
        if (null != _CaptureResolutionManager) {
            Resolution videoResolution = (_CaptureResolutionManager != null ? _CaptureResolutionManager.videoResolution.getValue() : null);
            isThisVideo4K2K = videoResolution != null ? videoResolution.is4K2KVideo() : false;
        }

        //set temperature control state to over heat, if the current temperature is larger than the first limit.
        if (temperature >= 490 && isThisVideo4K2K) {
            //over heat
            LOG.V(TAG, "4K Video Battery temperature over threshold! " + temperature + "Timestamp :" + System.currentTimeMillis());
            // The flag needs both conditions: 495 while recording in 4K2K sets it, while the same
            // 495 at another resolution writes false.
            setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT_INVIDEO4K, true);
        } else {
            setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT_INVIDEO4K, false);
        }
    }


    private void update1080PRecordingTemperatureLimitState(int temperature) {
        LOG.W(TAG, "update1080PRecordingTemperatureLimitState() - current temperture :" + temperature);
        boolean isThisVideoFullHD = false;
        ICaptureResolutionManager _CaptureResolutionManager = this.getCameraThread().getComponentManager().getComponent(ICaptureResolutionManager.class);

        if (null != _CaptureResolutionManager) {
            Resolution videoResolution = (_CaptureResolutionManager != null ? _CaptureResolutionManager.videoResolution.getValue() : null);
            isThisVideoFullHD = videoResolution != null ? videoResolution.isFullHDVideo() : false;
        }


        // Same rule as the 4K check against the Full HD resolution, so at 495 only the flag
        // matching the active resolution turns true.
        if (temperature >= 490 && isThisVideoFullHD) {
            //over heat
            LOG.V(TAG, "FullHD Video Battery temperature over threshold! " + temperature + "Timestamp :" + System.currentTimeMillis());
            setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT_INVIDEOFULLHD, true);
        } else {
            setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT_INVIDEOFULLHD, false);
        }
    }

    //burst shot
    private void updateBurstTemperatureLimitState(int temperature) {
        LOG.W(TAG, "updateBurstTemperatureLimitState() - current temperture :" + temperature);
        //check if the current temperature is larger than the first limit.
        if(temperature >= 440) {
            //over heat
            LOG.V(TAG, "Burstshot Battery temperature over threshold! " + temperature + "Timestamp :" + System.currentTimeMillis());
            setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT_INPHOTO, true);
        } else {
            setReadOnlyProperty(PROPERTY_BATTERY_ISOVERHEAT_INPHOTO, false);
        }

    }

    @Override
    public boolean canDo4K2KVideo() {
        // Unlike the two methods below, this one reads its flag even when the feature switch is
        // off.
        return (getProperty(PROPERTY_BATTERY_ISOVERHEAT_INVIDEO4K)) ? false : true ;
    }

    @Override
    public boolean canDoFULLHDVideo() {
        // With the feature disabled, Full HD recording is always allowed, even if the flag was
        // set.
        if (checkSurfaceTemperature)
            return !getProperty(PROPERTY_BATTERY_ISOVERHEAT_INVIDEOFULLHD);
        else
            return true;
    }

    @Override
    public boolean canDoBurstShot() {
        // Burst shooting follows the same rule, allowed unconditionally when the feature is off.
        if (checkSurfaceTemperature)
            return !(getProperty(PROPERTY_BATTERY_ISOVERHEAT_INPHOTO));
        else
            return true;
    }

    /**
     * Set once in initializeOverride; the resolution listener's runnable checks it for null before
     * reading the stored temperature.
     */
    IBatteryWatcher m_BatteryWatcher = null;
    /**
     * Read from the feature table when the object is built, defaulting to false when the entry is
     * absent.
     */
    private boolean checkSurfaceTemperature = FeatureTable.current().getBoolean(FeatureTable.ENABLE_BATTERY_TEMPERATURE_CONTROL, false);
}
