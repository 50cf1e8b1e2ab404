/*
 * Builder that registers the Realtime-category External Command Server and creates an
 * ExternalCommandReceiver bound to the camera activity for each request.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class ExternalCommandServerComponent extends HTCCameraComponentBuilder {
    ExternalCommandServerComponent() {
        super("External Command Server", ComponentCategory.Realtime);
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public ExternalCommandReceiver createInstance(HTCCamera cameraActivity) {
        return new ExternalCommandReceiver(cameraActivity);
    }

}
