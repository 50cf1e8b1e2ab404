package com.htc.camera.data;

import com.htc.camera.Settings;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Preference to property data binding for enumeration class. 
 * @param <TEnum> Enumeration class.
 */
public class EnumPreferenceBinding<TEnum extends Enum<TEnum>> extends PreferenceBinding<TEnum>
{
    //
	// Private members
	//
	
	// The enumeration type of preference. 
	@SuppressWarnings("hiding")
    private final Class<TEnum> m_Class;

	
	//
	// Protected methods
	//
	
	@Override
	protected TEnum getPreferenceValue()
	{
		// The class token is needed because the generic TEnum is erased at run time. The Settings
		// lookup cannot otherwise know which enum to parse.
		return ((Settings)source).getEnum(preferenceName, m_Class);
	}

	
	//
	// Constructor.
	//
	
	/**
	 * Initialize instance of {@link EnumPreferenceBinding}
	 * <p>Setup two way binding between preference and property, without preference setter.</p>
	 * @param settings {@link Settings} object with needed preference.
	 * @param preferenceName Name of preference.
	 * @param class2 Enumeration class of preference.
	 * @param target Target property owner.
	 * @param propertyKey Key of target property.
	 */
    public EnumPreferenceBinding(Settings settings, String preferenceName, Class<TEnum> class2, PropertySource target, PropertyKey<TEnum> propertyKey)
	{
        // The cast to PropertySetter picks the six-argument constructor and avoids an ambiguous
        // null overload.
        this(settings, preferenceName, class2, target, propertyKey, (com.htc.camera.data.PropertySetter<TEnum>)null);
	}
	
    /**
	 * Initialize instance of {@link EnumPreferenceBinding}
	 * <p>Setup two way binding between preference and property, with preference setter.</p>
	 * @param settings {@link Settings} object with needed preference.
	 * @param preferenceName Name of preference.
	 * @param class2 Enumeration class of preference.
	 * @param target Target property owner.
	 * @param propertyKey Key of target property.
	 * @param preferenceSetter Preference setter. Can be null.
	 */
    public EnumPreferenceBinding(Settings settings, String preferenceName, Class<TEnum> class2, PropertySource target, PropertyKey<TEnum> propertyKey, PropertySetter<TEnum> preferenceSetter)
	{
	    super(settings, preferenceName, target, propertyKey, preferenceSetter);
	    
	    // This is checked only after super() has run, because a Java constructor must call super
	    // first. Null name and key checks therefore fire before this one.
	    if(class2 == null)
	        throw new IllegalArgumentException("No enumeration class.");
	    
	    this.m_Class = class2;
	}

	
}
