/*
 * Attaches a click handler to the thumbnail button once that component is obtained. The handler
 * reaches the split photo UI through this callback's field.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.component.Component.ComponentGetCallback;
import com.htc.camera.ui.IThumbnailImageButton;

class ThumbnailButtonGetCallback implements ComponentGetCallback<IThumbnailImageButton> {


	final SplitPhotoUI splitPhotoUI;
	ThumbnailButtonGetCallback(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void onComponentGot(IThumbnailImageButton thumbnailButton, Object userData) {
		thumbnailButton.addEventHandler(IThumbnailImageButton.EVENT_BUTTON_CLICKED, new ThumbnailButtonClickedHandler(this));
	}
}
