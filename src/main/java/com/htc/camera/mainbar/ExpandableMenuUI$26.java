/*
 * On any change of the watched property, works out again whether the expandable menu, its menu
 * button container and the menu bar may be shown, and applies the result.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$26 implements PropertyChangedListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$26(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onPropertyChanged(Property sender, PropertyChangedEventArgs args) {
        boolean bExpandableMenuVisible = this.expandableMenuUI.canShowExpandableMenu();
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
        // The menu bar has its own canShowMenuBar check, so it can end up visible while the
        // expandable menu is hidden, or the reverse. Unlike the boolean listener that makes the
        // same visibility calls, this one does not refresh the button states.
        boolean bMenuBarVisible = this.expandableMenuUI.canShowMenuBar();
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_MenuBar, bMenuBarVisible, bMenuBarVisible);
    }
}
