/*
 * Handler for exception events that passes the carried exception to the activity's
 * onUnhandledException in the notifying call. The sender and key are ignored.
 */
package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class HTCCamera$7 implements EventHandler<ExceptionEventArgs> {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$7(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onEventReceived(Object sender, EventKey<ExceptionEventArgs> eventKey, ExceptionEventArgs e) {
        this.htcCamera.onUnhandledException(e.exception);
    }
}
