/*
 * Builds a CameraHwKeyDialogHintUI from the HTCCamera activity, and because the class is final and
 * its constructor protected, only code in this package can create the factory.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class CameraHwKeyDialogHintUIFactory extends HTCCameraComponentBuilder {	
	@Override
	public Component createComponent(HTCCamera camera) {
		return createCameraHwKeyDialogHintUI(camera);
	}
	
	protected CameraHwKeyDialogHintUIFactory() {
		super("CameraHwKeyDialogHintUI");
	}
	
	public CameraHwKeyDialogHintUI createCameraHwKeyDialogHintUI(HTCCamera camera) {
		return new CameraHwKeyDialogHintUI(camera);
	}
}
