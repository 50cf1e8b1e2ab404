package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$10 implements PropertyChangedListener<StorageState> {
    final CameraThread val$cameraThread;
    final ZoeController this$0;

    ZoeController$10(ZoeController zoeController, CameraThread cameraThread) {
        this.this$0 = zoeController;
        this.val$cameraThread = cameraThread;
    }

    @Override
    public void onPropertyChanged(Property<StorageState> sender, PropertyChangedEventArgs<StorageState> e) {
        // Only re-prepares the recorder while Zoe is active, not recording and previewing; a
        // storage change during recording is ignored here. Only a change to OK triggers
        // preparation.
        if (this.this$0.isZoeActive.getValue().booleanValue() && !this.this$0.m_IsRecording && this.val$cameraThread.isPreviewStarted.getValue().booleanValue()) {
            LOG.V(this.this$0.TAG, "[StorageStateChanged] Storage state is changed to " + e.newValue);
            // Any state other than OK only logs, leaving the existing recorder as it is.
            if (e.newValue == StorageState.OK) {
                this.this$0.prepareMediaRecorder(false);
            }
        }
    }
}
