/*
 * Whenever the untyped property it is registered on changes, asks the owning ExpandableMenuUI to
 * recompute its button states, ignoring which property fired and its value.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$14 implements PropertyChangedListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$14(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property sender, PropertyChangedEventArgs args) {
        this.expandableMenuUI.updateButtonStates();
    }
}
