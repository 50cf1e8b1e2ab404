package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.io.MediaSaveEventArgs;

/**
 * Passes successful media-save events on to onMediaSaved.
 */
class CameraThread$37 implements EventHandler<MediaSaveEventArgs> {
	final CameraThread this$0;

	CameraThread$37(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args) {
		// The sender and the key are ignored; only the save arguments reach the handler.
		this.this$0.onMediaSaved(args);
	}
}
