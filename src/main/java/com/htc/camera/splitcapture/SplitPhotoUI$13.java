/*
 * Reacts to camera preview state changes while split capture is active. When the preview starts in
 * either ready state, it switches to nextCameraType in Photo mode if that differs from the camera
 * in use. In Preparing it starts preparing the next capture.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class SplitPhotoUI$13
        implements PropertyChangedListener<CameraPreviewState>
{
    final SplitPhotoUI splitPhotoUI;
    final HTCCamera cameraActivity;

    SplitPhotoUI$13(SplitPhotoUI splitPhotoUI, HTCCamera cameraActivity)
    {
        this.splitPhotoUI = splitPhotoUI;
        this.cameraActivity = cameraActivity;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key, PropertyChangeEventArgs<CameraPreviewState> ev)
    {
        if (this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue())
            if (ev.newValue == CameraPreviewState.STARTED) {
                switch (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE)) {
                    case NextCaptureReady:
                    case FirstCaptureReady:
                        if (!this.splitPhotoUI.nextCameraType.equals(this.splitPhotoUI.getCameraType())) {
                            this.cameraActivity.switchMode(this.splitPhotoUI.nextCameraType.getValue(), CameraMode.Photo);
                        }
                        break;
                    case Preparing:
                        this.splitPhotoUI.prepareNextCapture();
                        break;
                }
            } else this.splitPhotoUI.setGLGripUIVisibility(false);
    }
}
