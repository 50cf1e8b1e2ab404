package com.htc.camera.zoe;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$18 implements EventHandler<AutoFocusEventArgs> {
    final ZoeController this$0;

    ZoeController$18(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
        // Reacts only to the focus request this snapshot started; the handle is cleared first so a
        // later event for it is ignored.
        if (this.this$0.m_VideoSnapshotFocusHandle != null && this.this$0.m_VideoSnapshotFocusHandle == args.handle) {
            this.this$0.m_VideoSnapshotFocusHandle = null;
            LOG.V(this.this$0.TAG, "setupAutoFocusCallbacks() - Zoe video snapshot focus canceled");
            // The picture is taken only if the snapshot is still Starting, since a canceled focus
            // may follow a canceled snapshot.
            if (this.this$0.videoSnapshotState.equals(TakingPictureState.Starting)) {
                this.this$0.videoSnapshotTakePicture();
            }
        }
    }
}
