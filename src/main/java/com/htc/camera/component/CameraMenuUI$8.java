package com.htc.camera.component;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraMenuUI$8 implements EventHandler<EventArgs> {
    final CameraMenuUI this$0;
    
    CameraMenuUI$8(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onEventReceived(final Object o, final EventKey<EventArgs> eventKey, final EventArgs eventArgs) {
        // Closes the camera menu whenever this event fires.
        this$0.closeCameraMenuUI();
    }
}
