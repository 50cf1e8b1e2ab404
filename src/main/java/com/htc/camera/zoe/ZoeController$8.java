/*
 * Prepares the controller's media recorder when its event fires, but only while Zoe is active on
 * the main camera in photo mode.
 */
package com.htc.camera.zoe;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;

class ZoeController$8 implements EventHandler<EventArgs> {
    final /* synthetic */ ZoeController zoeController;

    ZoeController$8(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<EventArgs> sender, Object source, EventArgs args) {
        if (this.zoeController.isZoeActive.getValue().booleanValue() && this.zoeController.getCameraType() == CameraType.Main && this.zoeController.getCameraMode() == CameraMode.Photo) {
            this.zoeController.prepareMediaRecorder(this.zoeController.m_IsCaptureRotationChanged);
            // The rotation-changed flag is consumed by one preparation and then cleared, so the
            // next preparation sees it only if it is set again.
            this.zoeController.m_IsCaptureRotationChanged = false;
        }
    }
}
