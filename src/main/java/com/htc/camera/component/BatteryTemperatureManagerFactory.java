/*
 * Builds a BatteryTemperatureManager from the HTCCamera activity and registers it under the
 * display name Video4K2K-Temperature Manager, which differs from the class name.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public class BatteryTemperatureManagerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createBatteryTemperatureManager(camera);
	}
	
	BatteryTemperatureManagerFactory() {
		super("Video4K2K-Temperature Manager");
	}
	
	public BatteryTemperatureManager createBatteryTemperatureManager(HTCCamera camera) {
		return new BatteryTemperatureManager(camera);
	}
}
