/*
 * Carries out the deferred work for retaking the second clip. It raises the camera thread's
 * mediaDeletedEvent when the last media's file name matches the controller's final video path, and
 * drops the next temp path when a rename was requested. If a new surface has been received, it
 * prepares the first clip's video on the buffer brush surface. If not, it clears the pending
 * player info. In every case it ends by sending the retake-ready message to the UI target.
 */
package com.htc.camera.splitcapture;

import android.text.TextUtils;

import com.htc.camera.LOG;
import com.htc.camera.MediaEventArgs;
import com.htc.camera.media.MediaInfo;

class RetakeSecondAsyncRunnable implements Runnable {
	private final RetakeSecondRunnable parent;

	RetakeSecondAsyncRunnable(RetakeSecondRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		MediaInfo lastMediaInfo = parent.controller.getCameraThread().getLastMediaInfo();
		if (lastMediaInfo != null) {
			// Compares file names by content, so the delete event fires only
			// when both hold the same file name.
			if (parent.controller.m_FinalVideoPath != null && TextUtils.equals(lastMediaInfo.getFileName(), parent.controller.m_FinalVideoPath.fileName)) {
				parent.controller.getCameraThread().mediaDeletedEvent.raise(this, new MediaEventArgs(null, lastMediaInfo.contentUri, null, null, true));
			} else {
				LOG.E(parent.controller.TAG, "onPreparingToRetake2ND() - final video path doesn't match with the media info from CameraThread. " +
						"Cannot raise mediaDeletedEvent");
			}

		} else {
			LOG.E(parent.controller.TAG, "onPreparingToRetake2ND() - last media info is null. Cannot raise mediaDeletedEvent");
		}

		// A missing media info or a name mismatch above is only logged. The path reset, the player
		// step and the UI message below still run.
		if (parent.isRenameNeeded) {
			parent.controller.m_NextTempVideoPath = null;
		}

		if (parent.controller.m_IsNewSurfaceReceived) {
			LOG.V(parent.controller.TAG, "onPreparingToRetake2ND() - prepare FirstVideo for playing");
			// The info is stored on the controller as well as used now. The other branch sets it
			// to null, so it is non-null only when preparation was started here.
			parent.controller.m_LatestMediaPlayerInfo =
					parent.controller.new MediaPlayerInfo(true, parent.controller.m_FirstVideo.getVideoPath(), parent.controller.m_BufferBrushSurface);
			parent.controller.prepareMediaPlayer(parent.controller.m_LatestMediaPlayerInfo);
		} else {
			parent.controller.m_LatestMediaPlayerInfo = null;
			LOG.V(parent.controller.TAG, "onPreparingToRetake2ND() - hasn't received new surface. Prepare media player later");
		}

		LOG.V(parent.controller.TAG, "onPreparingToRetake2ND() - final video deleted");
		// tell the UI the retake is ready
		parent.controller.sendMessage(parent.controller.m_UI, 10008);
	}
}
