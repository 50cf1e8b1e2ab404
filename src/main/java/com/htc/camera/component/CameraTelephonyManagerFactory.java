/*
 * Builds a CameraTelephonyManager from the HTCCamera activity in the Realtime category, and unlike
 * most factories here the class is not final, so code in this package can subclass it.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

class CameraTelephonyManagerFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createCameraTelephonyManager(camera);
	}
	
	CameraTelephonyManagerFactory() {
		super("CameraTelephonyManager", ComponentCategory.Realtime);
	}
	
	public CameraTelephonyManager createCameraTelephonyManager(HTCCamera camera) {
		return new CameraTelephonyManager(camera);
	}
}
