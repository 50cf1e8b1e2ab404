/*
 * Dialog button handler that accepts geo-tagging. It enables the setting, marks the shared
 * reference so the dismiss handler leaves the setting alone, and records application-wide that the
 * geo-tag dialog was shown.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Reference;

class GeoTagOkClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, true);
		// Must be set before the dialog dismisses, since the dismiss handler reads it to decide
		// whether to switch geo-tagging off.
		isOkClicked.target = true;
		CameraApplication.current().setIsGeoTagDialogShown(true);
		// Invoke the intent to enable location service if it is currently disabled.
		if (settingsMenu.m_IsGeotaoOff) settingsMenu.m_LocationManager.startLocationSettings();
	}
	final SettingsMenu settingsMenu;
	final Reference isOkClicked;
	GeoTagOkClickListener(SettingsMenu settingsMenu, Reference isOkClicked) {
		this.settingsMenu = settingsMenu;
		this.isOkClicked = isOkClicked;
	}
}
