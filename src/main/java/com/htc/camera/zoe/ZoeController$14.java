package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.io.IStorage;

class ZoeController$14 implements PropertyChangedListener<IStorage> {
    final CameraThread val$cameraThread;
    final ZoeController this$0;

    ZoeController$14(ZoeController zoeController, CameraThread cameraThread) {
        this.this$0 = zoeController;
        this.val$cameraThread = cameraThread;
    }

    @Override
    public void onPropertyChanged(Object source, PropertyKey<IStorage> key, PropertyChangeEventArgs<IStorage> e) {
        LOG.V(this.this$0.TAG, "[StorageChanged]");
        // Prepared directory and file counters belong to the old storage, so both are cleared
        // before anything is rebuilt.
        if (this.this$0.isZoeActive.getValue().booleanValue() && !this.this$0.m_IsRecording) {
            this.this$0.m_PreparedDirectoryCounter = null;
            this.this$0.m_PreparedFileCounter = null;
            // With no recorder yet the preview is restarted; otherwise the recorder is re-prepared
            // only if preview is running.
            if (this.this$0.m_Recorder == null) {
                this.this$0.getCameraThread().restartPreview(null);
            } else if (this.val$cameraThread.isPreviewStarted.getValue().booleanValue()) {
                this.this$0.prepareMediaRecorder(true);
            }
        }
    }
}
