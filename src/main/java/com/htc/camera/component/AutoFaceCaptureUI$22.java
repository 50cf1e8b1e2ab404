/*
 * Adjusts auto and voice capture as the picture-taking state changes. Starting sets m_ShutterIndex
 * to -1, blocks auto capture and hides both toasts. TakingPicture, when auto face capture is
 * enabled, clears the pre-capture AF handle and sets m_ExpectedPhotoCount to -1. Ready ends any
 * face capture, requests voice listening with 10403 and shows the voice toast. Other states are
 * ignored.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$22 implements PropertyChangedListener<TakingPictureState> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$22(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> eventArgs) {
        LOG.V(this.ui.TAG, "takingPictureState:" + eventArgs.newValue);
        switch (eventArgs.newValue) {
            case TakingPicture:
                if (this.ui.isAutoFaceCaptureEnabled()) {
                    this.ui.mPreCaptureAFHandle = null;
                    this.ui.m_ExpectedPhotoCount = -1;
                    return;
                }
                return;
            case Starting:
                this.ui.m_ShutterIndex = -1;
                this.ui.mCanAutoCapture = false;
                this.ui.showAutoCaptureToast(false);
                this.ui.showVoiceCommandToast(false);
                return;
            case Ready:
                // mIsFaceCapturing must be read before the next line clears it; swapping the two
                // would skip enableActionScreen.
                if (this.ui.mIsFaceCapturing) {
                    this.ui.getCameraActivity().enableActionScreen();
                }
                this.ui.mIsFaceCapturing = false;
                this.ui.sendMessage(this.ui, 10403, 0, 0, null, true);
                this.ui.showVoiceCommandToast(true);
                // A finger still on the screen keeps mCanAutoCapture false, as the touch listener
                // left it. Otherwise auto capture is allowed again.
                if (!this.ui.getCameraActivity().getProperty(HTCCamera.PROPERTY_IS_TOUCH_ON_SCREEN).booleanValue()) {
                    this.ui.mCanAutoCapture = true;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
