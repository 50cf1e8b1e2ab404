/*
 * Passes key-down events from the event system to CaptureBar.onKeyDown. It marks the event handled
 * only when the capture bar reports that it consumed the key, so other handlers can still act on
 * keys it did not consume.
 */
package com.htc.camera.component;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

class CaptureBarKeyDownHandler implements EventHandler<KeyEventArgs>
{
	//********************************
	// CaptureBarKeyDownHandler
	//********************************
	CaptureBarKeyDownHandler(CaptureBar captureBar)
	{
		this.captureBar = captureBar;
	}


	//********************************
	// onEventReceived
	//********************************
	@Override
	public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs e)
	{
		if (this.captureBar.onKeyDown(e.keyEvent))
		{
			e.setHandled();
		}
	}


	// Private members
	final CaptureBar captureBar;
}
