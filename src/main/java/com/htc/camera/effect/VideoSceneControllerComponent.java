/*
 * Component builder that creates a VideoSceneController on the camera thread, registered as "Video
 * Scene Controller" in the Realtime category. Unlike the photo scene controller builder, it does
 * not override isSupported here.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraThread;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;

public final class VideoSceneControllerComponent extends CameraThreadComponentBuilder
{
	@Override
	public Component createComponent(CameraThread cameraThread)
	{
		return createVideoSceneController(cameraThread);
	}

	public VideoSceneControllerComponent()
	{
		super("Video Scene Controller", ComponentCategory.Realtime);
	}
	
	public VideoSceneController createVideoSceneController(CameraThread cameraThread)
	{
		return new VideoSceneController(cameraThread);
	}
}
