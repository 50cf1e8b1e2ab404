package com.htc.camera.preferences;

import com.htc.camera.Duration;
import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property of duration to an application preference value.
 */
public class DurationPreferenceBinder extends PreferenceBinder<Duration>
{
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected Duration getPreferenceValue()
	{
		return this.getDurationPreference();
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 */
	public DurationPreferenceBinder(Settings settings, String preferenceName, Property<Duration> property, Object propertyOwnerKey)
	{
		// A null default means getDefaultValue resolves to the settings default for this name.
		super(settings, preferenceName, property, propertyOwnerKey, null);
	}

	/**
	 * Get duration value.
	 * @return Duration value.
	 */
	protected Duration getDurationPreference()
	{
		// Any exception while reading makes the base class set the property to getDefaultValue.
		return this.settings.getDuration(this.preferenceName);
	}
}
