/*
 * Builds a CaptureBar from the HTCCamera activity in the Realtime category, and isSupported
 * returns true for every camera, so support never depends on the device or the mode.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class CaptureBarFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createCaptureBar(camera);
	}
	
	protected CaptureBarFactory() {
		super("Capture Bar", ComponentCategory.Realtime);
	}

	public CaptureBar createCaptureBar(HTCCamera camera) {
		return new CaptureBar(camera);
	}
	@Override
    protected boolean isSupported(HTCCamera camera) {
        return true;
    }
}
