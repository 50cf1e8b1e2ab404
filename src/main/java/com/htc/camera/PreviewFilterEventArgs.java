/*
 * Holds what preview filter renderers receive on surface change and initialization: UI rotation,
 * surface size, preview bounds and whether the preview cover is visible.
 */
package com.htc.camera;

import android.graphics.Rect;

import com.htc.camera.event.EventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;

/// <summary>
/// Represents the data for preview filter event.
/// </summary>
public class PreviewFilterEventArgs extends EventArgs
{
	// Public fields
	public final boolean isPreviewCoverVisible;
	public final Rect previewBounds;
	public final UIRotation rotation;
	public final Size size;

	// Constructor
	public PreviewFilterEventArgs(UIRotation rotation, Size surfaceSize, Rect previewBounds, boolean isPreviewCoverVisible)
	{
		this.isPreviewCoverVisible = isPreviewCoverVisible;
		this.previewBounds = previewBounds;
		this.rotation = rotation;
		// The surfaceSize argument is stored under the field name size.
		this.size = surfaceSize;
	}
}
