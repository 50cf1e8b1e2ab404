/*
 * Forwards each touch on the view to the switch-camera carousel when one exists. Returning false
 * leaves the touch unconsumed, so the view's own touch handling still runs.
 */
package com.htc.camera.mainbar;

import android.view.MotionEvent;
import android.view.View;

class ExpandableMenuUI$3 implements View.OnTouchListener {
    final ExpandableMenuUI expandableMenuUI;

    ExpandableMenuUI$3(ExpandableMenuUI expandableMenuUI) {
        this.expandableMenuUI = expandableMenuUI;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.expandableMenuUI.m_SwitchCameraCarouselUI != null) {
            this.expandableMenuUI.m_SwitchCameraCarouselUI.notifyTouchEvent(event);
        }
        return false;
    }
}
