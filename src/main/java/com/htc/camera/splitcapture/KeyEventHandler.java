/*
 * Handles key events for split capture. A back key sends message 10007 to the controller and
 * resets the owner's state, but only when split capture is active, no camera menu is open and the
 * first clip has been captured. Any other key, state or open menu leaves everything unchanged.
 */
package com.htc.camera.splitcapture;

import android.view.KeyEvent;

import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

class KeyEventHandler implements EventHandler<KeyEventArgs> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public KeyEventHandler(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onEventReceived(Event<KeyEventArgs> event, Object key, KeyEventArgs args) {
		// A null m_CameraMenuUI counts as a closed menu, so the back key is still handled when no
		// menu exists.
		if (owner.isSplitCaptureActive.getValue() && (owner.m_CameraMenuUI == null || owner.m_CameraMenuUI.cameraMenuState.getValue() == UIState.Closed)) {
			if( owner.captureState.getValue() == SplitVideoCaptureState.CAPTURED_1ST )
			{
				switch(args.keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					LOG.V(owner.TAG, "Back key pressed. Reset states.");
					owner.sendMessage(owner.m_Controller, 10007);
					owner.resetState(false, true);
					break;
				}
			}
		}
	}
}
