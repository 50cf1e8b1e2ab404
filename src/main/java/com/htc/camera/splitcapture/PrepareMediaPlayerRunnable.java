/*
 * Replaces the controller's media player with a new one loaded from a MediaPlayerInfo. Any
 * existing player is stopped through stopMediaPlayerDirectly and dropped. The new player gets the
 * controller's prepared listener, a data source, a surface and optional mute, then a synchronous
 * prepare and a rewind to zero. On any exception the new player is released, the field is left
 * null and the prepared flag false.
 */
package com.htc.camera.splitcapture;

import android.media.MediaPlayer;

import com.htc.camera.LOG;

class PrepareMediaPlayerRunnable implements Runnable {
	private final SplitVideoController controller;
	private final SplitVideoController.MediaPlayerInfo info;

	PrepareMediaPlayerRunnable(SplitVideoController controller, SplitVideoController.MediaPlayerInfo info) {
		this.controller = controller;
		this.info = info;
	}

	@Override
	public void run() {
		LOG.V(controller.TAG, "prepareMediaPlayer() - start");

		if (controller.m_MediaPlayer != null) {
			LOG.V(controller.TAG, "prepareMediaPlayer() - mediaplayer exists. Stop and release it first.");
			controller.stopMediaPlayerDirectly(controller.m_MediaPlayer);

			controller.m_MediaPlayer = null;
			controller.m_IsMediaPlayerPrepared = false;
		}

		if (controller.m_MediaPlayer == null) {
			controller.m_MediaPlayer = new MediaPlayer();
			// The listener is attached before prepare() so the prepared callback is already in
			// place when preparation completes.
			controller.m_MediaPlayer.setOnPreparedListener(controller.onMediaPlayerPreparedListener);
		}

		try {
			LOG.V(controller.TAG, "prepareMediaPlayer() - file path = " + this.info.videoPath.getFullPath());

			controller.m_MediaPlayer.setDataSource(this.info.videoPath.getFullPath());
			controller.m_MediaPlayer.setSurface(this.info.surface);
			if (this.info.isMute) {
				// Setting both the left and right volume to zero silences the player when
				// info.isMute is true.
				controller.m_MediaPlayer.setVolume(0, 0);
			}
			controller.m_MediaPlayer.prepare();
			controller.m_MediaPlayer.seekTo(0);
		} catch (Exception e) {
			LOG.E(controller.TAG, "prepareMediaPlayer() - Error occured", e);
			if (controller.m_MediaPlayer != null) {
				controller.m_MediaPlayer.release();
			}
			controller.m_MediaPlayer = null;
			controller.m_IsMediaPlayerPrepared = false;
		}


		LOG.V(controller.TAG, "prepareMediaPlayer() - end");
	}
}
