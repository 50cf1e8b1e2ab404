/*
 * Dialog button handler that only cancels the dialog; the stored settings menu is never used.
 */
package com.htc.camera.menu;

import android.content.DialogInterface;

class SettingsMenuCancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	final SettingsMenu settingsMenu;
	SettingsMenuCancelClickListener(SettingsMenu settingsMenu) {
		this.settingsMenu = settingsMenu;
	}
}
