/*
 * Runnable that opens the retake confirmation dialog, but only while capture is in REVIEW and a
 * rotate dialog manager exists. It prepares the confirm menu list view, builds an alert dialog
 * around it, raises the long-press-to-retake event and shows the dialog. Afterwards it dismisses a
 * pending toast.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.DisplayDevice;
import com.htc.camera.R;
import com.htc.camera.base.EventArgs;
import com.htc.lib1.cc.widget.HtcAlertDialog;

class SplitVideoUI$33 implements Runnable {
	final SplitVideoUI outer;

	SplitVideoUI$33(SplitVideoUI outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		if (outer.captureState.getValue() == SplitVideoCaptureState.REVIEW
				&& outer.m_RotateDialogManager != null) {
			outer.prepareConfirmMenuListView();
			HtcAlertDialog dialog = new HtcAlertDialog.Builder(outer
					.getCameraActivity()).setView(
					outer.m_RetakeConfirmMenuListView).setTitle(
					R.string.split_capture_retake_video_title).create();
			outer.raiseEvent(
					ISplitCaptureController.EVENT_LONG_PRESS_TO_RETAKE,
					EventArgs.EMPTY);
			// The handle is kept so SplitVideoUI$41$1 and SplitVideoUI$42$1 can later hide this
			// dialog. The last argument is the screen height minus the margin_m_2 dimension in
			// pixels.
			outer.m_ShowRotateDialogHandle = outer.m_RotateDialogManager
					.showDialog(
							dialog,
							null,
							true,
							DisplayDevice.SCREEN_HEIGHT
									- (int) outer.getCameraActivity().getResources()
											.getDimension(
													com.htc.lib1.useragree.R.dimen.margin_m_2));
			if (outer.m_ToastManager != null) {
				// Only one toast is cancelled per run. The current handle wins; the previous
				// handle is used only when no current one is held.
				if (outer.m_ToastHandle != null) {
					outer.m_ToastManager
							.cancelToast(outer.m_ToastHandle);
					outer.m_ToastHandle = null;
				} else {
					outer.m_ToastManager.cancelToast(outer.m_PreviousToastHandle);
					outer.m_PreviousToastHandle = null;
				}
			}
		}
	}

}
