/*
 * Component builder that creates a SceneController on the camera thread, registered as "Scene
 * Controller" in the Realtime category. It is supported only when DisplayDevice reports scene
 * support.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;

public final class SceneControllerComponent extends CameraThreadComponentBuilder
{
	@Override
	public Component createComponent(CameraThread cameraThread)
	{
		return createSceneController(cameraThread);
	}

	public SceneControllerComponent()
	{
		super("Scene Controller", ComponentCategory.Realtime);
	}
	
	public SceneController createSceneController(CameraThread cameraThread)
	{
		return new SceneController(cameraThread);
	}

	@Override
	protected boolean isSupported(HTCCamera cameraActivity)
	{
		// The UI proxy builder and the scene effect factories use this same check, so the
		// controller, its proxy and the scene effects all follow one device test.
		return DisplayDevice.supportScene();
	}
}
