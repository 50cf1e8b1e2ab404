/*
 * Builds a WatchCompanionBroadcaster from the HTCCamera activity.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

final class WatchCompanionBroadcasterFactory extends HTCCameraComponentBuilder {
	@Override
	public Component createComponent(HTCCamera camera) {
		return createWatchCompanionBroadcaster(camera);
	}
	
	WatchCompanionBroadcasterFactory() {
		super("Watch-Companion Intent Broadcaster");
	}

	public WatchCompanionBroadcaster createWatchCompanionBroadcaster(HTCCamera camera) {
		return new WatchCompanionBroadcaster(camera);
	}
	
	@Override
	protected boolean isSupported(HTCCamera camera) {
		// Only the WatchCompanionPhoto and WatchCompanionVideo start modes reach true, and every
		// other start mode falls through to the false return.
		switch (camera.getStartMode()) {
			case WatchCompanionPhoto:
			case WatchCompanionVideo: return true;
		}
		return false;
	}
}
