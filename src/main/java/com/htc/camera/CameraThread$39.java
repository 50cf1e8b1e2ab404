/*
 * Auto-focus callback that takes the pending picture once pre-capture focus ends, but only when
 * continuous AF is supported.
 */
package com.htc.camera;

class CameraThread$39 implements AutoFocusComponent.AutoFocusCallback {
	final CameraThread cameraThread;

	CameraThread$39(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onAutoFocusFinished(AutoFocusComponent owner, boolean isSuccess) {
		if (this.cameraThread.isContinuousAFSupported.getValue().booleanValue()) {
			// All three must hold: the component reporting is the pre-capture focus handler, the
			// taking-picture state is Starting, and a photo capture handle exists. Whether focus
			// succeeded is not checked.
			if (owner == this.cameraThread.mPreCaptureAutoFocusHandler && this.cameraThread.takingPictureState.isValueEquals(TakingPictureState.Starting) && this.cameraThread.mCurrentPhotoCaptureHandle != null) {
				LOG.V("CameraThread", "onAutoFocusFinished() - Take picture");
				// The storage check is off here and the third flag is true, whereas
				// CameraThread$40 passes false.
				this.cameraThread.takePictureInternal(this.cameraThread.mCurrentPhotoCaptureHandle, false, true);
			}

		}
	}
}
