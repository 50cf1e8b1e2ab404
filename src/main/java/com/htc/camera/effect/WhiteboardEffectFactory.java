/*
 * Scene factory whose createEffect forwards to createWhiteboardEffect, which returns a new
 * WhiteboardScene; availability comes from SceneEffectFactoryBase.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public class WhiteboardEffectFactory extends SceneEffectFactoryBase
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createWhiteboardEffect(cameraActivity);
	}

	public WhiteboardScene createWhiteboardEffect(HTCCamera cameraActivity)
	{
		return new WhiteboardScene(cameraActivity);
	}
}
