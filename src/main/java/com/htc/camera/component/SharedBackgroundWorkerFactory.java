/*
 * Every piece of factory metadata is a constant: the Realtime category, a fixed name, and support
 * for any arguments.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;

/**
 * Builds a SharedBackgroundWorker from either an HTCCamera or a CameraThread, so it implements
 * ComponentFactory2 directly rather than using a single-argument builder base.
 */
final class SharedBackgroundWorkerFactory implements ComponentFactory2 {
	@Override
	public Component createComponent(Object... args) {
		return createSharedBackgroundWorker(args);
	}
	
	@Override
	public ComponentCategory getComponentCategory() {
		return ComponentCategory.Realtime;
	}
	
	@Override
	public String getComponentName() {
		return "Shared Background Worker";
	}

	@Override
	public boolean isSupported(Object... args) {
		return true;
	}
	
	@Override
	public boolean isSupportedComponentType(Class componentType) {
		// Returns true when the requested type is SharedBackgroundWorker or one of its supertypes,
		// such as Object, and false for null or an unrelated type.
		return componentType != null && componentType.isAssignableFrom(SharedBackgroundWorker.class);
	}

	public SharedBackgroundWorker createSharedBackgroundWorker(Object... args) {
		// A null args array throws NullPointerException here, while an empty array or a first
		// argument of another type falls through to return null.
		if (args.length >= 1) {
			Object arg1 = args[0];
			if (arg1 instanceof HTCCamera)
				return new SharedBackgroundWorker((HTCCamera)arg1);
			else if (arg1 instanceof CameraThread)
				return new SharedBackgroundWorker((CameraThread)arg1);
		}
		return null;
	}
}
