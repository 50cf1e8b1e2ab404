/*
 * Refreshes the owner's scene icon only when the watched boolean property changes to true; a
 * change to false leaves the icon as it is.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$27 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$27(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
        if (args.newValue.booleanValue()) {
            this.expandableMenuUI.updateSceneIcon();
        }
    }
}
