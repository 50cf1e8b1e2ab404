/*
 * Builds the GIF mode UI as an HTCCamera component named "Gif Mode UI", returning a new GifModeUI
 * per createComponent call, with support decided by GifModeController.isSupported like the
 * controller and scene.
 */
package com.htc.camera.sina;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class GifModeUIComponent extends HTCCameraComponentBuilder {

    public GifModeUIComponent()
    {
        super("Gif Mode UI");
    }
    
    public GifModeUI createUI(HTCCamera htcCamera)
    {
        return new GifModeUI(htcCamera);
    }

    @Override
    protected boolean isSupported(HTCCamera htcCamera)
    {
        return GifModeController.isSupported(htcCamera);
    }

    @Override
    public Component createComponent(HTCCamera htcCamera) {
        return createUI(htcCamera);
    }

}
