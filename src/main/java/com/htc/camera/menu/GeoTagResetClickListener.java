/*
 * Dialog button handler for a reset: it sets the geotag_check_dialog setting to true, clears the
 * application-wide record that the geo-tag dialog was shown, then resets the camera activity to
 * its defaults.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

import com.htc.camera.CameraApplication;
import com.htc.camera.HTCCamera;

class GeoTagResetClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).set("geotag_check_dialog", true);
		CameraApplication.current().setIsGeoTagDialogShown(false);
		settingsMenu.m_CameraActivity.resetToDefault();
	}
	final SettingsMenu settingsMenu;
	GeoTagResetClickListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
