/*
 * Handler for a failed media save that re-raises the failure as the thread's media-save-failed
 * event, and also ends the capture when the failure belongs to the raw photo save in progress.
 */
package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.io.MediaSaveEventArgs;

class CameraThread$38 implements EventHandler<MediaSaveEventArgs> {
	final CameraThread cameraThread;

	CameraThread$38(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs args) {
		this.cameraThread.raiseEvent(CameraThread.EVENT_MEDIA_SAVE_FAILED, args);
		// The match is by reference: it clears the raw-capture flag, drops the save handle and
		// ends the capture, then tells the activity, if there is one, that the picture is
		// complete.
		if (this.cameraThread.mSaveRawMediaHandle == args.savingHandle) {
			this.cameraThread.setReadOnlyProperty(CameraThread.PROPERTY_IS_CAPTURING_RAW_PHOTO, false);
			this.cameraThread.mSaveRawMediaHandle = null;
			this.cameraThread.endTakePicture(args.captureHandle);
			if (this.cameraThread.mCameraActivity != null) {
				this.cameraThread.mCameraActivity.completeTakingPicture(args.captureHandle);
			}
		}

	}
}
