/*
 * Runs manual capture on the camera thread: messages from the UI enter or leave the mode and set
 * focus step, shutter speed, ISO, exposure compensation and colour temperature, each remembered in
 * a m_Last field and pushed to the manual mode interface, where null means automatic. On entry it
 * reads each supported value list once, builds MModeData lists with labels and slider markers,
 * sends them to the UI and replays the remembered values. Continuous autofocus, the manual-focus
 * property and the UI focus and flash states are recomputed from the last focus step and from
 * whether the shutter speed reaches a threshold read from the camera parameters. Camera-thread
 * events retry a deferred entry when a suitable camera opens, and copy touch-focus steps back into
 * the focus slider.
 */
package com.htc.camera.manualcapture;

import android.os.Message;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraConfigFileReader;
import com.htc.camera.CameraController;
import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.FeatureConfig;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.LOG;
import com.htc.camera.Range;
import com.htc.camera.Rational;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shares the m_Last values, the cached supported lists and the shutter threshold between message
 * handling and the event handlers registered in initializeOverride.
 */
public class ManualCaptureController extends ServiceCameraComponent implements IManualCaptureController
{
    // Override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void handleMessage(Message msg) 
    {
        // Codes 1011 to 1015 carry an MModeData picked on a slider, and 1020 toggles continuous
        // autofocus through setCAFEnabled; an arg1 other than 0 or 1 on 1020 is ignored.
        switch(msg.what)
        {
            case 1000:
                m_UI = (ManualCaptureUI) msg.obj;
                break;
            case 1001:
                enter(msg.arg1);
                break;
            case 1002:
                exit(msg.arg1);
                break;
            case 1011:
                updateFocusValue((MModeData) msg.obj);
                break;
            case 1012:
                updateShutterValue((MModeData) msg.obj);
                break;
            case 1013:
                updateISOValue((MModeData) msg.obj);
                break;
            case 1014:
                updateExposureValue((MModeData) msg.obj);
                break;
            case 1015:
                updateWBValue((MModeData) msg.obj);
                break;
            case 1016:
                // Resets only the remembered values and the device properties; unlike the update
                // methods, this does not recompute the CAF, manual-focus or flash state. Exposure
                // falls back to zero rather than auto because updateExposureValue tests isZero.
                m_LastFocusData = MModeData.AUTO_VALUE;
                m_LastShutterData = MModeData.AUTO_VALUE;
                m_LastISOData = MModeData.AUTO_VALUE;
                m_LastExposureData = MModeData.ZERO_VALUE;
                m_LastWBData = MModeData.AUTO_VALUE;

                if(m_ManualModeInterface != null)
                {
                    m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_FOCUS_STEP, null);
                    m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_SHUTTER_SPEED, null);
                    m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_ISO_SPEED, null);
                    m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_EXPOSURE_COMP, null);
                    m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_COLOR_TEMP, null);
                }

                break;
            case 1020:
                if(msg.arg1 == 1)
                    setCAFEnabled(true);
                else if(msg.arg1 == 0)
                    setCAFEnabled(false);
                break;
        }
    }

    /**
     * Wires the lookups and events once; the touch-focus handler is registered only if the
     * autofocus controller was found, so without it touch focus is never mirrored into the slider.
     */
    @Override
    protected void initializeOverride() 
    {
        // 1. Find the other interfaces
        m_AutoFocusController = getCameraThreadComponent(IAutoFocusController.class);
        if(m_AutoFocusController == null)
            LOG.E(TAG, "initializeOverride() - Cannot find IAutoFocusController interface");

        m_ManualModeInterface = getCameraThreadComponent(IManualModeInterface.class);
        if(m_ManualModeInterface == null)
            LOG.E(TAG, "initializeOverride() - Cannot find IManualModeInterface interface");

        // 2. Register the events
        CameraThread cameraThread = getCameraThread();

        // When a capture starts while manual capture is on, the UI receives message 1020.
        cameraThread.captureStartedEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                if(getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
                    sendMessage(m_UI, 1020, true);
            }
        });

        // Completes an enter() that was deferred because no camera controller was available or
        // only the front camera was open; the flag is cleared after the retry, so each deferral is
        // retried once.
        cameraThread.cameraOpenEvent.addHandler(new EventHandler<CameraDeviceEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CameraDeviceEventArgs> event, Object sender, CameraDeviceEventArgs e)
            {
                // Retry entering once a supported camera is opened
                if(getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED)
                        && m_NeedToRetry
                        && (e.cameraType.isMainCamera() || FeatureConfig.supportSameFeaturesForAllCameras()))
                {
                    enter(0);
                    m_NeedToRetry = false;
                }
            }
        });

        if(m_AutoFocusController != null)
        {
            m_AutoFocusController.autoFocusStartingEvent.addHandler(new EventHandler<AutoFocusEventArgs>()
            {
                @Override
                public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs e)
                {
                    final CameraController cc = getCameraController();

                    // A touch focus is mirrored into the manual focus slider only when the shutter
                    // is at or above the non-ZSL threshold. m_FocusDatas stays null when
                    // checkFocusInfo found no supported focus steps, and then no step is
                    // applied.
                    if(getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED)
                            && e.focusMode.equals(AutoFocusMode.Touch) && cc != null && m_LastShutterData != null
                            && m_LastShutterData.toDouble() >= m_ShutterThreshold)
                    {
                        // Starts from the step the autofocus controller reports; a manual step
                        // chosen earlier takes over unless the camera is in continuous-picture
                        // mode.
                        int step = m_AutoFocusController.getProperty(IAutoFocusController.PROPERTY_FOCUS_STEP);

                        if(!"continuous-picture".equals(cc.getFocusMode()) && m_LastFocusData != null
                                && !m_LastFocusData.isAuto())
                            step = m_LastFocusData.getValue().toInteger();

                        LOG.V(TAG, "Focus step: ", step);

                        // Clamp the step into the supported focus range
                        if(m_FocusRange != null)
                        {
                            // A negative step is mapped to the range maximum; for example, with a
                            // range of 0 to 100, a step of -1 becomes 100, 150 becomes 100 and 40
                            // stays 40.
                            if(step < 0)
                                step = m_FocusRange.maximum;
                            else if(step < m_FocusRange.minimum)
                                step = m_FocusRange.minimum;
                            else if(step > m_FocusRange.maximum)
                                step = m_FocusRange.maximum;
                        }

                        if(m_FocusDatas == null)
                            return;

                        // Looks for an exact match among the focus entries, applies it, and sends
                        // its list index to the UI with 1011 so the slider moves; if nothing
                        // matches, no step is applied.
                        for (MModeData data : m_FocusDatas)
                        {
                            if(data.toInteger() == step)
                            {
                                updateFocusValue(data);
                                sendMessage(m_UI, 1011, m_FocusDatas.indexOf(data), 0, null, true);
                                return;
                            }
                        }
                    }
                }
            });
        }

        // 3. Retrieve the UI component
        m_UI = getUIComponent(ManualCaptureUI.class);

        // Message 1034 is sent only when the UI component was found.
        if(m_UI != null)
            sendMessage(m_UI, 1034);
    }

    /**
     * Returns the cached camera answer to whether the parameter equals "true". Without a
     * controller it returns false and leaves the cache null so a later call queries again; an
     * exception caches false for good.
     */
    private boolean isNonZSLManualMode()
    {
        final String NON_ZSL_MANUAL_MODE = "non-zsl-manual-mode";
        final String TRUE = "true";

        if(m_IsNonZSLManualMode == null)
        {
            final CameraController cc = getCameraController();

            if (cc == null)
            {
                LOG.E(TAG, "isNonZSLManualMode() - No camera controller");
                return false;
            }

            try
            {
                String val = cc.getStringCameraParameter(NON_ZSL_MANUAL_MODE);

                if(val == null || !val.equals(TRUE))
                    m_IsNonZSLManualMode = false;
                else
                    m_IsNonZSLManualMode = true;

                LOG.V(TAG, "isNonZSLManualMode() - ", m_IsNonZSLManualMode ? "True" : "False");
            }
            catch(Exception e)
            {
                LOG.W(TAG, "isNonZSLManualMode() - Cannot check zsl");
                m_IsNonZSLManualMode = false;
            }
        }

        return m_IsNonZSLManualMode;
    }

    /**
     * Looks each component up only while its field is still null, so repeated entries do not
     * repeat a lookup that has already succeeded.
     */
    private void linkToComponents()
    {
        if(m_EffectController == null)
        {
            m_EffectController = getCameraThreadComponent(EffectServiceComponent.class);

            if(m_EffectController == null)
                LOG.E(TAG, "linkToComponents() - Cannot find IEffectController interface");
        }

        if(m_SceneController == null)
        {
            m_SceneController = getCameraThreadComponent(SceneControllerBase.class);

            if(m_SceneController == null)
                LOG.E(TAG, "linkToComponents() - Cannot find ISceneController interface");
        }
    }

    // Helper methods
    ///////////////////////////////////////////////////////////////////////////

    final void enter(int extra)
    {
        // The enabled property is set before the camera check so that the camera-open handler,
        // which tests it, can retry entry later.
        LOG.V(TAG, "enter()");

        // 1. Set the property
        setReadOnlyProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED, true);

        // 2. Link to the other components
        linkToComponents();

        // 3. Check Camera is ready or not
        CameraController cCont = getCameraController();

        // Defers on the front camera unless the feature config gives all cameras the same
        // features; nothing is applied until the retry.
        if(cCont == null || (cCont.getCameraType().isFrontCamera() && !FeatureConfig.supportSameFeaturesForAllCameras()))
        {
            LOG.V(TAG, "enter() - No camera controller, retry when camera is opened");
            m_NeedToRetry = true;
        }
        else
        {
            // 4. Disable effects
            if(m_EffectController != null)
            {
                m_EffectController.setColorEffect(null, false);
                m_EffectController.setGpuEffect(null);
            }

            // 5. Enable manual mode
            m_ManualModeInterface.enableManualMode(0);

            // 6. Check the range
            checkFocusInfo();
            // The shutter check must run before applyLastSettings, because it sets
            // m_ShutterThreshold, which the CAF, focus and flash decisions compare against.
            checkShutterInfo();
            checkISOInfo();
            checkExposureInfo();
            checkWBInfo();

            // 7. Apply the values
            applyLastSettings();

            // 8. Notify the UI of the non-ZSL mode
            sendMessage(m_UI, 1021, 0, 0, isNonZSLManualMode(), true);

            // 9. Notify the UI
            sendMessage(m_UI, 1035);
        }
    }

    /**
     * Leaves the remembered values untouched, so the next enter() replays them through
     * applyLastSettings.
     */
    private void exit(int extra)
    {
        LOG.V(TAG, "exit()");

        // 1. Set the property
        setReadOnlyProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED, false);
        // Sending 1020 with arg1 1 to this component turns continuous autofocus back on, releasing
        // any handle taken while in manual mode.
        setReadOnlyProperty(PROPERTY_IS_MANUAL_FOCUS, false);

        // 2. Set the CAF status
        sendMessage(this, 1020, 1, 0, null, true);

        // 3. Reset flag
        m_IsFlashLightEnabled = true;

        // 4. Stop manual mode
        m_ManualModeInterface.disableManualMode(0);
    }

    /**
     * Runs only until a list is obtained; a null result is retried on the next enter. The focus
     * range takes its minimum from the first entry and its maximum from the last.
     */
    private void checkFocusInfo()
    {
        if(m_SupportedFocusSteps != null)
            return;

        m_SupportedFocusSteps = m_ManualModeInterface.getProperty(IManualModeInterface.PROPERTY_SUPPORTED_FOCUS_STEPS);

        if(m_SupportedFocusSteps == null)
        {
            LOG.E(TAG, "checkFocusInfo() - No supported focus step");
            return;
        }

        m_FocusRange = new Range<Integer>(
                m_SupportedFocusSteps.get(0).toInteger(),
                m_SupportedFocusSteps.get(m_SupportedFocusSteps.size() - 1).toInteger());

        m_FocusDatas = new ArrayList<MModeData>();

        for (Rational rat : m_SupportedFocusSteps)
        {
            MModeData md = new MModeData(rat.clone());
            m_FocusDatas.add(md);
        }

        // The UI is sent the highest slider index (size minus one) and only when there are at
        // least two steps.
        if(m_UI != null && m_SupportedFocusSteps.size() > 1)
            sendMessage(m_UI, 1000, m_SupportedFocusSteps.size() - 1, 0, m_FocusDatas);
    }

    /**
     * Builds the shutter slider list in reverse order of the supported speeds, since each entry is
     * inserted at index 0, then reads the non-ZSL threshold.
     */
    private void checkShutterInfo()
    {
        final double DEFAULT_THRESHOLD = 0.2;

        if(m_SupportedShutterSpeeds != null)
            return;

        m_SupportedShutterSpeeds = m_ManualModeInterface.getProperty(IManualModeInterface.PROPERTY_SUPPORTED_SHUTTER_SPEEDS);

        if(m_SupportedShutterSpeeds == null)
        {
            LOG.E(TAG, "checkShutterInfo() - No supported shutter speed");
            return;
        }

        int level = m_SupportedShutterSpeeds.size();

        final int INTERVAL = 5;
        List<String> markers = CameraConfigFileReader.getSupportedShutterSpeedMarkerValues(CameraType.Main);

        // With six or more speeds, markers are computed instead of taken from the config file:
        // integer division picks indices floor(i * level / 5) plus the last one, so for 12 speeds
        // the marked indices are 0, 2, 4, 7, 9 and 11.
        if((INTERVAL + 1) <= level)
        {
            markers = new ArrayList<String>();

            for (int i = 0; i < INTERVAL; i++)
                markers.add(m_SupportedShutterSpeeds.get(Math.round(i * level / INTERVAL)).toString());

            markers.add(m_SupportedShutterSpeeds.get(level - 1).toString());
        }

        List<MModeData> mModeDatas = new ArrayList<MModeData>();

        int i = 0;

        for (Rational value : m_SupportedShutterSpeeds)
        {
            final Rational rational = value.clone();
            final String str = value.toString();
            // Marks are matched by the string form of each speed, so any speed whose text equals a
            // marker is marked.
            final boolean marker = markers.contains(str);
            mModeDatas.add(0, marker ? new MModeData(rational, str, true) : new MModeData(rational));
            i++;
        }

        if(m_UI != null && i > 1)
            sendMessage(m_UI, 1001, i - 1, 0, mModeDatas);

        // When there is no camera controller the returned text does not parse, and the default of
        // 0.2 is used.
        final String str = getManualShutterNonZSLThreshold();

        try
        {
            m_ShutterThreshold = Double.parseDouble(str);
            LOG.V(TAG, "checkShutterInfo() - Shutter non-ZSL threshold: ", m_ShutterThreshold);
        }
        catch(Exception e)
        {
            LOG.E(TAG, "checkShutterInfo() - Cannot parse threshold: " + str, e);
            m_ShutterThreshold = DEFAULT_THRESHOLD;
        }

        // The threshold is sent to the UI only when it is positive.
        if(m_ShutterThreshold > 0)
            sendMessage(m_UI, 1015, 0, 0, m_ShutterThreshold);
    }

    /**
     * Returns the camera parameter text, "0.2" when reading it throws, or a string that does not
     * parse when there is no controller.
     */
    private String getManualShutterNonZSLThreshold()
    {
        final String PARAM = "shutter-threshold", ZERO = "0.2";
        final CameraController cc = getCameraController();

        if(cc == null)
        {
            LOG.E(TAG, "getManualShutterNonZSLThreshold() - No camera controller");
            return "";
        }

        String val = ZERO;

        try
        {
            val = cc.getStringCameraParameter(PARAM);
        }
        catch(Exception e)
        {
            LOG.W(TAG, "getManualShutterNonZSLThreshold() - Cannot get manual shutter non-ZSL threshold");
        }

        return val;
    }

    /**
     * Every ISO entry is a marker labelled with its plain value, and the supported order is kept.
     */
    private void checkISOInfo()
    {
        if(m_SupportedISOSpeeds != null)
            return;

        m_SupportedISOSpeeds = m_ManualModeInterface.getProperty(IManualModeInterface.PROPERTY_SUPPORTED_ISO_SPEEDS);

        if(m_SupportedISOSpeeds == null)
        {
            LOG.E(TAG, "checkISOInfo() - No supported ISO speed");
            return;
        }

        List<MModeData> mModeDatas = new ArrayList<MModeData>();

        int i = 0;

        for (Rational value : m_SupportedISOSpeeds)
        {
            final Rational rational = value.clone();
            final String str = value.toString();
            final boolean marker = true;
            mModeDatas.add(new MModeData(rational, str, marker));
            i++;
        }

        if(m_UI != null && i > 1)
            sendMessage(m_UI, 1002, i - 1, 0, mModeDatas);
    }

    /**
     * Labels drop the fraction when the value is within 0.001 of an integer and prefix
     * non-negative values with a plus sign, so 1 becomes "+1", -0.5 becomes "-0.5" and 0 becomes
     * "+0".
     */
    private void checkExposureInfo()
    {
        if(m_SupportedExposureComps != null)
            return;

        m_SupportedExposureComps = m_ManualModeInterface
                .getProperty(IManualModeInterface.PROPERTY_SUPPORTED_EXPOSURE_COMPS);

        if(m_SupportedExposureComps == null)
        {
            LOG.E(TAG, "checkExposureInfo() - No supported exposure compensations");
            return;
        }

        List<MModeData> mModeDatas = new ArrayList<MModeData>();
        int i = 0;

        for (Rational value : m_SupportedExposureComps)
        {
            final Rational rational = value.clone();
            final float val = (float) value.toDouble();
            String str = null;
            boolean marker = false;

            // Marking needs an exact float match with one of -2, -1, 0, 1 or 2; a step such as
            // 0.99 is not marked.
            for (float v : EV_MARKER_VALUES)
            {
                if(v == val)
                {
                    marker = true;
                    break;
                }
            }

            final boolean isInt = Math.abs(val - Math.round(val)) <= 0.001;

            if(isInt)
                str = String.format(Locale.US, "%d", value.toInteger());
            else
                str = String.format(Locale.US, "%.1f", value.toDouble());

            str = val >= 0 ? "+" + str : str;

            mModeDatas.add(marker ? new MModeData(rational, str, true) : new MModeData(rational, str, false));
            i++;
        }

        if(m_UI != null && i > 1)
            sendMessage(m_UI, 1003, i - 1, 0, mModeDatas);
    }

    /**
     * Labels append "K" to each value and mark the entries equal to the first or last supported
     * temperature, so the slider ends carry markers.
     */
    private void checkWBInfo()
    {
        if(m_SupportedColorTemps != null)
            return;

        m_SupportedColorTemps = m_ManualModeInterface.getProperty(IManualModeInterface.PROPERTY_SUPPORTED_COLOR_TEMPS);

        if(m_SupportedColorTemps == null)
        {
            LOG.E(TAG, "checkWBInfo() - No supported color temperatures");
            return;
        }

        int i = 0;
        final int end = m_SupportedColorTemps.size() - 1;
        List<MModeData> mModeDatas = new ArrayList<MModeData>();

        for (Rational value : m_SupportedColorTemps)
        {
            final Rational rational = value.clone();
            final String str = value.toString() + "K";
            boolean marker = false;

            if(value.equals(m_SupportedColorTemps.get(0)) || value.equals(m_SupportedColorTemps.get(end)))
                marker = true;

            mModeDatas.add(marker ? new MModeData(rational, str, true) : new MModeData(rational, str, marker));
            i++;
        }

        if(m_UI != null && i > 1)
            sendMessage(m_UI, 1004, i - 1, 0, mModeDatas);
    }

    /**
     * Values still null, before any choice or reset, are skipped by each update method, and the
     * device keeps its current setting for them.
     */
    private void applyLastSettings()
    {
        updateFocusValue(m_LastFocusData);
        updateShutterValue(m_LastShutterData);
        updateISOValue(m_LastISOData);
        updateExposureValue(m_LastExposureData);
        updateWBValue(m_LastWBData);
    }

    /**
     * Not private because the touch-focus handler calls it. The CAF status and manual-focus
     * property are refreshed before the device step is set, so they reflect the new value.
     */
    final void updateFocusValue(MModeData value)
    {
        if(value == null)
            return;

        m_LastFocusData = value;

        final int step = m_LastFocusData.toInteger();
        LOG.V(TAG, "updateFocusValue() - set focus:", step);
        updateCAFStatus();
        updateManualFocusProperty();

        if(m_LastFocusData.isAuto())
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_FOCUS_STEP, null);
        else
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_FOCUS_STEP,
                    m_LastFocusData.getValue());
    }

    /**
     * The flash message 1025 is sent only on a crossing of the threshold: with 0.2, a change from
     * 0.1 to 0.5 sends arg1 0, and a change back to 0.1 sends arg1 1; repeated values on the same
     * side send nothing.
     */
    private void updateShutterValue(MModeData value)
    {
        if(value == null)
            return;

        m_LastShutterData = value;
        // Eight decimal places keep short exposures readable in the log; 0.125 logs as 0.12500000.
        final String str = String.format(Locale.US, "%01.8f", m_LastShutterData.toDouble());
        LOG.V(TAG, "updateShutterValue() - set shutter:", m_LastShutterData, " (", str, ")");
        updateCAFStatus();
        updateForceManualFocus();
        updateManualFocusProperty();

        if(m_LastShutterData.toDouble() > m_ShutterThreshold && m_IsFlashLightEnabled)
        {
            m_IsFlashLightEnabled = false;
            sendMessage(m_UI, 1025, 0, 0, null, true);
        }
        else if(m_LastShutterData.toDouble() <= m_ShutterThreshold && !m_IsFlashLightEnabled)
        {
            m_IsFlashLightEnabled = true;
            sendMessage(m_UI, 1025, 1, 0, null, true);
        }

        if(m_LastShutterData.isAuto())
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_SHUTTER_SPEED, null);
        else
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_SHUTTER_SPEED,
                    m_LastShutterData.getValue());
    }

    /**
     * An auto value clears the device ISO; any other sends the rational value unchanged.
     */
    private void updateISOValue(MModeData value)
    {
        if(value == null)
            return;

        m_LastISOData = value;
        final int iso = m_LastISOData.toInteger();
        LOG.V(TAG, "updateISOValue() - set ISO:", iso);

        if(m_LastISOData.isAuto())
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_ISO_SPEED, null);
        else
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_ISO_SPEED, m_LastISOData.getValue());
    }

    /**
     * Zero exposure compensation clears the property instead of sending a zero value.
     */
    private void updateExposureValue(MModeData value)
    {
        if(value == null)
            return;

        m_LastExposureData = value;
        LOG.V(TAG, "updateExposureValue() - set exposure:", m_LastExposureData.toDouble());

        if(m_LastExposureData.isZero())
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_EXPOSURE_COMP, null);
        else
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_EXPOSURE_COMP,
                    m_LastExposureData.getValue());
    }

    /**
     * An auto value clears the device colour temperature; any other sends the rational value.
     */
    private void updateWBValue(MModeData value)
    {
        if(value == null)
            return;

        m_LastWBData = value;
        final int wb = m_LastWBData.toInteger();
        LOG.V(TAG, "updateWBValue() - set white balance:", wb);

        if(m_LastWBData.isAuto())
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_COLOR_TEMP, null);
        else
            m_ManualModeInterface.setProperty(IManualModeInterface.PROPERTY_MANUAL_COLOR_TEMP, m_LastWBData.getValue());
    }

    /**
     * The boolean comes out true when manual capture is off or when neither a focus step above -1
     * nor a shutter at or above the threshold is set; true sends arg1 1, which re-enables
     * continuous autofocus, and false sends 0, which disables it.
     */
    private void updateCAFStatus()
    {
        final boolean stop = !getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED) ? true : (m_LastFocusData != null && m_LastFocusData
                .toInteger() > -1)
                || (m_LastShutterData != null && m_LastShutterData.toDouble() >= m_ShutterThreshold) ? false : true;

        if(stop)
            sendMessage(this, 1020, 1, 0, null, 100, true);
        else
            sendMessage(this, 1020, 0, 0, null, 100, true);
    }

    /**
     * The handle returned by disabling is held until re-enabling hands it back, so repeated
     * disables take only one handle and an enable without a held handle does nothing.
     */
    private void setCAFEnabled(boolean enable)
    {
        if(enable)
        {
            if(m_DisableCAFHandle != null)
            {
                m_AutoFocusController.enableContinuousAutoFocus(m_DisableCAFHandle);
                m_DisableCAFHandle = null;
            }
        }
        else
        {
            if(m_DisableCAFHandle == null)
                m_DisableCAFHandle = m_AutoFocusController.disableContinuousAutoFocus();
        }

        updateForceManualFocus();

        updateManualFocusProperty();
    }

    /**
     * Sends the UI 1010 with arg1 1 when manual capture is on and the shutter is at or above the
     * threshold, and with arg1 2 in every other case, including when no shutter value is
     * remembered.
     */
    private void updateForceManualFocus()
    {
        final boolean autoFocus = !getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED) ? false : m_LastShutterData != null
                && m_LastShutterData.toDouble() >= m_ShutterThreshold;

        if(autoFocus)
            sendMessage(m_UI, 1010, 1, 0, null, true);
        else
            sendMessage(m_UI, 1010, 2, 0, null, true);
    }

    /**
     * Uses the same condition that disables continuous autofocus in updateCAFStatus, so the
     * property is true exactly when CAF is being turned off in manual mode.
     */
    private void updateManualFocusProperty()
    {
        boolean enable = !getProperty(PROPERTY_IS_MANUAL_CAPTURE_ENABLED) ? false : (m_LastFocusData != null && m_LastFocusData
                .toInteger() > -1)
                || (m_LastShutterData != null && m_LastShutterData.toDouble() >= m_ShutterThreshold);

        setReadOnlyProperty(PROPERTY_IS_MANUAL_FOCUS, enable);
    }


    // Members
    ///////////////////////////////////////////////////////////////////////////

    IAutoFocusController m_AutoFocusController;
    /**
     * Resolved once in initializeOverride; enter, exit, the check methods and the update methods
     * use it without a null check.
     */
    private IManualModeInterface m_ManualModeInterface;
    /**
     * Set at initialization or replaced by message 1000.
     */
    ManualCaptureUI m_UI;
    /**
     * Used only to clamp touch-focus steps; it stays null until checkFocusInfo gets a list.
     */
    Range<Integer> m_FocusRange;
    /**
     * Each list is fetched once and cached; while one is null, its check method queries again on
     * the next enter.
     */
    List<Rational> m_SupportedFocusSteps, m_SupportedShutterSpeeds, m_SupportedISOSpeeds, m_SupportedExposureComps, m_SupportedColorTemps;
    /**
     * Built in supported order, so its index is the slider index sent with 1011.
     */
    List<MModeData> m_FocusDatas;
    /**
     * Null until chosen or reset by 1016; read by the event handlers as well as by the update
     * methods.
     */
    MModeData m_LastFocusData, m_LastShutterData;
    private MModeData m_LastISOData, m_LastExposureData, m_LastWBData;
    /**
     * Zero until checkShutterInfo parses a value; shutter speeds at or above it count as long
     * exposures for CAF, focus and flash.
     */
    double m_ShutterThreshold;
    /**
     * Non-null exactly while this component holds continuous autofocus disabled.
     */
    private Handle m_DisableCAFHandle;
    /**
     * Exposure values that get a slider marker, compared as floats.
     */
    private final float [] EV_MARKER_VALUES = new float[] { -2F, -1F, 0F, 1F, 2F };
    /**
     * Null means not yet known; see isNonZSLManualMode.
     */
    private Boolean m_IsNonZSLManualMode;
    /**
     * Set when enter() is deferred; cleared after the retry on camera open.
     */
    boolean m_NeedToRetry;
    /**
     * Mirrors the last flash state sent to the UI, so that updateShutterValue sends only changes.
     */
    private boolean m_IsFlashLightEnabled = true;
    private EffectServiceComponent m_EffectController;
    private SceneControllerBase m_SceneController;

    // Constructor
    ///////////////////////////////////////////////////////////////////////////

    ManualCaptureController(CameraThread cameraThread) 
    {
        // Message logs are turned off while changes to the manual-focus property are still logged.
        super("Manual Capture Controller", true, cameraThread, false);

        // Disable messages logs, enable property logs
        disableMessageLogs();
        enablePropertyLogs(PROPERTY_IS_MANUAL_FOCUS, 1);
    }
}
