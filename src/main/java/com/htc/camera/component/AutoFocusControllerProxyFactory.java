/*
 * Builds the AutoFocusControllerProxy from the HTCCamera activity rather than from the camera
 * thread, and the base builder rejects any first argument that is not an HTCCamera.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class AutoFocusControllerProxyFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createAutoFocusControllerProxy(camera);
	}
	
	AutoFocusControllerProxyFactory() {
		super("Auto-Focus Controller Proxy (UI)");
	}
	
	public AutoFocusControllerProxy createAutoFocusControllerProxy(HTCCamera camera) {
		return new AutoFocusControllerProxy(camera);
	}
}
