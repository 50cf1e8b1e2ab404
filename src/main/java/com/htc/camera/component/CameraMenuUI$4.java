package com.htc.camera.component;

import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.ui.ISwitchCameraCarouselUI;

class CameraMenuUI$4 implements View.OnTouchListener {
    final CameraMenuUI this$0;
    
    CameraMenuUI$4(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The carousel component is looked up lazily and cached once found.
        if (this$0.m_SwitchCameraCarouselUI == null) {
            this$0.m_SwitchCameraCarouselUI = this$0.getComponent(ISwitchCameraCarouselUI.class);
        }
        if (this$0.m_SwitchCameraCarouselUI != null) {
            this$0.m_SwitchCameraCarouselUI.notifyTouchEvent(motionEvent);
        }
        // Returning false only observes the touch; the view still processes it normally.
        return false;
    }
}
