/*
 * Provides the battery watcher as a camera component. createComponent delegates to
 * createBatteryWatcher, which builds a new BatteryWatcher for the given camera. Unlike the photo
 * booth builders, it passes no category and overrides no support check.
 */
package com.htc.camera.power;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class BatteryWatcherFactory extends HTCCameraComponentBuilder {
	/****************************/
	/***** Constructor(s)  *****/
	/****************************/
	public BatteryWatcherFactory() {
		super("Battery Watcher");
	}

	/*************************/
	/***** Inherited(s)  *****/
	/*************************/
	@Override
	public Component createComponent(HTCCamera camera) {
		return this.createBatteryWatcher(camera);
	}

	/***********************/
	/***** Method(s)  *****/
	/***********************/
	public BatteryWatcher createBatteryWatcher(HTCCamera camera) {
		return new BatteryWatcher(camera);
	}
}
