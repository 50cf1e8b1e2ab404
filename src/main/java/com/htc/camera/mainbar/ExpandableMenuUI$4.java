/*
 * Click listener for the scene icon: logs the click under the owner's tag and then runs the same
 * onMenuButtonClicked path as the menu button.
 */
package com.htc.camera.mainbar;

import android.view.View;

import com.htc.camera.LOG;

class ExpandableMenuUI$4 implements View.OnClickListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$4(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void onClick(View v) {
        LOG.V(this.expandableMenuUI.TAG, "onClick() - scene icon clicked");
        this.expandableMenuUI.onMenuButtonClicked();
    }
}
