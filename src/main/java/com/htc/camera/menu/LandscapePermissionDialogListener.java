/*
 * On any change of the watched boolean property, shows the settings menu's permission dialog. This
 * happens only when a last rotation has been recorded and it is landscape; with none recorded,
 * nothing happens.
 */
package com.htc.camera.menu;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class LandscapePermissionDialogListener implements PropertyChangedListener<Boolean> {
	@Override
	public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
		if(settingsMenu.mPrevRotation != null && settingsMenu.mPrevRotation.isLandscape()) {
			settingsMenu.showPermissionDialog();
		}
	}
	final SettingsMenu settingsMenu;
	LandscapePermissionDialogListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
