package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

import java.util.List;

/**
 * Object tracking service. detectedObjects starts as null, not an empty list, so readers must
 * check for null.
 */
public abstract class IObjectTracker extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IObjectTracker(String componentName, boolean isRequired, HTCCamera camera, CameraThread cameraThread, boolean isThreadContentProvider)
	{
		// Bound to the given CameraThread.
		super(componentName, isRequired, camera, cameraThread, isThreadContentProvider);
	}
	
	// PUBLIC PROPERTIES
	
	/**
	 * The property to get detected objects.
	 */
	public final Property<List<ObjectTrackingInfo>> detectedObjects = new Property<List<ObjectTrackingInfo>>("IObjectTracker.DetectedObjects", 1, this.propertyOwnerKey, null);
	
	/**
	 * The property to get focused object. It may be null.
	 */
	public final Property<ObjectTrackingInfo> focusedObject = new Property<ObjectTrackingInfo>("IObjectTracker.FocusedObject", 9, this.propertyOwnerKey, null);
	
	/**
	 * The property to get whether object detection is temporarily disabled.
	 */
	public final Property<Boolean> isObjectDetectionDisabledTemporarily = new Property<Boolean>("IObjectTracker.IsObjectDetectionDisabledTemporarily", 3, this.propertyOwnerKey, false);

	/**
	 * The property to know status of object detection is enabled or not.
	 */
	public final Property<Boolean> isObjectDetectionEnabled = new Property<Boolean>("IObjectTracker.IsObjectDetectionEnabled", 3, this.propertyOwnerKey, false);
	
	/**
	 * The property to get detected face count.
	 */
	public final Property<Integer> numberOfDetectedFaces = new Property<Integer>("IObjectTracker.NumberOfDetectedFaces", 3, this.propertyOwnerKey, 0);
	
	// PUBLIC ABSTRACT METHODS
	
	/** 
	 * Set current focused object area
	 * @param area The focused object area
	 * @return true if set up successfully; otherwise, false
	 */
	public abstract boolean focusOnObject(final ObjectTrackingInfo area);

	/**
	 * Disable object detection, and get the handle to enable it again later
	 * @return The handle used to enable object detection again
	 */
	public abstract Handle disableObjectDetection();

	/**
	 * Enable object detection again
	 * @param handle - The handle returned by disableObjectDetection method
	 */
	public abstract void enableObjectDetection(Handle handle);
}
