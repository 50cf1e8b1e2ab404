/*
 * Camera-type listener that leaves Zoe mode, passing 4 to exitZoeMode, whenever the camera
 * switches to anything other than Main.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ZoeController$11 implements PropertyChangedListener<CameraType> {
    final ZoeController zoeController;

    ZoeController$11(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onPropertyChanged(Property<CameraType> sender, PropertyChangedEventArgs<CameraType> e) {
        // Switching back to Main does nothing here, and nothing re-enters Zoe mode.
        if (e.newValue != CameraType.Main) {
            this.zoeController.exitZoeMode(4);
        }
    }
}
