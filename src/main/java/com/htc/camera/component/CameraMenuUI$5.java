package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraMenuUI$5 implements PropertyChangedListener<Boolean> {
    final CameraMenuUI this$0;
    
    CameraMenuUI$5(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> propertyChangedEventArgs) {
        // Finishes a pending close once the watched property becomes true while the menu is
        // CLOSING.
        if (propertyChangedEventArgs.newValue.booleanValue() && this$0.mMenuState == CameraMenuUI.MenuState.CLOSING) {
            this$0.sendCloseMenuMessage(true);
        }
    }
}
