/*
 * Declares the property keys a battery watcher publishes: level percentage, low-level and
 * low-temperature flags, and battery and surface temperatures. The two flags default to false and
 * the two temperatures default to 0. The level key takes a different constructor form with an
 * extra argument and null. The watcher sets these keys as read-only properties, and the pause
 * handler resets the level and both flags.
 */
package com.htc.camera.power;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

public interface IBatteryWatcher 
    extends IComponent
{
    public static final PropertyKey<Integer> PROPERTY_BATTERY_LEVEL_PERCENTAGE = new PropertyKey<Integer>("BatteryLevelPercentage", Integer.class, IBatteryWatcher.class, 2, null);
	public static final PropertyKey<Boolean> PROPERTY_IS_LOW_BATTERY_TEMPERATURE = new PropertyKey<Boolean>("IsLowBatteryTemperature", Boolean.class, IBatteryWatcher.class, Boolean.valueOf(false));
    public static final PropertyKey<Boolean> PROPERTY_IS_LOW_BATTERY_LEVEL = new PropertyKey<Boolean>("IsLowBatteryLevel", Boolean.class, IBatteryWatcher.class, Boolean.valueOf(false));
    public static final PropertyKey<Integer> PROPERTY_BATTERY_TEMPERATURE = new PropertyKey<Integer>("BatteryTemperature", Integer.class, IBatteryWatcher.class, Integer.valueOf(0));
	public static final PropertyKey<Integer> PROPERTY_SURFACE_TEMPERATURE = new PropertyKey<Integer>("Surfaceemperature", Integer.class, IBatteryWatcher.class, Integer.valueOf(0));

}
