package com.htc.camera.data;

import com.htc.camera.Settings;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * String preference data binding.
 */
public class StringPreferenceBinding extends PreferenceBinding<String>
{
    //
    // Constructor.
    //

    /**
     * Initialize instance of {@link StringPreferenceBinding}.
     * @param settings {@link Settings} object with needed preference.
     * @param preferenceName Name of preference.
     * @param target Target property owner.
     * @param propertyKey Key of target property.
     */
    public StringPreferenceBinding(Settings settings, String preferenceName, PropertySource target, PropertyKey<String> propertyKey)
    {
        super(settings, preferenceName, target, propertyKey);
    }


    //
    // Protected methods.
    //

    @Override
    protected String getPreferenceValue()
    {
        // If this throws, the base class logs the error and applies getDefaultValue() instead.
        return getString2();
    }

    /**
     * Returns the value of the preference.
     * @return Returns the value of the string preference.
     */
    protected String getString2()
    {
        // The string is read through Settings, and PreferenceBinding catches any failure and uses
        // the default.
        return ((Settings)source).getString(preferenceName);//获取首选项中获取相关的设置
    }
    
    
}
