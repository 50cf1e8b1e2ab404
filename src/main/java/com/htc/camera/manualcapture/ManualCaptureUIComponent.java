/*
 * Component builder named "Manual Capture UI" that creates a ManualCaptureUI for the camera
 * activity; it is supported only when FeatureConfig.supportManualCapture() is true, whatever
 * context is passed in.
 */
package com.htc.camera.manualcapture;

import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class ManualCaptureUIComponent extends HTCCameraComponentBuilder{

	public ManualCaptureUIComponent(){
		super("Manual Capture UI");
	}

	@Override
	public Component createComponent(HTCCamera context) {
		// Delegates to createUI, so an override of createUI also changes what is built here.
		return this.createUI(context);
	}

	@Override
	protected boolean isSupported(HTCCamera context) {
		return FeatureConfig.supportManualCapture();
	}

	public ManualCaptureUI createUI(HTCCamera context){
		return new ManualCaptureUI(context);
	}
}
