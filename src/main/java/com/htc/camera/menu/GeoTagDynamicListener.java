/*
 * Watches a named boolean property on a given property source; the source and name are handed to
 * the base listener. On each change, it pushes the new value to the settings menu's geo-tag item.
 */
package com.htc.camera.menu;

import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

class GeoTagDynamicListener extends DynamicPropertyChangedListener<Boolean> {

	@Override protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
		settingsMenu.updateGeoTagMenuItem(e.newValue);
	}
	final SettingsMenu settingsMenu;
	GeoTagDynamicListener(SettingsMenu settingsMenu, PropertySource propertySource, String propertyName) {
		super(propertySource, propertyName);
		this.settingsMenu = settingsMenu;
	}
}
