/*
 * When the active effect changes, recomputes the capture button functions and then refreshes the
 * main indicator. The old and new effect objects are not inspected.
 */
package com.htc.camera.component;

import com.htc.camera.effect.EffectBase;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class EffectChangeListener implements PropertyChangedListener<EffectBase>
{
    EffectChangeListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<EffectBase> sender,
            PropertyChangedEventArgs<EffectBase> e)
    {
        this.captureBar.updateCaptureButtonFunctions();
        this.captureBar.updateMainIndicator();
    }

    private final CaptureBar captureBar;
}
