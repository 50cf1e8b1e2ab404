package com.htc.camera.capturemode;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * <p>Represents component of {@link CaptureModeManager}.</p>
 * 
 */
public final class CaptureModeManagerComponent extends HTCCameraComponentBuilder
{
//==========================================================================================
// Constructor
//==========================================================================================
	public CaptureModeManagerComponent()
	{
		// Registered in the Launch category under the name "Capture Mode Manager".
		super("Capture Mode Manager", ComponentCategory.Launch);
	}
	
//==========================================================================================
// Implementations
//==========================================================================================
	/**
	 * Creates component.
	 * 
	 * @param camera Camera application.
	 * @return Component.
	 */
	@Override
	public Component createComponent(HTCCamera camera)
	{
		// This delegates to the public factory method, so the type of manager can be changed by
		// overriding a single method.
		return this.createCaptureModeManager(camera);
	}
	
	/**
	 * Creates instance of CaptureModeManager.
	 * 
	 * @param camera Camera application.
	 * @return CaptureModeManager.
	 */
	public CaptureModeManager createCaptureModeManager(HTCCamera camera)
	{
		return new CaptureModeManager(camera);
	}
}
