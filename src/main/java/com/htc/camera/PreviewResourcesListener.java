/*
 * Maps the preview-resources flag to the camera's lifecycle callbacks. A new value of true calls
 * onPreviewResourcesCreated and false calls onPreviewResourcesDestroyed, so each change produces
 * exactly one of the two calls.
 */
package com.htc.camera;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class PreviewResourcesListener implements PropertyChangedListener<Boolean> {

    PreviewResourcesListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        if (args.newValue) {
            this.camera.onPreviewResourcesCreated();
        } else {
            this.camera.onPreviewResourcesDestroyed();
        }
    }

    private final HTCCamera camera;
}
