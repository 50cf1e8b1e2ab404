/*
 * Refreshes the settings menu's storage item whenever the storage list property changes; the new
 * list in the event is not passed on.
 */
package com.htc.camera.menu;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.io.IStorage;

import java.util.List;

class StorageChangeListener implements PropertyChangedListener<List<IStorage>> {
	@Override public void onPropertyChanged(Object sender, PropertyKey<List<IStorage>> key, PropertyChangeEventArgs<List<IStorage>> e) {
		settingsMenu.updateStorgeItem();
	}
	final SettingsMenu settingsMenu;
	StorageChangeListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
