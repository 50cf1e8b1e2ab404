/*
 * Unlocks 3A and resets the capture bar when the trigger enters. This matches the first two steps
 * of the camera mode listener, without its style and indicator refresh.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class UnlockAndResetTrigger extends Trigger
{
    UnlockAndResetTrigger(CaptureBar captureBar, Property property, Object value)
    {
        super(property, value, false);
        this.captureBar = captureBar;
        // Called after captureBar is assigned, so any onEnter reached from this check can already
        // use the bar.
        checkInitialValue();
    }
    
    @Override
    protected void onEnter()
    {
        this.captureBar.unlock3A();
        this.captureBar.reset();
    }
    
    private final CaptureBar captureBar;
}
