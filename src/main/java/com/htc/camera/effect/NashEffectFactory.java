/*
 * GPU effect factory whose createEffect forwards to createNashEffect, which returns a new
 * NashEffect on every call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class NashEffectFactory extends GpuEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createNashEffect(cameraActivity);
	}

	public NashEffect createNashEffect(HTCCamera cameraActivity)
	{
		return new NashEffect(cameraActivity);
	}
}
