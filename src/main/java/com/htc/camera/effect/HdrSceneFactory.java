/*
 * Factory for HdrScene that extends EffectFactory directly rather than a scene base. Availability
 * is decided by HdrController.isSupported for the given host activity.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.HdrController;

/**
 * HDR scene effect factory
 */
public final class HdrSceneFactory extends EffectFactory {
    @Override
    public EffectBase createEffect(HTCCamera hostActivity) {
        return createHdrScene(hostActivity);
    }

    public HdrScene createHdrScene(HTCCamera hostActivity) {
        return new HdrScene( hostActivity );
    }

    @Override
    public boolean isAvailable(HTCCamera hostActivity) {
        return HdrController.isSupported(hostActivity);
    }
}
