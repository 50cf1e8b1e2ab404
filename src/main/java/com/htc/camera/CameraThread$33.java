/*
 * Listener on a storage property that passes the old and new storage values to the thread's
 * handler for storage changed by the manager. The sender and property key are ignored.
 */
package com.htc.camera;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.io.IStorage;

class CameraThread$33 implements PropertyChangedListener<IStorage> {
	final CameraThread cameraThread;

	CameraThread$33(CameraThread thread) {
		this.cameraThread = thread;
	}

	@Override
	public void onPropertyChanged(Object sender, PropertyKey<IStorage> key, PropertyChangeEventArgs<IStorage> args) {
		this.cameraThread.onStorageChangedByManager(args.oldValue, args.newValue);
	}
}
