/*
 * Builds split video controllers for the camera thread, registered as "Split Video Controller" in
 * the Realtime category; the class is final.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class SplitVideoControllerFactory extends CameraThreadComponentBuilder {

    public SplitVideoControllerFactory() {
        super("Split Video Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createVideoController(cameraThread);
    }

    /**
     * Creates a fresh controller on each call; createComponent returns this result typed as a
     * plain Component.
     */
    public SplitVideoController createVideoController(CameraThread cameraThread) {
        return new SplitVideoController(cameraThread);
    }
}
