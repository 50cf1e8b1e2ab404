/*
 * Rotation listener that keeps a prepared Zoe recorder in step with the capture rotation in Photo
 * mode. When the UI rotation changes while Zoe is active and a recorder exists, it re-prepares the
 * recorder if preview is running. Otherwise it records the change in m_IsCaptureRotationChanged
 * for later.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;

class ZoeController$12 implements PropertyChangedListener<UIRotation> {
    final CameraThread cameraThread;
    final ZoeController zoeController;

    ZoeController$12(ZoeController zoeController, CameraThread cameraThread) {
        this.zoeController = zoeController;
        this.cameraThread = cameraThread;
    }

    @Override
    public void onPropertyChanged(Property<UIRotation> sender, PropertyChangedEventArgs<UIRotation> e) {
        if (this.zoeController.isZoeActive.getValue().booleanValue() && this.zoeController.getCameraMode() == CameraMode.Photo && this.zoeController.m_Recorder != null) {
            // An active recording cannot be re-prepared, so the change is only logged as an error.
            // The pending flag is not set in this case.
            if (this.zoeController.m_IsRecording) {
                LOG.E(this.zoeController.TAG, "Capture rotation is changed, but recording is started");
                return;
            }
            if (this.cameraThread.isPreviewStarted.getValue().booleanValue()) {
                // The early return skips setting the pending flag, because the rotation has
                // already been applied.
                this.zoeController.prepareMediaRecorder(true);
                return;
            }
            LOG.V(this.zoeController.TAG, "Capture rotation is changed, but preview is not started");
            this.zoeController.m_IsCaptureRotationChanged = true;
        }
    }
}
