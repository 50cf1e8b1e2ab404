/*
 * Auto-focus handler for the Zoe video snapshot, logged as focus finished. It follows the same
 * steps as the cancel handler: on a matching handle it clears m_VideoSnapshotFocusHandle and,
 * while the state is Starting, takes the picture. A snapshot therefore continues whether focus
 * finishes or is canceled.
 */
package com.htc.camera.zoe;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$19 implements EventHandler<AutoFocusEventArgs> {
    final ZoeController zoeController;

    ZoeController$19(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<AutoFocusEventArgs> event, Object sender, AutoFocusEventArgs args) {
        // A null stored handle or another request's handle leaves the snapshot untouched.
        if (this.zoeController.m_VideoSnapshotFocusHandle != null && this.zoeController.m_VideoSnapshotFocusHandle == args.handle) {
            this.zoeController.m_VideoSnapshotFocusHandle = null;
            LOG.V(this.zoeController.TAG, "setupAutoFocusCallbacks() - Zoe video snapshot focus finished");
            if (this.zoeController.videoSnapshotState.equals(TakingPictureState.Starting)) {
                this.zoeController.videoSnapshotTakePicture();
            }
        }
    }
}
