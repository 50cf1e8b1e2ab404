/*
 * Raw-image event that ties the preview callback to whether anyone is listening: the first handler
 * added turns the preview callback on, and removing the last handler turns it off.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.RawImageEventArgs;

class CameraThread$22 extends Event<RawImageEventArgs> {
	final CameraThread cameraThread;

	CameraThread$22(CameraThread thread, Object sender, String name) {
		super(sender, name);
		this.cameraThread = thread;
	}

	@Override
	public void addHandler(EventHandler<? super RawImageEventArgs> handler) {
		// Both branches add the handler, but only the step from zero handlers to one also sets up
		// the preview callback, so later handlers do not set it up again.
		if (this.hasHandlers()) {
			super.addHandler(handler);
		} else {
			super.addHandler(handler);
			LOG.V(TAG, "New event handler for \'", this.name, "\', setup preview call-back");
			this.cameraThread.setupPreviewCallback();
		}

	}

	@Override
	public boolean removeHandler(EventHandler<? super RawImageEventArgs> handler) {
		// Removing a handler that was never registered returns false and leaves the preview
		// callback alone.
		if (!super.removeHandler(handler)) {
			return false;
		} else {
			// This is checked after the removal, so the callback is cleared only when this removal
			// emptied the handler list.
			if (!this.hasHandlers()) {
				LOG.V(TAG, "No more event handlers for \'", this.name, "\', clear preview call-back");
				this.cameraThread.clearPreviewCallback();
			}

			return true;
		}
	}
}
