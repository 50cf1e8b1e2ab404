/*
 * On receiving the event, turns the menu button's colour-on look off and hides the expandable
 * menu, without first checking whether that menu was shown.
 */
package com.htc.camera.mainbar;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class ExpandableMenuUI$22 implements EventHandler<EventArgs> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$22(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs args) {
        this.expandableMenuUI.m_MenuButton.setColorOn(false);
        this.expandableMenuUI.showUI(this.expandableMenuUI.m_ExpandableMenu, false, false);
    }
}
