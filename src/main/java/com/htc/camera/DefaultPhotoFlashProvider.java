/*
 * Provides flash mode cycling that depends on the camera. The main camera cycles through Off, Auto
 * and On, and other cameras cycle through Off, On and Torch. A listener on the activity's
 * cameraType property re-validates the stored flash mode whenever the camera changes, using
 * toValidFlashMode, and writes the result back through setReadOnlyProperty.
 */
package com.htc.camera;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.property.PropertyChangedEventArgs;

public class DefaultPhotoFlashProvider extends FlashProvider {

    /**
     * default provider for photo's flash mode property.
     * @param context The camera context.
     */
    public DefaultPhotoFlashProvider(HTCCamera context) {
        super(context);
        // Registered in the constructor, so each camera type change after this point re-maps the
        // current flash mode through onCameraTypeChanged2.
        context.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> e) {
                onCameraTypeChanged2(e);
            }
        });
    }

    @Override
    public FlashMode getNextFlashMode() {
        if (getCameraActivity().cameraType.getValue().isMainCamera()) {
            return getNextAutoFlashMode();
        } else {
            return getNextTorchFlashMode();
        }
    }

    /**
     * Main-camera cycle is Off to Auto to On to Off. Any other current value, such as Torch,
     * restarts at Auto.
     */
    private FlashMode getNextAutoFlashMode() {
        switch (getProperty(PROPERTY_FLASH_MODE)) {
        case Off:
            return FlashMode.Auto;
        case Auto:
            return FlashMode.On;
        case On:
            return FlashMode.Off;
        default:
            return FlashMode.Auto;
        }
    }

    /**
     * Non-main cycle is Off to On to Torch to Off. Any other current value, such as Auto, goes to
     * On.
     */
    private FlashMode getNextTorchFlashMode() {
        switch (getProperty(PROPERTY_FLASH_MODE)) {
        case Off:
            return FlashMode.On;
        case On:
            return FlashMode.Torch;
        case Torch:
            return FlashMode.Off;
        default:
            return FlashMode.On;
        }
    }

    /**
     * Runs after the type has changed, so toValidFlashMode sees the new camera. It logs only when
     * setReadOnlyProperty returns true.
     */
    protected void onCameraTypeChanged2(PropertyChangedEventArgs<CameraType> e) {
        FlashMode newMode = toValidFlashMode(getProperty(PROPERTY_FLASH_MODE));
        if (setReadOnlyProperty(PROPERTY_FLASH_MODE, newMode)) {
            LOG.V(TAG, "onCameraTypeChanged() - Map to new flash mode: ", newMode);
        }
    }

    /**
     * Example: on Main, Torch becomes On, and on Front, Auto becomes Off. Every other combination,
     * and every other camera type, returns the mode unchanged.
     */
    @Override
    protected FlashMode toValidFlashMode(FlashMode mode) {
        CameraType cameraType = getCameraActivity().cameraType.getValue();
        switch (cameraType) {
        case Main:
            if (mode == FlashMode.Torch) mode = FlashMode.On;
            break;
        // With no break here, this case falls into default, which only breaks, so the result is
        // unaffected.
        case Front:
            if (mode == FlashMode.Auto) mode = FlashMode.Off;
        default:
            break;
        }
        return mode;
    }
}
