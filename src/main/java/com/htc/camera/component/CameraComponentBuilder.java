package com.htc.camera.component;

import android.util.Log;

import com.htc.camera.HTCCamera;

/**
 * Provides a base implementation of building camera component.
 * @param <TComponent> - The type of camera component which is built by this builder.
 */
public abstract class CameraComponentBuilder<TComponent extends Component> implements ComponentFactory2<TComponent>
{
	private final ComponentCategory m_ComponentCategory;
	private final String m_ComponentName;
	private final Class<TComponent> m_ComponentType;
	
	/**
	 * Initialize new CameraComponentBuilder instance.
	 * @param componentName Component name.
	 */
	protected CameraComponentBuilder(String componentName)
	{
		// With no category given, the component is built as Normal and has no type, so
		// isSupportedComponentType() will return false for it.
		this(componentName, ComponentCategory.Normal);
	}
	protected CameraComponentBuilder(String componentName, ComponentCategory componentCategory)
	{
		// No type is recorded here, so an OnDemand builder made through this constructor logs a
		// warning and can never match a type query.
		this(componentName, null, componentCategory);
	}
	protected CameraComponentBuilder(String componentName, Class<TComponent> componentType, ComponentCategory componentCategory)
	{
		// check category
		if (componentCategory == ComponentCategory.OnDemand && componentType == null)
			Log.w("CameraComponentBuilder", "No type for on-demand component '" + componentName + "'");
		
		// set properties
		this.m_ComponentCategory = componentCategory;
		this.m_ComponentName = componentName;
		this.m_ComponentType = componentType;
	}
	
	/**
	 * Get category of built component.
	 */
	@Override
	public final ComponentCategory getComponentCategory()
	{
		return this.m_ComponentCategory;
	}
	
	/**
	 * Get name of built component.
	 */
	@Override
	public final String getComponentName()
	{
		return this.m_ComponentName;
	}
	
	/**
	 * Check whether current environment can support camera component built by this builder or not.
	 * @param cameraActivity Camera activity.
	 */
	protected boolean isSupported(HTCCamera cameraActivity)
	{
		return true;
	}
	
	/**
	 * Check whether current environment can support camera component built by this builder or not.
	 * @param parameters
	 */
	@Override
	public final boolean isSupported(Object... parameters)
	{
		// The first parameter must be the HTCCamera activity; an empty, null or wrongly typed
		// argument list throws instead of returning false.
		if (parameters == null || parameters.length == 0 || !(parameters[0] instanceof HTCCamera))
			throw new IllegalArgumentException();
		return this.isSupported((HTCCamera) parameters[0]);
	}
	
	/**
	 * Check whether the type of built component is as same as assigned or not.
	 * @param componentType Type of component.
	 * @return True if the type of built component could be casted to specific type, otherwise false.
	 */
	@Override
	public final boolean isSupportedComponentType(Class<?> componentType)
	{
		// A builder created without a type matches no requested type, and a null request also
		// matches nothing.
		if (componentType == null || this.m_ComponentType == null)
			return false;
		// The check runs from the requested type toward the built type, so asking for a supertype
		// or an implemented interface of the built type also returns true.
		return componentType.isAssignableFrom(this.m_ComponentType);
	}
}
