/*
 * Pauses the controller's media player and rewinds it to position zero. It does nothing when there
 * is no player or when the player is not playing.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class PauseForRecordingRunnable implements Runnable {
	private final SplitVideoController controller;

	PauseForRecordingRunnable(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (controller.m_MediaPlayer != null && controller.m_MediaPlayer.isPlaying()) {
			LOG.V(controller.TAG, "onPreparingParamsBeforeRecording() - seek media player back to the beginning and pause");
			controller.m_MediaPlayer.pause();
			controller.m_MediaPlayer.seekTo(0);
		}
	}
}
