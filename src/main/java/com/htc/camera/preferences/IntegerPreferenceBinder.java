package com.htc.camera.preferences;

import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property of integer value to an application preference of integer value.
 */
public class IntegerPreferenceBinder extends PreferenceBinder<Integer>
{
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected Integer getPreferenceValue()
	{
		return this.getIntegerPreference();
	}

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#setPreferenceValue(java.lang.Object)
	 */
	@Override
	protected void setPreferenceValue(Integer value)
	{
		this.setIntegerPreference(value);
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 */
	public IntegerPreferenceBinder(Settings settings, String preferenceName, Property<Integer> property, Object propertyOwnerKey)
	{
		super(settings, preferenceName, property, propertyOwnerKey, null);
	}

	/**
	 * Get integer value.
	 * @return Integer value.
	 */
	protected Integer getIntegerPreference()
	{
		// The default from settings is used only when it is present; otherwise the single-argument
		// getter decides.
		Integer defVal = this.getDefaultValue();
		return (defVal != null) ? settings.getInt(preferenceName, defVal) : settings.getInt(preferenceName);
	}

	/**
	 * Set integer value.
	 * @param value New integer value.
	 */
	protected void setIntegerPreference(Integer value)
	{
		// The overload that takes a name and a value is used here rather than the Object-cast path
		// in the base class.
		this.settings.set(preferenceName, value);
	}
}
