package com.htc.camera.manualcapture;

import com.htc.camera.Rational;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

import java.util.List;

/**
 * Define interface of manual mode to apply and clear manual mode parameter.
 */
public interface IManualModeInterface extends IComponent {

    /** The list of valid focus steps, full range, ordered min to max. */
    static final PropertyKey<List<Rational>> PROPERTY_SUPPORTED_FOCUS_STEPS = new PropertyKey<List<Rational>>("SupportedFocusSteps", List.class, IManualModeInterface.class, 2, null);
    /**
     * A null manual value means auto. The apply methods turn null into each driver's auto setting.
     */
    static final PropertyKey<Rational> PROPERTY_MANUAL_FOCUS_STEP = new PropertyKey<Rational>("FocusStep", Rational.class, IManualModeInterface.class, 0, null);
    static final PropertyKey<List<Rational>> PROPERTY_SUPPORTED_SHUTTER_SPEEDS = new PropertyKey<List<Rational>>("SupportedShutterSpeeds", List.class, IManualModeInterface.class, 2, null);
    static final PropertyKey<Rational> PROPERTY_MANUAL_SHUTTER_SPEED = new PropertyKey<Rational>("ShutterSpeed", Rational.class, IManualModeInterface.class, 0, null);
    /** The list of valid ISO speeds. */
    static final PropertyKey<List<Rational>> PROPERTY_SUPPORTED_ISO_SPEEDS = new PropertyKey<List<Rational>>("SupportedISOSpeeds", List.class, IManualModeInterface.class, 2, null);
    static final PropertyKey<Rational> PROPERTY_MANUAL_ISO_SPEED = new PropertyKey<Rational>("ISOSpeed", Rational.class, IManualModeInterface.class, 0, null);
    /** The list of valid exposure compensations, full range, ordered min to max. */
    static final PropertyKey<List<Rational>> PROPERTY_SUPPORTED_EXPOSURE_COMPS = new PropertyKey<List<Rational>>("SupportedExposureCompensations", List.class, IManualModeInterface.class, 2, null);
    static final PropertyKey<Rational> PROPERTY_MANUAL_EXPOSURE_COMP = new PropertyKey<Rational>("ExposureCompensation", Rational.class, IManualModeInterface.class, 0, null);
    /** The list of valid color temperatures, full range, ordered min to max. */
    static final PropertyKey<List<Rational>> PROPERTY_SUPPORTED_COLOR_TEMPS = new PropertyKey<List<Rational>>("SupportedColorTemperature", List.class, IManualModeInterface.class, 2, null);
    static final PropertyKey<Rational> PROPERTY_MANUAL_COLOR_TEMP = new PropertyKey<Rational>("ColorTemperature", Rational.class, IManualModeInterface.class, 0, null);
    static final PropertyKey<Boolean> PROPERTY_IS_MANUAL_MODE_ENABLED = new PropertyKey<Boolean>("IsManualModeEnabled", Boolean.class, IManualModeInterface.class, Boolean.valueOf(false));

    /**
     * Parameter names don't match between declaration and implementations; both take an int passed
     * through as arg.
     */
    void disableManualMode(int needCommitParameters);

    boolean enableManualMode(int commitImmediately);
}
