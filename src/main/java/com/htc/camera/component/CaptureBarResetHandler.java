/*
 * Resets the capture bar whenever its event fires, first calling unlock3A and then reset on the
 * capture bar.
 */
package com.htc.camera.component;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

///////////////////////////////////////////////////////////////////////////////////////////////////
// Internal event handlers
///////////////////////////////////////////////////////////////////////////////////////////////////

class CaptureBarResetHandler implements EventHandler<EventArgs>
{
	//********************************
	// CaptureBarResetHandler
	//********************************
	CaptureBarResetHandler(CaptureBar captureBar)
	{
		this.captureBar = captureBar;
	}
	
	
	//********************************
	// onEventReceived
	//********************************
	@Override
	public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e)
	{
		// The sender, key and arguments are ignored, so every event routed here performs the same
		// two calls in the same order.
		this.captureBar.unlock3A();
        this.captureBar.reset();
	}
	
	
	// Private members
	final CaptureBar captureBar;
}
