/*
 * Colour effect factory: createEffect forwards to the final createSepiaEffect, which returns a new
 * SepiaEffect per call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class SepiaEffectFactory extends ColorEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createSepiaEffect(cameraActivity);
	}

	public final SepiaEffect createSepiaEffect(HTCCamera cameraActivity)
	{
		return new SepiaEffect(cameraActivity);
	}
}
