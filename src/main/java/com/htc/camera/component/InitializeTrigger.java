/*
 * A Trigger built from a property source, a Boolean key and a disallowTriggerValue. When it
 * enters, it initializes the capture bar and then sets the primary, top and bottom secondary
 * buttons to landscape rotation.
 */
package com.htc.camera.component;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;
import com.htc.camera.data.Trigger;
import com.htc.camera.rotate.UIRotation;

class InitializeTrigger extends Trigger<Boolean>
{
    InitializeTrigger(CaptureBar captureBar,
            PropertySource propertySource, PropertyKey<Boolean> propertyKey,
            Boolean disallowTriggerValue)
    {
        super(propertySource, propertyKey, disallowTriggerValue, false);
        this.captureBar = captureBar;
        // Called after captureBar is assigned, so any onEnter reached from this check can already
        // use the bar.
        checkInitialState();
    }

    @Override
    protected void onEnter()
    {
        this.captureBar.initialize();
        // Rotation happens after initialize, with the same Landscape value and 0 argument for all
        // three buttons.
        this.captureBar.rotateView(this.captureBar.m_PrimaryButton, UIRotation.Landscape,
                0);
        this.captureBar.rotateView(this.captureBar.m_TopSecondaryButton,
                UIRotation.Landscape, 0);
        this.captureBar.rotateView(this.captureBar.m_BottomSecondaryButton,
                UIRotation.Landscape, 0);
    }

    private final CaptureBar captureBar;
}
