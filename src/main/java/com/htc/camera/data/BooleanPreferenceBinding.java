package com.htc.camera.data;

import com.htc.camera.Settings;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Boolean preference data binding.
 */
public class BooleanPreferenceBinding extends PreferenceBinding<Boolean>
{
    //
    // Constructor.
    //

    /**
     * Initialize instance of {@link BooleanPreferenceBinding}.
     * @param settings {@link Settings} object with needed preference.
     * @param preferenceName Name of preference.
     * @param target Target property owner.
     * @param propertyKey Key of target property.
     */
    public BooleanPreferenceBinding(Settings settings, String preferenceName, PropertySource target, PropertyKey<Boolean> propertyKey)
    {
        super(settings, preferenceName, target, propertyKey);
    }


    //
    // Protected methods.
    //

    @Override
    protected Boolean getPreferenceValue()
    {
        // A failure here makes PreferenceBinding fall back to the preference's default value.
        return getBoolean2();
    }

    /**
     * Returns the value of the boolean preference.
     */
    protected Boolean getBoolean2()
    {
        // The value comes straight from Settings. Any exception is caught by
        // updateFromPreference(), which then uses the default value.
        return ((Settings)source).getBoolean(preferenceName);
    }
    
    
}
