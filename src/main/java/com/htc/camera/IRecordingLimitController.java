package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.io.IStorage;
import com.htc.camera.property.Property;

/**
 * Recording limit service. It estimates remaining duration from storage, frame rate and bit rate.
 */
public abstract class IRecordingLimitController extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IRecordingLimitController(String componentName, boolean isRequired, HTCCamera camera, CameraThread cameraThread, boolean isThreadContentProvider)
	{
		// Bound to the given CameraThread, and the storage overload reads from that thread.
		super(componentName, isRequired, camera, cameraThread, isThreadContentProvider);
	}
	
	// PUBLIC PROPERTIES
	
	/**
	 * The property to get recording limit state.
	 */
	public final Property<RecordingLimitState> recordingLimitState = new Property<RecordingLimitState>("IRecordingLimitController.RecordingLimitState", 3, this.propertyOwnerKey, RecordingLimitState.None);
	
	// PUBLIC ABSTRACT METHODS
	
	/**
	 * Gets current remaining recording duration.
	 * @param storage - The storage.
	 * @param frameRate - The frame rate for calculating video duration.
	 * @param bitRate - The bit rate for calculating video duration.
	 * @return The remaining recording duration.
	 */
	public abstract Duration getRemainingRecordingDuration(IStorage storage, long frameRate, int bitRate);
	
	/**
	 * Gets current video service's reserved storage size.
	 * @param storage - the storage.
	 * @return Reserved video size.
	 */
	public abstract long getVideoReservedSize(IStorage storage);

	// PUBLIC METHODS
	
	/**
	 * Gets current remaining recording duration on the camera thread's current storage.
	 * @param frameRate - The frame rate for calculating video duration.
	 * @param bitRate - The bit rate for calculating video duration.
	 * @return The remaining recording duration.
	 */
	public final Duration getRemainingRecordingDuration(long frameRate, int bitRate)
	{
		// Storage comes from the camera thread's PROPERTY_STORAGE at the time of the call, so the
		// result follows whatever storage is current then.
		return this.getRemainingRecordingDuration(this.getCameraThread().getProperty(CameraThread.PROPERTY_STORAGE), frameRate, bitRate);
	}
	
	// PROTECTED METHODS
	
	@Override
	protected void deinitializeOverride()
	{
		// destroy properties
		Property.destroyAllProperties(this.propertyOwnerKey);
		
		// call super
		super.deinitializeOverride();
	}
}
