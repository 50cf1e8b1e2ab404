package com.htc.camera.data;

import com.htc.camera.Duration;
import com.htc.camera.Settings;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Duration preference data binding.
 */
public class DurationPreferenceBinding extends PreferenceBinding<Duration>
{
    //
    // Constructor.
    //	

    /**
     * Initialize instance of {@link DurationPreferenceBinding}
     * @param settings {@link Settings} object with needed preference.
     * @param preferenceName Name of preference.
     * @param target Target property owner.
     * @param propertyKey Key of target property.
     */
    public DurationPreferenceBinding(Settings settings, String preferenceName, PropertySource target, PropertyKey<Duration> propertyKey)
    {
        super(settings, preferenceName, target, propertyKey);
    }


    //
    // Protected methods.
    //

    @Override
    protected Duration getPreferenceValue()
    {
        // If this throws, the base class logs the error and applies getDefaultValue() instead.
        return getDuration2();
    }

    /**
     * Returns a duration based on the preference name.
     * @return Returns the value of the preference.
     * @see Duration
     * @see Settings
     */
    protected Duration getDuration2()
    {
        // The value is read through Settings, and PreferenceBinding catches any failure and uses
        // the default.
        return ((Settings)source).getDuration(preferenceName);
    }
    
    
}
