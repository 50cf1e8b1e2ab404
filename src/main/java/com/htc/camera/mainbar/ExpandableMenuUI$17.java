/*
 * When the watched boolean becomes true, calls updateUIOpenStatus(false) on the owner. In either
 * direction it then refreshes the button states, after any open-status update has run.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$17 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$17(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
        if (args.newValue.booleanValue()) {
            this.expandableMenuUI.updateUIOpenStatus(false);
        }
        this.expandableMenuUI.updateButtonStates();
    }
}
