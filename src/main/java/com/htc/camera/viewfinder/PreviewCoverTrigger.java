/*
 * Drops preview covers when the watched property enters the trigger value. In DirectOutput mode
 * the mode-change cover is closed first. Covers whose lowest flag bit is set are then removed from
 * the list, and hidePreviewCoverInternal(true) runs last.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.CloseableHandle;
import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class PreviewCoverTrigger extends Trigger
{
    final GLViewFinder viewfinder;
    PreviewCoverTrigger(GLViewFinder viewfinder, Property value, Object triggerValues)
    {
        super(value, triggerValues, false);
        this.viewfinder = viewfinder;
        checkInitialValue();
    }

    @Override
    protected void onEnter()
    {
        // The field takes whatever close returns for the handle it closes.
        if (this.viewfinder.m_PreviewRenderingMode == GLViewFinder.PreviewRenderingMode.DirectOutput)
        { this.viewfinder.m_PreviewCoverForModeChangeHandle = CloseableHandle.close(this.viewfinder.m_PreviewCoverForModeChangeHandle); }
        // The loop walks backwards so that remove(i) does not shift indexes still to be visited;
        // removing index 2 of 4 leaves 0 and 1 in place.
        for (int i = this.viewfinder.m_PreviewCoverHandles.size() - 1; i >= 0; --i)
        {
            if ((this.viewfinder.m_PreviewCoverHandles.get(i).flags & 1) != 0)
            { this.viewfinder.m_PreviewCoverHandles.remove(i); }
        }
        this.viewfinder.hidePreviewCoverInternal(true);
    }
}
