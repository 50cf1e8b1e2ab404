/*
 * On any change of a boolean property, calls the owner's isVoiceCaptureSupported. The listener
 * ignores the changed values and keeps nothing from the call.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class AutoFaceCaptureUI$28 implements PropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$28(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
        owner.isVoiceCaptureSupported();
    }

}
