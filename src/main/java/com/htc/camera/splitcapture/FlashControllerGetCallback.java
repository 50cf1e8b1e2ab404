/*
 * Receives the flash controller once the component lookup finishes and stores it on the split
 * photo UI. If split capture is already active, it also registers the split photo flash provider.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.IFlashController;
import com.htc.camera.component.Component.ComponentGetCallback;

class FlashControllerGetCallback implements ComponentGetCallback<IFlashController> {


	final SplitPhotoUI splitPhotoUI;
	FlashControllerGetCallback(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void onComponentGot(IFlashController flashController, Object userData) {
		splitPhotoUI.m_FlashController = flashController;

		// The null handle check stops a second callback from registering the provider again while
		// a handle is already held.
		if (splitPhotoUI.isSplitCaptureActive.getValue() && splitPhotoUI.m_FlashProviderHandle == null) {
			splitPhotoUI.m_FlashProviderHandle = splitPhotoUI.m_FlashController.setFlashProvider(splitPhotoUI.m_FlashProvider, 0);
		}
	}

}
