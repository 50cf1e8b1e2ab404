/*
 * Re-applies geo-tagging after a trip to the permission settings screen. When the menu's recheck
 * flag is set, the flag is cleared. Geo-tagging is then turned on only if no location permission
 * is missing, and off otherwise, and the menu item is updated to match.
 */
package com.htc.camera.menu;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;
import com.htc.camera.permission.PermissionUtil;

class CheckGeoTagAgainListener implements EventHandler<EventArgs> {
	@Override
	public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs args) {
		if (settingsMenu.mCheckGeoTagAgain == true) {
			// Cleared first, so later events of this kind do nothing until the settings click
			// handler raises the flag again.
			settingsMenu.mCheckGeoTagAgain = false;
			// enable geo-tagging only if no location permission is missing.
			if (PermissionUtil.getLostPermissions(settingsMenu.m_CameraActivity, PermissionUtil.LOCATION_PERMISSIONS_LIST) == null) {
				settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, true);
				settingsMenu.updateGeoTagMenuItem(true);
			}
			else {
				settingsMenu.m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
				settingsMenu.updateGeoTagMenuItem(false);
			}
		}
	}
	final SettingsMenu settingsMenu;
	CheckGeoTagAgainListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
