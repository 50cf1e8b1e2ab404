/*
 * Hides the capture bar when the watched property enters the given value, by calling
 * hideCaptureBar(false) from the trigger's onEnter hook.
 */
package com.htc.camera.component;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

//**********************************
// CaptureBarHideTrigger
//**********************************
class CaptureBarHideTrigger extends Trigger
{
    //********************************
    // CaptureBarHideTrigger
    //********************************
    CaptureBarHideTrigger(CaptureBar captureBar, Property<?> property, Object value)
    {
        super(property, value, false);
        this.captureBar = captureBar;
        // Called only after captureBar is assigned, because if this check enters the trigger at
        // once, onEnter would otherwise read a null field.
        checkInitialValue();
    }


    //********************************
    // onEnter
    //********************************
    @Override
    protected void onEnter()
    {
        this.captureBar.hideCaptureBar(false);
    }


    // Private members
    final CaptureBar captureBar;
}
