/*
 * Runs when a geo-tag dialog is cancelled: geo-tagging is switched off in the camera settings, the
 * menu item is shown as off, and the dialog is told to cancel.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;

class GeoTagCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
		settingsMenu.updateGeoTagMenuItem(false);
		dialog.cancel();
	}
	final SettingsMenu settingsMenu;
	GeoTagCancelListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
