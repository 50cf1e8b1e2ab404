/*
 * Keeps the manual-mode switch and the manual capture values as properties and passes them on to
 * subclass hooks. enableManualMode loads the five supported-value lists from the subclass, sets
 * the enabled flag and then calls onEnableManualMode. disableManualMode clears the flag and then
 * calls onDisableManualMode. Both call threadAccessCheck first and return early when the flag
 * already has the wanted value, so a repeated call does nothing. While the mode is enabled, each
 * setProperty on one of the five manual value keys is stored and then sent to its apply method
 * with commitImmediate true.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.Rational;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.CameraThreadComponent;

import java.util.List;

/**
 * Base of the platform manual mode interfaces: holds the manual values as properties and hands
 * each one to the platform's apply methods while manual mode is enabled.
 */
public abstract class BaseManualModeInterface extends CameraThreadComponent implements IManualModeInterface {

    protected BaseManualModeInterface(String name, CameraThread thread) {
        super(name, true, thread);
    }

    protected abstract void applyCameraParameters();
    protected abstract void applyColorTemp(Rational colorTemp, boolean commitImmediate);
    protected abstract void applyExposureComp(Rational exposureComp, boolean commitImmediate);
    protected abstract void applyFocusStep(Rational focusStep, boolean commitImmediate);
    protected abstract void applyISOSpeed(Rational isoSpeed, boolean commitImmediate);
    protected abstract void applyShutterSpeed(Rational shutterSpeed, boolean commitImmediate);
    protected abstract List<Rational> getSupportedColorTemps();
    protected abstract List<Rational> getSupportedExposureComps();
    protected abstract List<Rational> getSupportedFocusSteps();
    protected abstract List<Rational> getSupportedISOSpeeds();
    protected abstract List<Rational> getSupportedShutterSpeeds();
    protected abstract void onDisableManualMode(int arg);
    protected abstract void onEnableManualMode(int arg);

    @Override
    public void disableManualMode(int needCommitParameters) {
        threadAccessCheck();
        if (!getProperty(PROPERTY_IS_MANUAL_MODE_ENABLED))
            return;
        LOG.V(TAG, "disableManualMode()");
        // The flag is cleared before the hook runs, so the hook already sees manual mode as off.
        setReadOnlyProperty(PROPERTY_IS_MANUAL_MODE_ENABLED, false);
        onDisableManualMode(needCommitParameters);
    }

    @Override
    public boolean enableManualMode(int commitImmediately) {
        threadAccessCheck();
        // Returns false when the mode is already on, without touching the lists or the hook; true
        // means this call switched it on.
        if (getProperty(PROPERTY_IS_MANUAL_MODE_ENABLED))
            return false;
        LOG.V(TAG, "enableManualMode()");
        // The supported lists are set before the enabled flag, so they are in place by the time
        // the flag reads true.
        setReadOnlyProperty(PROPERTY_SUPPORTED_FOCUS_STEPS, getSupportedFocusSteps());
        setReadOnlyProperty(PROPERTY_SUPPORTED_SHUTTER_SPEEDS, getSupportedShutterSpeeds());
        setReadOnlyProperty(PROPERTY_SUPPORTED_ISO_SPEEDS, getSupportedISOSpeeds());
        setReadOnlyProperty(PROPERTY_SUPPORTED_EXPOSURE_COMPS, getSupportedExposureComps());
        setReadOnlyProperty(PROPERTY_SUPPORTED_COLOR_TEMPS, getSupportedColorTemps());
        setReadOnlyProperty(PROPERTY_IS_MANUAL_MODE_ENABLED, true);
        onEnableManualMode(commitImmediately);
        return true;
    }

    @Override
    public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value) {
        boolean changed = super.setProperty(key, value);
        // The value is stored even while manual mode is off but reaches the platform only while it
        // is on. The apply call does not depend on whether super reported a change, so setting the
        // same value again applies it again.
        if (getProperty(PROPERTY_IS_MANUAL_MODE_ENABLED)) {
            // Keys are matched by identity; any other key is only stored.
            if (key == PROPERTY_MANUAL_FOCUS_STEP)
                applyFocusStep((Rational) value, true);
            else if (key == PROPERTY_MANUAL_SHUTTER_SPEED)
                applyShutterSpeed((Rational) value, true);
            else if (key == PROPERTY_MANUAL_ISO_SPEED)
                applyISOSpeed((Rational) value, true);
            else if (key == PROPERTY_MANUAL_EXPOSURE_COMP)
                applyExposureComp((Rational) value, true);
            else if (key == PROPERTY_MANUAL_COLOR_TEMP)
                applyColorTemp((Rational) value, true);
        }
        return changed;
    }
}
