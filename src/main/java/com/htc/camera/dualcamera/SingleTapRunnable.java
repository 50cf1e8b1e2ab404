/*
 * Replays a deferred single tap on the owner's camera activity, then releases the stored event and
 * clears the owner's pending-tap state.
 */
package com.htc.camera.dualcamera;

import android.view.MotionEvent;

import com.htc.camera.LOG;

class SingleTapRunnable implements Runnable {
    final DualCameraUI$10 owner;

    SingleTapRunnable(DualCameraUI$10 o) {
        owner = o;
    }

    @Override
    public void run() {
        // A null event means no tap is pending, so the run does nothing.
        if (owner.m_SingleTapMotionEvent != null) {
            LOG.V(owner.dualCameraUI.TAG, "handleOnePointerTouch() - Single tap");
            // Replay the deferred tap as a down/up pair
            owner.m_SingleTapMotionEvent.setAction(MotionEvent.ACTION_DOWN);
            owner.dualCameraUI.getCameraActivity().handleTouchEvent(owner.m_SingleTapMotionEvent);
            owner.m_SingleTapMotionEvent.setAction(MotionEvent.ACTION_UP);
            owner.dualCameraUI.getCameraActivity().handleTouchEvent(owner.m_SingleTapMotionEvent);
            // After recycling, the field is set to null so the event cannot be replayed or
            // recycled twice.
            owner.m_SingleTapMotionEvent.recycle();
            owner.m_SingleTapMotionEvent = null;
            owner.m_IsWaitingForSingleTap = false;
        }
    }
}
