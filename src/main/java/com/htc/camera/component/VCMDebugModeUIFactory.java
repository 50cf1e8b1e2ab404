/*
 * Builds a VCMDebugModeUI from the HTCCamera activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class VCMDebugModeUIFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createVCMDebugModeUI(camera);
	}
	
	protected VCMDebugModeUIFactory() {
		super("VCM Debug UI");
	}
	
	public VCMDebugModeUI createVCMDebugModeUI(HTCCamera camera) {
		return new VCMDebugModeUI(camera);
	}
	
	/**
	 * The UI is offered only when the HtcWrapHtcDebugFlag debug flag is set, and the camera
	 * argument plays no part.
	 */
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	}
}
