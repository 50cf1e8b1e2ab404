package com.htc.camera;

class CameraThread$39 implements AutoFocusComponent.AutoFocusCallback {
	final CameraThread this$0;

	CameraThread$39(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onAutoFocusFinished(AutoFocusComponent owner, boolean isSuccess) {
		// The pre-capture focus result is used only when continuous AF is supported.
		if (this.this$0.isContinuousAFSupported.getValue().booleanValue()) {
			// The picture is taken only for the pre-capture handler, while taking is Starting and
			// a capture handle exists.
			if (owner == this.this$0.mPreCaptureAutoFocusHandler && this.this$0.takingPictureState.isValueEquals(TakingPictureState.Starting) && this.this$0.mCurrentPhotoCaptureHandle != null) {
				LOG.V("CameraThread", "onAutoFocusFinished() - Take picture");
				// The final true marks a capture that follows focus; no storage check is made
				// here.
				this.this$0.takePictureInternal(this.this$0.mCurrentPhotoCaptureHandle, false, true);
			}

		}
	}
}
