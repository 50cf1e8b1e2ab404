/*
 * Watches a named voice client state property on a given source; the source and name go to the
 * base listener. On every change, it logs the new state and passes it to the settings menu's voice
 * capture item.
 */
package com.htc.camera.menu;

import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

class VoiceCaptureDynamicListener extends DynamicPropertyChangedListener<IVoiceHfmClient.VoiceClientState> {
	@Override
	protected void onPropertyChanged(PropertyKey<IVoiceHfmClient.VoiceClientState> propertyKey, PropertyChangeEventArgs<IVoiceHfmClient.VoiceClientState> e) {
		LOG.V("SettingsMenu", "VoiceClientStateDynamicListner VoiceClientStatus:" + e.newValue);
		settingsMenu.updateVoiceCaptureItem(e.newValue);
	}
	final SettingsMenu settingsMenu;
	VoiceCaptureDynamicListener(SettingsMenu settingsMenu, PropertySource propertySource, String propertyName) {
		super(propertySource, propertyName);
		this.settingsMenu = settingsMenu;
	}
}
