package com.htc.camera.component;

import android.view.View;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class CameraModeScreen$4 implements EventHandler<EventArgs> {
    final CameraModeScreen this$0;

    CameraModeScreen$4(CameraModeScreen this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
        if (this.this$0.m_ModeImageView != null) {
            // Hides the icon when the activity is stopping so it is not left visible on return.
            this.this$0.showUI((View) this.this$0.m_ModeImageView.getParent(), false, false);
        }
    }
}
