/*
 * Gesture listener that turns one horizontal swipe per touch into a request to DualCameraUI to
 * swap the half-split images. m_IsScrolled, reset in onDown, lets each touch sequence be decided
 * at most once. A vertical drag past 200 pixels marks it decided with no action, and a horizontal
 * drag past 150 marks it and triggers the swap. The remaining callbacks do nothing and return
 * false.
 */
package com.htc.camera.dualcamera;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DualCameraUI$9 implements GestureDetector.OnGestureListener
{

    private boolean m_IsScrolled = false;
    final DualCameraUI dualCameraUI;

    DualCameraUI$9(DualCameraUI dualCameraUI)
    {
        this.dualCameraUI = dualCameraUI;
    }

    /* (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent event)
    {
        // onDown must return true or GestureDetector ignores the rest of the gesture, and onScroll
        // would never be called.
        m_IsScrolled = false;
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        if ( !m_IsScrolled )
        {
            // Distances are measured from the initial down event e1, not from the last scroll
            // step, so movement adds up. For example, a drag 160 right and 120 down swaps (120 ≤
            // 200, 160 > 150), while 160 right and 210 down only marks the gesture because the
            // vertical test runs first.
            double deltaX = e2.getX() - e1.getX();
            double deltaY = e2.getY() - e1.getY();
            if ( Math.abs(deltaY) > 200 )
            {
                m_IsScrolled = true;
            }
            else if ( Math.abs(deltaX) > 150 )
            {
                // Horizontal swipe swaps the half-split images
                m_IsScrolled = true;
                dualCameraUI.onBeginSwapHalfSplitImages();
            }
        }
        // Returning false reports each scroll as not consumed, even after a swap has been
        // triggered.
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {
        
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    
}
