/*
 * Trigger that calls the viewfinder's onCameraThreadRunning when the watched Boolean property
 * enters the trigger value.
 */
package com.htc.camera.viewfinder;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;
import com.htc.camera.data.Trigger;

class CameraThreadRunningTrigger extends Trigger<Boolean>
{
    final GLViewFinder viewfinder;
    CameraThreadRunningTrigger(GLViewFinder viewfinder, PropertySource propertyContainer, PropertyKey<Boolean> triggerKey, Boolean triggerValues)
    {
        super(propertyContainer, triggerKey, triggerValues, false);
        this.viewfinder = viewfinder;
        // The check runs after the field is assigned, so if the initial check enters the trigger
        // state at once, onEnter already has the viewfinder.
        checkInitialState();
    }

    @Override
    protected void onEnter()
    { this.viewfinder.onCameraThreadRunning(); }
}
