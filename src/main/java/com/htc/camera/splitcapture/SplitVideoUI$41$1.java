/*
 * Run through invokeAsync by SplitVideoUI$41. It moves capture to PREPARE_RECAPTURE_1ST and, when
 * a rotate dialog manager exists, hides the dialog whose handle SplitVideoUI$33 stored.
 */
package com.htc.camera.splitcapture;

class SplitVideoUI$41$1 implements Runnable {
	final SplitVideoUI$41 parent;

	SplitVideoUI$41$1(SplitVideoUI$41 parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.outer.captureState.setValue(parent.outer.propertyOwnerKey,
				SplitVideoCaptureState.PREPARE_RECAPTURE_1ST);
		if (parent.outer.m_RotateDialogManager != null) {
			parent.outer.m_RotateDialogManager
					.hideDialog(parent.outer.m_ShowRotateDialogHandle);
		}
	}

}
