/*
 * Starts the controller's media player when three conditions hold: a player exists, it is idle or
 * restart is set, and the capture state is CAPTURING_2ND or RE_CAPTURING_1ST. Setting ignoreState
 * skips the capture-state check. seekBackWhenComplete chooses between the seek-back completion
 * listener and the plain one. The start message and startMediaPlayerInternal happen only when the
 * player is not already playing.
 */
package com.htc.camera.splitcapture;

class StartPlaybackRunnable implements Runnable {
	private final SplitVideoController controller;
	private final boolean restart;
	private final boolean ignoreState;
	private final boolean seekBackWhenComplete;

	StartPlaybackRunnable(SplitVideoController controller, boolean restart, boolean ignoreState, boolean seekBackWhenComplete) {
		this.controller = controller;
		this.restart = restart;
		this.ignoreState = ignoreState;
		this.seekBackWhenComplete = seekBackWhenComplete;
	}

	@Override
	public void run() {
		if (controller.m_MediaPlayer != null &&
				(!controller.m_MediaPlayer.isPlaying() || restart) &&
				(controller.captureState.getValue() == SplitVideoCaptureState.CAPTURING_2ND ||
				controller.captureState.getValue() == SplitVideoCaptureState.RE_CAPTURING_1ST ||
				ignoreState)) {
			if (restart) {
				controller.m_MediaPlayer.seekTo(0);
			}
			if (seekBackWhenComplete) {
				controller.m_MediaPlayer.setOnCompletionListener(controller.onMediaPlayerCompleteThenSeekBackListener);
			} else {
				controller.m_MediaPlayer.setOnCompletionListener(controller.onMediaPlayerCompleteListener);
			}
			// Suppose restart is true and the player is already playing. The player is rewound to
			// zero and gets its listener, but this check skips sending the start message and
			// starting it again.
			if (!controller.m_MediaPlayer.isPlaying()) {
				// tell the UI playback is starting
				controller.sendMessage(controller.m_UI, 10006);
				controller.startMediaPlayerInternal(controller.m_MediaPlayer);
			}
		}
	}
}
