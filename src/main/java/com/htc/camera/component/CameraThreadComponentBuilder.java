/*
 * Adapts the varargs factory entry point to a single CameraThread argument, which subclasses
 * receive through the abstract createComponent.
 */
package com.htc.camera.component;

import com.htc.camera.CameraThread;

public abstract class CameraThreadComponentBuilder<TComponent extends Component> extends CameraComponentBuilder<TComponent> {
	protected CameraThreadComponentBuilder(String componentName) {
		// The name-only constructor fixes the category at Normal.
		super(componentName, ComponentCategory.Normal);
	}
	
	protected CameraThreadComponentBuilder(String componentName, ComponentCategory componentCategory) {
		super(componentName, componentCategory);
	}
	
	protected CameraThreadComponentBuilder(String componentName, Class<TComponent> componentType, ComponentCategory componentCategory) {
		super(componentName, componentType, componentCategory);
	}

	
	@Override
	public final TComponent createComponent(Object... args) {
		// A null or empty argument array, or a first argument that is not a CameraThread
		// (including null), throws IllegalArgumentException, and any extra arguments are ignored.
		if (args == null || args.length == 0 || !(args[0] instanceof CameraThread))
			throw new IllegalArgumentException();
		return createComponent((CameraThread)args[0]);
	}
	
	public abstract TComponent createComponent(CameraThread cameraThread);
}
