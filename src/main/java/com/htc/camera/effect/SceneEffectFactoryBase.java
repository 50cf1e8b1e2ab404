/*
 * Base for scene effect factories: any such effect is available only when DisplayDevice reports
 * scene support.
 */
package com.htc.camera.effect;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;

public abstract class SceneEffectFactoryBase<TEffect extends SceneEffectBase> extends EffectFactory<TEffect>
{
	@Override
	public boolean isAvailable(HTCCamera cameraActivity)
	{
		return DisplayDevice.supportScene();
	}
}
