/*
 * Builds the raw-photo UI component for a camera: the factory hook hands off to createRawPhotoUI,
 * which makes a new RawPhotoUI, and every camera is reported as supported.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class RawPhotoComponent extends HTCCameraComponentBuilder {
    public RawPhotoComponent() {
        super("Raw Photo UI");
    }

    @Override
    public Component createComponent(HTCCamera camera) {
        return createRawPhotoUI(camera);
    }

    public RawPhotoUI createRawPhotoUI(HTCCamera camera) {
        return new RawPhotoUI(camera);
    }

    @Override
    protected boolean isSupported(HTCCamera camera) {
        return true;
    }
}
