/*
 * Builds a CaptureUIBlockManager from the HTCCamera activity, registers it in the Realtime
 * category, and names it Capture-UI Block Manager.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class CaptureUIBlockManagerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createCaptureUIBlockManager(camera);
	}
	
	CaptureUIBlockManagerFactory() {
		super("Capture-UI Block Manager", ComponentCategory.Realtime);
	}

	public CaptureUIBlockManager createCaptureUIBlockManager(HTCCamera camera) {
		return new CaptureUIBlockManager(camera);
	}
}
