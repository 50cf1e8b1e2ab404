/*
 * Builds a VolumeKeyDialogHintUI from the HTCCamera activity and registers it under the general
 * name DialogHintUI rather than a name that matches the class.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public final class VolumeKeyDialogHintUIFactory extends HTCCameraComponentBuilder {	
	@Override
	public Component createComponent(HTCCamera camera) {
		return createVolumeKeyDialogHintUI(camera);
	}
	
	protected VolumeKeyDialogHintUIFactory() {
		super("DialogHintUI");
	}
	
	public VolumeKeyDialogHintUI createVolumeKeyDialogHintUI(HTCCamera camera) {
		return new VolumeKeyDialogHintUI(camera);
	}
}
