/*
 * Trigger that starts the viewfinder's ratio-change animation with true each time the watched
 * property enters the trigger value.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

class RatioChangeTrigger extends Trigger
{
    final GLViewFinder viewfinder;
    RatioChangeTrigger(GLViewFinder viewfinder, Property value, Object triggerValues)
    {
        super(value, triggerValues, false);
        this.viewfinder = viewfinder;
        // This runs after the field is set, so an initial match can reach the viewfinder.
        checkInitialValue();
    }

    @Override
    protected void onEnter()
    { this.viewfinder.startRatioChangeAnimation(true); }
}
