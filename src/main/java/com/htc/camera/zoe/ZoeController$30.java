package com.htc.camera.zoe;

import android.hardware.Camera;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.io.SaveImageTask;

class ZoeController$30 implements Camera.PictureCallback {
    final CameraThread val$cameraThread;
    final long val$takenTime;
    final ZoeController this$0;

    ZoeController$30(ZoeController zoeController, CameraThread cameraThread, long j) {
        this.this$0 = zoeController;
        this.val$cameraThread = cameraThread;
        this.val$takenTime = j;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        LOG.V(this.this$0.TAG, "videoSnapshot() - on Jpeg data received");
        // Only a snapshot still in TakingPicture is finished and saved; any other state means it
        // was canceled and the data is dropped.
        switch (this.this$0.videoSnapshotState.getValue()) {
            case TakingPicture:
                // The snapshot is finished before the data check, so even null or empty JPEG data
                // ends it.
                this.this$0.finishVideoSnapshot();
                if (data == null || data.length == 0) {
                    LOG.W(this.this$0.TAG, "videoSnapshot() - Null Jpeg");
                    return;
                }
                SaveImageTask saveImageTask = new SaveImageTask(this.val$cameraThread, data);
                // Uses the time captured when the snapshot began, not the callback time.
                saveImageTask.takenDateTime = this.val$takenTime;
                this.val$cameraThread.saveImage(saveImageTask);
                return;
            default:
                LOG.W(this.this$0.TAG, "videoSnapshot() - Already canceled");
                return;
        }
    }
}
