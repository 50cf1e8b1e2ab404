/*
 * Listens to a boolean property and, on any change, asks the owning AutoFaceCaptureUI to recompute
 * its auto face capture state. The old and new values are never read.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$27 implements PropertyChangedListener<Boolean>{
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$27(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
        owner.updateAutoFaceCaptureState();
    }

}
