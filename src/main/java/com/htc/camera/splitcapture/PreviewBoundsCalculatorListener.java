/*
 * Adapts the viewfinder's preview-bounds callback to SplitVideoUI by logging the incoming bounds
 * and delegating the calculation.
 */
package com.htc.camera.splitcapture;

import android.graphics.Rect;

import com.htc.camera.LOG;
import com.htc.camera.ui.IOpenGLViewfinder;

class PreviewBoundsCalculatorListener implements IOpenGLViewfinder.PreviewBoundsCalculator {
    final SplitVideoUI ui;

    PreviewBoundsCalculatorListener(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public boolean onCalculatePreviewBounds(IOpenGLViewfinder.PreviewBoundsCalculationParams viewParams,
            Rect previewBounds) {
        LOG.V(ui.TAG, "onCalculatePreviewBounds() - original bounds = " + previewBounds);
        
        // With null params the bounds are left untouched and false is returned; otherwise the UI's
        // result is passed back as is.
        if ( null != viewParams) {
            return ui.onCalculatePreviewBounds(viewParams, previewBounds);
        }

        return false;
    }
}
