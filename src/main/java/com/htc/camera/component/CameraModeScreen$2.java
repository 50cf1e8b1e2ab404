/*
 * Sets m_IsChangingCaptureMode on the capture-mode-changing event, so mode changes stop showing
 * the icon until CameraModeScreen$3 clears the flag.
 */
package com.htc.camera.component;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraModeScreen$2 implements EventHandler<EventArgs> {
    final CameraModeScreen cameraModeScreen;

    CameraModeScreen$2(CameraModeScreen cameraModeScreen) {
        this.cameraModeScreen = cameraModeScreen;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
        this.cameraModeScreen.m_IsChangingCaptureMode = true;
    }
}
