/*
 * Colour effect factory: createEffect delegates to the final createNegativeEffect, which returns a
 * fresh NegativeEffect on every call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class NegativeEffectFactory extends ColorEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createNegativeEffect(cameraActivity);
	}

	public final NegativeEffect createNegativeEffect(HTCCamera cameraActivity)
	{
		return new NegativeEffect(cameraActivity);
	}
}
