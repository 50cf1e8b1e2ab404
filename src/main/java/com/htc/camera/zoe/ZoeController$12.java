package com.htc.camera.zoe;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;

class ZoeController$12 implements PropertyChangedListener<UIRotation> {
    final CameraThread val$cameraThread;
    final ZoeController this$0;

    ZoeController$12(ZoeController zoeController, CameraThread cameraThread) {
        this.this$0 = zoeController;
        this.val$cameraThread = cameraThread;
    }

    @Override
    public void onPropertyChanged(Property<UIRotation> sender, PropertyChangedEventArgs<UIRotation> e) {
        // Rotation matters only for an active Zoe in Photo mode that already holds a recorder.
        if (this.this$0.isZoeActive.getValue().booleanValue() && this.this$0.getCameraMode() == CameraMode.Photo && this.this$0.m_Recorder != null) {
            // The recorder cannot be re-prepared mid-recording, so the new rotation is not applied
            // then.
            if (this.this$0.m_IsRecording) {
                LOG.E(this.this$0.TAG, "Capture rotation is changed, but recording is started");
                return;
            }
            if (this.val$cameraThread.isPreviewStarted.getValue().booleanValue()) {
                this.this$0.prepareMediaRecorder(true);
                return;
            }
            LOG.V(this.this$0.TAG, "Capture rotation is changed, but preview is not started");
            this.this$0.m_IsCaptureRotationChanged = true;
        }
    }
}
