/*
 * Toggles the common action screen on a click, but only in REVIEW while media is playing. The
 * owner's m_HideCommonActionScreenHandle holds the toggle state. Null means the screen is shown;
 * non-null means it is hidden, and that handle is needed to show it again.
 */
package com.htc.camera.splitcapture;

import android.view.View;

import com.htc.camera.LOG;

// toggles common action screen while review media is playing
class CommonActionScreenClickListener implements View.OnClickListener {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;

	//==================================================
	// Constructor
	//==================================================
	public CommonActionScreenClickListener(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onClick(View v) {
		if(owner.captureState.getValue() == SplitVideoCaptureState.REVIEW && owner.m_IsMediaPlaying.getValue()) // if current state is review && media is playing
		{
			if(owner.m_CommonActionScreen != null)
			{
				// A click with no handle held hides the screen. The next click passes the handle
				// back to showUI and clears it, so clicks alternate between hide and show.
				if(owner.m_HideCommonActionScreenHandle == null)
				{
					LOG.V(owner.TAG, "onClick() - Hide common action screen");
					owner.m_HideCommonActionScreenHandle = owner.m_CommonActionScreen.hideUI();
				}
				else
				{
					LOG.V(owner.TAG, "onClick() - Show common action screen");
					owner.m_CommonActionScreen.showUI(owner.m_HideCommonActionScreenHandle);
					// Cleared so the next click hides again. ReviewPlayClickListener sets this
					// same field, so the two listeners share one toggle state.
					owner.m_HideCommonActionScreenHandle = null;
				}
			}
		}
	}
}
