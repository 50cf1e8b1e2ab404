/*
 * On each event, records the activity's current UI rotation in the settings menu, where the
 * landscape permission listener later checks it.
 */
package com.htc.camera.menu;

import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.EventHandler;

class SettingsMenuRotationListener implements EventHandler<EventArgs> {
	@Override
	public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs args) {
		settingsMenu.mPrevRotation = settingsMenu.m_CameraActivity.rotation.getValue();
	}
	
	final SettingsMenu settingsMenu;
	SettingsMenuRotationListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
