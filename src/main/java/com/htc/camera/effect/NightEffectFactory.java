/*
 * Scene factory whose createEffect forwards to createNightEffect, returning a new NightEffect each
 * time; availability is inherited.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class NightEffectFactory extends SceneEffectFactoryBase
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createNightEffect(cameraActivity);
	}

	public NightEffect createNightEffect(HTCCamera cameraActivity)
	{
		return new NightEffect(cameraActivity);
	}
}
