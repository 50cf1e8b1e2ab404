/*
 * Builds split photo controllers for the camera thread, registered as "Split Photo Controller" in
 * the Realtime category.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public class SplitPhotoControllerFactory extends CameraThreadComponentBuilder {

    public SplitPhotoControllerFactory() {
        super("Split Photo Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createPhotoController(cameraThread);
    }
    
    /**
     * Returns a new controller on every call; createComponent delegates here, so callers needing
     * the concrete type can call this directly.
     */
    public SplitPhotoController createPhotoController(CameraThread cameraThread) {
        return new SplitPhotoController(cameraThread);
    }

}
