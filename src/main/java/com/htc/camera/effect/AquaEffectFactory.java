/*
 * Creates AquaEffect instances: the generic createEffect forwards to the typed, final
 * createAquaEffect, so each call returns a new object.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class AquaEffectFactory extends ColorEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createAquaEffect(cameraActivity);
	}
	
	public final AquaEffect createAquaEffect(HTCCamera cameraActivity)
	{
		return new AquaEffect(cameraActivity);
	}
}
