package com.htc.camera;

import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.IComponent;

/**
 * Settings manager. PROPERTY_SETTINGS starts as null until settings are published, and changes are
 * made through priority handles.
 */
public interface ISettingsManager extends IComponent
{
	// PROPERTY
	
	/**
	 * The property to be camera settings.
	 */
	public static final PropertyKey<CameraSettings> PROPERTY_SETTINGS = new PropertyKey<CameraSettings>("Settings", CameraSettings.class, ISettingsManager.class, 2, null);
	
	// EVENT
	
	/**
	 * The event to be triggered when settings are changing.
	 */
	public static final EventKey<SettingsEventArgs<CameraSettings>> EVENT_SETTINGS_CHANGING = new EventKey<SettingsEventArgs<CameraSettings>>("SettingsChanging", (Class) SettingsEventArgs.class, ISettingsManager.class);

	// METHOD
	
	/**
	 * Change camera settings.
	 * @param value - The settings.
	 * @param priority - The priority of this request.
	 * @return Handle to release the settings later.
	 */
	public CloseableHandle setSettings(CameraSettings value, int priority);
}
