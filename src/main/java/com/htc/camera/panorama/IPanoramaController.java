/*
 * Abstract base for a panorama service component that publishes whether panorama is active as an
 * observable boolean property. Both constructors hand their arguments straight to the superclass;
 * one binds to a camera thread, the other to the camera activity.
 */
package com.htc.camera.panorama;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.BooleanProperty;

public abstract class IPanoramaController extends ServiceCameraComponent {

	/**
	 * Starts false and is created with this component's propertyOwnerKey, so its value is set
	 * through that key.
	 */
	public final BooleanProperty isPanoramaActive = new BooleanProperty("IPanoramaController.IsPanoramaActive", 3, propertyOwnerKey, false);

	protected IPanoramaController(String componentId, boolean containingInService, CameraThread cameraThread, boolean automaticReloadSettings) {
		super(componentId, containingInService, cameraThread, automaticReloadSettings);
	}

	protected IPanoramaController(String componentId, boolean containingInService, HTCCamera camera, boolean automaticReloadSettings) {
		super(componentId, containingInService, camera, automaticReloadSettings);
	}
}
