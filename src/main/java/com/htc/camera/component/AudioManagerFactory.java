/*
 * Builds AudioManager components for a component registry. create accepts either the camera
 * activity or its camera thread as the first argument and gets the other object from it; any other
 * argument, or none, yields null. Every support check passes, and the category is Realtime.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

final class AudioManagerFactory implements ComponentFactory2 {
    /**
     * Only createParams[0] is inspected, and extra arguments are ignored. For example, passing a
     * CameraThread builds the manager with that thread's getCameraActivity() result.
     */
    public AudioManager create(Object... createParams) {
        if (createParams.length >= 1) {
            Object activity = createParams[0];

            if (activity instanceof HTCCamera) {
                return new AudioManager((HTCCamera) activity, ((HTCCamera) activity).getCameraThread());
            } else if (activity instanceof CameraThread) {
                return new AudioManager(((CameraThread) activity).getCameraActivity(), (CameraThread) activity);
            }
        }

        return null;
    }

    @Override
    public ComponentCategory getComponentCategory() {
        return ComponentCategory.Realtime;
    }

    @Override
    public String getComponentName() {
        return "Audio Manager";
    }

    @Override
    public boolean isSupported(Object... createParams) {
        return true;
    }

    @Override
    public boolean isSupportedComponentType(Class componentType) {
        // This is true when the requested type is AudioManager or one of its supertypes or
        // interfaces, and false for null.
        return (componentType == null) ? false : componentType.isAssignableFrom(AudioManager.class);
    }

    @Override
    public Component createComponent(Object... objs) {
        return create(objs);
    }
}
