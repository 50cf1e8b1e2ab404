package com.htc.camera.component;

import android.view.MotionEvent;
import android.view.View;

class CameraMenuUI$23 implements View.OnTouchListener {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$23(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Masking with 0xFF drops the pointer index from the action; 1 is ACTION_UP, 6 is
        // ACTION_POINTER_UP and 2 is ACTION_MOVE.
        switch (motionEvent.getAction() & 0xFF) {
            case 1:
            case 6:
                if (cameraMenuUI.hasMessages(cameraMenuUI, 10006)) {
                    cameraMenuUI.removeMessages(10006);
                    // Position 99 makes the second argument true even when m_IsCaptureModeChanged
                    // is set.
                    cameraMenuUI.setCaptureMode(cameraMenuUI.mTapPosition, !cameraMenuUI.m_IsCaptureModeChanged || cameraMenuUI.mTapPosition == 99, true);
                    break;
                }
                if (cameraMenuUI.mTapPosition >= 0) {
                    final int viewPosition = cameraMenuUI.pointToViewPosition((int)motionEvent.getX(), (int)motionEvent.getY(), false);
                    // A release over a different position than the tap cancels the tap and selects
                    // nothing.
                    if (viewPosition != cameraMenuUI.mTapPosition) {
                        cameraMenuUI.mTapPosition = -1;
                        break;
                    }
                    cameraMenuUI.setCaptureMode(viewPosition, !cameraMenuUI.m_IsCaptureModeChanged, true);
                    break;
                }
                break;
            case 2:
                final boolean m_IsAnimating = cameraMenuUI.m_IsAnimating;
                // While the menu animates, move events are consumed here and never reach the
                // gesture detector.
                if (m_IsAnimating) {
                    return true;
                }
                break;
        }
        if (cameraMenuUI.m_GestureDetector != null) {
            cameraMenuUI.m_GestureDetector.onTouchEvent(motionEvent);
        }
        // Every path except a move during animation returns false, so the view still handles the
        // event itself.
        return false;
    }
}
