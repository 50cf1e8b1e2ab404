package com.htc.camera.component;

import android.os.Handler;
import android.os.Message;

import com.htc.camera.Duration;
import com.htc.camera.LOG;
import com.htc.camera.base.BaseObject;
import com.htc.camera.base.BaseObjectList;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.data.BindingManager;
import com.htc.camera.debug.Debugger;
import com.htc.camera.trigger.TriggerBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class Component extends BaseObject implements IComponent
{
	//******************************************************************************
	//************************** Definitions
	//******************************************************************************
	
	public interface ComponentGetCallback<T extends IComponent>
	{
		void onComponentGot(T component, Object param);
	}
	
	
	//******************************************************************************
	//************************** Internal Constants
	//******************************************************************************
	
	protected static final boolean SHOW_MESSAGE_LOGS = true;
	/**
	 * Flag for startMonitoringComponent(): stop monitoring once the component has been obtained.
	 */
	protected static final int FLAG_AUTO_STOP_MONITOR = 0x1;
	
	/**
	 * A negative value for invokeAsync() runnables; handleMessage() runs msg.obj for it.
	 */
	private static final int MSG_INVOKE = -10;
	
	
	//******************************************************************************
	//************************** Variables
	//******************************************************************************
	
	// Fields.
	private IComponent.State m_CachedState = IComponent.State.NEW;
	private ArrayList<Class<?>> m_DisabledInterfaces;
	protected final BaseObjectList<DynamicPropertyChangedListener<?>> dynamicPropertyChangedListeners = new BaseObjectList<>();
	private final MessageHandler m_Handler;
	private boolean m_IsVisible = true;
	protected final ArrayList<TriggerBase> legacyTriggers = new ArrayList<>();
	private final String m_Name;
	private boolean m_PrintMessageLogs = SHOW_MESSAGE_LOGS;
	public final Object propertyOwnerKey = new Object();
	protected final BaseObjectList<com.htc.camera.data.TriggerBase> triggers = new BaseObjectList<>();
	
	// Component owner.
	ComponentHost m_Owner;


	// Package variables.
	EventHandler<ComponentEventArgs> m_ComponentAddedEventHandler;
	EventHandler<ComponentEventArgs> m_ComponentInitEventHandler;
	LinkedList<ComponentGetInfo> m_ComponentGetInfos;
	boolean m_IsComponentMonitorReady;
	ArrayList<MonitoredComponentInfo> m_MonitoredComponents;
	EventHandler<ComponentEventArgs> m_ComponentRemovedEventHandler;


	//******************************************************************************
	//************************** Constructors
	//******************************************************************************
	
	// Constructor with message handler.
	protected Component(String name)
	{
		this(name, true);
	}
	
	// Constructor.
	protected Component(String name, boolean isHandlerNeeded)
	{
		m_Name = name;
		// The name is stored before the check, but the exception still stops construction.
		if(name == null)
		{
			LOG.E(TAG, "name == null in .ctor");
			throw new IllegalArgumentException("name is NULL");
		}
		// Without a handler, invokeAsync(), sendMessage() and the monitoring methods cannot target
		// this component.
		m_Handler = isHandlerNeeded ? new MessageHandler(this) : null;
	}


	//******************************************************************************
	//************************** Methods
	//******************************************************************************
	private void changeState(IComponent.State state)
	{
		// The cached copy is written first so getProperty() reports the new state even while
		// property listeners are being notified.
		m_CachedState = state;
		super.setReadOnlyProperty(PROPERTY_STATE, state);
	}
	
	// Deinitialize all resources and release all dependencies of this instance.
	// Will call deinitializeOverride().
	private void deinitialize()
	{
		threadAccessCheck();
		
		// Only RUNNING and NEW are acted on; a component that is INITIALIZING, DEINITIALIZING or
		// already DEINITIALIZED is left as it is, so a second release does nothing.
		switch(m_CachedState)
		{
			case RUNNING:
				// Change state.
				changeState(IComponent.State.DEINITIALIZING);
				
				// Call deinitialization override.
				try
				{
					// A failing override is logged so the triggers, listeners, bindings and
					// handler below are still released.
					deinitializeOverride();
				}
				catch(Throwable e)
				{ LOG.E(TAG, "deinitialize() - Exception occurred while calling deinitializeOverride()", e); }
				
				// Release all triggers.
				triggers.release();
				if(legacyTriggers.size() > 0)
				{
					for(TriggerBase t : legacyTriggers)
						t.destroy();
					legacyTriggers.clear();
				}
				
				// Release all dynamic property changed listeners.
				dynamicPropertyChangedListeners.release();
				BindingManager.clearBindings(Component.this);
				
				// Release all resources for monitoring components.
				if(m_MonitoredComponents != null || m_IsComponentMonitorReady)
				{
					if (m_IsComponentMonitorReady)
					{
						// The handlers stay registered while the flag is set, so they are
						// unregistered whenever it is.
						// Assumes the owner is still set while the component is running.
						ComponentManager compMgr = m_Owner.getComponentManager();
						
						compMgr.removeEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, m_ComponentAddedEventHandler);
						compMgr.removeEventHandler(ComponentManager.EVENT_COMPONENT_INITIALIZED, m_ComponentInitEventHandler);
						compMgr.removeEventHandler(ComponentManager.EVENT_COMPONENT_REMOVED, m_ComponentRemovedEventHandler);
					}
					// Nulling these makes late events and queued runnables see no monitoring
					// state.
					m_MonitoredComponents = null;
				}
				// Pending getComponent() requests are dropped without their callbacks being
				// called.
				m_ComponentGetInfos = null;
				
				// Release message handler.
				if(m_Handler != null)
					m_Handler.release();
				
				// Change state.
				changeState(IComponent.State.DEINITIALIZED);
				break;
			
			case NEW:
				changeState(IComponent.State.DEINITIALIZED);
				break;
		}
	}
	
	// Override for deinitializing all resources.
	protected void deinitializeOverride()
	{
		
	}
	
	// Disable interface of given class.
	// If one or one's base class of this component class is assignable from given class, that interface will be disabled for the component.
	protected final synchronized void disableInterface(Class<?> interfaceClass)
	{
		// Check parameter.
		if(interfaceClass == null)
			throw new IllegalArgumentException("No interface class.");
		
		// Add interface to list.
		if(m_DisabledInterfaces == null)
			m_DisabledInterfaces = new ArrayList<>();
		m_DisabledInterfaces.add(interfaceClass);
	}
	
	// Disable print log of message handling.
	public final void disableMessageLogs()
	{
		m_PrintMessageLogs = false;
	}
	
	// Enable print log of message handling.
	public final void enableMessageLogs()
	{
		m_PrintMessageLogs = true;
	}
	
	// Get component by given class.
	protected final <T> T getComponent(Class<T> type)
	{
		T comp;
		if(m_Owner != null)
			comp = m_Owner.getComponentManager().getComponent(type);
		else
		{
			LOG.E(TAG, "getComponent() - No component owner");
			comp = null;
		}
		return comp;
	}
	
	// Get component by given class.
	// If the component is not available, the callback will be notified when the component becomes available.
	protected final <T extends IComponent> boolean getComponent(Class<T> type, ComponentGetCallback<T> callback)
	{ return this.getComponent(type, callback, null); }
	
	// Get component by given class and user parameter.
	// If the component is not available, the callback will be notified when the component becomes available.
	protected final <T extends IComponent> boolean getComponent(Class<T> type, ComponentGetCallback<T> callback, Object param)
	{
		// Check parameters.
		if(type == null)
			throw new IllegalArgumentException("No component class");
		
		boolean result;
		if(callback != null)
		{
			threadAccessCheck();
			// INITIALIZING counts as well, so requests can be made from initializeOverride().
			if(this.isRunningOrInitializing())
			{
				// Get component.
				IComponent comp = this.getComponent(type);
				
				// Add callback if component is not available.
				if(comp != null)
				{
					((ComponentGetCallback)callback).onComponentGot(comp, param);
					result = true;
				}
				else
				{
					if(m_ComponentGetInfos == null)
						m_ComponentGetInfos = new LinkedList<>();
					m_ComponentGetInfos.addLast(new ComponentGetInfo(type, callback, param));
					// The three manager handlers are registered once and shared with
					// startMonitoringComponent(); the flag prevents duplicate registration.
					if(!m_IsComponentMonitorReady)
					{
						// Assumes the owner is set while running or initializing.
						ComponentManager compMgr = m_Owner.getComponentManager();
						
						// Add event handlers.
						m_ComponentAddedEventHandler = new ComponentAddedEventHandler();
						m_ComponentInitEventHandler = new ComponentInitEventHandler();
						m_ComponentRemovedEventHandler = new ComponentRemovedEventHandler();
						compMgr.addEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, m_ComponentAddedEventHandler);
						compMgr.addEventHandler(ComponentManager.EVENT_COMPONENT_INITIALIZED, m_ComponentInitEventHandler);
						compMgr.addEventHandler(ComponentManager.EVENT_COMPONENT_REMOVED, m_ComponentRemovedEventHandler);
						
						m_IsComponentMonitorReady = true;
					}
					
					// False means the callback is deferred until a matching component is
					// initialized, not that the request failed.
					result = false;
				}
			}
			else
			{
				LOG.E(TAG, "getComponent() - Component is not running");
				result = false;
			}
		}
		else
		{
			LOG.E(TAG, "getComponent() - No call-back");
			result = false;
		}
		return result;
	}

	// Get message handler.
	public final Handler getHandler()
	{ return m_Handler; }

	// Get component name.
	@Override
	public final String getName()
	{ return m_Name; }

	// Get component owner.
	public final ComponentHost getOwner()
	{ return m_Owner; }
	
	// Get property value.
	@Override
	public <TValue> TValue getProperty(PropertyKey<TValue> key)
	{
		// The state is answered from the cache instead of the property store.
		return (key == PROPERTY_STATE) ? 
			(TValue)m_CachedState :
			super.getProperty(key);
	}
	
	// Handle message.
	protected void handleMessage(Message msg)
	{
		if(msg.what == MSG_INVOKE)
			((Runnable)msg.obj).run();
	}
	
	// check if there is any message send to this component.
	public final boolean hasMessages(int what)
	{
		if(m_Handler != null)
		{
			return m_Handler.hasMessages(what);
		}
		return false;
	}
	
	// Check whether the handler of target component has any message with given "what" in its message queue.
	protected final boolean hasMessages(Component target, int what)
	{
		if(target == null)
		{
			LOG.E(TAG, "target == null in hasMessages()");
			throw new IllegalArgumentException("target is NULL");
		}
		Handler handler = target.getHandler();
		return (handler != null) ? handler.hasMessages(what) : false;
	}
	
	// Check whether component has message handler.
	public final boolean hasHandler()
	{ return m_Handler != null; }

	// Initialize component.
	// Will call initializeOverride() and onInitialized().
	public final void initialize()
	{
		threadAccessCheck();
		// Only a NEW component initializes; later calls do nothing. onInitialized() runs after the
		// state is RUNNING.
		if(m_CachedState == IComponent.State.NEW)
		{
			changeState(IComponent.State.INITIALIZING);
			// If the override throws, the state stays INITIALIZING and deinitialize() will not act
			// on it.
			initializeOverride();
			changeState(IComponent.State.RUNNING);
			onInitialized();
		}
	}

	// Override for initializing resources.
	protected void initializeOverride()
	{

	}

	// Invoke the given Runnable on message handling thread of this component.
	// You can call Handler.obtainMessage(MSG_INVOKE, r);
	@Override
	public final boolean invokeAsync(Runnable r)
	{ return invokeAsync(this, r, 0); }
	
	// (Overload method)
	public final boolean invokeAsync(Runnable r, long delayMillis)
	{ return invokeAsync(this, r, delayMillis); }
	
	// Invoke the given Runnable on message handling thread of target component.
	// You can call Handler.obtainMessage(MSG_INVOKE, r);
	public final boolean invokeAsync(Component target, Runnable r)
	{ return invokeAsync(target, r, 0); }
	
	// (Overload method)
	public final boolean invokeAsync(Component target, Runnable r, long delayMillis)
	{
		// Check parameters.
		if(target == null)
		{
			Debugger.printArgumentNullLog("target");
			throw new IllegalArgumentException();
		}
		if(r == null)
		{
			Debugger.printArgumentNullLog("r");
			throw new IllegalArgumentException();
		}
		
		boolean result;
		Handler targetHandler = target.getHandler();
		if(targetHandler != null)
		{
			Message msg = Message.obtain(targetHandler, MSG_INVOKE, r);
			// A delay of zero or less posts the message immediately.
			result = (delayMillis <= 0) ? 
				targetHandler.sendMessage(msg) :
				targetHandler.sendMessageDelayed(msg, delayMillis);
		}
		else
		{			
			LOG.E(TAG, "invokeAsync() - No target handler");
			result = false;
		}
		return result;
	}
	
	// Check whether the given interface is enabled for the component.
	// Interfaces disabled by disableInterface() are treated as not enabled.
	public final synchronized boolean isInterfaceEnabled(Class<?> interfaceClass)
	{
		boolean result;
		if(interfaceClass != null)
		{
			// Check disabled interfaces.
			if(m_DisabledInterfaces != null)
			{
				// Any disabled class that is the given class or one of its supertypes disables it,
				// for example disabling a base interface also disables its subinterfaces.
				for(int i = m_DisabledInterfaces.size() - 1; i >= 0; --i)
				{
					if(m_DisabledInterfaces.get(i).isAssignableFrom(interfaceClass))
						return false;
				}
			}
		
			// Check class hierarchy.
			result = interfaceClass.isAssignableFrom(getClass());
		}
		else
		{
			LOG.E(TAG, "isInterfaceEnabled() - No interface class");
			result = false;
		}
		return result;
	}
	
	// Check whether print log of message handling is enabled or disabled.
	public final boolean isMessageLogsEnabled()
	{ return m_PrintMessageLogs; }
	
	public final boolean isRunning()
	{ return m_CachedState == IComponent.State.RUNNING; }
	
	// Check whether the state of this component is running or initializing or not.
	public final boolean isRunningOrInitializing()
	{
		boolean result;
		switch(m_CachedState)
		{
			case RUNNING:
			case INITIALIZING:
				result = true;
				break;
			
			default:
				result = false;
				break;
		}
		return result;
	}
	
	// Get visibility of this component.
	public final boolean isVisible()
	{ return m_IsVisible; }

	// Called when owner of this component is set.
	protected void onBoundToOwner(ComponentHost owner) 
	{

	}

	// Called when component is initialized.
	// It will only be called when component changes its state to "RUNNING" from "INITIALIZING".
	protected void onInitialized() 
	{

	}
	
	// Called when a monitored component (which is registered by calling startMonitoringComponent()) is added to ComponentManager.
	@Deprecated
	protected void onMonitoredComponentAdded(Component comp)
	{

	}
	
	// Called when a monitored component (previously retrieved successfully by startMonitoringComponent()) is removed from ComponentManager.
	@Deprecated
	protected void onMonitoredComponentRemoved(Component comp)
	{

	}
	
	// Overriding of BaseObject.release().
	// Will call deinitialize().
	@Override
	public void release()
	{
		deinitialize();
		super.release();
	}
	
	// remove all message of this component from message queue.
	public final void removeMessages(int what)
	{
		if(m_Handler != null)
		{
			m_Handler.removeMessages(what);
		}
	}
	
	// Remove messages with given "what" and object from message queue of this component.
	protected final void removeMessages(int what, Object target)
	{
		if(m_Handler != null)
		{
			m_Handler.removeMessages(what, target);
		}
	}
	
	// remove all message from the message handler of target component.
	protected final void removeMessages(Component target, int what)
	{
		if(target == null)
		{
			LOG.E(TAG, "target == null in removeMessages()");
			throw new IllegalArgumentException("target is NULL");
		}
		Handler handler = target.getHandler();
		if(handler != null)
			handler.removeMessages(what);
	}
	
	// Send a simple message to target component.
	public final boolean sendMessage(Component target, int what)
	{ return sendMessage(target, what, 0, 0, null, 0, false); }
	
	// Send a simple message to target component, optionally removing previous messages.
	public final boolean sendMessage(Component target, int what, boolean removePrevious)
	{ return sendMessage(target, what, 0, 0, null, 0, removePrevious); }
	
	// Send a simple message to target component with specific delay time, optionally removing previous messages.
	public final boolean sendMessage(Component target, int what, Duration duration, boolean removePrevious)
	{ return sendMessage(target, what, 0, 0, null, duration == null ? 0 : duration.getMilliseconds(), removePrevious); }
	
	// Send a simple message to target component with specific delay time, optionally removing previous messages.
	public final boolean sendMessage(Component target, int what, long delayMillis, boolean removePrevious)
	{ return sendMessage(target, what, 0, 0, null, delayMillis, removePrevious); }
	
	// Send a simple message to target component with specific delay time.
	protected final boolean sendMessage(Component target, int what, Duration duration)
	{ return sendMessage(target, what, 0, 0, null, duration == null ? 0 : duration.getMilliseconds()); }

	// Send a simple message to target component with specific delay time.
	protected final boolean sendMessage(Component target, int what, long delayMillis)
	{ return sendMessage(target, what, 0, 0, null, delayMillis); }
	
	// Send a message with parameters to target component.
	public final boolean sendMessage(Component target, int what, int arg1, int arg2, Object obj)
	{ return sendMessage(target, what, arg1, arg2, obj, 0, false); }
	
	// Send a message with parameters to target component, optionally removing previous messages.
	public final boolean sendMessage(Component target, int what, int arg1, int arg2, Object obj, boolean removePrevious)
	{ return sendMessage(target, what, arg1, arg2, obj, 0, removePrevious); }
	
	// Send a message with parameters to target component with specific delay time.
	protected final boolean sendMessage(Component target, int what, int arg1, int arg2, Object obj, Duration duration)
	{ return sendMessage(target, what, arg1, arg2, obj, duration == null ? 0 : duration.getMilliseconds(), false); }

	// Send a message with parameters to target component with specific delay time.
	protected final boolean sendMessage(Component target, int what, int arg1, int arg2, Object obj, long delayMillis)
	{ return sendMessage(target, what, arg1, arg2, obj, delayMillis, false); }

	// Send a message with parameters to target component with specific delay time, optionally removing previous messages.
	protected final boolean sendMessage(Component target, int what, int arg1, int arg2, Object obj, Duration duration, boolean removePrevious)
	{ return sendMessage(target, what, arg1, arg2, obj, duration == null ? 0 : duration.getMilliseconds(), removePrevious); }
	
	// Send a message with parameters from this component to another component.
	public final boolean sendMessage(Component target, int what, int arg1, int arg2, Object obj, long delayMillis, boolean removePrevious)
	{
		boolean result = false;
		if(target == null)
			LOG.E(TAG, "target == null in sendMessage()");
		else
		{
			Handler targetHandler = target.getHandler();
			if(targetHandler == null)
				LOG.E(TAG, "there is not handler belongs to target component (" + target.getName() + ")");
			else
			{
				// Only messages with the same "what" are removed first, whatever their arguments
				// or object.
				if(removePrevious)
					targetHandler.removeMessages(what);
				result = (delayMillis <= 0) ? 
					targetHandler.sendMessage(targetHandler.obtainMessage(what, arg1, arg2, obj)) :
					targetHandler.sendMessageDelayed(targetHandler.obtainMessage(what, arg1, arg2, obj), delayMillis);
				if(!result)
					LOG.W(TAG, "Cannot send message to target component (" + target.getName() + ")");
			}
		}
		return result;
	}
	
	// Set component owner.
	// Will call onBoundToOwner().
	@Deprecated
	final void setOwner(ComponentHost owner)
	{
		// An owner can be set once and cleared with null, but not replaced directly by another
		// owner.
		if(m_Owner != null && owner != null)
			throw new IllegalStateException();
		else
		{
			m_Owner = owner;
			onBoundToOwner(owner);
		}
	}
	
	@Override
	public <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value)
	{
		// The state can be changed only through changeState(), which calls the base method
		// directly.
		if(key == PROPERTY_STATE)
			throw new IllegalArgumentException("Cannot set '" + PROPERTY_STATE + "'.");
		return super.setReadOnlyProperty(key, value);
	}
	
	// Set visibility of this component.
	protected final void setVisibility(boolean visible)
	{ m_IsVisible = visible; }
	
	// Start monitoring component of given class.
	// The component can be monitored by overriding onMonitoredComponentAdded() and onMonitoredComponentRemoved().
	// If the component is available, onMonitoredComponentAdded() will be called.
	@Deprecated
	protected final void startMonitoringComponent(Class<?> componentClass)
	{ this.startMonitoringComponent(componentClass, 0); }
	
	// Start monitoring component of given class with flags.
	// The component can be monitored by overriding onMonitoredComponentAdded() and onMonitoredComponentRemoved().
	// If the component is available, onMonitoredComponentAdded() will be called.
	// If flags has FLAG_AUTO_STOP_MONITOR, this component will automatically stop the monitoring after the component is retrieved.
	@Deprecated
	protected final void startMonitoringComponent(final Class<?> componentClass, final int flags)
	{
		// Check parameter.
		if(componentClass == null)
		{
			Debugger.printArgumentNullLog("componentClass");
			throw new IllegalArgumentException();
		}
		
		// Check status.
		threadAccessCheck();
		if(isRunningOrInitializing())
		{
			// Check whether message handler is available.
			if(!hasHandler())
				throw new IllegalStateException("No handler for component");
			
			// Check monitored component list and create new monitored component info.
			if(m_MonitoredComponents == null)
				m_MonitoredComponents = new ArrayList<>();
			else
			{
				// Update flags if class matches.
				for(MonitoredComponentInfo i : m_MonitoredComponents)
				{
					// Classes are compared by identity. A repeat call only merges flags, so a
					// second call with FLAG_AUTO_STOP_MONITOR turns on auto stop for an existing
					// entry.
					if(i.componentClass == componentClass)
					{
						i.flags |= flags;
						return;
					}
				}
			}
			
			// Invoke the actual monitoring process on message handling thread of this component.
			LOG.V(TAG, "startMonitoringComponent() - Target : ", componentClass.getName());
			// The lookup is posted to this component's handler, so the first callback comes later
			// and never from inside this call.
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					if(m_Owner != null)
					{
						// Get component manager.
						ComponentManager compMgr = m_Owner.getComponentManager();
						
						// Try getting component.
						Component comp = (Component)compMgr.getComponent(componentClass);
						MonitoredComponentInfo info = new MonitoredComponentInfo(componentClass, comp, flags);
						// The entry is added even when the component is absent; it is then filled
						// in by a later added event.
						m_MonitoredComponents.add(info);
						if(comp != null)
						{
							info.isAddedToComponentManager = true;
							onMonitoredComponentAdded(comp);
							// With auto stop, a component found right away leaves no entry and no
							// handlers are registered for it.
							if((flags & FLAG_AUTO_STOP_MONITOR) != 0)
							{
								m_MonitoredComponents.remove(info);
								return;
							}
						}
						
						// Add component manager listener if necessary.
						if(!m_IsComponentMonitorReady)
						{
							m_ComponentAddedEventHandler = new ComponentAddedEventHandler();
							m_ComponentInitEventHandler = new ComponentInitEventHandler();
							m_ComponentRemovedEventHandler = new ComponentRemovedEventHandler();
							compMgr.addEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, m_ComponentAddedEventHandler);
							compMgr.addEventHandler(ComponentManager.EVENT_COMPONENT_INITIALIZED, m_ComponentInitEventHandler);
							compMgr.addEventHandler(ComponentManager.EVENT_COMPONENT_REMOVED, m_ComponentRemovedEventHandler);
							m_IsComponentMonitorReady = true;
						}
					}
					else
						LOG.E(TAG, "startMonitoringComponent() - No component owner");
				}
			};
			if(!invokeAsync(r))
				LOG.E(TAG, "startMonitoringComponent() - Fail to monitor component");
		}
		else
			LOG.E(TAG, "startMonitoringComponent() - Component is not running");
	}

	// Stop monitoring component of given class.
	@Deprecated
	protected final void stopMonitoringComponent(final Class<?> componentClass)
	{
		// Check parameter.
		if(componentClass == null)
		{
			Debugger.printArgumentNullLog("componentClass");
			throw new IllegalArgumentException();
		}
		
		// Check status.
		threadAccessCheck();
		if(!isRunningOrInitializing())
		{
			LOG.W(TAG, "stopMonitoringComponent() - Component is not running");
			return;
		}
		
		// Check whether message handler is available.
		if(!hasHandler())
			throw new IllegalStateException("No handler for component");
		
		// Remove information from monitored component info list.
		boolean isRemoved = false;
		if(m_MonitoredComponents != null)
		{
			// Only the first match from the end is removed; each class has at most one entry
			// because start merges duplicates.
			for(int i = m_MonitoredComponents.size() - 1; i >= 0; --i)
			{
				if(m_MonitoredComponents.get(i).componentClass == componentClass)
				{
					m_MonitoredComponents.remove(i);
					isRemoved = true;
					break;
				}
			}
		}
		// Nothing was monitored for this class, so the handlers are left registered.
		if(!isRemoved)
			return;
		
		// Remove component removal listener if necessary.
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				// This runs later on the handler thread, so the list and pending requests are read
				// again here; the handlers are dropped only when nothing is monitored and no
				// getComponent() request is waiting.
				if(m_IsComponentMonitorReady && m_MonitoredComponents.isEmpty() && m_ComponentGetInfos == null)
				{
					ComponentManager compMgr = m_Owner.getComponentManager();
					compMgr.removeEventHandler(ComponentManager.EVENT_COMPONENT_ADDED, m_ComponentAddedEventHandler);
					compMgr.removeEventHandler(ComponentManager.EVENT_COMPONENT_INITIALIZED, m_ComponentInitEventHandler);
					compMgr.removeEventHandler(ComponentManager.EVENT_COMPONENT_REMOVED, m_ComponentRemovedEventHandler);
					m_IsComponentMonitorReady = false;
				}
			}
		};
		invokeAsync(r);
	}
	
	
	//******************************************************************************
	//************************** Internal classes
	//******************************************************************************
	
	private static final class ComponentGetInfo
	{
		private final ComponentGetCallback callback;
		public final Class<?> componentClass;
		public final Object param;
		public ComponentGetInfo(Class<?> componentClass, ComponentGetCallback callback, Object param)
		{
			this.componentClass = componentClass;
			this.callback = callback;
			this.param = param;
		}
	}
	
	private static final class MessageHandler extends Handler
	{
		// Constructor.
		public MessageHandler(Component owner)
		{
			m_Owner = owner;
		}
		
		// Overriding of handleMessage().
		// Will call owner's handleMessage().
		@Override
		public void handleMessage(Message msg)
		{
			// Call owner's handleMessage().
			if (this.m_Owner != null)
			{
				// Print log.
				String tag = this.m_Owner.TAG;
				// MSG_INVOKE is never logged, and the message name is looked up only when logging
				// is on.
				boolean shouldPrintMsgLog = this.m_Owner.m_PrintMessageLogs && msg.what != MSG_INVOKE;
				String msgName = shouldPrintMsgLog ? Debugger.getMessageName(this.m_Owner.getClass(), msg.what) : null;
				if(shouldPrintMsgLog)
					LOG.V(tag, "Message : ", msgName, " - start");
				
				// Owner message handling.
				this.m_Owner.handleMessage(msg);
				
				// Print log.
				if(shouldPrintMsgLog)
					LOG.V(tag, "Message : ", msgName, " - end");
			}
			else
				LOG.W("Component.MessageHandler", "Component is deinitialized");
		}
		
		// Clear owner for release.
		public void release()
		{ m_Owner = null; }
		
		
		// Private fields.
		private Component m_Owner;
	}
	
	private static class MonitoredComponentInfo
	{
		public boolean isAddedToComponentManager;
		public final Class<?> componentClass;
		public Component component;
		public int flags;
		public MonitoredComponentInfo(Class<?> componentClass, Component component, int flags)
		{
			this.componentClass = componentClass;
			this.component = component;
			this.flags = flags;
		}
	}
	
	final private class ComponentAddedEventHandler implements EventHandler<ComponentEventArgs>
	{
		@Override
		public void onEventReceived(Object sender, EventKey<ComponentEventArgs> key, ComponentEventArgs e) 
		{
			if(m_MonitoredComponents != null)
			{
				Component comp = e.component;
				Class<?> compClass = comp.getClass();
				MonitoredComponentInfo[] monitoredCompList = new MonitoredComponentInfo[m_MonitoredComponents.size()];
				m_MonitoredComponents.toArray(monitoredCompList);
				for(MonitoredComponentInfo i : monitoredCompList)
				{
					// The contains() check skips entries removed from the live list by an earlier
					// iteration, for example when stopMonitoringComponent() runs from
					// onMonitoredComponentAdded(); iterating the snapshot array keeps that removal
					// from breaking the loop.
					if(
						m_MonitoredComponents.contains(i) && 
						i.componentClass.isAssignableFrom(compClass) && 
						i.component == null &&
						comp.isInterfaceEnabled(i.componentClass)
					)
					{
						if(key == ComponentManager.EVENT_COMPONENT_ADDED)
							i.isAddedToComponentManager = true;
						// A component seen only through the initialized event is not taken until
						// an added event has marked it, and it must also be running; otherwise the
						// entry stays pending for a later event.
						if(i.isAddedToComponentManager && comp.isRunning())
						{
							i.component = comp;
							onMonitoredComponentAdded(comp);
							if((i.flags & FLAG_AUTO_STOP_MONITOR) != 0)
								stopMonitoringComponent(i.componentClass);
						}
					}
				}
			}
		}
	}
	
	final private class ComponentInitEventHandler implements EventHandler<ComponentEventArgs>
	{
		@Override
		public void onEventReceived(Object sender, EventKey<ComponentEventArgs> key, ComponentEventArgs e) 
		{
			// Get component information from event arguments.
			Component comp = e.component;
			Class<?> compClass = comp.getClass();		
			
			// Check whether monitored.
			if(m_ComponentGetInfos != null)
			{
				ArrayList<ComponentGetInfo> gotInfos = null;
				Iterator<ComponentGetInfo> i = m_ComponentGetInfos.iterator();				
				while(i.hasNext())
				{
					ComponentGetInfo info = i.next();
					if(info.componentClass.isAssignableFrom(compClass) && comp.isInterfaceEnabled(info.componentClass))
					{
						// The entry is removed before the callback runs, so each request is
						// answered at most once even if the callback asks for the same type again.
						i.remove();
						if(gotInfos == null)
							gotInfos = new ArrayList<>();
						gotInfos.add(info);
					}
				}
				// Setting the list back to null lets stopMonitoringComponent() and deinitialize()
				// treat pending requests as absent.
				if(m_ComponentGetInfos.isEmpty())
					m_ComponentGetInfos = null;
				if(gotInfos != null)
				{
					for(ComponentGetInfo info : gotInfos)
						info.callback.onComponentGot(comp, info.param);
				}
			}
			
			// Call ComponentAddedEventHandler.onEventReceived() directly.
			if (m_ComponentAddedEventHandler != null)
				m_ComponentAddedEventHandler.onEventReceived(sender, key, e);
		}
	}
	
	final private class ComponentRemovedEventHandler implements EventHandler<ComponentEventArgs>
	{
		@Override
		public void onEventReceived(Object sender, EventKey<ComponentEventArgs> key, ComponentEventArgs e) 
		{
			if(m_MonitoredComponents != null)
			{
				Component comp = e.component;
				MonitoredComponentInfo[] monitoredCompList = new MonitoredComponentInfo[m_MonitoredComponents.size()];
				m_MonitoredComponents.toArray(monitoredCompList);
				for(MonitoredComponentInfo i : monitoredCompList)
				{
					if(m_MonitoredComponents.contains(i) && i.component == comp)
					{
						onMonitoredComponentRemoved(comp);
						// The removal callback may itself stop monitoring this class, so
						// membership is checked again before the entry is rebound.
						if(m_MonitoredComponents.contains(i))
						{
							// Component may be replaced.
							Component anotherComp = (Component)m_Owner.getComponentManager().getComponent(i.componentClass);
							if(anotherComp == null)
								i.component = null;
							else
							{
								i.component = anotherComp;
								onMonitoredComponentAdded(anotherComp);
							}
						}
					}
				}
			}
		}
	}
}
