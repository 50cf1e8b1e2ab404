/*
 * Refreshes the scene icon and redraws the menu button. It then shows or hides the scene and video
 * icons using the owner's visibility checks. Hidden icons use INVISIBLE rather than GONE, so they
 * keep their layout space.
 */
package com.htc.camera.mainbar;

import android.view.View;

class ExpandableMenuUI$30 implements Runnable {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$30(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public void run() {
        this.expandableMenuUI.updateSceneIcon();
        this.expandableMenuUI.m_MenuButton.invalidate();
        this.expandableMenuUI.m_SceneIcon.setVisibility(this.expandableMenuUI.shouldSceneIconVisible() ? View.VISIBLE : View.INVISIBLE);
        this.expandableMenuUI.m_SceneIcon.invalidate();
        this.expandableMenuUI.m_VideoIcon.setVisibility(this.expandableMenuUI.shouldVideoIconVisible() ? View.VISIBLE : View.INVISIBLE);
        this.expandableMenuUI.m_VideoIcon.invalidate();
    }
}
