/*
 * Adjusts media recorder parameters for dual-camera recording, only while dual camera is enabled.
 * It sets an orientation hint derived from the capture rotation relative to landscape, clears the
 * recorder's camera and sets video source 2. When an audio manager exists, it also sets the
 * DUAL_CAPTURE=ON audio parameter.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.MediaRecorderParamsSetupEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.rotate.UIRotation;

class DualCameraController$14 implements EventHandler<MediaRecorderParamsSetupEventArgs> {
	
	DualCameraController$14(final DualCameraController controller, final CameraThread cameraThread) {
		this.controller = controller;
		this.cameraThread = cameraThread;
	}
	
	
	@Override
	public void onEventReceived(Event<MediaRecorderParamsSetupEventArgs> sender, Object sender_proxy, MediaRecorderParamsSetupEventArgs args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			// Compute orientation hint relative to landscape
			int orientationHint = this.cameraThread.captureRotation.getValue().deviceOrientation 
								- UIRotation.Landscape.deviceOrientation;
			
			// A negative difference is wrapped once by adding 360, so -90 becomes 270. A
			// non-negative difference is kept as is.
			if(orientationHint < 0) {
				orientationHint += 360;
			}
			
			LOG.V(this.controller.TAG, "Set video source: 2, set orientation: ", orientationHint);
			
			args.mediaRecorderParameters.setCamera(null);
			args.mediaRecorderParameters.setOrientationHint(orientationHint);
			args.mediaRecorderParameters.setVideoSource(2);
			
			// Without an audio manager only the audio parameter is skipped; the recorder
			// parameters above are already applied.
			if(this.controller.m_AudioManager != null) {
				LOG.V(this.controller.TAG, "Set DUAL_CAPTURE=ON");
				this.controller.m_AudioManager.setParameters("DUAL_CAPTURE=ON");
			}
		}
	}
	
	
	final DualCameraController controller;
	final CameraThread cameraThread;
}
