/*
 * Passes accelerometer readings from a float-array property into the dual-camera UI. Every change
 * is copied into the UI first, and only then may the UI's m_LastAccelerometerValues be handed to
 * its controller.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AccelerometerPropertyListener implements PropertyChangedListener<float[]> {

    final DualCameraUI ui;

    AccelerometerPropertyListener(DualCameraUI ui) {
        this.ui = ui;
    }

    @Override
    public void onPropertyChanged(Property<float[]> property,
                                  PropertyChangedEventArgs<float[]> args) {
        ui.copyAccelerometerValues(args.newValue, true);
        if (ui.m_Controller != null) {
            // The controller gets values only while a picture is Starting or TakingPicture, or
            // when the capture style is HumanJoint; in other states the readings are only stored.
            if (ui.getCameraActivity().takingPictureState.equals(TakingPictureState.Starting) ||
                    ui.getCameraActivity().takingPictureState.equals(TakingPictureState.TakingPicture) ||
                    ui.captureStyle.equals(IDualCameraController.CaptureStyle.HumanJoint)) {
                ui.m_Controller.updateAccelerometerValues(ui.m_LastAccelerometerValues);
            }
        }
    }
}
