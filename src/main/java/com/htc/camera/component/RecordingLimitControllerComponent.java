/*
 * Builder that registers the Recording Limit Controller under the Realtime category and creates a
 * new RecordingLimitController on the camera thread for each request.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

final class RecordingLimitControllerComponent extends CameraThreadComponentBuilder {
    RecordingLimitControllerComponent() {
        super("Recording Limit Controller", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(CameraThread cameraThread) {
        return createInstance(cameraThread);
    }

    public RecordingLimitController createInstance(CameraThread cameraThread) {
        return new RecordingLimitController(cameraThread);
    }

}
