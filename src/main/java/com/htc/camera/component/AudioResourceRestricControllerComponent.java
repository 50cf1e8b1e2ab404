/*
 * Builder that registers the component named AudioResourceRestricController and returns a new
 * AudioResourceRestricController bound to the camera activity for each createComponent call, via
 * the typed createInstance.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class AudioResourceRestricControllerComponent extends HTCCameraComponentBuilder {
    AudioResourceRestricControllerComponent() {
        super("AudioResourceRestricController");
    }

    @Override
    public Component createComponent(HTCCamera cameraActivity) {
        return createInstance(cameraActivity);
    }

    public AudioResourceRestricController createInstance(HTCCamera cameraActivity) {
        return new AudioResourceRestricController(cameraActivity);
    }

}
