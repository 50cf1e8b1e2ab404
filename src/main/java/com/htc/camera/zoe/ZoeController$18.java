/*
 * Auto-focus handler for the Zoe video snapshot, logged as focus canceled. When the event's handle
 * is the one stored in m_VideoSnapshotFocusHandle, it clears that handle. If the snapshot state is
 * still Starting, it then goes on to take the picture.
 */
package com.htc.camera.zoe;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$18 implements EventHandler<AutoFocusEventArgs> {
    final ZoeController zoeController;

    ZoeController$18(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
        // The identity comparison ignores focus events that belong to other requests.
        if (this.zoeController.m_VideoSnapshotFocusHandle != null && this.zoeController.m_VideoSnapshotFocusHandle == args.handle) {
            // The handle is cleared first, so a repeated event for the same handle does nothing.
            this.zoeController.m_VideoSnapshotFocusHandle = null;
            LOG.V(this.zoeController.TAG, "setupAutoFocusCallbacks() - Zoe video snapshot focus canceled");
            if (this.zoeController.videoSnapshotState.equals(TakingPictureState.Starting)) {
                this.zoeController.videoSnapshotTakePicture();
            }
        }
    }
}
