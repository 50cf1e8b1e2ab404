/*
 * Colour effect factory: createEffect forwards to the final createPosterizeEffect, which builds a
 * new PosterizeEffect on each call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class PosterizeEffectFactory extends ColorEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createPosterizeEffect(cameraActivity);
	}

	public final PosterizeEffect createPosterizeEffect(HTCCamera cameraActivity)
	{
		return new PosterizeEffect(cameraActivity);
	}
}
