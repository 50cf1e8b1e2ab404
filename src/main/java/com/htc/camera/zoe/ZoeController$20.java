/*
 * Auto-focus handler that, while Zoe is active, stores each event's focus areas in
 * m_LatestFocusAreas and overwrites the previous value.
 */
package com.htc.camera.zoe;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$20 implements EventHandler<AutoFocusEventArgs> {
    final ZoeController zoeController;

    ZoeController$20(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
        // Events that arrive while Zoe is inactive are ignored, so the stored areas keep their
        // last Zoe value.
        if (this.zoeController.isZoeActive.isTrue()) {
            LOG.V(this.zoeController.TAG, "setupAutoFocusCallbacks() - Set last focus area");
            this.zoeController.m_LatestFocusAreas = args.focusAreas;
        }
    }
}
