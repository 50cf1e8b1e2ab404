/*
 * Reacts to a boolean property change by deciding again whether the expandable menu, its menu
 * button container and the menu bar may be shown, then refreshing the button states.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$16 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$16(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
        boolean bExpandableMenuVisible = this.expandableMenuUI.canShowExpandableMenu();
        // Both showUI flags get the same computed value, and the expandable menu and its container
        // share one result, so they are shown or hidden together.
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
        boolean bMenuBarVisible = this.expandableMenuUI.canShowMenuBar();
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuBar, bMenuBarVisible, bMenuBarVisible);
        // Only a change to true resets the open status with updateUIOpenStatus(false); a change to
        // false leaves it as it was.
        if (args.newValue.booleanValue()) {
            this.expandableMenuUI.updateUIOpenStatus(false);
        }
        this.expandableMenuUI.updateButtonStates();
    }
}
