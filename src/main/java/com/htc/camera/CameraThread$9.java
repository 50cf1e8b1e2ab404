/*
 * Wraps raw postview data with the controller's preview format and preview size in an
 * ImageEventArgs and raises it as a postview event.
 */
package com.htc.camera;

import android.hardware.Camera;

import com.htc.camera.imaging.ImageEventArgs;

class CameraThread$9 implements CameraController.PictureCallback {
    final /* synthetic */ CameraThread cameraThread;

    CameraThread$9(CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onPictureTaken(byte[] data, CameraController camera) {
        Camera.Size previewSize = camera.getPreviewSizeParameter();
        ImageEventArgs e = ImageEventArgs.obtain(camera.getPreviewFormat(), data, previewSize.width, previewSize.height);
        this.cameraThread.raiseEvent(CameraThread.EVENT_POSTVIEW_RECEIVED, e);
        // The args are recycled as soon as raiseEvent returns, so handlers should not keep them
        // afterward.
        e.recycle();
    }
}
