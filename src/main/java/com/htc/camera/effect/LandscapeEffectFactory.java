/*
 * Scene factory whose createEffect forwards to createLandscapeEffect, which builds a new
 * LandscapeEffect; availability comes from SceneEffectFactoryBase.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class LandscapeEffectFactory extends SceneEffectFactoryBase
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createLandscapeEffect(cameraActivity);
	}

	public LandscapeEffect createLandscapeEffect(HTCCamera cameraActivity)
	{
		return new LandscapeEffect(cameraActivity);
	}
}
