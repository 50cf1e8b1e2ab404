/*
 * Run through invokeAsync by SplitVideoUI$42. It moves capture to PREPARE_RECAPTURE_2ND and, when
 * a rotate dialog manager exists, hides the dialog whose handle SplitVideoUI$33 stored.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$42$1 implements Runnable {
	final SplitVideoUI$42 parent;

	SplitVideoUI$42$1(SplitVideoUI$42 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.outer.captureState.setValue(parent.outer.propertyOwnerKey,
				SplitVideoCaptureState.PREPARE_RECAPTURE_2ND);
		if (parent.outer.m_RotateDialogManager != null) {
			parent.outer.m_RotateDialogManager
					.hideDialog(parent.outer.m_ShowRotateDialogHandle);
		}
	}

}
