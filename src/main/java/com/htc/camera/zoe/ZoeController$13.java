/*
 * Camera-mode listener that leaves Zoe mode, passing 4 to exitZoeMode, as soon as the mode changes
 * to anything other than Photo.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$13 implements PropertyChangedListener<CameraMode> {
    final ZoeController zoeController;

    ZoeController$13(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onPropertyChanged(Property<CameraMode> sender, PropertyChangedEventArgs<CameraMode> e) {
        // Changing back to Photo triggers nothing here.
        if (e.newValue != CameraMode.Photo) {
            this.zoeController.exitZoeMode(4);
        }
    }
}
