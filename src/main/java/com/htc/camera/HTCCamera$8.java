/*
 * On each event, resends message 10600 to the activity's UI handler through
 * HandlerUtils.resendMessage. The sender, key and arguments are all ignored.
 */
package com.htc.camera;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class HTCCamera$8 implements EventHandler<EventArgs> {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$8(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs e) {
        HandlerUtils.resendMessage(this.htcCamera.mUIHandler, 10600);
    }
}
