/*
 * Reacts to a MediaPlayer reaching the end of playback by logging it and forwarding the completion
 * to the controller's UI target through sendMessage. It keeps no state of its own.
 */
package com.htc.camera.splitcapture;

import android.media.MediaPlayer;

import com.htc.camera.LOG;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	private final SplitVideoController controller;

	CompletionListener(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LOG.V(controller.TAG, "onCompletion() - video playback complete!!!");
		// tell the UI playback has completed
		controller.sendMessage(controller.m_UI, 10005);
	}
}
