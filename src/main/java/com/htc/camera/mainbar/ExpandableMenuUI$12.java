package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class ExpandableMenuUI$12 extends Trigger {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$12(ExpandableMenuUI this$0, Property property, Object value) {
        super(property, value, false);
        this.this$0 = this$0;
        checkInitialValue();
    }

    /**
     * On entering the trigger state, stops running animations on the flash button, the menu button
     * container and every expandable menu item.
     */
    @Override
    protected void onEnter() {
        // Each view is checked for null, so this may run before the views exist.
        if (this.this$0.m_FlashButton != null) {
            this.this$0.m_FlashButton.clearAnimation();
        }
        if (this.this$0.m_MenuButtonContainer != null) {
            this.this$0.m_MenuButtonContainer.clearAnimation();
        }
        if (this.this$0.m_ExpandableMenu != null) {
            this.this$0.m_ExpandableMenu.clearAllItemsAnimation();
        }
    }

    @Override
    protected void onExit() {
    }
}
