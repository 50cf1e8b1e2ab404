/*
 * Reacts to a Boolean property only while auto face capture is enabled. True calls
 * updateBurstMode(0), allows a picture during the countdown, permits capture and locks rotation.
 * False clears the pre-capture AF handle and permission, may mute the shutter, re-enables the
 * action screen unless a face capture is in progress, and unlocks rotation.
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$21 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$21(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> eventArgs) {
        if (this.ui.isAutoFaceCaptureEnabled()) {
            if (eventArgs.newValue.booleanValue()) {
                this.ui.updateBurstMode(0);
                this.ui.mTakePictureDuringCountdown = true;
                this.ui.m_CanCapture = true;
                this.ui.lockRotation();
            } else {
                this.ui.mPreCaptureAFHandle = null;
                this.ui.m_CanCapture = false;
                // The shutter sound is disabled only when the camera has no auto focus and the
                // feature table does not turn on shutter sound on the selfie countdown callback;
                // an unset entry reads as false.
                if (!this.ui.getCameraActivity().hasAutoFocus.getValue().booleanValue()) {
                    if (!FeatureTable.current().getBoolean(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, false)) {
                        LOG.V(this.ui.TAG, "enableShutterSound = false");
                        this.ui.enableShutterSound(false);
                    }
                }
                if (!this.ui.mIsFaceCapturing) {
                    this.ui.getCameraActivity().enableActionScreen();
                }
                this.ui.unlockRotation();
            }
            // Both branches drop pending 10003 and 10006, so messages queued under the previous
            // value do not run after the switch.
            this.ui.removeMessages(10003);
            this.ui.removeMessages(10006);
        }
    }
}
