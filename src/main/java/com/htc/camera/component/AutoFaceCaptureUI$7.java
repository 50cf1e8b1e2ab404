/*
 * Only KEYCODE_FOCUS clears owner.mIsHoldFocusKey; other keys leave it as it is. Counterpart of
 * AutoFaceCaptureUI$6, which sets that shared field to true.
 */
package com.htc.camera.component;

import android.view.KeyEvent;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

/**
 * callback to set mIsHoldFocusKey flag, false when the focus key is released
 */
class AutoFaceCaptureUI$7 implements EventHandler<KeyEventArgs> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$7(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args) {
        if (args.keyEvent.getKeyCode() == KeyEvent.KEYCODE_FOCUS) {
            owner.mIsHoldFocusKey = false;
        }
    }
    
}
