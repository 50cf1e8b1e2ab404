/*
 * Rewinds the player that just completed to position zero, then sends the playback-completed
 * message to the UI target. When the player is null it only logs.
 */
package com.htc.camera.splitcapture;

import android.media.MediaPlayer;

import com.htc.camera.LOG;

class SeekBackRenderingRunnable implements Runnable {
	private final SeekBackCompletionListener parent;
	private final MediaPlayer mediaPlayer;

	SeekBackRenderingRunnable(SeekBackCompletionListener parent, MediaPlayer mediaPlayer) {
		this.parent = parent;
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public void run() {
		if (this.mediaPlayer != null) {
			LOG.V(parent.controller.TAG, "onCompletion() - set back to where it started");
			// An IllegalStateException from seekTo is logged and swallowed, so the UI message
			// below is still sent even when the rewind fails.
			try {
				mediaPlayer.seekTo(0);
			} catch (IllegalStateException e) {
				LOG.E(parent.controller.TAG, "onMediaPlayerCompleteThenSeekBackListener - " + e);
			}
			// tell the UI playback has completed
			parent.controller.sendMessage(parent.controller.m_UI, 10005);
		}
		else {
			LOG.V(parent.controller.TAG, "onCompletion() - m_MediaPlayer is null, skip seek-to process");
		}
	}
}
