/*
 * Filters touch-focus requests during split capture so that focus only proceeds when it lands on
 * the visible half of the preview.
 */
package com.htc.camera.splitcapture;

import android.graphics.Point;
import android.graphics.RectF;

import com.htc.camera.AutoFocusMode;
import com.htc.camera.FocusEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;

class SplitPhotoUI$17
        implements EventHandler<FocusEventArgs>
{
    final SplitPhotoUI splitPhotoUI;

    SplitPhotoUI$17(SplitPhotoUI splitPhotoUI)
    {
        this.splitPhotoUI = splitPhotoUI;
    }

    @Override
    public void onEventReceived(Object sender, EventKey<FocusEventArgs> key, FocusEventArgs e)
    {
        if ((this.splitPhotoUI.isSplitCaptureActive.getValue().booleanValue()) && (this.splitPhotoUI.m_Viewfinder != null) && (e.focusMode == AutoFocusMode.Touch)) {
            // A null area list leaves the event alone.
            RectF[] regions = e.focusAreas;
            if (regions != null) {
                boolean shouldFocus = false;
                for (RectF r : regions) {
                    Point coord = new Point();
                    // Each area's centre is mapped from relative preview coordinates to screen
                    // coordinates; an area whose conversion fails cannot enable focus.
                    if (this.splitPhotoUI.m_Viewfinder.convertFromRelativePreviewPosition(r.centerX(), r.centerY(), coord, 0)) {
                        SplitPhotoUI.SplitPosition position = this.splitPhotoUI.convertScreenPositionToSplitPosition(coord.x, coord.y);
                        if (this.splitPhotoUI.m_PreviewPosition == position) {
                            shouldFocus = true;
                        }
                    }
                }
                // When no area maps to m_PreviewPosition, the event is marked handled, which skips
                // this focus.
                if (!shouldFocus) {
                    LOG.V(this.splitPhotoUI.TAG, "Touch focus without intersect visible preview, skip the focus");
                    e.setHandled();
                }
            }
        }
    }
}
