/*
 * Builder that registers a "Storage Manager" component in ComponentCategory.Realtime and builds a
 * StorageManager for a given CameraThread. createComponent delegates to createStorageManager,
 * which returns a new instance on each call, so a caller that needs the concrete StorageManager
 * type can use that method directly.
 */
package com.htc.camera.io;

import com.htc.camera.CameraThread;
import com.htc.camera.component.Component;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.CameraThreadComponentBuilder;

public final class StorageManagerComponent extends CameraThreadComponentBuilder {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	public StorageManagerComponent() {
		super("Storage Manager", ComponentCategory.Realtime);
	}

	@Override
	public Component createComponent(CameraThread cameraThread) {
		return this.createStorageManager(cameraThread);
	}
	
	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	public StorageManager createStorageManager(CameraThread cameraThread) {
		return new StorageManager(cameraThread);
	}
}
