package com.htc.camera.preferences;

import com.htc.camera.FlashMode;
import com.htc.camera.Settings;
import com.htc.camera.property.Property;

/**
 * Instnace of this class provides propert logic for binding a property of flash mode to an application preference.
 */
public final class FlashModePreferenceBinder extends PreferenceBinder<FlashMode>
{
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getDefaultValue()
	 */
	@Override
	public FlashMode getDefaultValue()
	{
		return this.getDefaultFlashMode();
	}
	
	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#getPreferenceValue()
	 */
	@Override
	protected FlashMode getPreferenceValue()
	{
		return this.getFlashModePreference();
	}

	/* (non-Javadoc)
	 * @see com.htc.camera.preferences.PreferenceBinder#setPreferenceValue(java.lang.Object)
	 */
	@Override
	protected void setPreferenceValue(FlashMode value)
	{
		this.setFlashModePreference(value);
	}

	/**
	 * Initializes a new instance.
	 * @param settings Settings.
	 * @param preferenceName Name of preference.
	 * @param property Property.
	 * @param propertyOwnerKey Key of property owner.
	 */
	public FlashModePreferenceBinder(Settings settings, String preferenceName, Property<FlashMode> property, Object propertyOwnerKey)
	{
		super(settings, preferenceName, property, propertyOwnerKey, null);
	}

	//
	// Protected/private methods
	//

	/**
	 * Get default flash mode from settings.
	 * @return Default flash mode, or null if none is defined.
	 */
	public FlashMode getDefaultFlashMode() {
		// The settings default is stored as the mode's string value, not as a FlashMode.
		String flashMode = (String)settings.getDefaultValue(preferenceName);
		return flashMode != null ? FlashMode.fromValue(flashMode) : null;
	}

	/**
	 * Get current flash mode.
	 * @return Current flash mode.
	 */
	protected FlashMode getFlashModePreference()
	{
		FlashMode fm = getDefaultFlashMode();
		// The default is handed over in string form so that a missing stored value parses the same
		// way as a stored one.
		String flashModeString = this.settings.getString(preferenceName, fm != null ? fm.value.toString() : null);
		return flashModeString != null ? FlashMode.fromValue(flashModeString) : null;
	}

	/**
	 * Set current flash mode.
	 * @param flashMode New flash mode.
	 */
	protected void setFlashModePreference(FlashMode flashMode)
	{
		// Writing null removes the key, so a later read falls back to the default mode.
		if (flashMode != null) {
			this.settings.set(preferenceName, flashMode.value);
		} else {
			this.settings.remove(preferenceName);
		}
	}
}
