/*
 * Configures camera parameters for dual-camera use while dual camera is enabled. It sets
 * human-joint parameters on the controller being configured (flag false) and, when present, on the
 * controller's own cameraController (flag true). It turns off video stabilization in video mode,
 * zsl when DISABLE_ZSL is set, and zsd-mode on MTK platforms. It then sets the preview FPS range
 * and sends a single change notification at the end.
 */
package com.htc.camera.dualcamera;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class DualCameraController$16 implements EventHandler<CameraParamsSetupEventArgs> {
	
	DualCameraController$16(final DualCameraController controller, final CameraThread cameraThread) {
		this.controller = controller;
		this.cameraThread = cameraThread;
	}
	
	
	@Override
	public void onEventReceived(Event<CameraParamsSetupEventArgs> sender, Object sender_proxy, CameraParamsSetupEventArgs args) {
		if(this.controller.isDualCameraEnabled.getValue()) {
			// Set up human joint parameters on both cameras
			this.controller.setupHumanJointParameters(args.cameraController, null, false);
				
			// The isNull check guards the second call, so when no cameraController value is held
			// only the configured controller is set up.
			if(!this.controller.cameraController.isNull()) {
				this.controller.setupHumanJointParameters(this.controller.cameraController.getValue(), null, true);
			}
			// Disable video stabilization, ZSL & ZSD
			if(this.cameraThread.mode.getValue() == CameraMode.Video) {
				LOG.V(this.controller.TAG, "Disable video stabilization");
				args.cameraController.setVideoStabilization(false);
			}
			if(DualCameraController.DISABLE_ZSL) {
				args.cameraController.setCameraParameter("zsl", "off");
			}
			if(DisplayDevice.isMTKPlatform()) { 
				LOG.V(this.controller.TAG, "Switch to non zsd mode");
				args.cameraController.setCameraParameter("zsd-mode", "off"); 
			}
			
			// Set preview frame rate range
			args.cameraController.setPreviewFpsRange(false, 7500, 23000); 
			
			// Notify parameters changed
			args.notifyParameterChanged();
		}
	}
	
	
	final DualCameraController controller;
	final CameraThread cameraThread;
}
