/*
 * Abstract camera service component that owns scene selection. Subclasses implement
 * setScene(scene, force), while the one-argument form is final and always forces. It can be built
 * either for the UI activity or for the camera thread; both constructors pass their arguments
 * straight to ServiceCameraComponent.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ServiceCameraComponent;

public abstract class SceneControllerBase extends ServiceCameraComponent
{	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Construction
	///////////////////////////////////////////////////////////////////////////////////////////////

	protected SceneControllerBase(String name, boolean isPersistent, HTCCamera cameraActivity, boolean initiallyActive)
	{
		super(name, isPersistent, cameraActivity, initiallyActive);
	}

	protected SceneControllerBase(String name, boolean isPersistent, CameraThread cameraThread, boolean initiallyActive)
	{
		super(name, isPersistent, cameraThread, initiallyActive);
	}
	
    public final void setScene(String scene)
    {
    	// Always passes force as true, so callers of this form, such as WhiteboardEffect setting
    	// "auto", always get the forced variant.
    	setScene(scene, true);
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Access
	///////////////////////////////////////////////////////////////////////////////////////////////

	public abstract void setScene(String scene, boolean force);
}
