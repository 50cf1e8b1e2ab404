/*
 * Carries the data handed to a 3D preview filter's drawFrame: the base rotation, surface size and
 * bounds, plus a default MVP matrix, a default-surface flag and a creation timestamp.
 */
package com.htc.camera;

import android.graphics.Rect;

import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;

public class Draw3DPreviewFilterEventArgs extends PreviewFilterEventArgs
{
	// Public fields
	public final float[] defaultMvpMatrix;
	public boolean isDefaultPreviewSurface;
	public final long nanoTime;

	// Constructor
	public Draw3DPreviewFilterEventArgs(UIRotation rotation, Size surfaceSize, Rect previewBounds, boolean isPreviewCoverVisible, boolean isDefaultPreviewSurface, float[] defaultMatrix)
	{
		super(rotation, surfaceSize, previewBounds, isPreviewCoverVisible);
		this.defaultMvpMatrix = defaultMatrix;
		this.isDefaultPreviewSurface = isDefaultPreviewSurface;
		// Taken when the args are built; comparable only with other System.nanoTime() values.
		this.nanoTime = System.nanoTime();
	}
}
