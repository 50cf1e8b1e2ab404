/*
 * Handles component events that carry an enabled IOpenGLViewfinder and stores that viewfinder in
 * the owner. If split capture is active and linkToController returns true, it attaches the owner's
 * preview renderer, forced 3D preview rendering, a preview source rect and a bounds calculator,
 * then invalidates the preview bounds. Each attachment is wrapped in a CloseableHandleReference.
 * Each is made only when the existing reference is not a valid handle, so repeated events do not
 * stack duplicates.
 */
package com.htc.camera.splitcapture;

import android.graphics.RectF;

import com.htc.camera.CloseableHandleReference;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.ComponentEventArgs;
import com.htc.camera.ui.IOpenGLViewfinder;

class ViewfinderComponentHandler implements EventHandler<ComponentEventArgs> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public ViewfinderComponentHandler(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onEventReceived(Object sender, EventKey<ComponentEventArgs> key, ComponentEventArgs args) {
		if (args.component instanceof IOpenGLViewfinder && args.component.isInterfaceEnabled(IOpenGLViewfinder.class)) {
			// Stored before the active check, so the owner keeps the viewfinder even while split
			// capture is off.
			owner.m_Viewfinder = (IOpenGLViewfinder) args.component;
			if(owner.isSplitCaptureActive.getValue()) {
				// When linkToController returns false, nothing is attached and the bounds are not
				// invalidated.
				if(owner.linkToController()) {
					if (!owner.m_PreviewRendererHandleRef.isValidHandle()) {
						owner.m_PreviewRendererHandleRef = new CloseableHandleReference(owner.m_Viewfinder.addPreviewRenderer(owner.m_PreviewRenderer, 5, 0));
					}
					
					if (!owner.m_Force3DPreviewRenderingHandleRef.isValidHandle()) {
						// Pending 10003 messages are removed only when a new force-3D handle is
						// created, not on later events that find the handle still valid.
						owner.m_Force3DPreviewRenderingHandleRef = new CloseableHandleReference(owner.m_Viewfinder.force3DPreviewRendering(1));
						// cancel pending messages of this kind
						owner.removeMessages(10003);
					}
				
					if(!owner.m_PreviewSourceRectHandleRef.isValidHandle()) { // avoid creating duplicate source-rect
						RectF _SourceRectF;
						// The source rect comes from the RIGHT split area when isLeft2Right is
						// false and from the LEFT area when it is true. The final true argument is
						// passed to getSourceRectF in both cases.
						if(!owner.isLeft2Right.getValue()) {
							_SourceRectF = owner.getSourceRectF(SplitVideoUI.SplitAreaType.RIGHT, true);
						} else {
							_SourceRectF = owner.getSourceRectF(SplitVideoUI.SplitAreaType.LEFT, true);
						}
						owner.m_PreviewSourceRectHandleRef = new CloseableHandleReference(owner.m_Viewfinder.setPreviewSourceRect(_SourceRectF.left, _SourceRectF.top, _SourceRectF.right, _SourceRectF.bottom, 0));
					}

					if (!owner.m_PreviewBoundCalcHandleRef.isValidHandle()) {
						owner.m_PreviewBoundCalcHandleRef = new CloseableHandleReference(owner.m_Viewfinder.addPreviewBoundsCalculator(owner.m_PreviewBoundCalculator, 0));
					}
					
					// Runs on every event that passes linkToController, even when all handles
					// already existed, so the bounds are always recalculated.
					owner.m_Viewfinder.invalidatePreviewBounds(); //update preview bounds
				}
			}
		}
	}
}
