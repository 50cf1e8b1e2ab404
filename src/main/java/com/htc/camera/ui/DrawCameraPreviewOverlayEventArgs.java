/*
 * Adds the Canvas to draw on to the overlay layout arguments; it is the payload of
 * ICameraPreviewOverlay's draw-overlay event.
 */
package com.htc.camera.ui;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;

public class DrawCameraPreviewOverlayEventArgs extends CameraPreviewOverlayEventArgs
{
	public final Canvas canvas;

	public DrawCameraPreviewOverlayEventArgs(Canvas canvas, UIRotation rotation, Size overlaySize, Rect previewBounds, boolean isPreviewCoverVisible)
	{
		super(rotation, overlaySize, previewBounds, isPreviewCoverVisible);
		this.canvas = canvas;
	}
}
