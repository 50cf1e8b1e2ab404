package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class ExpandableMenuUI$16 implements PropertyChangedListener<Boolean> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$16(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Visibility of the expandable menu and its button container is derived first and applied to
     * both together; the menu bar follows its own rule.
     */
    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> args) {
        boolean bExpandableMenuVisible = this.this$0.canShowExpandableMenu();
        this.this$0.showUI(this.this$0.m_ExpandableMenu, bExpandableMenuVisible, bExpandableMenuVisible);
        this.this$0.showUI(this.this$0.m_MenuButtonContainer, bExpandableMenuVisible, bExpandableMenuVisible);
        boolean bMenuBarVisible = this.this$0.canShowMenuBar();
        this.this$0.showUI(this.this$0.m_MenuBar, bMenuBarVisible, bMenuBarVisible);
        // Only a change to true closes the opened UI; a change to false leaves it as is.
        if (args.newValue.booleanValue()) {
            this.this$0.updateUIOpenStatus(false);
        }
        // Runs last so button states reflect the visibility just applied.
        this.this$0.updateButtonStates();
    }
}
