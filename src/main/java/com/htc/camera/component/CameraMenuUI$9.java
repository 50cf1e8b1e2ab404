package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraMenuUI$9 implements PropertyChangedListener<Boolean> {
    final CameraMenuUI this$0;
    
    CameraMenuUI$9(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> propertyChangedEventArgs) {
        // Visibility is recomputed on every change, true or false.
        this$0.updateCameraMenuButtonVisibility();
    }
}
