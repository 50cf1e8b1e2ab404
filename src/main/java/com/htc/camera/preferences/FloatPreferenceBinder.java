package com.htc.camera.preferences;

import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property of float value to an application preference of float value.
 */
public class FloatPreferenceBinder extends PreferenceBinder<Float>
{
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected Float getPreferenceValue()
	{
		return this.getFloatPreference();
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 */
	public FloatPreferenceBinder(Settings settings, String preferenceName, Property<Float> property, Object propertyOwnerKey)
	{
		// A null default means getDefaultValue resolves to the settings default for this name.
		super(settings, preferenceName, property, propertyOwnerKey, null);
	}

	/**
	 * Get float value.
	 * @return Float value.
	 */
	protected Float getFloatPreference()
	{
		// A read failure makes the base class set the property to getDefaultValue instead.
		return this.settings.getFloat(this.preferenceName);
	}
}
