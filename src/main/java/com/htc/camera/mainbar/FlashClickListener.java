/*
 * Handles a flash button click by raising the activity's flash-clicked event, then switching the
 * UI's flash mode.
 */
package com.htc.camera.mainbar;

import android.view.View;

import com.htc.camera.LOG;
import com.htc.camera.event.EventArgs;

class FlashClickListener implements View.OnClickListener {

	FlashClickListener(final ExpandableMenuUI ui) {
		
		this.ui = ui;
	}
	
	@Override
	public void onClick(final View v) {
		
		LOG.V(this.ui.TAG, "onClick() - flash clicked");
		// The event is raised before the mode changes.
		this.ui.getCameraActivity().flashButtonClickedEvent.raise(this.ui, EventArgs.empty);
		this.ui.switchFlashMode();
	}
	
	private final ExpandableMenuUI ui;
}
