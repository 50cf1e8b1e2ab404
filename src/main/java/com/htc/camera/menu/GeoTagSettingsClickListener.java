/*
 * Dialog button handler that opens the system details screen for this app's package. It also
 * raises the menu's recheck flag, so the recheck handler re-reads location permissions on its next
 * event.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class GeoTagSettingsClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		settingsMenu.mCheckGeoTagAgain = true;
		settingsMenu.m_CameraActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + settingsMenu.m_CameraActivity.getApplicationContext().getPackageName())));
	}
	final SettingsMenu settingsMenu;
	GeoTagSettingsClickListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
