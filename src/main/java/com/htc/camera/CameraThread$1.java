/*
 * Timer callback that, when its timer expires, sends the camera thread into its shared
 * callback-timeout handling, tagged "JPEG".
 */
package com.htc.camera;

import com.htc.camera.debug.TimerControllerBase;

class CameraThread$1 implements TimerControllerBase.TimerCallback {
	final CameraThread cameraThread;

	CameraThread$1(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onTimeout(Handle eventHandle, String eventName, long duration, long createTime, Object args) {
		this.cameraThread.handleCommonCallbackTimeout("JPEG");
	}
}
