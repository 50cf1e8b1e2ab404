/*
 * Handles an event by asking the owner to update its open status with true.
 */
package com.htc.camera.mainbar;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class ExpandableMenuUI$19 implements EventHandler<EventArgs> {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$19(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs args) {
        // A false result only writes a verbose log line, whose text links that result to items on
        // default settings and the expandable menu being closed.
        if (!this.expandableMenuUI.updateUIOpenStatus(true)) {
            LOG.V(this.expandableMenuUI.TAG, "onEventReceived(newIntentEvent) - current items are using default settings, so close expandable menu");
        }
    }
}
