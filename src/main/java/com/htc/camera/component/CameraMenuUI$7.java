/*
 * On each event, marks the menu as needing a relayout and, if mNeedToShowNewCreateMode is set,
 * opens the camera menu through openCameraMenuUI(false).
 */
package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraMenuUI$7 implements EventHandler<EventArgs> {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$7(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    @Override
    public void onEventReceived(final Object o, final EventKey<EventArgs> eventKey, final EventArgs eventArgs) {
        // The relayout flag is set on every event, whether or not the menu is opened afterwards.
        cameraMenuUI.m_IsRelayoutNeeded = true;
        LOG.V(cameraMenuUI.TAG, "EVENT_RESUMING mNeedToShowNewCreateMode:", cameraMenuUI.mNeedToShowNewCreateMode);
        if (cameraMenuUI.mNeedToShowNewCreateMode) {
            cameraMenuUI.openCameraMenuUI(false);
        }
    }
}
