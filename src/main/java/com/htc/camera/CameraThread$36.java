/*
 * Event handler that forwards auto-focus finished events to the camera thread with the arguments
 * unchanged, ignoring the event object and the sender.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class CameraThread$36 implements EventHandler<AutoFocusEventArgs> {
	final CameraThread cameraThread;

	CameraThread$36(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
		this.cameraThread.onAutoFocusFinished(args);
	}
}
