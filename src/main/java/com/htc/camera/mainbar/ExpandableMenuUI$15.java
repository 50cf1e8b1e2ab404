/*
 * Re-evaluates the owning ExpandableMenuUI's button states whenever the taking-picture state
 * property changes, whatever state it moves to, since the new value itself is never inspected
 * here.
 */
package com.htc.camera.mainbar;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$15 implements PropertyChangedListener<TakingPictureState> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$15(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> sender, PropertyChangedEventArgs<TakingPictureState> args) {
        this.expandableMenuUI.updateButtonStates();
    }
}
