/*
 * Adapter that plugs the split photo UI into the OpenGL viewfinder as its preview bounds
 * calculator. It passes the parameters and the output rectangle through unchanged and returns the
 * UI's result.
 */
package com.htc.camera.splitcapture;

import android.graphics.Rect;

import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IOpenGLViewfinder.PreviewBoundsCalculationParams;

class SplitPhotoPreviewBoundsCalculator implements IOpenGLViewfinder.PreviewBoundsCalculator {

	final SplitPhotoUI splitPhotoUI;
	SplitPhotoPreviewBoundsCalculator(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public boolean onCalculatePreviewBounds(PreviewBoundsCalculationParams params, Rect previewBounds) {
		return splitPhotoUI.onCalculatePreviewBounds(params, previewBounds);
	}
}
