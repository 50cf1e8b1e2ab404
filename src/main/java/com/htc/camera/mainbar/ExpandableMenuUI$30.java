package com.htc.camera.mainbar;

import android.view.View;

class ExpandableMenuUI$30 implements Runnable {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$30(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Updates the scene icon before setting its visibility. Hidden icons are made INVISIBLE rather
     * than GONE, so they keep their layout space.
     */
    @Override
    public void run() {
        this.this$0.updateSceneIcon();
        this.this$0.m_MenuButton.invalidate();
        this.this$0.m_SceneIcon.setVisibility(this.this$0.shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
        this.this$0.m_SceneIcon.invalidate();
        this.this$0.m_VideoIcon.setVisibility(this.this$0.shouldVideoIconVisible() ? View.VISIBLE : View.INVISIBLE);
        this.this$0.m_VideoIcon.invalidate();
    }
}
