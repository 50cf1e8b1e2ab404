/*
 * Shows the image-processing dialog through the activity's ProcessingDialogComponent and stores
 * the returned handle in the camera thread's mProcessingDialogHandle.
 */
package com.htc.camera;

class CameraThread$7 implements Runnable {
    final /* synthetic */ CameraThread cameraThread;

    CameraThread$7(CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void run() {
        LOG.V("CameraThread", "handleCommonShutterCallback() - isWdrScene is true, show processing UI.");
        ProcessingDialogComponent pdComponent = this.cameraThread.mCameraActivity.getComponentManager().getComponent(ProcessingDialogComponent.class);
        // Without the component no dialog is shown, the handle field is left unchanged, and an
        // error is logged.
        if (pdComponent != null) {
            this.cameraThread.mProcessingDialogHandle = pdComponent.showProcessingDialog(R.string.processing_image);
            return;
        }
        LOG.E("CameraThread", "handleCommonShutterCallback() - No IProcessingDialogManager interface");
    }
}
