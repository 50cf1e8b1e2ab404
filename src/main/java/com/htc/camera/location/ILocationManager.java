/*
 * Abstract service component that holds the current location in a Property and declares permission
 * and location-settings checks for subclasses to implement. A subclass can be bound either to a
 * CameraThread or to the HTCCamera app, depending on which constructor it calls. Implementations
 * supply the actual settings check, settings launch and recheck flag.
 */
package com.htc.camera.location;

import android.location.Location;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

public abstract class ILocationManager extends ServiceCameraComponent {

	/**
	 * Named "ILocationManager.Location" and tied to propertyOwnerKey. That key comes from the
	 * superclass constructor, which Java runs before this field initializer.
	 */
	public final Property<Location> location = new Property<Location>(
			"ILocationManager.Location",
			1,
			propertyOwnerKey,
			null);

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	protected ILocationManager(String name, boolean allowParallelInitialize, CameraThread cameraThread, boolean canHaveParent) {
		super(name, allowParallelInitialize, cameraThread, canHaveParent);
	}

	/**
	 * Counterpart to the constructor above, for managers tied to the HTCCamera app instead of a
	 * camera thread.
	 */
	protected ILocationManager(String name, boolean allowParallelInitialize, HTCCamera app, boolean canHaveParent) {
		super(name, allowParallelInitialize, app, canHaveParent);
	}

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	public abstract boolean checkLocationSettings();
	public abstract boolean hasPermission();
	public abstract void startLocationSettings();
	/**
	 * Set whether location settings are to be checked again when the user comes back.
	 */
	public abstract void setLocationSettings(boolean isChecking);
}
