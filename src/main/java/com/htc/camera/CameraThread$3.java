/*
 * Timer callback for a preview start whose first frame did not arrive in time. It logs the
 * timeout, still raises the first-frame event, and drops the thread's preview timer handle.
 */
package com.htc.camera;

import com.htc.camera.debug.TimerControllerBase;

class CameraThread$3 implements TimerControllerBase.TimerCallback {
	final CameraThread cameraThread;

	CameraThread$3(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onTimeout(Handle eventHandle, String eventName, long duration, long createTime, Object args) {
		LOG.E("CameraThread", "StartPreview Callback Timeout");
		// The timer argument must be a Handle, and the event reports Successful even though no
		// frame came, so listeners go on as if preview had started.
		this.cameraThread.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs((Handle)args, CameraPreviewStartResult.Successful));
		if (this.cameraThread.mPreviewCallbackTimerHandle != null) {
			this.cameraThread.mPreviewCallbackTimerHandle = null;
		}

	}
}
