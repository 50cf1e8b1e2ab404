/*
 * Abstract base shared by all burst camera variants. It declares the reset, burst start/stop and
 * single-shot operations that subclasses implement. It also exposes the burst state and three
 * counters as properties owned by propertyOwnerKey, and JPEG, timeout and shutter notifications as
 * events. Deinitialization tears down these properties and events before the base component
 * deinitializes.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraThread;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.imaging.JpegEventArgs;
import com.htc.camera.property.IntegerProperty;
import com.htc.camera.property.Property;

public abstract class IBurstCamera extends ServiceCameraComponent
{

	// Public methods
	/**
	 * Reset all the burst camera state
	 *
	 */
	public abstract void reset();
	/**
	 * Start to take burst-shots
	 */
	public abstract boolean startBurstShots();
	/**
	 * Stop to take burst-shots
	 */
	public abstract void stopBurstShots();
	/**
	 * Take a single shot
	 */
	public abstract boolean takeOneShot();
	
	// Public properties
	public final Property<BurstCameraState> burstCameraState = new Property<BurstCameraState>("IBurstCamera.BurstCameraState", 3, this.propertyOwnerKey, BurstCameraState.Unavailable);
	/**
	 * The JPEG, shutter and taken-picture counters all start at zero and share the same owner key
	 * as burstCameraState.
	 */
	public final IntegerProperty numberOfReceivedJpegs = new IntegerProperty("IBurstCamera.NumberOfReceivedJpegs", 3, this.propertyOwnerKey, 0);
	public final IntegerProperty numberOfReceivedShutters = new IntegerProperty("IBurstCamera.NumberOfReceivedShutters", 3, this.propertyOwnerKey, 0);
	public final IntegerProperty numberOfTakenPictures = new IntegerProperty("IBurstCamera.NumberOfTakenPictures", 3, this.propertyOwnerKey, 0);
	
	// Public events
	public final Event<JpegEventArgs> jpegReceivedEvent = new Event<JpegEventArgs>(this, "IBurstCamera.JpegReceived");
	/**
	 * The timeout and shutter events carry a single Integer value in OneValueEventArgs.
	 */
	public final Event<OneValueEventArgs<Integer>> jpegTimeoutEvent = new Event<OneValueEventArgs<Integer>>(this, "IBurstCamera.JpegTimeout");
	public final Event<OneValueEventArgs<Integer>> shutterReceivedEvent = new Event<OneValueEventArgs<Integer>>(this, "IBurstCamera.ShutterReceived");
	
	// Protected constructor
	protected IBurstCamera(String name, boolean needCamera, CameraThread cameraThread, boolean needRunningState)
	{
		// All four flags and the thread are passed unchanged to ServiceCameraComponent.
		super(name, needCamera, cameraThread, needRunningState);
	}
	
	// Protected methods
	@Override
	protected void deinitializeOverride()
	{
		// Removes every property registered under this owner key, which covers the state and
		// counters declared here. Events registered against this object go next, and only then
		// does the base deinitialization run.
		Property.destroyAllProperties(this.propertyOwnerKey);
		Event.destroyAllEvents(this);
		super.deinitializeOverride();
	}
}
