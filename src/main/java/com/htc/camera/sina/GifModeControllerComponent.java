/*
 * Registers the GIF mode controller as a camera-thread component named "Gif Mode Controller", with
 * support decided by GifModeController.isSupported.
 */
package com.htc.camera.sina;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;

public final class GifModeControllerComponent extends CameraThreadComponentBuilder
{
    public GifModeControllerComponent()
    {
        super("Gif Mode Controller");
    }

    /**
     * createComponent delegates here, so both entry points return a new controller bound to the
     * given thread on every call.
     */
    public GifModeController createController(CameraThread cameraThread)
    {
        return new GifModeController(cameraThread);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createController(cameraThread);
    }

    @Override
    protected boolean isSupported(HTCCamera htcCamera) {
        return GifModeController.isSupported(htcCamera);
    }

}
