/*
 * Scene factory whose createEffect forwards to createPortraitEffect, returning a new
 * PortraitEffect; availability comes from SceneEffectFactoryBase.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class PortraitEffectFactory extends SceneEffectFactoryBase
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createPortraitEffect(cameraActivity);
	}

	public PortraitEffect createPortraitEffect(HTCCamera cameraActivity)
	{
		return new PortraitEffect(cameraActivity);
	}
}
