/*
 * Reacts to UI state changes while split capture is active. On Opening, it finds the common action
 * screen and installs a retake action. On Closed, if a split photo is under review, it discards
 * it: the preview is covered, GL drawing stops, image processing and capture end, and the panels
 * are refreshed.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.actionscreen.CommonActionScreen;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.splitcapture.ISplitPhotoController.SplitPhotoState;
import com.htc.camera.splitcapture.SplitPhotoUI.AnimationState;

class UIStateChangedListener implements PropertyChangedListener<UIState> {

	final SplitPhotoUI splitPhotoUI;
	UIStateChangedListener(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> e) {
		if (this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue() && e.newValue == UIState.Opening) {
			if (this.splitPhotoUI.m_CommonActionScreen == null) {
				// The screen is looked up once and cached; if the lookup returns null, it is
				// retried on the next Opening.
				this.splitPhotoUI.m_CommonActionScreen = this.splitPhotoUI.getUIComponent(CommonActionScreen.class);
			}

			if (this.splitPhotoUI.m_CommonActionScreen != null) {
				// Set retake action
				this.splitPhotoUI.m_CommonActionScreen.setRetakeAction(new RetakeActionRunnable(this));
			} else {
				LOG.W(this.splitPhotoUI.TAG, "Cannot find CommonActionScreen");
			}
		}

		if (this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue() && e.newValue == UIState.Closed) {
			// The capture state is read only for Closed. Any state other than Reviewing leaves the
			// current capture untouched.
			SplitPhotoState splitCaptureState = this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE);

			if (splitCaptureState == SplitPhotoState.Reviewing) {
				// Discard this split photo
				this.splitPhotoUI.showPreviewCover();
				// NotDraw is set before processing and capture end, so the panels being discarded
				// are not drawn during teardown.
				this.splitPhotoUI.setGLAnimationState(AnimationState.NotDraw);
				this.splitPhotoUI.endNextImageProcessing();
				this.splitPhotoUI.endTakingSplitPhoto();
				this.splitPhotoUI.onPanelInfosChanged();
			}
		}
	}
}
