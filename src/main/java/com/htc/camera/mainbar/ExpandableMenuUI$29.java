/*
 * Listens through the key-based property listener and refreshes the owner's scene icon when the
 * boolean changes to true; the sender and key are ignored.
 */
package com.htc.camera.mainbar;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class ExpandableMenuUI$29 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$29(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        if (args.newValue.booleanValue()) {
            this.expandableMenuUI.updateSceneIcon();
        }
    }
}
