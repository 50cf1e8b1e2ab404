/*
 * On every change of the watched Boolean property, whatever the new value, refreshes the camera
 * menu button's visibility; updateCameraMenuButtonVisibility makes the actual decision.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraMenuUI$9 implements PropertyChangedListener<Boolean> {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$9(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    @Override
    public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> propertyChangedEventArgs) {
        cameraMenuUI.updateCameraMenuButtonVisibility();
    }
}
