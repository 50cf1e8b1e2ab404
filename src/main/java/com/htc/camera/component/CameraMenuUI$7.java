package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraMenuUI$7 implements EventHandler<EventArgs> {
    final CameraMenuUI this$0;
    
    CameraMenuUI$7(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onEventReceived(final Object o, final EventKey<EventArgs> eventKey, final EventArgs eventArgs) {
        // On resume the layout is marked stale so the next layout pass recomputes it.
        this$0.m_IsRelayoutNeeded = true;
        LOG.V(this$0.TAG, "EVENT_RESUMING mNeedToShowNewCreateMode:", this$0.mNeedToShowNewCreateMode);
        if (this$0.mNeedToShowNewCreateMode) {
            // Reopens the menu after resume only when a newly created mode must be shown.
            this$0.openCameraMenuUI(false);
        }
    }
}
