/*
 * Turns manual camera settings into driver parameters on the camera controller. Each apply method
 * writes one or more keys, and a null value writes the driver's automatic or "-1" value instead.
 * The supported-value lists come from controller parameters with fixed fallbacks, or from the
 * camera config file. Enabling manual mode switches the scene to "manual" and reapplies the stored
 * exposure and ISO. Disabling clears all five settings, commits once, then switches the scene back
 * to "auto". A preview-start hook reasserts the manual scene while manual mode is on.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.CameraConfigFileReader;
import com.htc.camera.CameraController;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.LOG;
import com.htc.camera.Range;
import com.htc.camera.Rational;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HTCManualModeInterface extends BaseManualModeInterface {

    /**
     * Thirteen exposure values in EV, from -2 to +2 in roughly third-stop steps; the first and
     * last entries also set the scale used by exposureValueMappingToDriver().
     */
    private final float[] EXPOSURE_COMPS = { -2.0f, -1.7f, -1.3f, -1.0f, -0.7f, -0.3f, 0.0f, 0.3f, 0.7f, 1.0f, 1.3f, 1.7f, 2.0f };
    private Range<Integer> m_ExposureRange;
    private SceneControllerBase m_SceneController;
    private float m_ExposureLength;

    public HTCManualModeInterface(String name, CameraThread thread) {
        super(name, thread);
    }

    @Override
    protected void applyCameraParameters() {
        setCameraParameter();
    }

    @Override
    protected void applyColorTemp(Rational colorTemp, boolean commitImmediate) {
        if (colorTemp != null) {
            //Set actual value to wb-ct and set wb mode as auto.
            setCameraParameter("wb-ct", String.format(Locale.US, "%d", colorTemp.toInteger()), false);
            setCameraParameter("white-balance", "auto", commitImmediate);
        } else {
            setCameraParameter("wb-ct", "-1", false);
            setCameraParameter("white-balance", "auto", commitImmediate);
        }
    }

    @Override
    protected void applyExposureComp(Rational exposureComp, boolean commitImmediate) {
        if (exposureComp != null) {
            // The EV value is mapped to the driver's integer scale before writing, e.g. 0.3
            // becomes 2 on a -12..12 scale.
            int driverValue = exposureValueMappingToDriver(exposureComp.toDouble());
            LOG.V(TAG, "applyExposureComp() - value: ", exposureComp.toDouble(), ", driverValue: ", driverValue);
            setCameraParameter("exp-comp", String.format(Locale.US, "%d", driverValue), commitImmediate);
        } else {
            setCameraParameter("exp-comp", "0", commitImmediate);
        }
    }

    @Override
    protected void applyFocusStep(Rational focusStep, boolean commitImmediate) {
        if (focusStep != null) {
            setCameraParameter("focus", String.format(Locale.US, "%d", focusStep.toInteger()), commitImmediate);
        } else {
            setCameraParameter("focus", "-1", commitImmediate); //Should we consider any default value here?
        }
    }

    @Override
    protected void applyISOSpeed(Rational isoSpeed, boolean commitImmediate) {
        if (isoSpeed != null) {
            //iso-st: User fix ISO value, iso: Auto ISO
            setCameraParameter("iso-st", String.format(Locale.US, "%d", isoSpeed.toInteger()), false);
        } else {
            setCameraParameter("iso-st", "-1", false);
        }
        // "iso" is always written as auto, and this last write carries the commit flag for both
        // keys.
        setCameraParameter("iso", "auto", commitImmediate);
    }

    @Override
    protected void applyShutterSpeed(Rational shutterSpeed, boolean commitImmediate) {
        if (shutterSpeed != null) {
            // Locale.US with eight decimals gives a dot separator, e.g. 1/125 s is sent as
            // "0.00800000".
            setCameraParameter("shutter", String.format(Locale.US, "%01.8f", shutterSpeed.toDouble()), commitImmediate);
        } else {
            setCameraParameter("shutter", "-1", commitImmediate); //Should we consider any default value here?
        }
    }

    /**
     * The driver range is read on the first call and cached after that.
     */
    private int exposureValueMappingToDriver(double value) {
        if (m_ExposureRange == null) {
            int minExposureComp = getCameraParameter("exp-comp-min", -12);
            int maxExposureComp = getCameraParameter("exp-comp-max", 12);
            m_ExposureRange = new Range<Integer>(minExposureComp, maxExposureComp);
            m_ExposureLength = (m_ExposureRange.maximum - m_ExposureRange.minimum);
        }

        // Linear map of -2..+2 EV onto min..max: min + (value + 2) * length / 4. With -12..12, 0.3
        // gives -12 + 2.3 * 24 / 4 = 1.8, rounded to 2; -2 and +2 map to the ends.
        return (int) Math.round(m_ExposureRange.minimum - ((EXPOSURE_COMPS[0] - value) * m_ExposureLength) / (EXPOSURE_COMPS[EXPOSURE_COMPS.length - 1] - EXPOSURE_COMPS[0]));
    }

    /**
     * Returns defaultValue when the key is null, there is no controller, or any Throwable is
     * thrown; the two exposure-range keys use dedicated controller getters.
     */
    private int getCameraParameter(String key, int defaultValue) {
        super.threadAccessCheck();

        int value = defaultValue;
        if (key != null) {
            CameraController cameraController = getCameraController();
            if (cameraController == null) {
                LOG.W(TAG, "getCameraParameter() - No camera controller");
            } else {
                try {
                    if (key.equals("exp-comp-max")) {
                        value = cameraController.getMaxExposureCompensation();
                    } else if (key.equals("exp-comp-min")) {
                        value = cameraController.getMinExposureCompensation();
                    } else {
                        value = cameraController.getIntCameraParameter(key);
                    }
                } catch (Throwable ex) {
                    LOG.W(TAG, "getCameraParameter() - Fail to get '" + key + "', use default value");
                }
            }
        }
        return value;
    }

    @Override
    protected List<Rational> getSupportedColorTemps() {
        super.threadAccessCheck();
        // The list runs from min to max inclusive in steps of step; the defaults 2300..7500 step
        // 10 give 521 entries.
        int maxVal = getCameraParameter("max-wb-ct", 7500);
        int minVal = getCameraParameter("min-wb-ct", 2300);
        int step = getCameraParameter("wb-ct-step", 10);
        List<Rational> supportedValues = new ArrayList<Rational>();
        for (int i = minVal; i <= maxVal; i+= step) {
            supportedValues.add(new Rational(i, 1.0));
        }
        return supportedValues;
    }

    @Override
    protected List<Rational> getSupportedExposureComps() {
        super.threadAccessCheck();
        List<Rational> supportedValues = new ArrayList<Rational>();
        for (float value : EXPOSURE_COMPS) {
            supportedValues.add(new Rational(value, 1.0));
        }
        return supportedValues;
    }

    @Override
    protected List<Rational> getSupportedFocusSteps() {
        super.threadAccessCheck();
        // Inclusive integer range; the defaults 0..1 give two steps.
        int maxVal = getCameraParameter("max-focus", 1);
        int minVal = getCameraParameter("min-focus", 0);
        List<Rational> supportedValues = new ArrayList<Rational>();
        for (int i = minVal; i <= maxVal; i++) {
            supportedValues.add(new Rational(i, 1.0));
        }
        return supportedValues;
    }

    @Override
    protected List<Rational> getSupportedISOSpeeds() {
        super.threadAccessCheck();
        List<String> supportedValues = CameraConfigFileReader.getSupportedIsoRawValues(CameraType.Main);
        List<Rational> results = new ArrayList<Rational>();
        // A null or empty config list yields an empty result.
        if (supportedValues != null && supportedValues.size() > 0) {
            for (String value : supportedValues) {
                Rational rationalValue = Rational.parseRational(value);
                results.add(rationalValue);
            }
        }
        return results;
    }

    @Override
    protected List<Rational> getSupportedShutterSpeeds() {
        super.threadAccessCheck();
        List<String> supportedValues = CameraConfigFileReader.getSupportedShutterSpeedValues(CameraType.Main);
        List<Rational> results = new ArrayList<Rational>();
        // A null config list yields an empty result.
        if (supportedValues != null) {
            for (String value : supportedValues) {
                Rational rationalValue = Rational.parseRational(value);
                results.add(rationalValue);
            }
        }

        return results;
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        m_SceneController = getCameraThreadComponent(SceneControllerBase.class);
        if (m_SceneController == null) {
            LOG.E(TAG, "initializeOverride() - No ISceneController interface");
        }
        getCameraThread().preparingParamsBeforePreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>() {
            @Override
            public void onEventReceived(Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs args) {
                // The parameter change is reported only when manual mode is enabled and a scene
                // controller was found.
                if (getProperty(PROPERTY_IS_MANUAL_MODE_ENABLED).booleanValue() && onPreparingParamsBeforePreviewStartEvent()) {
                    args.notifyParameterChanged();
                }
            }
        });
    }

    @Override
    protected void onDisableManualMode(int arg) {
        // None of these commit; applyCameraParameters() then sends all of them in a single commit
        // before the scene returns to auto.
        applyColorTemp(null, false);
        applyExposureComp(null, false);
        applyFocusStep(null, false);
        applyISOSpeed(null, false);
        applyShutterSpeed(null, false);
        // Set all parameters here
        applyCameraParameters();
        if (m_SceneController != null) {
            m_SceneController.setScene("auto", true);
        }
    }

    @Override
    protected void onEnableManualMode(int arg) {
        if (m_SceneController != null) {
            m_SceneController.setScene("manual", true);
        }
        // Only exposure and ISO are reapplied from the stored properties, and neither call
        // commits.
        applyExposureComp(getProperty(PROPERTY_MANUAL_EXPOSURE_COMP), false);
        applyISOSpeed(getProperty(PROPERTY_MANUAL_ISO_SPEED), false);
    }

    /**
     * Returns true only if a scene controller exists to receive the "manual" scene.
     */
    protected boolean onPreparingParamsBeforePreviewStartEvent() {
        boolean didProcess = false;
        if (m_SceneController != null) {
            m_SceneController.setScene("manual", false);
            didProcess = true;
        }
        return didProcess;
    }

    private void setCameraParameter() {
        setCameraParameter(null, null, true);
    }

    /**
     * A null key skips the write and only commits when asked; "exp-comp" values must parse as
     * integers. Without a controller, nothing is written or committed.
     */
    private void setCameraParameter(String key, String value, boolean needCommit) {
        CameraController cameraController = getCameraController();
        if (cameraController == null) {
            LOG.E(TAG, "setCameraParameter() - No camera controller");
        } else {
            if (key != null) {
                LOG.V(TAG, "setCameraParameter() - Key: ", key, ", value: ", value);
                if (key.equals("white-balance")) {
                    cameraController.setWhiteBalance(value);
                } else if (key.equals("exp-comp")) {
                    cameraController.setExposureCompensation(Integer.parseInt(value));
                } else {
                    cameraController.setCameraParameter(key, value);
                }
            }
            if (needCommit) {
                cameraController.doSetCameraParameters();
            }
        }
    }
}
