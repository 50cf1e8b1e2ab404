/*
 * Callback for a component lookup that stores the IOpenGLContext it receives in the owner's
 * m_OpenGLContext, replacing any earlier value; the sender is ignored. Until the callback runs,
 * the owner's field keeps whatever value it had before.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.component.Component;
import com.htc.camera.gl.IOpenGLContext;

class OpenGLContextGetCallback implements Component.ComponentGetCallback<IOpenGLContext> {
	//==================================================
	// Fields
	//==================================================
	private final SplitVideoUI owner;
	
	//==================================================
	// Constructor
	//==================================================
	public OpenGLContextGetCallback(SplitVideoUI owner) {
		this.owner = owner;
	}
	
	//==================================================
	// Interface methods
	//==================================================
	@Override public void onComponentGot(IOpenGLContext component, Object sender) {
		owner.m_OpenGLContext = component;
	}
}
