package com.htc.camera;

import com.htc.camera.debug.TimerControllerBase;

class CameraThread$2 implements TimerControllerBase.TimerCallback {
	final CameraThread this$0;

	CameraThread$2(CameraThread thread) {
		this.this$0 = thread;
	}

	@Override
	public void onTimeout(Handle eventHandle, String eventName, long duration, long createTime, Object args) {
		((HTCCamera)args).notifyCameraThreadBlocked(CameraThreadBlockReason.BlockedInMediaRecorder);
	}
}
