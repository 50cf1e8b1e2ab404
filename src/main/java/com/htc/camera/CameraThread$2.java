/*
 * Timer callback that reports a stall in the media recorder: on timeout it treats the timer
 * argument as the HTCCamera and tells it the camera thread is blocked, so the argument must be an
 * HTCCamera or the cast throws ClassCastException.
 */
package com.htc.camera;

import com.htc.camera.debug.TimerControllerBase;

class CameraThread$2 implements TimerControllerBase.TimerCallback {
	final CameraThread cameraThread;

	CameraThread$2(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onTimeout(Handle eventHandle, String eventName, long duration, long createTime, Object args) {
		((HTCCamera)args).notifyCameraThreadBlocked(CameraThreadBlockReason.BlockedInMediaRecorder);
	}
}
