/*
 * Handles touches on the open camera menu. A down records the tap point and item, then posts a
 * delayed highlight (10006) or, with a count of one, selects at once. Scrolling cancels that
 * highlight when the finger strays. A long press selects the item and starts a drag that
 * CameraMenuDragListener handles. State is shared through CameraMenuUI fields such as mTapPoint,
 * mTapPosition, mDragPosition and mMenuState.
 */
package com.htc.camera.component;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.camera.ScreenResolution;

class CameraMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final CameraMenuUI menuUI;

    CameraMenuGestureListener(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Notified of a down touch event.
     *
     * @param e The motion event that occurred.
     * @return true if the event is consumed, false if the event can continue to
     *         propagate.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        boolean isConsumed = false;
        // When the menu is not OPEN the super call decides, and SimpleOnGestureListener.onDown
        // returns false.
        if (menuUI.mMenuState != CameraMenuUI.MenuState.OPEN) {
            isConsumed = super.onDown(e);
        } else {
            menuUI.mTapPoint.set((int) e.getX(), (int) e.getY());
            menuUI.mTapPosition = menuUI.pointToViewPosition((int) e.getX(), (int) e.getY(), false);
            if (menuUI.mTapPosition != -1) { // -1: no item under the touch point
                // With a count above one the highlight waits 200 ms, giving onScroll and
                // onLongPress time to cancel it.
                if (menuUI.m_CameraMenuViewPagerAdapter.getCount() > 1) {
                    // Highlight the tapped item after a short delay.
                    menuUI.sendMessage(menuUI, 10006, 200L);
                } else {
                    menuUI.setCaptureMode(menuUI.mTapPosition, true, false);
                }
                isConsumed = super.onDown(e);
            }
        }
        return isConsumed;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        final int location = menuUI.pointToViewPosition((int) e.getX(), (int) e.getY(), false);
        // -1 and the value 99 are both excluded, and only an OPEN menu starts a drag.
        if (location != -1 && location != 99 && menuUI.mMenuState == CameraMenuUI.MenuState.OPEN) {
            // Cancel the pending highlight message.
            menuUI.removeMessages(10006);
            menuUI.setCaptureMode(location, true, false);

            ViewGroup currentViewPage = menuUI.getViewPage(menuUI.m_CameraMenuViewPager.getCurrentItem());
            // The child index wraps the item position by 6: position 8 takes child 2 of the
            // current page.
            menuUI.m_CurrentLongPressedView = currentViewPage.getChildAt(location % 6);
            menuUI.m_LockRotation = menuUI.getUIRotation();
            // The shadow is drawn at 90% and rotated by the view's rotation about its centre. For
            // a 200 x 240 view the metrics give a 180 x 216 shadow touched at (90, 108).
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(menuUI.m_CurrentLongPressedView) {

                @Override
                public void onDrawShadow(Canvas canvas) {
                    final float size = 0.9f; // scale (90%)
                    canvas.scale(size, size);
                    canvas.rotate(getView().getRotation(), getView().getWidth() / 2, getView().getHeight() / 2);
                    super.onDrawShadow(canvas);
                }

                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {

                    final float width = getView().getWidth();
                    final float height = getView().getHeight();
                    final float size = 0.9f; // scale (90%)

                    outShadowSize.set((int) (width * size), (int) (height * size));
                    outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
                }
            };

            // Both positions start at the pressed item, which the drag listener reads once the
            // drag starts. The state becomes DRAGGING, and ACTION_DRAG_ENDED returns it to OPEN.
            menuUI.mDragPosition = menuUI.mDropPosition = location;
            final int shadowFlags = 0;
            menuUI.m_CurrentLongPressedView.startDrag(null, shadowBuilder, null, shadowFlags);
            menuUI.mMenuState = CameraMenuUI.MenuState.DRAGGING;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Runs only while a tap is pending; mTapPosition is -1 after a miss or after the reset
        // below.
        if (menuUI.mTapPosition >= 0) {
            final double deltaX = menuUI.mTapPoint.x - e2.getX();
            final double deltaY = menuUI.mTapPoint.y - e2.getY();
            // The tolerance is 5% of the smaller screen side; on a 1080 x 1920 screen it is 54 px.
            final double diff = 0.05 * Math.min(ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight);

            // A far move keeps mTapPosition, unlike the off-item branch, so later scroll events
            // keep checking.
            if (Math.abs(deltaX) >= diff || Math.abs(deltaY) >= diff) {
                // Moved too far: cancel the pending highlight.
                menuUI.removeMessages(menuUI, 10006);
            } else {
                final int location = menuUI.pointToViewPosition((int) e2.getX(), (int) e2.getY(), false);
                if (location != menuUI.mTapPosition) {
                    // To prevent highlight when down on item and up off item.
                    // Remove the pending/delayed highlight call.
                    menuUI.removeMessages(menuUI, 10006);
                    menuUI.mTapPosition = -1;
                }
            }
        }

        // SimpleOnGestureListener.onScroll returns false, so scrolls are not consumed here.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

}
