package com.htc.camera.mainbar;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class ExpandableMenuUI$22 implements EventHandler<EventArgs> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$22(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Turns off the menu button colour and hides the expandable menu; m_MenuButton must not be
     * null when this event arrives.
     */
    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs args) {
        this.this$0.m_MenuButton.setColorOn(false);
        this.this$0.showUI(this.this$0.m_ExpandableMenu, false, false);
    }
}
