package com.htc.camera.zoe;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$19 implements EventHandler<AutoFocusEventArgs> {
    final ZoeController this$0;

    ZoeController$19(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
        // Same handle matching as the cancel handler, so whichever focus event arrives first moves
        // the snapshot on.
        if (this.this$0.m_VideoSnapshotFocusHandle != null && this.this$0.m_VideoSnapshotFocusHandle == args.handle) {
            this.this$0.m_VideoSnapshotFocusHandle = null;
            LOG.V(this.this$0.TAG, "setupAutoFocusCallbacks() - Zoe video snapshot focus finished");
            if (this.this$0.videoSnapshotState.equals(TakingPictureState.Starting)) {
                this.this$0.videoSnapshotTakePicture();
            }
        }
    }
}
