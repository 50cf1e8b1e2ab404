/*
 * Forwards each draw of the layout to the viewfinder's onDrawPreviewFilter with the same Canvas,
 * so the filter is drawn within that layout's draw pass.
 */
package com.htc.camera.viewfinder;

import android.graphics.Canvas;

import com.htc.camera.widget.LinearLayout;

class PreviewFilterDrawListener implements LinearLayout.OnDrawListener
{
    final GLViewFinder viewfinder;
    PreviewFilterDrawListener(GLViewFinder viewfinder)
    { this.viewfinder = viewfinder; }

    @Override
    public void onDraw(Canvas canvas)
    { this.viewfinder.onDrawPreviewFilter(canvas); }
}
