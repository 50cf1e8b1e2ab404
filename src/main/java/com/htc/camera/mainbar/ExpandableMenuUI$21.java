/*
 * Forwards each change of a UI state property to the owner's onSettingsPanelStateChanged, passing
 * only the new state; the previous value and the sender are not used.
 */
package com.htc.camera.mainbar;

import com.htc.camera.UIState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$21 implements PropertyChangedListener<UIState> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$21(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> args) {
        this.expandableMenuUI.onSettingsPanelStateChanged(args.newValue);
    }
}
