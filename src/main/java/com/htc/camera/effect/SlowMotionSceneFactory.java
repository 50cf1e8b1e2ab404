/*
 * Video scene factory that builds a new SlowMotionScene for each createEffect call.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public class SlowMotionSceneFactory extends VideoSceneEffectFactoryBase
{
	@Override
	public boolean isAvailable(HTCCamera cameraActivity)
	{
		// Repeats the base answer, so slow motion is offered on every device.
		return true;
	}
	
	@Override
	public EffectBase createEffect(HTCCamera cameraActivity)
	{
		return createSlowMotionScene(cameraActivity);
	}

	public SlowMotionScene createSlowMotionScene(HTCCamera cameraActivity)
	{
		return new SlowMotionScene(cameraActivity);
	}

}
