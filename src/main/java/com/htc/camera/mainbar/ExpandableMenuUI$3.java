package com.htc.camera.mainbar;

import android.view.MotionEvent;
import android.view.View;

class ExpandableMenuUI$3 implements View.OnTouchListener {
    final ExpandableMenuUI this$0;

    ExpandableMenuUI$3(ExpandableMenuUI this$0) {
        this.this$0 = this$0;
    }

    /**
     * Forwards touches to the camera switch carousel if present; returning false leaves the event
     * unconsumed so normal handling still happens.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.this$0.m_SwitchCameraCarouselUI != null) {
            this.this$0.m_SwitchCameraCarouselUI.notifyTouchEvent(event);
        }
        return false;
    }
}
