/*
 * Abstract activity component that reports whether battery temperature still permits 4K video,
 * full-HD video and burst shooting. Subclasses implement the three yes/no queries. The static
 * property keys describe boolean overheat flags that default to false.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.camera.base.PropertyKey;

public abstract class IBatteryTemperatureManager extends CameraActivityComponent
{
    ////////////////////////////////////////////////////////////////////////
    //  Public Static Members
    ////////////////////////////////////////////////////////////////////////
    public static PropertyKey<Boolean> PROPERTY_BATTERY_ISOVERHEAT_INVIDEO4K = new PropertyKey("BatteryisOverHeat", Boolean.class, IBatteryTemperatureManager.class, Boolean.valueOf(false));
    /**
     * All three keys are built with the same name string, so code tells them apart by the field it
     * references, not by the name.
     */
    public static PropertyKey<Boolean> PROPERTY_BATTERY_ISOVERHEAT_INVIDEOFULLHD = new PropertyKey("BatteryisOverHeat", Boolean.class, IBatteryTemperatureManager.class, Boolean.valueOf(false));
    public static PropertyKey<Boolean> PROPERTY_BATTERY_ISOVERHEAT_INPHOTO = new PropertyKey("BatteryisOverHeat", Boolean.class, IBatteryTemperatureManager.class, Boolean.valueOf(false));

    ////////////////////////////////////////////////////////////////////////
    //  Constructor
    ////////////////////////////////////////////////////////////////////////
    protected IBatteryTemperatureManager(final String componentName, final boolean isReusable, HTCCamera parentCamera, final int inPriority) {
        super(componentName, isReusable, parentCamera, inPriority);
    }

    ////////////////////////////////////////////////////////////////////////
    //  IBatteryTemperatureManager Public Methods
    ////////////////////////////////////////////////////////////////////////
    abstract public boolean canDo4K2KVideo();
    abstract public boolean canDoFULLHDVideo();
    /**
     * Each query returns a plain boolean computed by the subclass; this class gives no default
     * answer.
     */
    abstract public boolean canDoBurstShot();
}
