package com.htc.camera;

class CameraThread$4 implements Runnable {
	final CameraThread this$0;

	CameraThread$4(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void run() {
		// Does nothing if no processing dialog is open.
		if (this.this$0.mProcessingDialogHandle != null) {
			LOG.V("CameraThread", "handleCommonJpegCallback() - hide WDR processing UI.");
			// The activity is not checked for null here, so this must only run while a dialog
			// handle is set.
			ProcessingDialogComponent processingUiManager = this.this$0.mCameraActivity.getComponentManager().getComponent(ProcessingDialogComponent.class);
			if (processingUiManager != null) {
				processingUiManager.closeProcessingDialog(this.this$0.mProcessingDialogHandle);
			} else {
				LOG.E("CameraThread", "handleCommonJpegCallback() - No IProcessingDialogManager interface");
			}

			// The handle is cleared even when no dialog component is found, so the dialog is not
			// closed twice.
			this.this$0.mProcessingDialogHandle = null;
		}

	}
}
