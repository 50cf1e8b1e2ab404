/*
 * Builds a SystemNotificationWatcher from the HTCCamera activity.
 */
package com.htc.camera.component;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;

final class SystemNotificationWatcherFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createSystemNotificationWatcher(camera);
	}
	
	SystemNotificationWatcherFactory() {
		super("Notification Watcher");
	}

	public SystemNotificationWatcher createSystemNotificationWatcher(HTCCamera camera) {
		return new SystemNotificationWatcher(camera);
	}
	
	/**
	 * Support depends only on DisplayDevice.isHtcDevice(), and the camera argument is ignored.
	 */
	@Override
	protected boolean isSupported(HTCCamera camera) {
		return DisplayDevice.isHtcDevice();
	}
}
