/*
 * Component builder named "Manual Capture Controller" that creates a ManualCaptureController for a
 * camera thread; whether it applies depends only on FeatureConfig.supportManualCapture(), whatever
 * camera context is passed in.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.CameraThreadComponentBuilder;

public class ManualCaptureControllerComponent extends CameraThreadComponentBuilder{

	public ManualCaptureControllerComponent(){
		super("Manual Capture Controller");
	}

	@Override
	public Component createComponent(CameraThread cameraThread) {
		// Delegates to createController, so any override of createController also changes what is
		// built here.
		return this.createController(cameraThread);
	}

	@Override
	protected boolean isSupported(HTCCamera context) {
		return FeatureConfig.supportManualCapture();
	}

	public ManualCaptureController createController(CameraThread context){
		return new ManualCaptureController(context);
	}
}
