/*
 * Base for video scene factories: every such effect reports itself as available on all devices.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;

public abstract class VideoSceneEffectFactoryBase<TEffect extends VideoSceneBase> extends EffectFactory<TEffect>
{
	@Override
	public boolean isAvailable(HTCCamera cameraActivity)
	{
		return true;
	}
}
