/*
 * Registers the photo booth controller as a realtime camera-thread component. Whether it is
 * offered is decided entirely by PhotoBoothController2.isSupported for the camera. Creation goes
 * from createComponent to createController, which builds a new PhotoBoothController2 bound to the
 * given camera thread.
 */
package com.htc.camera.photopattern;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.CameraThreadComponentBuilder;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;

final public class PhotoBoothControllerFactory extends CameraThreadComponentBuilder {
	/****************************/
	/***** Constructor(s)  *****/
	/****************************/
	public PhotoBoothControllerFactory() {
		super("PhotoBooth Controller", ComponentCategory.Realtime);
	}
	
	/******************************/
	/***** Protected Methods  *****/
	/******************************/
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return PhotoBoothController2.isSupported(camera);
	}
	
	/*************************/
	/***** Inherited(s)  *****/
	/*************************/
	@Override
	public Component createComponent(CameraThread cameraThread) {
		// Delegates to the typed method, so callers that need the concrete PhotoBoothController2
		// can call createController directly instead of casting.
		return this.createController(cameraThread);
	}
	
	/***********************/
	/***** Method(s)  *****/
	/***********************/
	public PhotoBoothController2 createController(CameraThread cameraThread) {
		return new PhotoBoothController2(cameraThread);
	}
}
