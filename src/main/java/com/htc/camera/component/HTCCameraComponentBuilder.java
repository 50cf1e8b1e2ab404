/*
 * Adapts the varargs factory entry point to a single HTCCamera argument, which is handed to the
 * abstract createComponent that each subclass implements.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;

public abstract class HTCCameraComponentBuilder<TComponent extends Component> extends CameraComponentBuilder<TComponent> {
	protected HTCCameraComponentBuilder(String componentName) {
		// Unlike the CameraThread builder, the name-only constructor leaves the category to the
		// base class.
		super(componentName);
	}
	
	protected HTCCameraComponentBuilder(String componentName, ComponentCategory componentCategory) {
		super(componentName, componentCategory);
	}
	
	protected HTCCameraComponentBuilder(String componentName, Class<TComponent> componentType, ComponentCategory componentCategory) {
		super(componentName, componentType, componentCategory);
	}

	
	@Override
	public final TComponent createComponent(Object... args) {
		// A null or empty argument array, or a first argument that is not an HTCCamera (including
		// null), throws IllegalArgumentException, and any extra arguments are ignored.
		if (args == null || args.length == 0 || !(args[0] instanceof HTCCamera))
			throw new IllegalArgumentException();
		return createComponent((HTCCamera)args[0]);
	}
	
	public abstract TComponent createComponent(HTCCamera camera);
}
