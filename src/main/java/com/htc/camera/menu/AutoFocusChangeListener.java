/*
 * Tells the settings menu to refresh its auto-focus related item whenever the watched boolean
 * property changes; the new value itself is not read.
 */
package com.htc.camera.menu;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;

class AutoFocusChangeListener implements PropertyChangedListener<Boolean> {
	@Override public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
		settingsMenu.updateAutoFocusRelatedItem();
	}
	final SettingsMenu settingsMenu;
	AutoFocusChangeListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
