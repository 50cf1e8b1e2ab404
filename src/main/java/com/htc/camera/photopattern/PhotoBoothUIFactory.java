/*
 * Supplies the photo booth UI as a realtime camera component, creating a PhotoBoothUI2 for a
 * camera activity. Its support check reuses the controller's rule after screening out cases the UI
 * must not handle.
 */
package com.htc.camera.photopattern;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class PhotoBoothUIFactory extends HTCCameraComponentBuilder {
	/****************************/
	/***** Constructor(s)  *****/
	/****************************/
	public PhotoBoothUIFactory() {
		super("PhotoBoothUI2", ComponentCategory.Realtime);
	}
	
	/******************************/
	/***** Protected Methods  *****/
	/******************************/
	@Override
	protected boolean isSupported(HTCCamera camera) {
		// A null camera or service mode is rejected before PhotoBoothController2 is asked, so the
		// controller check never receives a null camera from here.
		return (camera == null || camera.isServiceMode()) ? false : PhotoBoothController2.isSupported(camera);
	}
	
	/*************************/
	/***** Inherited(s)  *****/
	/*************************/
	@Override
	public Component createComponent(HTCCamera camera) {
		return this.createUI(camera);
	}
	
	public PhotoBoothUI2 createUI(HTCCamera camera) {
		return new PhotoBoothUI2(camera);
	}
}
