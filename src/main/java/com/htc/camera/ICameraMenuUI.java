package com.htc.camera;

import com.htc.camera.component.ServiceCameraComponent;
import com.htc.camera.property.Property;

/**
 * Base for the camera menu. It exposes the menu's open or closed state as a property that starts
 * as Closed.
 */
public abstract class ICameraMenuUI extends ServiceCameraComponent
{
	// MEMBER CONSTRUCTOR
	
	protected ICameraMenuUI(String componentName, boolean isRequired, HTCCamera camera, boolean isThreadContentProvider)
	{
		// cameraMenuState is a field initializer, so it is already built when the constructor
		// enables its logging.
		super(componentName, isRequired, camera, isThreadContentProvider);
		
		// setup properties
		this.cameraMenuState.enableLogs(4);
	}
	
	// PUBLIC ABSTRACT METHODS
	
	/**
	 * Get model state of camera menu
	 */
	public final Property<UIState> cameraMenuState = new Property<UIState>("ICameraMenuUI.CameraMenuState", 3, this.propertyOwnerKey, UIState.Closed);
	
	/**
	 * Open camera menu UI
	 */
	public abstract void openCameraMenuUI();
	
	/**
	 * Get capture mode order list
	 * @return serializable string
	 */
	public abstract String getCaptureModeOrderString();
}
