/*
 * Declares a focus indicator component that moves between four states; each change takes the
 * previous handle and the preview rectangles.
 */
package com.htc.camera.ui;

import android.graphics.RectF;

import com.htc.camera.CloseableHandle;
import com.htc.camera.component.IComponent;

public interface IFocusIndicator extends IComponent
{
    enum FocusIndicatorState
    {
        NONE,
        FOCUSING,
        FOCUS_FAILED,
        FOCUS_SUCCESS
    }

    public CloseableHandle setFocusIndicatorState(CloseableHandle activeHandle,
            FocusIndicatorState newState, int flags, RectF[] previewRectangle);
}
