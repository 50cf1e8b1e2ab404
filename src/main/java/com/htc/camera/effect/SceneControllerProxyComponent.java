/*
 * Component builder for the UI-side scene controller proxy. It creates a SceneControllerProxy for
 * the activity under the name "Scene Controller Proxy (UI)". It is supported only when
 * DisplayDevice reports scene support, matching the camera-thread SceneControllerComponent.
 */
package com.htc.camera.effect;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class SceneControllerProxyComponent extends HTCCameraComponentBuilder
{
	@Override
	public Component createComponent(HTCCamera cameraActivity)
	{
		return createSceneControllerProxy(cameraActivity);
	}
	
	public SceneControllerProxyComponent()
	{
		super("Scene Controller Proxy (UI)");
	}
	
	public SceneControllerProxy createSceneControllerProxy(HTCCamera cameraActivity)
	{
		return new SceneControllerProxy(cameraActivity);
	}
	
	@Override
	public boolean isSupported(HTCCamera cameraActivity) 
	{
		return DisplayDevice.supportScene();
	}
}
