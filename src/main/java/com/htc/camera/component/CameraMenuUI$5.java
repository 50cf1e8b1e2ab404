/*
 * When the watched Boolean property becomes true while the menu is CLOSING, sends the close-menu
 * message with true. A change to false, or any other menu state, does nothing.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraMenuUI$5 implements PropertyChangedListener<Boolean> {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$5(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    @Override
    public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> propertyChangedEventArgs) {
        if (propertyChangedEventArgs.newValue.booleanValue() && cameraMenuUI.mMenuState == CameraMenuUI.MenuState.CLOSING) {
            cameraMenuUI.sendCloseMenuMessage(true);
        }
    }
}
