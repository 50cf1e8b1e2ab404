package com.htc.camera.preferences;

import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property of string value to an application preference of string value.
 */
public class StringPreferenceBinder extends PreferenceBinder<String>
{
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected String getPreferenceValue()
	{
		return this.getStringPreference();
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 */
	public StringPreferenceBinder(Settings settings, String preferenceName, Property<String> property, Object propertyOwnerKey)
	{
		// A null default makes getStringPreference fall back to the settings default for this
		// name.
		super(settings, preferenceName, property, propertyOwnerKey, null);
	}

	/**
	 * Get string value.
	 * @return String value.
	 */
	protected String getStringPreference()
	{
		// The default is passed in so that a missing key yields the default rather than null.
		return this.settings.getString(this.preferenceName, this.getDefaultValue());
	}
}
