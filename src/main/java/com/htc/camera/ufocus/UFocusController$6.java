/*
 * Handles focus-area events by calling onFocusBeforeCapturing while UFocus is active. It
 * implements the base-package EventHandler, whose callback gets an event key instead of the Event
 * object that the event-package handlers receive.
 */
package com.htc.camera.ufocus;

import com.htc.camera.FocusAreasEventArgs;
import com.htc.camera.base.EventKey;

class UFocusController$6 implements com.htc.camera.base.EventHandler<FocusAreasEventArgs> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$6(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<FocusAreasEventArgs> key, FocusAreasEventArgs e) {
        if (this.uFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
            this.uFocusController.onFocusBeforeCapturing(sender, key, e);
        }
    }
}
