/*
 * Event handler for a completed media save that passes the save arguments unchanged to the camera
 * thread's media-saved handler, ignoring the sender and event key.
 */
package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.io.MediaSaveEventArgs;

class CameraThread$37 implements EventHandler<MediaSaveEventArgs> {
	final CameraThread cameraThread;

	CameraThread$37(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args) {
		this.cameraThread.onMediaSaved(args);
	}
}
