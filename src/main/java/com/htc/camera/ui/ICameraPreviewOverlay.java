/*
 * Declares a preview overlay component that raises a draw event with a Canvas and can be asked to
 * redraw.
 */
package com.htc.camera.ui;

import com.htc.camera.base.EventKey;
import com.htc.camera.component.IComponent;

public interface ICameraPreviewOverlay extends IComponent
{
	public static final EventKey<DrawCameraPreviewOverlayEventArgs> EVENT_DRAW_OVERLAY = new EventKey<>("DrawOverlay", DrawCameraPreviewOverlayEventArgs.class, ICameraPreviewOverlay.class);

	public void invalidateOverlay();
}
