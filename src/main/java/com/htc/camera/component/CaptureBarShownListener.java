/*
 * Shows or hides the capture bar to match a Boolean shown flag, passing false to both
 * showCaptureBar and hideCaptureBar.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CaptureBarShownListener implements PropertyChangedListener<Boolean>
{
    CaptureBarShownListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }
    
    @Override
    public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e)
    {
        if (e.newValue)
        {
            // Enable states are refreshed before the bar is shown, so it appears with current
            // button states. The visibility listener does these steps in the reverse order and
            // passes true.
            this.captureBar.updateButtonEnableStates();
            this.captureBar.showCaptureBar(false);
        }
        else
        {
            this.captureBar.hideCaptureBar(false);
        }
    }
    
    private final CaptureBar captureBar;
}
