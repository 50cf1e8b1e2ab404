// Host fix for StartCamera: Robolectric's ShadowAudioManager throws on a parameter string without a
// trailing ';', which the platform's AudioManager.setParameters accepts ("CAMERA_FORCE_RECORD=true").
// This shadow takes both forms, as the platform does, and keeps the shadow's storing of the values;
// getParameters(key) gives back the value stored for that key (null when none), as the device's audio
// HAL reports its own parameters (ACTIVE_TX_PID: the process that holds the microphone).
package com.htc.camera.start;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class StandInAudioManager extends ShadowAudioManager {
	@Implementation
	@Override
	protected void setParameters(String keyValuePairs) {
		// The ';' is added only when it is missing, so "CAMERA_FORCE_RECORD=true" is stored as
		// "CAMERA_FORCE_RECORD=true;", and a string that already ends in ';' is passed on as it
		// is.
		super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
	}

	@Implementation
	@Override
	protected String getParameters(String keys) {
		// The whole argument is looked up as a single key.
		return getParameter(keys);
	}
}
