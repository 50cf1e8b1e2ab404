/*
 * Forwards every touch event to the switch-camera carousel component, which is looked up on first
 * use and cached in CameraMenuUI. Returning false lets the view still handle the event.
 */
package com.htc.camera.component;

import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.ui.ISwitchCameraCarouselUI;

class CameraMenuUI$4 implements View.OnTouchListener {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$4(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // If the lookup returns null, it is retried on the next touch event.
        if (cameraMenuUI.m_SwitchCameraCarouselUI == null) {
            cameraMenuUI.m_SwitchCameraCarouselUI = cameraMenuUI.getComponent(ISwitchCameraCarouselUI.class);
        }
        if (cameraMenuUI.m_SwitchCameraCarouselUI != null) {
            cameraMenuUI.m_SwitchCameraCarouselUI.notifyTouchEvent(motionEvent);
        }
        return false;
    }
}
