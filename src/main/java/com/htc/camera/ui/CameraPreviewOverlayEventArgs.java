/*
 * Carries the state an overlay needs to lay itself out over the preview: the UI rotation, the
 * overlay size, the preview bounds and whether the preview cover is showing. All fields are final
 * and set once in the constructor.
 */
package com.htc.camera.ui;

import android.graphics.Rect;

import com.htc.camera.base.EventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;

public class CameraPreviewOverlayEventArgs extends EventArgs
{
    public final boolean isPreviewCoverVisible;
    
	public final Rect previewBounds;

	public final UIRotation rotation;

	public final Size overlaySize;

	public CameraPreviewOverlayEventArgs(UIRotation rotation, Size overlaySize, Rect previewBounds, boolean isPreviewCoverVisible)
	{
	    this.isPreviewCoverVisible = isPreviewCoverVisible;
		this.previewBounds = previewBounds;
		this.rotation = rotation;
		this.overlaySize = overlaySize;
	}
}
