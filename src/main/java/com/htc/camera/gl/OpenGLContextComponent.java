/*
 * Registers a component builder in the Realtime category whose product for a camera is a new
 * OpenGLContext; createComponent delegates to createContext, so each call yields a fresh context.
 */
package com.htc.camera.gl;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Builds the OpenGL context as component.
 */
public final class OpenGLContextComponent extends HTCCameraComponentBuilder {
    public OpenGLContextComponent() {
        super("OpenGL Context Manager", ComponentCategory.Realtime);
    }

    public OpenGLContext createContext(HTCCamera camera) {
        return new OpenGLContext(camera);
    }

    @Override
    public Component createComponent(HTCCamera camera) {
        return this.createContext(camera);
    }
}
