/*
 * Handles the review play button. In REVIEW it sends message 10008 to the controller and hides the
 * common action screen; in any other state the click is ignored.
 */
package com.htc.camera.splitcapture;

import android.view.View;

import com.htc.camera.LOG;

class ReviewPlayClickListener implements View.OnClickListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;

	//==================================================
	// Constructor
	//==================================================
	public ReviewPlayClickListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onClick(View v) {
		if(owner.captureState.getValue() == SplitVideoCaptureState.REVIEW)
		{
			LOG.V(owner.TAG, "Clicked on m_SplitCaptureReviewPlayBtn");
			owner.sendMessage(owner.m_Controller, 10008, 0, 0, false, true);
			// Hide common action screen immediately after play btn clicked
			if(owner.m_CommonActionScreen != null && owner.m_HideCommonActionScreenHandle == null)
			{
				// Hides only when no hide handle is held. A screen already hidden by
				// CommonActionScreenClickListener is not hidden twice, and its handle is not
				// overwritten, since that listener later uses the handle to show the screen again.
				LOG.V(owner.TAG, "onClick() - Hide common action screen");
				owner.m_HideCommonActionScreenHandle = owner.m_CommonActionScreen.hideUI();
			}
		}
	}
}
