/*
 * Consumes every touch event on the view it is attached to by returning true, so nothing beneath
 * that view receives it.
 */
package com.htc.camera.component;

import android.view.MotionEvent;
import android.view.View;

class CameraMenuUI$21 implements View.OnTouchListener {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$21(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return true;
    }
}
