package com.htc.camera.preferences;

import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property from an enumration to an application preference value.
 * @param <TEnum> Type of enumration
 */
public class EnumPreferenceBinder<TEnum extends Enum<TEnum>> extends PreferenceBinder<TEnum>
{
	//
	// Private members
	//

	private final Class<TEnum> m_EnumClass;

	//
	// Constructors
	//

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 * @param enumClass Class of enumeration
	 */
	public EnumPreferenceBinder(Settings settings, String preferenceName, Property<TEnum> property, Object propertyOwnerKey, Class<TEnum> enumClass)
	{
		// Passing null as the default means the base class falls back to the default registered in
		// settings for this preference name.
		this(settings, preferenceName, property, propertyOwnerKey, enumClass, null);
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 * @param enumClass Class of enumeration
	 * @param defaultValue Default value of application preference.
	 */
	public EnumPreferenceBinder(Settings settings, String preferenceName, Property<TEnum> property, Object propertyOwnerKey, Class<TEnum> enumClass, TEnum defaultValue)
	{
		// The base constructor calls updateFromPreference before m_EnumClass is assigned. The
		// override below therefore skips that first read, and the explicit call after the
		// assignment performs it.
		super(settings, preferenceName, property, propertyOwnerKey, defaultValue);
		//
		if (enumClass == null)
			throw new IllegalArgumentException();
		//
		m_EnumClass = enumClass;
		//
		this.updateFromPreference();
	}

	//
	// Protected methods
	//

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected TEnum getPreferenceValue()
	{
		return this.settings.getEnum(super.preferenceName, m_EnumClass);
	}

	// Update property value from application preference.
	@Override
	public void updateFromPreference()
	{
		// This is null only during the base constructor. Reading then would pass a null class to
		// settings.getEnum.
		if (m_EnumClass != null)
			super.updateFromPreference();
	}
}
