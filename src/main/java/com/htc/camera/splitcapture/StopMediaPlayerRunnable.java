/*
 * Stops the controller's current media player through stopMediaPlayerDirectly. It then clears the
 * player reference and the prepared flag, so later checks in this package see no player.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class StopMediaPlayerRunnable implements Runnable {
	private final SplitVideoController controller;

	StopMediaPlayerRunnable(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		LOG.V(controller.TAG, "stopMediaPlayer() - start");

		controller.stopMediaPlayerDirectly(controller.m_MediaPlayer);
		controller.m_MediaPlayer = null;
		controller.m_IsMediaPlayerPrepared = false;

		LOG.V(controller.TAG, "stopMediaPlayer() - end");
	}
}
