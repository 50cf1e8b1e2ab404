/*
 * Clears the UI's retake dialog handle once that dialog is dismissed, so the menu click listener
 * no longer tries to hide it.
 */
package com.htc.camera.splitcapture;

import android.content.DialogInterface;

class RetakeDialogDismissListener implements DialogInterface.OnDismissListener {

	final SplitPhotoUI splitPhotoUI;

	RetakeDialogDismissListener(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.splitPhotoUI.m_RetakeDialogHandle = null;
	}

}
