/*
 * Click listener for the menu button: logs the click at verbose level under the owner's tag, then
 * hands control to the owner's onMenuButtonClicked.
 */
package com.htc.camera.mainbar;

import android.view.View;

import com.htc.camera.LOG;

class ExpandableMenuUI$2 implements View.OnClickListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$2(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onClick(View v) {
        LOG.V(this.expandableMenuUI.TAG, "onClick() - menu clicked");
        this.expandableMenuUI.onMenuButtonClicked();
    }
}
