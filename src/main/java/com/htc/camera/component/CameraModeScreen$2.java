package com.htc.camera.component;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraModeScreen$2 implements EventHandler<EventArgs> {
    final CameraModeScreen this$0;

    CameraModeScreen$2(CameraModeScreen this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
        // Cleared again by the preview-started listener.
        this.this$0.m_IsChangingCaptureMode = true;
    }
}
