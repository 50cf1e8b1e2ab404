/*
 * Only KEYCODE_FOCUS sets the flag; other keys leave it untouched. Pairs with AutoFaceCaptureUI$7,
 * which sets the same owner field back to false.
 */
package com.htc.camera.component;

import android.view.KeyEvent;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;

/**
 * callback to set mIsHoldFocusKey flag, true when the focus key is pressed
 */
class AutoFaceCaptureUI$6 implements EventHandler<KeyEventArgs> {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$6(AutoFaceCaptureUI ui) {
        owner = ui;
    }
    
    @Override
    public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args) {
        if(args.keyEvent.getKeyCode() == KeyEvent.KEYCODE_FOCUS){
            owner.mIsHoldFocusKey = true;
        }
    }
    
}
