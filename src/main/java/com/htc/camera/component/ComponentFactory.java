package com.htc.camera.component;

import android.os.SystemClock;
import android.util.Log;

import com.htc.camera.ThreadDependencyObject;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The component factory is in charge of component creation.
 */
public abstract class ComponentFactory extends ThreadDependencyObject
{
  /**
   * Timing of builds is only taken and logged when this debug flag is set.
   */
  private static final boolean PROFILE_COMPONENT_CREATION = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

  /**
   * Component builders
   */
  private ArrayList<ComponentFactory2<?>> m_ComponentBuilders;

  /**
   * The component owner to maintain components.
   */
  public final ComponentHost componentOwner;

  //============================================================
  // Protected methods
  //============================================================

  /**
   * Constructor
   * @param componentOwner The owner of components built by this factory
   */
  protected ComponentFactory(ComponentHost componentOwner)
  {
    this.componentOwner = componentOwner;
  }

  /**
   * Get the type list of component builders this factory owned.
   * @return Array of component builders
   */
  protected abstract ComponentFactory2<?>[] getComponentBuilders();

  /**
   * Create the component specified by the name.
   * @param name The name of component to create
   * @param args The arguments for component
   * @param extraArgs The extra arguments for this build process
   * @return Component instance if success
   */
  public final Component createComponent(String name, Object args[], Object extraArgs[])
  {
    Component component = null;
    if (name == null)
      return component;

    // Create component builders if needed.
    if (m_ComponentBuilders == null)
    {
      ComponentFactory2<?> builders[] = getComponentBuilders();
      // Builders are fetched once and cached; a null array from getComponentBuilders makes
      // Arrays.asList throw here.
      m_ComponentBuilders = new ArrayList<ComponentFactory2<?>>((List<? extends ComponentFactory2<?>>)Arrays.asList(builders));
    }
    try
    {
      // Find target component builder.
      ComponentFactory2<?> targetComponentBuilder = null;
      // The first builder whose name matches wins; later duplicates are ignored.
      for (ComponentFactory2<?> componentBuilder : m_ComponentBuilders)
      {
        if (name.equals(componentBuilder.getComponentName()))
        {
          targetComponentBuilder = componentBuilder;
          break;
        }
      }
      if (targetComponentBuilder == null)
        return null;

      // Build the component.
      component = createComponent(targetComponentBuilder, args, extraArgs);
      // A null build result is not added to the manager.
      if (component == null)
        return null;

      // Add component to the manager.
      componentOwner.getComponentManager().addComponent(component);
    }
    catch (Throwable throwable)
    {
      // Any throwable, including from addComponent, is logged; a built component is released so it
      // is not left half registered.
      Log.e(TAG, "createComponent() - Error occurs. Deinitialize current component immediately if not null.", throwable);
      if (component != null)
      {
        component.release();
      }
      component = null;
    }
    return component;
  }

  /**
   * Create the component specified by the type.
   * @param type The type of component going to create
   * @param args The arguments for component
   * @param extraArgs The extra arguments for this build process
   * @return Component instance if success
   */
  public final Component createComponent(Class<?> type, Object args[], Object extraArgs[])
  {
    Component component = null;
    if (type == null)
      return component;

    if (m_ComponentBuilders == null)
    {
      ComponentFactory2<?> builders[] = getComponentBuilders();
      m_ComponentBuilders = new ArrayList<ComponentFactory2<?>>((List<? extends ComponentFactory2<?>>)Arrays.asList(builders));
    }
    try
    {
      // Find the target component builder.
      ComponentFactory2<?> targetComponentBuilder = null;
      for (ComponentFactory2<?> componentBuilder : m_ComponentBuilders)
      {
        // The first builder accepting the type is used, so builder order decides between
        // overlapping types.
        if (componentBuilder.isSupportedComponentType(type))
        {
          targetComponentBuilder = componentBuilder;
          break;
        }
      }
      if (targetComponentBuilder == null)
        return null;

      // Build the component.
      component = createComponent(targetComponentBuilder, args, extraArgs);
      if (component == null)
        return null;

      // Add the component to the manager.
      componentOwner.getComponentManager().addComponent(component);
    }
    catch (Throwable throwable)
    {
      Log.e(TAG, "createComponent() - Error occurs. Deinitialize current component immediately if not null.", throwable);
      if (component != null)
      {
        component.release();
      }
      component = null;
    }
    return component;
  }

  /**
   * Create a component by ComponentFactory2.
   */
  private Component createComponent(ComponentFactory2<?> componentBuilder, Object args[], Object extraArgs[])
  {
    Log.w(TAG, "Creating component '" + componentBuilder.getComponentName() + "'");
    Component component = null;
    // Unsupported builders are skipped with a warning instead of being built.
    if (!componentBuilder.isSupported(args))
    {
      Log.w(TAG, "Component '" + componentBuilder.getComponentName() + "' is not supported in current instance");
      return component;
    }

    long createComponentTimeCost = 0;
    if(PROFILE_COMPONENT_CREATION)
    {
    	createComponentTimeCost = SystemClock.elapsedRealtime();
    }    	
    
    component = componentBuilder.createComponent(extraArgs);
    
    if( PROFILE_COMPONENT_CREATION)
    {
    	createComponentTimeCost = SystemClock.elapsedRealtime() - createComponentTimeCost;
    	// Example: a build taking 25 ms is logged; one taking 10 ms or less is not.
    	if( createComponentTimeCost > 10 )
    	{
    		// A builder returning null throws here when profiling is on, and that is caught by the
    		// caller.
    		Log.w(TAG, "Take "+createComponentTimeCost+ " ms to create " + component.getClass().getName()+"("+component.getName()+")");
    	}
    }
    
    return component;
  }

  /**
   * Create all components with the specified category.
   * @param target The target component category to create
   * @param args The arguments for component
   * @param extraArgs The extra arguments for this build process
   * @return The number of components created with the category
   */
  public final int createComponents(ComponentCategory target, Object args[], Object extraArgs[])
  {
    int count = 0;
    Log.w(TAG, "createComponents(" + target + ") - start");

    // Create component builders if needed.
    if (m_ComponentBuilders == null)
    {
      ComponentFactory2<?> builders[] = getComponentBuilders();
      m_ComponentBuilders = new ArrayList<ComponentFactory2<?>>((List<? extends ComponentFactory2<?>>)Arrays.asList(builders));
    }

    // Traversal all builders and build only specific category.
    ComponentManager manager = componentOwner.getComponentManager();
    Component component = null;
    // A failure in one builder is logged and skipped so the other builders of the category are
    // still built.
    for (ComponentFactory2<?> builder : m_ComponentBuilders)
    {
      if (builder.getComponentCategory() == target)
      {
        component = null;
        try
        {
          component = createComponent(builder, args, extraArgs);
          if (component != null)
          {
            manager.addComponent(component);
            // Counts only components that were built and added.
            count++;
          }
        }
        catch (Throwable throwable)
        {
          Log.e(TAG, "createComponents() - Error creating component", throwable);
          if (component != null)
            component.release();
        }
      }
    }
    Log.w(TAG, "createComponents(" + target + ") - end");
    return count;
  }

  /**
   * Assign true when the specified builder is declared as OnDemand category.
   * @param componentName Component name
   * @return True if the specified builder is OnDemand category.
   */
  public final boolean isOnDemandComponent(String componentName)
  {
    boolean result = false;
    if (componentName != null)
    {
      if (m_ComponentBuilders == null)
      {
        ComponentFactory2<?> builders[] = getComponentBuilders();
        m_ComponentBuilders = new ArrayList<ComponentFactory2<?>>((List<? extends ComponentFactory2<?>>)Arrays.asList(builders));
      }
      for (ComponentFactory2<?> b : m_ComponentBuilders)
      {
        // Only the first name match is checked; a null builder name throws here.
        if (b.getComponentName().equals(componentName))
        {
          result = (b.getComponentCategory() == ComponentCategory.OnDemand);
          break;
        }
      }
    }
    return result;
  }

  /**
   * Assign true when a builder supporting the specified type is declared as OnDemand category.
   * @param componentType Component type
   * @return True if a builder supporting the type is OnDemand category.
   */
  public final boolean isOnDemandComponent(Class<?> componentType)
  {
    if (componentType != null)
    {
      if (m_ComponentBuilders == null)
      {
        ComponentFactory2<?> builders[] = getComponentBuilders();
        m_ComponentBuilders = new ArrayList<ComponentFactory2<?>>((List<? extends ComponentFactory2<?>>)Arrays.asList(builders));
      }
      for (ComponentFactory2<?> b : m_ComponentBuilders)
      {
        // True if any supporting builder is OnDemand, not only the first supporting one.
        if (b.isSupportedComponentType(componentType) && b.getComponentCategory() == ComponentCategory.OnDemand)
          return true;
      }
    }
    return false;
  }
}
