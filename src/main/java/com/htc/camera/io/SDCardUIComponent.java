/*
 * Builder named "SD Card UI" that creates an SDCardUI from an HTCCamera rather than from a camera
 * thread. createComponent forwards to createSDCardUI, which returns a fresh instance on each call.
 */
package com.htc.camera.io;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public class SDCardUIComponent extends HTCCameraComponentBuilder {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	public SDCardUIComponent() {
		super("SD Card UI");
	}

	@Override
	public Component createComponent(HTCCamera camera) {
		return this.createSDCardUI(camera);
	}
	
	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	public SDCardUI createSDCardUI(HTCCamera camera) {
		return new SDCardUI(camera);
	}
}
