/*
 * Keeps the components attached to one owning host and drives their lifecycle. Each component is
 * stored by unique name in a hashtable and also, in insertion order, in a linked list.
 * addComponent registers a component and hands it the owner, and once auto-initialization is on it
 * also initializes it. initializeComponents walks the list in insertion order, while
 * deinitializeComponents and removeComponents walk it in reverse. Lookups by name or by type can
 * ask the owner's component factory to create on-demand components. Mutating calls must come from
 * the dependency thread, and after release adding throws and the bulk operations return early.
 */
package com.htc.camera.component;

import android.os.SystemClock;
import android.util.Log;

import com.htc.camera.base.BaseObject;
import com.htc.camera.base.EventKey;
import com.htc.camera.debug.Debugger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ComponentManager extends BaseObject {
	
	private static final boolean PRINT_INIT_LOGS = (Debugger.GENERIC_DEBUG_LEVEL >= 1);
	private static final boolean PRINT_ADD_REMOVE_LOGS = (Debugger.GENERIC_DEBUG_LEVEL >= 1);
	/**
	 * When set, initializeComponent times each initialize() call and logs a warning for slow ones.
	 */
	private static final boolean PROFILE_COMPONENT_INITIALIZATION = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	public static final EventKey<ComponentEventArgs> EVENT_COMPONENT_ADDED = new EventKey<ComponentEventArgs>("ComponentAdded", ComponentEventArgs.class, ComponentManager.class);
	public static final EventKey<ComponentEventArgs> EVENT_COMPONENT_INITIALIZED = new EventKey<ComponentEventArgs>("ComponentInitialized", ComponentEventArgs.class, ComponentManager.class);
	public static final EventKey<ComponentEventArgs> EVENT_COMPONENT_REMOVED = new EventKey<ComponentEventArgs>("ComponentRemoved", ComponentEventArgs.class, ComponentManager.class);
	/**
	 * Keeps the insertion order that Hashtable does not provide, holding the same components as
	 * m_Components; the bulk init and teardown walks iterate this list.
	 */
	private final LinkedList<Component> m_ComponentList = new LinkedList<Component>();
	/**
	 * Starts false, so components added before enableAutoInitialization(true) stay in NEW state
	 * until something initializes them.
	 */
	private boolean m_IsAutoInitEnabled;
	private boolean m_IsReleased;
	private final ComponentHost m_Owner;
	/**
	 * Holds at most one component per name. addComponent, removeComponent, removeComponents and
	 * the lookups lock this map's monitor around their work on both collections.
	 */
	private final Hashtable<String, Component> m_Components = new Hashtable<String, Component>();


	/**
	 * A null owner is rejected with IllegalArgumentException, so m_Owner is never null afterwards.
	 */
	public ComponentManager(ComponentHost owner)
	{
		if (owner == null)
		{
			Log.e(TAG, "owner is NULL");
			throw new IllegalArgumentException("owner is NULL");
		}
		
		// Save owner
		m_Owner = owner;
		
		// Disable logs of component events
		disableEventLogs(EVENT_COMPONENT_ADDED, 4);
		disableEventLogs(EVENT_COMPONENT_INITIALIZED, 4);
		disableEventLogs(EVENT_COMPONENT_REMOVED, 4);
	}
	
	
	/**
	 * Preconditions are checked in this order: non-null, not already owned, created on this
	 * manager's dependency thread, manager not released; a name already registered also throws.
	 * The component is stored and given its owner before initialization, so initialize() already
	 * sees its host. Subclasses hear of it through onComponentAdded before EVENT_COMPONENT_ADDED
	 * is raised.
	 */
	public void addComponent(Component component) {
		
		// Check thread access
		threadAccessCheck();
		
		// Check component
		if (component == null)
		{
			Log.e(TAG, "component is NULL in addComponent()");
			throw new IllegalArgumentException("component is NULL");
		}
		else if (component.getOwner() != null)
		{
			Log.e(TAG, "component is already owned");
			throw new IllegalArgumentException("component is already owned");
		}
		else if (component.getDependencyThread() != getDependencyThread())
		{
			Log.e(TAG, "component is created from another thread");
			throw new IllegalArgumentException("component is created from another thread");
		}
		else if (m_IsReleased)
		{
			Log.e(TAG, "Component manager is released");
			throw new IllegalStateException();
		}
		
		// Add component
		synchronized (m_Components)
		{
			// Check whether component has been added before or not
			String componentName = component.getName();
			if (m_Components.containsKey(componentName))
			{
				Log.e(TAG, "Component '" + componentName + "' has been added before");
				throw new IllegalArgumentException("Component '" + componentName + "' has been added before");
			}
			
			// Add component
			if (PRINT_ADD_REMOVE_LOGS)
				Log.d(TAG, "Adding component " + component.getClass().getName() + "(" + component.getName() + ")");
			m_Components.put(componentName, component);
			m_ComponentList.addLast(component);
			component.setOwner(m_Owner);
			
			// Initialize component
			if (m_IsAutoInitEnabled)
				initializeComponent(component);
			
			// Notify
			onComponentAdded(component);
			raiseEvent(EVENT_COMPONENT_ADDED, new ComponentEventArgs(component));
		}
	}
	
	
	/**
	 * Deinitializing only calls release(); the component stays registered and owned, which
	 * deinitializeComponents relies on.
	 */
	private void deinitializeComponent(Component component) 
	{
		if (PRINT_INIT_LOGS)
			Log.d(TAG, "Deinitializing component " + component.getClass().getName() + "(" + component.getName() + ")");
		
		// Release component
		component.release();
	}
	
	
	/**
	 * Releases every component in reverse insertion order but leaves all of them in both
	 * collections with their owner set.
	 */
	public void deinitializeComponents()
	{
		// Check thread access
		threadAccessCheck();
		
		// Deinitialize components
		synchronized (m_Components) 
		{
			// Copy component list
			Component[] components = new Component[m_ComponentList.size()];
			m_ComponentList.toArray(components);
			
			// Deinitialize components
			for (int i = components.length - 1 ; i >= 0 ; -- i)
				deinitializeComponent(components[i]);
		}
	}
	
	
	/**
	 * Acts only on a real change. Turning the flag on initializes every component still in NEW
	 * state at once. Turning it off only stops later automatic initialization and deinitializes
	 * nothing.
	 */
	public void enableAutoInitialization(boolean enabled)
	{
		if (m_IsAutoInitEnabled != enabled)
		{
			// Update flag
			m_IsAutoInitEnabled = enabled;
			
			// Enable/Disable auto initialization
			if (enabled)
				initializeComponents();
		}
	}
	
	
	public Component getComponent(String name) 
	{
		return getComponent(name, null, null);
	}
	
	
	/**
	 * A registered but invisible component yields null and does not fall through to the factory.
	 * When no component is registered under the name, creation is tried only if all of these hold:
	 * the manager is not released, the call is on the dependency thread, both argument arrays are
	 * non-null, and the factory marks the name as on-demand. For example, getComponent(name)
	 * passes null arrays and so never creates anything.
	 */
	public Component getComponent(String name, Object[] createArgs, Object[] initArgs) 
	{
		// Check parameter
		if (name == null)
		{
			Log.e(TAG, "name is NULL in getComponent()");
			throw new IllegalArgumentException("name is NULL");
		}
		
		// Get component
		Component component;
		synchronized (m_Components)
		{
			component = m_Components.get(name);
			if (component != null)
			{
				if (!component.isVisible())
					component = null;
			}
			else if (m_IsReleased || !isDependencyThread())
			{
				component = null;
			}
			else
			{
				ComponentFactory factory = m_Owner.getComponentFactory();
				if ((createArgs != null) && (initArgs != null) && factory.isOnDemandComponent(name))
				{
					component = factory.createComponent(name, createArgs, initArgs);
					if (component != null)
					{
						// Initialize component
						if (m_IsAutoInitEnabled)
							initializeComponent(component);
						
						// Notify
						onComponentAdded(component);
						raiseEvent(EVENT_COMPONENT_ADDED, new ComponentEventArgs(component));
					}
				}
			}
		}
		
		// Return result
		return component;
	}
	
	
	public <T> T getComponent(Class<T> clazz) 
	{
		return getComponent(clazz, null, null);
	}
	
	
	/**
	 * A registered component matches when it is assignable to clazz, has that interface enabled
	 * and is visible. Hashtable iteration order is unspecified, so with several matches the one
	 * returned is not fixed. The factory fallback works like the name lookup but does not check
	 * the released flag. Whatever is found is initialized when the call is on the dependency
	 * thread. From another thread, an uninitialized component is still returned, with only a
	 * warning.
	 */
	public <T> T getComponent(Class<T> clazz, Object[] createArgs, Object[] initArgs) 
	{
		// Check parameter
		if (clazz == null)
		{
			Debugger.printArgumentNullLog("clazz");
			throw new IllegalArgumentException();
		}
		
		// Get component
		Component componentObject = null;
		synchronized (m_Components)
		{
			for (Component component : m_Components.values())
			{
				if (clazz.isAssignableFrom(component.getClass()) && component.isInterfaceEnabled(clazz) && component.isVisible())
				{
					componentObject = component;
					break;
				}
			}
			if (componentObject == null)
			{
				if (!isDependencyThread())
				{
					componentObject = null;
				}
				else
				{
					ComponentFactory factory = m_Owner.getComponentFactory();
					if ((createArgs != null) && (initArgs != null) && factory.isOnDemandComponent(clazz))
					{
						componentObject = factory.createComponent(clazz, createArgs, initArgs);
					}
				}
			}
			
			if (componentObject != null) 
			{
				if (isDependencyThread())
				{
					// Auto initialization
					initializeComponent(componentObject);
				}
				else if (componentObject.getProperty(IComponent.PROPERTY_STATE) == IComponent.State.NEW)
				{
					// Just log warning if component is accessed from another thread and still not initialized
					Log.w(TAG, "getComponent() - Cross-thread access, ignore component initialization");
				}
			}
		}
		
		// Get result
		// Use unchecked cast to suppress compiler warning!
		@SuppressWarnings("unchecked")
		T result = (T)componentObject;
		
		// Return result
		return result;
	}
	
	
	/**
	 * Collects every visible match with the interface enabled, in hashtable order, and never
	 * creates components. On the dependency thread each match is initialized on the way; from
	 * other threads NEW ones come back uninitialized. Returns an empty list when nothing matches.
	 */
	public <T> List<T> getComponents(Class<T> clazz) {

		// Check parameter
		if (clazz == null)
		{
			Debugger.printArgumentNullLog("clazz");
			throw new IllegalArgumentException();
		}

		// Get components
		ArrayList<T> result = new ArrayList<T>();
		synchronized (m_Components)
		{
			Iterator<Component> iterator = m_Components.values().iterator();
			while (iterator.hasNext()) {
				Component componentObject = iterator.next();
				if (clazz.isAssignableFrom(componentObject.getClass()) && componentObject.isVisible() && componentObject.isInterfaceEnabled(clazz)) 
				{
					if (isDependencyThread())
					{
						// Auto initialization
						initializeComponent(componentObject);
					}
					else if (componentObject.getProperty(IComponent.PROPERTY_STATE) == IComponent.State.NEW)
					{
						// Just log warning if component is accessed from another thread and still not initialized
						Log.w(TAG, "getComponent() - Cross-thread access, ignore component initialization");
					}
					
					// Add component to result list
					@SuppressWarnings("unchecked")
					T component = (T)componentObject;
					result.add(component);
				}
			}
		}
		
		// Return result
		return result;
	}
	
	
	public ComponentHost getOwner() {
		return m_Owner;
	}
	
	
	/**
	 * Acts only on components in NEW state, so repeated calls are harmless.
	 * EVENT_COMPONENT_INITIALIZED is raised only when initialize() was actually called.
	 */
	private void initializeComponent(Component component)
	{
		if (component.getProperty(IComponent.PROPERTY_STATE) == IComponent.State.NEW)
		{
			// Log
			if (PRINT_INIT_LOGS)
				Log.d(TAG, "Initializing component " + component.getClass().getName() + "(" + component.getName() + ")");
			
			// Initialize component
			long initStartTime = (PROFILE_COMPONENT_INITIALIZATION ? SystemClock.elapsedRealtime() : 0);
			component.initialize();
			if (PROFILE_COMPONENT_INITIALIZATION) 
			{
				long initElapsedTime = (SystemClock.elapsedRealtime() - initStartTime);
				// With profiling on, an initialize() taking 25 ms logs a warning, while 10 ms or
				// less stays silent.
				if (initElapsedTime > 10)
				{
					Log.w(TAG, "Take " + 
							initElapsedTime + 
							" ms to initialize " + 
							component.getClass().getName() + 
							"(" + 
							component.getName() + 
							")");
				}
			}
			
			// Notify
			raiseEvent(EVENT_COMPONENT_INITIALIZED, new ComponentEventArgs(component));
		}
	}
	
	
	/**
	 * Once released, this only logs an error. Otherwise it initializes each NEW component in
	 * insertion order over a snapshot, so components added during an initialize() call are not
	 * visited by this loop.
	 */
	public void initializeComponents() 
	{
		// Check thread access
		threadAccessCheck();
		
		// Check state
		if (m_IsReleased)
		{
			Log.e(TAG, "initializeComponents() - Component manager is released");
			return;
		}
		
		// Initialize components
		Component[] components = new Component[m_ComponentList.size()];
		m_ComponentList.toArray(components);
		for (Component component : components)
		{
			initializeComponent(component);
		}
	}
	
	
	/**
	 * Called when a new component was added into manager.
	 * @param component Added component.
	 */
	protected void onComponentAdded(Component component) 
	{
		// Nothing to do
	}
	
	
	/**
	 * Called when a component was removed from manager.
	 * @param component Removed component.
	 */
	protected void onComponentRemoved(Component component) 
	{
		// Nothing to do
	}
	
	
	/**
	 * Calling this again does nothing. removeComponents runs while m_IsReleased is still false,
	 * because it returns early once the flag is set; only afterwards is the flag raised and the
	 * base release run.
	 */
	@Override
	public void release() 
	{
		// Check thread access
		threadAccessCheck();
		
		// Release
		if (!m_IsReleased)
		{
			// Remove components
			removeComponents();
			
			// Set flag
			m_IsReleased = true;
			
			// Call super
			super.release();
		}
	}
	
	
	/**
	 * Removes only the exact instance registered under its name. Another object with the same
	 * name, or an unregistered one, returns false and changes nothing, and after release the
	 * method also returns false rather than throwing. The component is released before its owner
	 * is cleared, then dropped from both collections, and the hook runs before
	 * EVENT_COMPONENT_REMOVED.
	 */
	public boolean removeComponent(Component component) 
	{
		// Check thread access
		threadAccessCheck();
		
		// Check component
		boolean isRemoved;
		if (component == null)
		{
			Log.e(TAG, "component is NULL in addComponent()");
			throw new IllegalArgumentException("component is NULL");
		}
		else if (m_IsReleased)
		{
			Log.e(TAG, "Component manager is released");
			return false;
		}
		
		// Remove component if added
		synchronized (m_Components) 
		{
			String componentName = component.getName();
			if (m_Components.get(componentName) == component) 
			{
				deinitializeComponent(component);
				if (PRINT_ADD_REMOVE_LOGS)
					Log.d(TAG, "Removing component " + component.getClass().getName() + "(" + component.getName() + ")");
				component.setOwner(null);
				m_Components.remove(componentName);
				m_ComponentList.remove(component);
				onComponentRemoved(component);
				raiseEvent(EVENT_COMPONENT_REMOVED, new ComponentEventArgs(component));
				isRemoved = true;
			}
			else 
			{
				isRemoved = false;
			}
		}
		
		// Return result
		return isRemoved;
	}
	
	
	/**
	 * Applies the same steps as removeComponent to a snapshot in reverse insertion order. For
	 * example, components added as A, B, C are released and removed as C, B, A. Both collections
	 * end up empty.
	 */
	public void removeComponents() 
	{
		// Check thread access
		threadAccessCheck();
		
		// Check state
		if (m_IsReleased)
		{
			Log.e(TAG, "Component manager is released");
			return;
		}
		
		// Deinitialize and remove components
		synchronized (m_Components) 
		{
			// Copy component list
			Component[] components = new Component[m_ComponentList.size()];
			m_ComponentList.toArray(components);
			
			// Deinitialize and remove components
			for (int i = components.length - 1; i >= 0; -- i) 
			{
				Component component = components[i];
				deinitializeComponent(component);
				if (PRINT_ADD_REMOVE_LOGS)
					Log.d(TAG, "Removing component " + component.getClass().getName() + "(" + component.getName() + ")");
				component.setOwner(null);
				m_Components.remove(component.getName());
				m_ComponentList.remove(component);
				onComponentRemoved(component);
				raiseEvent(EVENT_COMPONENT_REMOVED, new ComponentEventArgs(component));
			}
		}
	}
}
