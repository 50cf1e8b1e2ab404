/*
 * Forwards motion events to CaptureBar.onPopMenuOutsideTouched and marks the event handled only
 * when that method returns true. Touches the capture bar does not take stay available to other
 * handlers.
 */
package com.htc.camera.component;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.MotionEventArgs;

class CaptureBarPopMenuHandler implements EventHandler<MotionEventArgs>
{
	//********************************
	// CaptureBarPopMenuHandler
	//********************************
	CaptureBarPopMenuHandler(CaptureBar captureBar)
	{
		this.captureBar = captureBar;
	}


	//********************************
	// onEventReceived
	//********************************
	@Override
	public void onEventReceived(Event<MotionEventArgs> event, Object sender, MotionEventArgs e)
	{
		if (this.captureBar.onPopMenuOutsideTouched(e.motionEvent))
		{
			e.setHandled();
		}
	}


	// Private members
	final CaptureBar captureBar;
}
