/*
 * Picture callback for a Zoe video snapshot that saves the returned JPEG through the camera
 * thread. The image is stamped with the time captured when this callback was built. It acts only
 * while the snapshot state is TakingPicture; in any other state it logs the snapshot as canceled
 * and drops the data.
 */
package com.htc.camera.zoe;

import android.hardware.Camera;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.io.SaveImageTask;

class ZoeController$30 implements Camera.PictureCallback {
    final CameraThread cameraThread;
    final long takenTime;
    final ZoeController zoeController;

    ZoeController$30(ZoeController zoeController, CameraThread cameraThread, long j) {
        this.zoeController = zoeController;
        this.cameraThread = cameraThread;
        this.takenTime = j;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        LOG.V(this.zoeController.TAG, "videoSnapshot() - on Jpeg data received");
        switch (this.zoeController.videoSnapshotState.getValue()) {
            case TakingPicture:
                // The snapshot is finished before the data check, so even a null or empty JPEG
                // ends the snapshot state.
                this.zoeController.finishVideoSnapshot();
                if (data == null || data.length == 0) {
                    LOG.W(this.zoeController.TAG, "videoSnapshot() - Null Jpeg");
                    return;
                }
                SaveImageTask saveImageTask = new SaveImageTask(this.cameraThread, data);
                // takenTime comes from the constructor, so the saved date is when this callback
                // was created, not when the data arrived.
                saveImageTask.takenDateTime = this.takenTime;
                this.cameraThread.saveImage(saveImageTask);
                return;
            default:
                LOG.W(this.zoeController.TAG, "videoSnapshot() - Already canceled");
                return;
        }
    }
}
