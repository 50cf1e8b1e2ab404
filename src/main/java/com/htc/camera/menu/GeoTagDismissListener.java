/*
 * When a geo-tag dialog is dismissed, turns geo-tagging off and shows the menu item as off, unless
 * the shared reference shows the OK handler ran.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Reference;

class GeoTagDismissListener implements DialogInterface.OnDismissListener {
	@Override
	public void onDismiss(DialogInterface dialog) {
		// when the dialog dismiss, disable geo toggle button
		// if Allow/Don't Allow button is not clicked
		if (!(Boolean) isOkClicked.target) {
			settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
			settingsMenu.updateGeoTagMenuItem(false);
		}
	}
	final SettingsMenu settingsMenu;
	/**
	 * Shared with the OK-click handler, which sets target to true. It must hold a Boolean before
	 * dismissal, or the cast and unboxing here fail.
	 */
	final Reference isOkClicked;
	GeoTagDismissListener(SettingsMenu settingsMenu, Reference isOkClicked) {
		this.settingsMenu = settingsMenu;
		this.isOkClicked = isOkClicked;
	}
}
