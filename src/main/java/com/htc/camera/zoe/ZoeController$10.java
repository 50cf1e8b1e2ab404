/*
 * Storage-state listener that re-prepares the controller's media recorder once storage returns to
 * OK. It does this only while Zoe is active, no recording is running and the camera thread reports
 * that preview has started.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$10 implements PropertyChangedListener<StorageState> {
    final CameraThread cameraThread;
    final ZoeController zoeController;

    ZoeController$10(ZoeController zoeController, CameraThread cameraThread) {
        this.zoeController = zoeController;
        this.cameraThread = cameraThread;
    }

    @Override
    public void onPropertyChanged(Property<StorageState> sender, PropertyChangedEventArgs<StorageState> e) {
        // All three conditions must hold. A state change during recording or before preview starts
        // is dropped without logging.
        if (this.zoeController.isZoeActive.getValue().booleanValue() && !this.zoeController.m_IsRecording && this.cameraThread.isPreviewStarted.getValue().booleanValue()) {
            LOG.V(this.zoeController.TAG, "[StorageStateChanged] Storage state is changed to " + e.newValue);
            // Any other new state is only logged, and the recorder is left as it is.
            if (e.newValue == StorageState.OK) {
                this.zoeController.prepareMediaRecorder(false);
            }
        }
    }
}
