/*
 * Passes each external command straight to the activity's onExternalCommandReceived in the
 * notifying call, with no invokeAsync deferral. The event and sender are ignored.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class HTCCamera$47 implements EventHandler<ExternalCommandEventArgs> {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$47(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onEventReceived(Event<ExternalCommandEventArgs> event, Object sender, ExternalCommandEventArgs e) {
        this.htcCamera.onExternalCommandReceived(e);
    }
}
