/*
 * Event handler that forwards auto-focus cancel events to the camera thread with the arguments
 * unchanged, ignoring the event object and the sender.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class CameraThread$35 implements EventHandler<AutoFocusEventArgs> {
	final CameraThread cameraThread;

	CameraThread$35(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
		this.cameraThread.onAutoFocusCanceled(args);
	}
}
