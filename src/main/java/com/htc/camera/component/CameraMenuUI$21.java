package com.htc.camera.component;

import android.view.MotionEvent;
import android.view.View;

class CameraMenuUI$21 implements View.OnTouchListener {
    final CameraMenuUI this$0;
    
    CameraMenuUI$21(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Returning true consumes every touch, so nothing beneath this view receives events while
        // it is attached.
        return true;
    }
}
