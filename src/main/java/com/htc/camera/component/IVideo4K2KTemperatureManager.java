/*
 * Declares the contract for a UI component that decides whether battery heat blocks 4K2K video. It
 * holds a read-only overheat property, a flag that subclasses set, and canDo4K2KVideo.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.camera.base.PropertyKey;

public abstract class IVideo4K2KTemperatureManager extends BaseUIComponent
{
    public static PropertyKey<Boolean> PROPERTY_BATTERY_ISOVERHEAT = new PropertyKey<Boolean>("BatteryisOverHeat", Boolean.class, IVideo4K2KTemperatureManager.class, false);

    protected boolean m_IsOverHeat = false;

    protected IVideo4K2KTemperatureManager(String name, boolean enabled, HTCCamera activity, int working_mode)
    {
        super(name, enabled, activity, working_mode);
    }
    public abstract boolean canDo4K2KVideo();
}
