package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$26 implements PropertyChangedListener {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$26(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Derives visibility again for the menu, its container and the menu bar on any change; unlike
     * some other handlers, button states are not recomputed here.
     */
    @Override
    public void onPropertyChanged(Property sender, PropertyChangedEventArgs args) {
        boolean bExpandableMenuVisible = this.this$0.canShowExpandableMenu();
        this.this$0.showUI(this.this$0.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
        this.this$0.showUI(this.this$0.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
        boolean bMenuBarVisible = this.this$0.canShowMenuBar();
        this.this$0.showUI(this.this$0.m_MenuBar, bMenuBarVisible, bMenuBarVisible);
    }
}
