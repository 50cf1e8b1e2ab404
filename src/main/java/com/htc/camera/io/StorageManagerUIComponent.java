/*
 * Builder that registers "Storage Manager (UI)" in ComponentCategory.Realtime and creates a
 * StorageManagerUI from an HTCCamera. createComponent forwards to createStorageManagerUI, which
 * returns a new instance on each call and is public for callers that want the concrete type.
 */
package com.htc.camera.io;

import com.htc.camera.HTCCamera;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.HTCCameraComponentBuilder;

public final class StorageManagerUIComponent extends HTCCameraComponentBuilder {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	public StorageManagerUIComponent() {
		super("Storage Manager (UI)", ComponentCategory.Realtime);
	}

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	@Override
	public Component createComponent(HTCCamera camera) {
		return this.createStorageManagerUI(camera);
	}

	public StorageManagerUI createStorageManagerUI(HTCCamera camera) {
		return new StorageManagerUI(camera);
	}
}
