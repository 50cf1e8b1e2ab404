/*
 * Declares an abstract component tied to a camera thread, with a Boolean isStableFace property
 * that defaults to false and four event fields that stay null until assigned.
 */
package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.property.Property;

public abstract class IStableFace extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected IStableFace(String componentName, boolean isRequired, HTCCamera camera, CameraThread cameraThread, boolean isThreadContentProvider)
	{
		// Field initializers run after this call returns, so isStableFace already exists when
		// enableLogs is applied to it below.
		super(componentName, isRequired, camera, cameraThread, isThreadContentProvider);
		
		// setup properties
		this.isStableFace.enableLogs(4);
	}
	
	// PUBLIC EVENTS
	
	public Event<EventArgs> faceCapturedEvent;
	public Event<EventArgs> faceCapturingEvent;
	public Event<EventArgs> voiceCapturedEvent;
	public Event<EventArgs> voiceCapturingEvent;
	
	// PUBLIC PROPERTY
	
	/**
	 * The property to know whether the face is stable.
	 */
	public final Property<Boolean> isStableFace = new Property<Boolean>("IStableFace.IsStableFace", 3, this.propertyOwnerKey, false);
}
