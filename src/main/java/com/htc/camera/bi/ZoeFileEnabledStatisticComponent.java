package com.htc.camera.bi;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

/**
 * Builder that registers ZoeFileEnabledStatisticController, which counts Zoe clips by duration, as
 * a Normal component.
 */
public class ZoeFileEnabledStatisticComponent extends HTCCameraComponentBuilder {
	/*
	 * (non-Javadoc)
	 * @see com.htc.camera.component.HTCCameraComponentBuilder#createComponent(com.htc.camera.HTCCamera)
	 */
	@Override
	public Component createComponent(HTCCamera cameraActivity) {
		// Each call builds a new controller with its own count table.
		return createController(cameraActivity);
	}

	/**
	 * Constructor.
	 */
	public ZoeFileEnabledStatisticComponent() {
		// This name identifies the component to the component builder.
		super("Zoe Enable Statistic Controller", ComponentCategory.Normal);
	}

	/**
	 * Creates the controller of the component.
	 * 
	 * @param cameraActivity
	 *            The camera activity.
	 * 
	 * @return The controller of the component.
	 */
	public ZoeFileEnabledStatisticController createController(HTCCamera cameraActivity) {
		return new ZoeFileEnabledStatisticController(cameraActivity);
	}
}
