/*
 * Dialog button handler that turns geo-tagging off in the camera settings and cancels the dialog;
 * unlike the negative-button handler, it does not refresh the geo-tag menu item.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;

class GeoTagCancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
		dialog.cancel();
	}
	final SettingsMenu settingsMenu;
	GeoTagCancelClickListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
