/*
 * Routes raw Android key events from the capture bar view to CaptureBar.onKeyDown or onKeyUp by
 * action, and returns their result as the listener's consumed flag.
 */
package com.htc.camera.component;

import android.view.KeyEvent;
import android.view.View;

import com.htc.camera.LOG;

/** OnKeyListener for capture bar */
class CaptureBarKeyListener implements View.OnKeyListener
{
	//********************************
	// CaptureBarKeyListener
	//********************************
	CaptureBarKeyListener(CaptureBar captureBar)
	{
		this.captureBar = captureBar;
	}
	
	
	//********************************
	// onKey
	//********************************
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
		// check event
		LOG.V(this.captureBar.TAG, "onKey() - Keycode: ", keyCode, ", action: ", keyEvent.getAction());
		
		// dispatch key event
		switch (keyEvent.getAction())
		{
			// Any other action, such as ACTION_MULTIPLE, leaves the switch and returns false, so
			// the view system keeps handling it.
			case KeyEvent.ACTION_DOWN:
				return this.captureBar.onKeyDown(keyEvent);
			
			case KeyEvent.ACTION_UP:
				return this.captureBar.onKeyUp(keyEvent);
		}
		
		// ignore
		return false;
	}
	
	
	// Private members
	final CaptureBar captureBar;
}
