/*
 * Starts the owner's reset-to-default handling only when the watched boolean property changes to
 * true; a change to false has no effect at all.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$18 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$18(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
        if (args.newValue.booleanValue()) {
            this.expandableMenuUI.onResettingToDefault();
        }
    }
}
