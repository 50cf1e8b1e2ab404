package com.htc.camera.data;

import com.htc.camera.Settings;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Float preference data binding.
 */
public class FloatPreferenceBinding extends PreferenceBinding<Float>
{
    //
    // Constructor.
    //

    /**
     * Initializes a new instance of the {@link FloatPreferenceBinding} class.
     * @param settings {@link Settings} object with needed preference.
     * @param preferenceName Name of preference.
     * @param target Target property owner.
     * @param propertyKey Key of target property.
     */
    public FloatPreferenceBinding(Settings settings, String preferenceName, PropertySource target, PropertyKey<Float> propertyKey)
    {
        super(settings, preferenceName, target, propertyKey);
    }


    //
    // Protected methods.
    //

    @Override
    protected Float getPreferenceValue()
    {
        // If this throws, the base class logs the error and applies getDefaultValue() instead.
        return getFloat2();
    }

    /**
     * Returns the value of the preference.
     * @return Returns the value of the float preference.
     */
    protected Float getFloat2()
    {
        // The Float is read through Settings, and PreferenceBinding catches any failure and uses
        // the default.
        return ((Settings)source).getFloat(preferenceName);
    }
    
    
}
