/*
 * Sends every touch on the view to the split UI's gesture detector and returns the detector's
 * result.
 */
package com.htc.camera.splitcapture;

import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CloseableHandle;

class SplitPhotoUI$2
        implements View.OnTouchListener
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$2(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Action 1 is MotionEvent.ACTION_UP; on lift, the high-frame-rate handle taken in onDown
        // is released before the event is passed on, so the detector still sees the up event.
        if (event.getAction() != 1) {
            return this.splitPhotoUI.m_GestureDetector.onTouchEvent(event);
        }
        this.splitPhotoUI.m_PreviewHighFrameRateOnTouchHandle = CloseableHandle.close(this.splitPhotoUI.m_PreviewHighFrameRateOnTouchHandle);
        return this.splitPhotoUI.m_GestureDetector.onTouchEvent(event);
    }
}
