package com.htc.camera.ufocus;

import com.htc.camera.FocusAreasEventArgs;
import com.htc.camera.base.EventKey;

class UFocusController$6 implements com.htc.camera.base.EventHandler<FocusAreasEventArgs> {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$6(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<FocusAreasEventArgs> key, FocusAreasEventArgs e) {
        if (this.this$0.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
            // Focus-area events before capture are only acted on while ufocus is active.
            this.this$0.onFocusBeforeCapturing(sender, key, e);
        }
    }
}
