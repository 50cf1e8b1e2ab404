/*
 * Effect factory for the GIF mode scene: each createEffect call builds a fresh GifModeScene, and
 * availability follows the same GifModeController.isSupported check that the GIF components use.
 */
package com.htc.camera.sina;

import com.htc.camera.HTCCamera;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EffectFactory;

public final class GifModeSceneEffect extends EffectFactory
{
    public GifModeSceneEffect()
    {
    }

    @Override
    public EffectBase createEffect(HTCCamera htcCamera)
    {
        return createScene(htcCamera);
    }

    public GifModeScene createScene(HTCCamera htcCamera)
    {
        return new GifModeScene(htcCamera);
    }

    @Override
    public boolean isAvailable(HTCCamera htcCamera)
    {
        return GifModeController.isSupported(htcCamera);
    }
}
