/*
 * Reacts to changes of a UI rotation property by showing the settings menu's permission dialog,
 * but only once the camera preview has started; the new rotation itself is not examined.
 */
package com.htc.camera.menu;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;

class PreviewPermissionDialogListener implements PropertyChangedListener<UIRotation> {
	@Override
	public void onPropertyChanged(Property<UIRotation> property, PropertyChangedEventArgs<UIRotation> e) {
		if (settingsMenu.m_CameraActivity.isPreviewStarted.getValue()) {
			settingsMenu.showPermissionDialog();
		}
	}
	final SettingsMenu settingsMenu;
	PreviewPermissionDialogListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
