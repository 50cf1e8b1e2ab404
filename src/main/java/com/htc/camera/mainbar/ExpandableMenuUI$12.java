/*
 * A trigger bound to a given property and value. When it enters, it stops any running animation on
 * the flash button, the menu button container and every expandable menu item. Leaving does
 * nothing.
 */
package com.htc.camera.mainbar;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class ExpandableMenuUI$12 extends Trigger {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$12(ExpandableMenuUI expandableMenuUI, Property property, Object value) {
        super(property, value, false);
        this.expandableMenuUI = expandableMenuUI;
        // This comes after the owner field is assigned, because if the initial check enters the
        // trigger, onEnter reads that field.
        checkInitialValue();
    }

    @Override
    protected void onEnter() {
        // Each view is null-checked on its own, so a missing view does not stop the others from
        // being cleared.
        if (this.expandableMenuUI.m_FlashButton != null) {
            this.expandableMenuUI.m_FlashButton.clearAnimation();
        }
        if (this.expandableMenuUI.m_MenuButtonContainer != null) {
            this.expandableMenuUI.m_MenuButtonContainer.clearAnimation();
        }
        if (this.expandableMenuUI.m_ExpandableMenu != null) {
            this.expandableMenuUI.m_ExpandableMenu.clearAllItemsAnimation();
        }
    }

    @Override
    protected void onExit() {
    }
}
