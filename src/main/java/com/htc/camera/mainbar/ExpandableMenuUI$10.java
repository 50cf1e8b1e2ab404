/*
 * Refreshes the flash icon of the owning ExpandableMenuUI whenever the property it listens to
 * changes; the sender, key and new value are not read.
 */
package com.htc.camera.mainbar;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class ExpandableMenuUI$10 implements PropertyChangedListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$10(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey key, PropertyChangeEventArgs args) {
        this.expandableMenuUI.updateFlashIcon();
    }
}
