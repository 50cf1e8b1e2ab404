/*
 * On playback completion, it logs and queues a SeekBackRenderingRunnable holding the finished
 * player on the controller's viewfinder. The rewind and the UI message therefore run from that
 * rendering queue, not inside the callback.
 */
package com.htc.camera.splitcapture;

import android.media.MediaPlayer;

import com.htc.camera.LOG;

class SeekBackCompletionListener implements MediaPlayer.OnCompletionListener {
	final SplitVideoController controller;

	SeekBackCompletionListener(SplitVideoController controller) {
		this.controller = controller;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LOG.V(controller.TAG, "onCompletion() - video playback complete!!!");
		controller.m_Viewfinder.queueRenderingEvent(new SeekBackRenderingRunnable(this, mp));
	}
}
