/*
 * Passes taking-picture state changes to onTakingPictureStateChanged while UFocus is active. It
 * uses the property-package listener, whose callback gets the Property itself rather than a sender
 * and key. Transitions that happen while UFocus is inactive are ignored, so the controller never
 * sees them.
 */
package com.htc.camera.ufocus;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class UFocusController$5 implements PropertyChangedListener<TakingPictureState> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$5(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> e) {
        if (this.uFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
            this.uFocusController.onTakingPictureStateChanged(property, e);
        }
    }
}
