/*
 * Receives the ICameraPreviewGrid from a component lookup and stores it in the owner's
 * m_CameraPreviewGrid, overwriting any earlier grid; the sender is not used. There is no
 * split-capture active check, so the grid is stored in any mode.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.component.Component;
import com.htc.camera.ui.ICameraPreviewGrid;

class PreviewGridGetCallback implements Component.ComponentGetCallback<ICameraPreviewGrid> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public PreviewGridGetCallback(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onComponentGot(ICameraPreviewGrid component, Object sender) {
		owner.m_CameraPreviewGrid = component;
	}
}
