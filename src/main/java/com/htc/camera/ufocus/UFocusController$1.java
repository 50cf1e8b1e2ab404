/*
 * Turns a timer timeout into a call to the controller's onJpegCallbackTimeout, passing along the
 * token the timer was armed with as an integer.
 */
package com.htc.camera.ufocus;

import com.htc.camera.Handle;
import com.htc.camera.debug.TimerControllerBase;

class UFocusController$1 implements TimerControllerBase.TimerCallback {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$1(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onTimeout(Handle timer, String tag, long timeoutInterval, long escapedTime, Object token) {
        // The token must be an Integer; a null or differently typed token throws here.
        this.uFocusController.onJpegCallbackTimeout(((Integer) token).intValue());
    }
}
