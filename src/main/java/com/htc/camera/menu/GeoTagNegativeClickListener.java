/*
 * Dialog button handler that declines geo-tagging: it writes false to the geo-tagging setting,
 * shows the menu item as off, then cancels the dialog, which also fires any cancel listener
 * attached.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;

class GeoTagNegativeClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
		settingsMenu.updateGeoTagMenuItem(false);
		dialog.cancel();
	}
	final SettingsMenu settingsMenu;
	GeoTagNegativeClickListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
