package com.htc.camera.mainbar;

import android.view.View;

import com.htc.camera.LOG;

/**
 * Click on the menu button; shares its handler with the scene and video icons.
 */
class ExpandableMenuUI$2 implements View.OnClickListener {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$2(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        LOG.V(this.this$0.TAG, "onClick() - menu clicked");
        this.this$0.onMenuButtonClicked();
    }
}
