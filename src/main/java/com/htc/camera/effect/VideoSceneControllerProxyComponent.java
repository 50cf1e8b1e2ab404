/*
 * Component builder for the UI-side video scene controller proxy, named "Video Scene Controller
 * Proxy (UI)", which creates a VideoSceneControllerProxy for the activity.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class VideoSceneControllerProxyComponent extends HTCCameraComponentBuilder
{
	@Override
	public Component createComponent(HTCCamera cameraActivity)
	{
		return createVideoSceneControllerProxy(cameraActivity);
	}
	
	public VideoSceneControllerProxyComponent()
	{
		super("Video Scene Controller Proxy (UI)");
	}
	
	public VideoSceneControllerProxy createVideoSceneControllerProxy(HTCCamera cameraActivity)
	{
		return new VideoSceneControllerProxy(cameraActivity);
	}
	
	@Override
	protected boolean isSupported(HTCCamera cameraActivity) 
	{
		// Supported on every device, unlike the photo scene proxy, which depends on
		// DisplayDevice.supportScene().
		return true;
	}
}
