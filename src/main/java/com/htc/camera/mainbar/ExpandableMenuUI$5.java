package com.htc.camera.mainbar;

import android.view.View;

import com.htc.camera.LOG;

/**
 * Click on the video icon opens the same menu as the menu button.
 */
class ExpandableMenuUI$5 implements View.OnClickListener {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$5(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        LOG.V(this.this$0.TAG, "onClick() - video icon clicked");
        this.this$0.onMenuButtonClicked();
    }
}
