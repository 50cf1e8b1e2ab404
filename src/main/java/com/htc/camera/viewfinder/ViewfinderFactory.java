package com.htc.camera.viewfinder;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Registers the viewfinder as a realtime component and always builds it as a GLViewFinder.
 */
public final class ViewfinderFactory extends HTCCameraComponentBuilder {

	@Override
	public Component createComponent(final HTCCamera camera) {
		// Delegates so callers of either entry point get the same viewfinder type.
		return createViewFinder(camera);
	}

	public ViewfinderFactory() {
		super("Viewfinder", ComponentCategory.Realtime);
	}

	/**
	 * Creates a ViewFinder for a specific HTCCamera instance.
	 * @param camera The platform of HTCCamera.
	 * @return The viewfinder.
	 */
	public CameraComponent createViewFinder(final HTCCamera camera) {
		return new GLViewFinder(camera);
	}

}
