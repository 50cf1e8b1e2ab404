/*
 * GPU effect factory whose createEffect forwards to createSplitToningMonoEffect, which returns a
 * new SplitToningMonoEffect on every call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public final class SplitToningMonoEffectFactory extends GpuEffectFactory
{
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createSplitToningMonoEffect(cameraActivity);
	}

	public SplitToningMonoEffect createSplitToningMonoEffect(HTCCamera cameraActivity)
	{
		return new SplitToningMonoEffect(cameraActivity);
	}
}
