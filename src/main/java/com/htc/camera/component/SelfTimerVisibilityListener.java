/*
 * Shows or hides the self-timer to match the Boolean flag, then shows the capture bar and
 * recomputes the capture button functions.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SelfTimerVisibilityListener implements PropertyChangedListener<Boolean>
{
    SelfTimerVisibilityListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender,
            PropertyChangedEventArgs<Boolean> e)
    {
        this.captureBar.showSelfTimer(e.newValue);
        // The bar is shown for both values, so hiding the self-timer never hides the bar.
        this.captureBar.showCaptureBar(false);
        this.captureBar.updateCaptureButtonFunctions();
    }

    private final CaptureBar captureBar;
}
