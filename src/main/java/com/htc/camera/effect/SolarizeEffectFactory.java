/*
 * Colour effect factory: createEffect forwards to the final createSolarizeEffect, which returns a
 * fresh SolarizeEffect on every call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class SolarizeEffectFactory extends ColorEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createSolarizeEffect(cameraActivity);
	}

	public final SolarizeEffect createSolarizeEffect(HTCCamera cameraActivity)
	{
		return new SolarizeEffect(cameraActivity);
	}
}
