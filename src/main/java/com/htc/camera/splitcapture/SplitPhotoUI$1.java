/*
 * Turns touch gestures on the split-capture preview into split-photo actions. onDown resets
 * per-gesture state and decides whether to claim the touch: it claims it when a panel info is hit
 * or, in FirstCaptureReady, when one of three grip rectangles is hit. onScroll then reacts
 * according to the capture state: it swipes the panel, leaves review, or drags the split ratio
 * through onGripping. The grip flags and initRatio are written in onDown and read during the
 * scrolls that follow, so each gesture relies on onDown having run first.
 */
package com.htc.camera.splitcapture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

class SplitPhotoUI$1
        extends GestureDetector.SimpleOnGestureListener
{
    final SplitPhotoUI splitPhotoUI;
    /**
     * At most one of the three grip flags is set per gesture, chosen in onDown by testing the
     * centre, bottom and top rectangles in that order.
     */
    private boolean grip = false;
    private boolean gripBottom = false;
    private boolean gripTop = false;
    /**
     * Split ratio captured at touch-down; onGripping offsets it by the whole drag so far, not by
     * the step since the last event.
     */
    private float initRatio;

    SplitPhotoUI$1(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    /**
     * Once set, every later onScroll in the same gesture returns false untouched; only onDown
     * clears it.
     */
    private boolean scrolled = false;

    @Override
    public void onLongPress(MotionEvent ev)
    {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean result = false;
        if(this.scrolled == false)
        {
            // Displacement from the gesture's first event rather than the per-event
            // distanceX/distanceY, which matches onGripping measuring from initRatio.
            float distX = e2.getX() - e1.getX();
            float distY = e2.getY() - e1.getY();
            LOG.V(this.splitPhotoUI.TAG, "onScroll() - e1: (", e1.getX(), ",", e1.getY(), "), (", e2.getX(), ",", e2.getY(), ")");
            // Without a grip, a vertical drag beyond 200 px (for example distY of -250) ends the
            // gesture before any state-specific handling.
            if(!this.grip && !this.gripBottom && !this.gripTop)
            {
                if (Math.abs(distY) > 200)
                {
                    this.scrolled = true;
                    return false;
                }
            }

            switch (this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE)) {
                case NextCaptureReady: {
                    // Swiping in this state needs the camera preview to be STARTED; otherwise the
                    // gesture is dropped.
                    if (this.splitPhotoUI.getCameraActivity().getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) != CameraPreviewState.STARTED) {
                        this.scrolled = true;
                        return false;
                    }

                    // A drag of more than 150 px away from the current preview side swipes the
                    // panel and blocks capture, e.g. Primary with distX 160; the checks are re-run
                    // on later events until a branch decides.
                    if ((this.splitPhotoUI.m_PreviewPosition == SplitPhotoUI.SplitPosition.Primary) && (distX > 150) ||
                            (this.splitPhotoUI.m_PreviewPosition == SplitPhotoUI.SplitPosition.Secondary) && (distX < -150)) {
                        this.scrolled = true;
                        this.splitPhotoUI.swipePanelInfo();
                        this.splitPhotoUI.blockCaptureUI();
                        return true;
                    }
                    else if (this.splitPhotoUI.m_PreviewPosition == SplitPhotoUI.SplitPosition.Primary && distX < -80 ||
                            this.splitPhotoUI.m_PreviewPosition == SplitPhotoUI.SplitPosition.Secondary && distX > 80) {
                        this.scrolled = true;
                        return false;
                    }
                    break;
                }
                case FirstCaptureReady: {
                    // scrolled is never set on this path, so every scroll event of a grip drag
                    // updates the ratio.
                    if (this.grip || this.gripBottom || this.gripTop)
                        this.onGripping(distX);
                    break;
                }
                case Reviewing:
                case WaitingNextSwiping:
                    // In review, a horizontal drag of more than 150 px in either direction
                    // triggers the review swipe.
                    if (Math.abs(distX) > 150) {
                        this.scrolled = true;
                        this.splitPhotoUI.onSwipingPanelWhenReviewing();
                        return true;
                    }
                    break;
                default:
                    break;
            }

            result = false;
        }

        return result;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        boolean func = false;
        // Clears all per-gesture state so a new touch starts undecided and ungripped.
        this.scrolled = false;
        this.grip = false;
        this.gripBottom  = false;
        this.gripTop = false;

        // A hit on a panel info claims the touch before the grip rectangles are tested.
        if(this.splitPhotoUI.findPanelInfoFromLocation(e.getX(), e.getY()) != null)
            func = true;
        else if(this.splitPhotoUI.getProperty(ISplitPhotoController.PROPERTY_CAPTURE_STATE)
                == ISplitPhotoController.SplitPhotoState.FirstCaptureReady)
        {
            if(this.splitPhotoUI.isIntersectGripRectangle(e.getX(), e.getY()))
            {
                LOG.V(this.splitPhotoUI.TAG, "onDown() - Start to grip: (", e.getX(), ",", e.getY(), ")");
                this.grip = true;
                // Centre grip moves both edges: initRatio is their midpoint, and the current gap
                // is stored, e.g. top 0.4 and bottom 0.6 give 0.5 and 0.2.
                this.initRatio = (this.splitPhotoUI.m_SplitPrimaryRatioTop + this.splitPhotoUI.m_SplitPrimaryRatioBottom) / 2f;
                this.splitPhotoUI.m_PerferredDistOfRatioBottomTop = this.splitPhotoUI.m_SplitPrimaryRatioBottom - this.splitPhotoUI.m_SplitPrimaryRatioTop;
                func = true;
            }
            else if(this.splitPhotoUI.isIntersectGripRectangleBottom(e.getX(), e.getY()))
            {
                LOG.V(this.splitPhotoUI.TAG, "onDown() - Start to grip bottom: (", e.getX(), ",", e.getY(), ")");
                this.gripBottom = true;
                this.initRatio = this.splitPhotoUI.m_SplitPrimaryRatioBottom;
                func = true;
            }
            else if(this.splitPhotoUI.isIntersectGripRectangleTop(e.getX(), e.getY()))
            {
                LOG.V(this.splitPhotoUI.TAG, "onDown() - Start to grip top: (", e.getX(), ",", e.getY(), ")");
                this.gripTop = true;
                this.initRatio = this.splitPhotoUI.m_SplitPrimaryRatioTop;
                func = true;
            }
        }

        // The result reaches the view through the touch listener's return of onTouchEvent, so
        // false leaves the touch unclaimed.
        if (func)
        {
            // Raise the preview rendering rate while the touch is held
            if ((this.splitPhotoUI.m_OpenGLContext != null)) {
                // The previous handle is closed before a new one is stored, so at most one rate
                // request is held; the touch listener releases it on ACTION_UP.
                CloseableHandle.close(this.splitPhotoUI.m_PreviewHighFrameRateOnTouchHandle);
                this.splitPhotoUI.m_PreviewHighFrameRateOnTouchHandle = this.splitPhotoUI.m_OpenGLContext.setDefaultSurfaceRenderingRate(0.0f / 0.0f, Float.POSITIVE_INFINITY, 0);
            }
            return true;
        }
        return false;
    }

    private void onGripping(float distanceX)
    {
        if (this.splitPhotoUI.m_Viewfinder == null)
        {
            LOG.E(this.splitPhotoUI.TAG, "onGripping() - Cannot find IOpenGLViewfinder");
        }
        else
        {
            // The drag becomes a fraction of the preview width: with width 1000 and distX 100, a
            // centre grip starting at 0.5 is set to 0.4, so dragging right lowers the ratio.
            float newRatioRaw = distanceX / this.splitPhotoUI.getCameraActivity().previewSize.getValue().width;
            if (this.grip)
                this.splitPhotoUI.setSplitRatio(SplitPhotoUI.ControlPosition.Center, this.initRatio - newRatioRaw);
            else if (this.gripBottom)
                this.splitPhotoUI.setSplitRatio(SplitPhotoUI.ControlPosition.Bottom, this.initRatio - newRatioRaw);
            else if (this.gripTop)
                this.splitPhotoUI.setSplitRatio(SplitPhotoUI.ControlPosition.Top, this.initRatio - newRatioRaw);
        }
    }
}
