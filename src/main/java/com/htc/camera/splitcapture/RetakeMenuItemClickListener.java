/*
 * Handles a pick in the retake menu. It leaves review, returns capture to Preparing, readies the
 * clicked panel for a new shot, counts the retake and closes the dialog if one is showing.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.menu.MenuItem;
import com.htc.camera.menu.MenuListView;
import com.htc.camera.menu.MenuListView.MenuItemClickedListener;
import com.htc.camera.splitcapture.ISplitPhotoController.SplitPhotoState;
import com.htc.camera.splitcapture.SplitPhotoUI.SplitPanelInfo;

class RetakeMenuItemClickListener implements MenuItemClickedListener {

	final SplitPhotoUI splitPhotoUI;

	RetakeMenuItemClickListener(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void onItemClicked(MenuListView view, MenuItem item, int id, int position) {
		SplitPhotoState state = splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE);
		if (state == SplitPhotoState.Reviewing) {
			// Message 10015 goes to the controller only when the state was Reviewing; the reset to
			// Preparing below happens in every state.
			splitPhotoUI.sendMessage(splitPhotoUI.m_Controller, 10015);
		}

		// Retake
		splitPhotoUI.setReadOnlyProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE, SplitPhotoState.Preparing);
		// The menu position is used directly as an index into the panel info list, so menu order
		// must match panel order.
		splitPhotoUI.prepareNextCapture(splitPhotoUI.m_SplitPanelInfos.get(position));
		splitPhotoUI.m_RetakeCounter++;

		// Dismiss the dialog
		if (splitPhotoUI.m_RetakeDialogHandle != null) {
			splitPhotoUI.m_RotateDialogManager.hideDialog(splitPhotoUI.m_RetakeDialogHandle);
		}
	}
}
