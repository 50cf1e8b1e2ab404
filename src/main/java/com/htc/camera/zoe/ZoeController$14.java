/*
 * Storage listener that rebuilds the recording setup when the storage target changes while Zoe is
 * active and not recording. It first discards the prepared directory and file counters. Without an
 * existing recorder it restarts preview; with one, it re-prepares the recorder only if preview is
 * running.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.io.IStorage;

class ZoeController$14 implements PropertyChangedListener<IStorage> {
    final CameraThread cameraThread;
    final ZoeController zoeController;

    ZoeController$14(ZoeController zoeController, CameraThread cameraThread) {
        this.zoeController = zoeController;
        this.cameraThread = cameraThread;
    }

    @Override
    public void onPropertyChanged(Object source, PropertyKey<IStorage> key, PropertyChangeEventArgs<IStorage> e) {
        LOG.V(this.zoeController.TAG, "[StorageChanged]");
        if (this.zoeController.isZoeActive.getValue().booleanValue() && !this.zoeController.m_IsRecording) {
            // Both counters are cleared before any re-preparation, so nothing prepared for the
            // earlier storage is reused.
            this.zoeController.m_PreparedDirectoryCounter = null;
            this.zoeController.m_PreparedFileCounter = null;
            if (this.zoeController.m_Recorder == null) {
                this.zoeController.getCameraThread().restartPreview(null);
            } else if (this.cameraThread.isPreviewStarted.getValue().booleanValue()) {
                this.zoeController.prepareMediaRecorder(true);
            }
        }
    }
}
