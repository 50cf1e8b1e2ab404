/*
 * Runnable that closes any open processing dialog and clears its handle, the same steps as
 * CameraThread$4 but with timeout log text.
 */
package com.htc.camera;

class CameraThread$42 implements Runnable {
	final CameraThread cameraThread;

	CameraThread$42(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void run() {
		// If the component lookup returns null, the dialog is not closed here, but the handle is
		// still cleared, so later runs do nothing.
		if (this.cameraThread.mProcessingDialogHandle != null) {
			LOG.V("CameraThread", "handleCommonCallbackTimeout() - hide WDR processing UI.");
			ProcessingDialogComponent processingUiManager = this.cameraThread.mCameraActivity.getComponentManager().getComponent(ProcessingDialogComponent.class);
			if (processingUiManager != null) {
				processingUiManager.closeProcessingDialog(this.cameraThread.mProcessingDialogHandle);
			} else {
				LOG.E("CameraThread", "handleCommonCallbackTimeout() - No IProcessingDialogManager interface");
			}

			this.cameraThread.mProcessingDialogHandle = null;
		}

	}
}
