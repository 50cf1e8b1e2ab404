package com.htc.camera.preferences;

import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property of boolean value to an application preference of boolean value.
 */
public class BooleanPreferenceBinder extends PreferenceBinder<Boolean>
{
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected Boolean getPreferenceValue()
	{
		return this.getBooleanPreference();
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 */
	public BooleanPreferenceBinder(Settings settings, String preferenceName, Property<Boolean> property, Object propertyOwnerKey)
	{
		// A null default means getDefaultValue resolves to the settings default for this name.
		super(settings, preferenceName, property, propertyOwnerKey, null);
	}

	/**
	 * Get the value of Boolean class.
	 * @return Value of Boolean class.
	 */
	protected Boolean getBooleanPreference()
	{
		// Any exception from settings here makes the base class use getDefaultValue instead.
		return this.settings.getBoolean(this.preferenceName);
	}
}
