package com.htc.camera.component;

import com.htc.camera.LOG;
import com.htc.camera.debug.Debugger;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The component binder to bind components.
 * @param <TSourceComponent> Source component type
 * @param <TTargetComponent> Target component type
 */
public abstract class ComponentBinder<TSourceComponent, TTargetComponent extends Component>
{
  /**
   * Written only while synchronized in bind, and read later on the target thread by
   * onSourceEventReceived; cleared to null on unbind.
   */
  private BindingInfo<Event> m_EventBindingInfo[];

  /**
   * Volatile so the flag is visible across threads; once set it is never cleared, so a released
   * binder can no longer bind.
   */
  private volatile boolean m_IsReleased;

  /**
   * Same lifecycle as the event binding array: set on bind, read on the target thread, nulled on
   * unbind.
   */
  private BindingInfo<Property> m_PropertyBindingInfo[];

  //============================================================
  // Private methods
  //============================================================

  /**
   * Bind to source component.
   * @param sourceComponent Component to bind
   * @param targetComponent Target component
   */
  final synchronized void bindToSourceComponent(TSourceComponent sourceComponent, TTargetComponent targetComponent)
  {
    // Hook source component property
    m_PropertyBindingInfo = getPropertyBindingInfo(sourceComponent, targetComponent);
    // A null or empty binding array is allowed and simply skips property hooking.
    if (m_PropertyBindingInfo != null && m_PropertyBindingInfo.length > 0)
    {
      // HashMap accepts null values, so a source whose value is null is still copied; bindings with
      // a null target are not copied.
      final HashMap<Property, Object> hashtable = new HashMap<Property, Object>();
      // Iterates from last to first; entries that are null or have a null source are skipped.
      for (int i = m_PropertyBindingInfo.length - 1; i >= 0; i--)
      {
        BindingInfo<Property> binding = m_PropertyBindingInfo[i];
        if (binding != null && binding.source != null)
        {
          // The callback is added before the value is read, so a change made between the two steps
          // is still forwarded instead of lost.
          binding.source.addChangedCallback(m_SourcePropertyChangedCallback);
          if (binding.target != null)
            hashtable.put(binding.target, binding.source.getValue());
        }
      }
      // Run on target component asynchronously
      if (hashtable.size() > 0)
      {
        // The initial values are snapshotted here on the source thread and then copied to the
        // target properties on the target thread, never across threads directly.
        m_TargetComponent.invokeAsync(new Runnable()
        {
          @SuppressWarnings({"rawtypes", "unchecked"})
          @Override
          public void run()
          {
            // HashMap iteration order is unspecified, so targets are not set in binding-array
            // order.
            for (Map.Entry entry : hashtable.entrySet())
              ((Property)entry.getKey()).setValue(m_TargetPropertyOwnerKey, entry.getValue());
          }
        });
      }
    }
    // Hook source component event
    m_EventBindingInfo = getEventBindingInfo(sourceComponent, targetComponent);
    // Null or empty event bindings are allowed and just hook nothing.
    if (m_EventBindingInfo != null && m_EventBindingInfo.length > 0)
    {
      for (int i = m_EventBindingInfo.length - 1; i >= 0; i--)
      {
        BindingInfo<Event> binding = m_EventBindingInfo[i];
        if (binding != null && binding.source != null)
          binding.source.addHandler(m_SourceEventHandler);
      }
    }
  }

  /**
   * Unbind from source component.
   * @param sourceComponent Component to unbind
   * @param m_EventBindingInfo Binding info for event
   * @param m_PropertyBindingInfo Binding info for property
   */
  final void unbindFromSourceComponent(TSourceComponent sourceComponent, BindingInfo<Event> m_EventBindingInfo[], BindingInfo<Property> m_PropertyBindingInfo[])
  {
    // Takes the arrays as parameters rather than reading the fields, because the public overload
    // nulls those fields before this runs asynchronously.
    if (m_PropertyBindingInfo != null && m_PropertyBindingInfo.length > 0)
    {
      for (int i = m_PropertyBindingInfo.length - 1; i >= 0; i--)
      {
        BindingInfo<Property> binding = m_PropertyBindingInfo[i];
        if (binding != null && binding.source != null)
          binding.source.removeChangedCallback(m_SourcePropertyChangedCallback);
      }
    }
    if (m_EventBindingInfo != null && m_EventBindingInfo.length > 0)
    {
      for (int i = m_EventBindingInfo.length - 1; i >= 0; i--)
      {
        BindingInfo<Event> binding = m_EventBindingInfo[i];
        if (binding != null && binding.source != null)
          binding.source.removeHandler(m_SourceEventHandler);
      }
    }
  }

  //============================================================
  // Private member variables
  //============================================================

  /**
   * Source component
   */
  TSourceComponent m_SourceComponent;

  /**
   * Source component manager
   */
  private ComponentManager m_SourceComponentManager;

  /**
   * Source component class type
   */
  private final Class<TSourceComponent> m_SourceClass;

  /**
   * Source component owner
   */
  private final ComponentHost m_SourceComponentOwner;

  /**
   * Target component
   */
  final TTargetComponent m_TargetComponent;

  /**
   * Target property owner key
   */
  final Object m_TargetPropertyOwnerKey;

  /**
   * The binding information
   * @param <T> Property or Event type
   */
  public static class BindingInfo<T>
  {
    /**
     * Source property or event
     */
    public final T source;
    /**
     * Target property or event
     */
    public final T target;

    /**
     * Constructor
     * @param source Source property or event
     * @param target Target property or event
     */
    public BindingInfo(T source, T target)
    {
      this.source = source;
      this.target = target;
    }
  }

  /**
   * Source event handler.
   */
  private final EventHandler m_SourceEventHandler = new EventHandler()
  {
    // Runs on whatever thread raises the source event; the work is forwarded to the target
    // component's thread.
    @Override
    public void onEventReceived(final Event event, Object sender, final EventArgs args)
    {
      m_TargetComponent.invokeAsync(new Runnable()
      {
        @SuppressWarnings("unchecked")
        @Override
        public void run()
        {
          // Checked on the target thread so an event queued before unbinding is dropped once the
          // source component is cleared.
          if (m_SourceComponent != null)
            onSourceEventReceived(m_SourceComponent, event, args);
        }
      });
    }
  };

  /**
   * Source property changed callback
   */
  private final PropertyChangedListener m_SourcePropertyChangedCallback = new PropertyChangedListener()
  {
    @Override
    public void onPropertyChanged(final Property property, final PropertyChangedEventArgs args)
    {
      m_TargetComponent.invokeAsync(new Runnable()
      {
        @SuppressWarnings("unchecked")
        @Override
        public void run()
        {
          // Skips changes that were queued before an unbind cleared the source component.
          if (m_SourceComponent != null)
            onSourcePropertyChanged(m_SourceComponent, property, args);
        }
      });
    }
  };

  //============================================================
  // Constructors
  //============================================================

  /**
   * Constructor
   * @param srcComponentOwner The source component owner
   * @param srcClass Source component class type
   * @param targetComponent Target component to bind
   * @param targetPropertyOwnerKey Target property owner key, used when setting target property values
   */
  public ComponentBinder(ComponentHost srcComponentOwner, Class<TSourceComponent> srcClass, TTargetComponent targetComponent, Object targetPropertyOwnerKey)
  {
    // All three arguments are required; the property owner key may be null.
    if (srcComponentOwner == null)
    {
      Debugger.printArgumentNullLog("srcComponentOwner");
      throw new IllegalArgumentException();
    }
    if (srcClass == null)
    {
      Debugger.printArgumentNullLog("srcClass");
      throw new IllegalArgumentException();
    }
    if (targetComponent == null)
    {
      Debugger.printArgumentNullLog("targetComponent");
      throw new IllegalArgumentException();
    }
    m_SourceClass = srcClass;
    m_SourceComponentOwner = srcComponentOwner;
    m_TargetComponent = targetComponent;
    m_TargetPropertyOwnerKey = targetPropertyOwnerKey;
  }

  //============================================================
  // Public methods
  //============================================================

  /**
   * Get the binding info for property. Return null if there is no binding info.
   * @param srcComponent Source component
   * @param targetComponent Target component
   * @return Property binding info
   */
  protected abstract BindingInfo<Property>[] getPropertyBindingInfo(TSourceComponent srcComponent, TTargetComponent targetComponent);

  /**
   * Bind to source component.
   * @return True if succeeded
   */
  public final synchronized boolean bindToSourceComponent()
  {
    // Must be called on the target component's own thread; any other thread gets an
    // IllegalAccessError.
    if (!m_TargetComponent.isDependencyThread())
      throw new IllegalAccessError("Cross-thread access");

    if (m_IsReleased)
    {
      LOG.E("ComponentBinder", "bindToSourceComponent() - Binder is released");
      return false;
    }
    else if (m_SourceComponent != null)
    {
      // Already bound, so repeat calls do nothing and report success.
      return true;
    }
    LOG.V("ComponentBinder", "bindToSourceComponent()");
    // Forwarding uses invokeAsync on the target, which needs its handler.
    if (!m_TargetComponent.hasHandler())
    {
      LOG.E("ComponentBinder", "bindToSourceComponent() - No handler for target component");
      return false;
    }
    else
    {
      if (m_SourceComponentManager == null)
      {
        // Looked up lazily and cached; a null result is not cached, so the next call tries again.
        m_SourceComponentManager = m_SourceComponentOwner.getComponentManager();
        if (m_SourceComponentManager == null)
        {
          LOG.E("ComponentBinder", "bindToSourceComponent() - Cannot get source component manager");
          return false;
        }
      }
      m_SourceComponent = m_SourceComponentManager.getComponent(m_SourceClass);
      if (m_SourceComponent == null)
      {
        LOG.E("ComponentBinder", "bindToSourceComponent() - Cannot find component : " + m_SourceClass.getName());
        return false;
      }
      else
      {
        // Captured in a final local so the runnable binds the component found now, even if the
        // field changes before it runs.
        final TSourceComponent m_SourceComponent = this.m_SourceComponent;
        // Hooking runs on the source component's thread, so callbacks are attached from the thread
        // that owns the source.
        if (!((Component)this.m_SourceComponent).invokeAsync(new Runnable()
        {
          public void run()
          {
            bindToSourceComponent(m_SourceComponent, m_TargetComponent);
          }
        }))
        {
          LOG.E("ComponentBinder", "bindToSourceComponent() - Cannot bind to source component");
          // Reset so a later call retries instead of reporting success without any hooks.
          this.m_SourceComponent = null;
          return false;
        }
        return true;
      }
    }
  }

  /**
   * Get source component.
   * @return Source component
   */
  public TSourceComponent getSourceComponent()
  {
    return m_SourceComponent;
  }

  //============================================================
  // Protected methods
  //============================================================

  /**
   * Get the binding info for event. Return null if there is no binding info.
   * @param srcComponent Source component
   * @param targetComponent Target component
   * @return Event binding info
   */
  protected abstract BindingInfo<Event>[] getEventBindingInfo(TSourceComponent srcComponent, TTargetComponent targetComponent);

  /**
   * Called when source event received.
   * @param source Source component
   * @param event Source event
   * @param args Event arguments
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected void onSourceEventReceived(TSourceComponent source, Event<?> event, EventArgs args)
  {
    if (m_EventBindingInfo != null)
    {
      // Only the first binding whose source is this exact event instance is raised, with the
      // binder as sender.
      LOG.V("ComponentBinder", "onSourceEventReceived() - Event : ", event.name);
      for (int i = m_EventBindingInfo.length - 1; i >= 0; i--)
      {
        BindingInfo<Event> binding = m_EventBindingInfo[i];
        if (binding != null && binding.source == event && binding.target != null)
        {
          binding.target.raise(this, args);
          break;
        }
      }
    }
  }

  /**
   * Called when source property changed.
   * @param source Source component
   * @param property Source property
   * @param args Source property changed event arguments
   */
  protected void onSourcePropertyChanged(TSourceComponent source, Property property, PropertyChangedEventArgs args)
  {
    if (m_PropertyBindingInfo != null)
    {
      // Matches by reference; only the first matching binding, searched from the end, receives the
      // new value.
      LOG.V("ComponentBinder", "onSourcePropertyChanged() - Property : ", property.name);
      for (int i = m_PropertyBindingInfo.length - 1; i >= 0; i--)
      {
        BindingInfo<Property> binding = m_PropertyBindingInfo[i];
        if (binding != null && binding.source == property && binding.target != null)
        {
          binding.target.setValue(m_TargetPropertyOwnerKey, args.newValue);
          break;
        }
      }
    }
  }

  /**
   * Release component binder. Also unbind from source component if needed.
   */
  public final synchronized void release()
  {
    if (!m_TargetComponent.isDependencyThread())
      throw new IllegalAccessError("Cross-thread access");

    // Unbind runs before the flag is set because unbindFromSourceComponent does nothing once
    // released.
    if (!m_IsReleased)
    {
      unbindFromSourceComponent();
      m_IsReleased = true;
    }
  }

  /**
   * Unbind from source component.
   */
  public final synchronized void unbindFromSourceComponent()
  {
    if (!m_TargetComponent.isDependencyThread())
      throw new IllegalAccessError("Cross-thread access");

    // Does nothing when released or never bound.
    if (!m_IsReleased && m_SourceComponent != null)
    {
      LOG.V("ComponentBinder", "unbindFromSourceComponent()");
      // Snapshot of the fields, because they are nulled below before the async unhook runs.
      final TSourceComponent m_SourceComponent = this.m_SourceComponent;
      final BindingInfo<Event>[] m_EventBindingInfo = this.m_EventBindingInfo;
      final BindingInfo<Property>[] m_PropertyBindingInfo = this.m_PropertyBindingInfo;
      if (!((Component)this.m_SourceComponent).invokeAsync(new Runnable()
      {
        public void run()
        {
          unbindFromSourceComponent(m_SourceComponent, m_EventBindingInfo, m_PropertyBindingInfo);
        }
      }))
      {
        LOG.E("ComponentBinder", "unbindFromSourceComponent() - Cannot unbind from source component");
      }
      // Cleared even if posting failed, so queued callbacks see null and stop forwarding.
      this.m_SourceComponent = null;
      this.m_EventBindingInfo = null;
      this.m_PropertyBindingInfo = null;
    }
  }
}
