/*
 * Effect factory that builds a ManualCaptureScene for a camera context, and reports itself
 * available for every context.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.HTCCamera;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EffectFactory;

public final class ManualCaptureSceneEffect extends EffectFactory{

	@Override
	public EffectBase createEffect(HTCCamera context) {
		return this.createScene(context);
	}

	@Override
	public boolean isAvailable(HTCCamera context) {
		return true;
	}

	public ManualCaptureScene createScene(HTCCamera context){
		return new ManualCaptureScene(context);
	}

}
