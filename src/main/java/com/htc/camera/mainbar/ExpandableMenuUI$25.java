/*
 * Refreshes the owner's scene icon whenever the photo booth pattern property changes, whatever the
 * new pattern is; the button states and menu visibility are not touched here.
 */
package com.htc.camera.mainbar;

import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$25 implements PropertyChangedListener<PhotoBoothPattern> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$25(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<PhotoBoothPattern> sender, PropertyChangedEventArgs<PhotoBoothPattern> args) {
        this.expandableMenuUI.updateSceneIcon();
    }
}
