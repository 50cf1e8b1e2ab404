/*
 * On the MediaPlayer's prepared callback, it clears the controller's new-surface flag and notifies
 * the UI target. The retake steps in this package therefore see that flag as false until something
 * sets it again.
 */
package com.htc.camera.splitcapture;

import android.media.MediaPlayer;

class MediaPlayerPreparedListener implements MediaPlayer.OnPreparedListener {

	private final SplitVideoController controller;

	MediaPlayerPreparedListener(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		controller.m_IsNewSurfaceReceived = false;
		// tell the UI the media player is prepared
		controller.sendMessage(controller.m_UI, 10007);
	}
}
