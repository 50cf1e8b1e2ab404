/*
 * Closes the camera menu whenever the event it is registered for arrives, ignoring the sender and
 * arguments.
 */
package com.htc.camera.component;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraMenuUI$8 implements EventHandler<EventArgs> {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$8(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    @Override
    public void onEventReceived(final Object o, final EventKey<EventArgs> eventKey, final EventArgs eventArgs) {
        cameraMenuUI.closeCameraMenuUI();
    }
}
