/*
 * Abstract service component for storage work that can warn the user when SD card performance is
 * low. Subclasses implement the listener-taking notifySDCardPerformanceLow. The no-argument
 * overload passes a null listener, for callers that need no dismissal callback. Constructor
 * arguments go unchanged to ServiceCameraComponent.
 */
package com.htc.camera.io;

import android.content.DialogInterface;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.component.ServiceCameraComponent;

public abstract class StorageComponent extends ServiceCameraComponent {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------
	
	protected StorageComponent(String name, boolean allowParallelInitialize, HTCCamera camera, CameraThread thread, boolean canHaveParent) {
		super(name, allowParallelInitialize, camera, thread, canHaveParent);
	}

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	public boolean notifySDCardPerformanceLow() {
		return this.notifySDCardPerformanceLow(null);
	}

	public abstract boolean notifySDCardPerformanceLow(DialogInterface.OnDismissListener onDismissListener);
}
