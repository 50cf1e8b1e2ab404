/*
 * Event handler that sets the split photo flash provider's flash mode to Off when the event
 * arrives.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.FlashMode;
import com.htc.camera.FlashProvider;
import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.splitcapture.SplitPhotoUI.SplitPhotoFlashProvider;

class SplitPhotoFlashResetHandler implements EventHandler<EventArgs> {

	final SplitPhotoFlashProvider flashProvider;
	SplitPhotoFlashResetHandler(SplitPhotoFlashProvider flashProvider) {
		this.flashProvider = flashProvider;
	}

	@Override
	public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
		// The mode is written only while the provider is active, and the log line runs only when
		// the setter returns true.
		if (this.flashProvider.isActive() && this.flashProvider.setReadOnlyProperty(FlashProvider.PROPERTY_FLASH_MODE, FlashMode.Off)) {
			LOG.V(this.flashProvider.TAG, "Reset flash mode: ", FlashMode.Off);
		}
	}

}
