package com.htc.camera.mainbar;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class ExpandableMenuUI$19 implements EventHandler<EventArgs> {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$19(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * On this event the opened state is recomputed; a false result is only logged and nothing else
     * is done.
     */
    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs args) {
        if (!this.this$0.updateUIOpenStatus(true)) {
            LOG.V(this.this$0.TAG, "onEventReceived(newIntentEvent) - current items are using default settings, so close expandable menu");
        }
    }
}
