package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.AsyncInvoker;
import com.htc.camera.CameraThread;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides a base class to implement proxy of component from another component.
 * You should also implement target component interface.
 * @param <TTargetComponent> The type of target component.
 */
public abstract class ProxyComponent<TTargetComponent> extends CameraComponent {

	//###########################################################################
	//##########  Nested Class
	//###########################################################################

	public final class DelayedInvokeHandle extends CloseableHandle {

		/**
		 * The name of method want to invoke on target component.
		 */
		public final String targetMethodName;
		
		/**
		 * The method parameter type array.
		 */
		public final Class<?>[] parameterTypes;
		
		/**
		 * The method arguments.
		 */
		public final Object[] arguments;
		
		/**
		 * The return value.
		 */
		public Object returnValue;
		
		/**
		 * Initialize new DelayedInvokeHandle instance.
		 * @param targetMethodName The name of target method.
		 * @param parameterTypes The parameter type array.
		 * @param targetMethodArguments The method arguments.
		 */
		protected DelayedInvokeHandle(String targetMethodName, Class<?>[] parameterTypes, Object[] targetMethodArguments) {
			super("DelayedInvoke");
			this.targetMethodName = targetMethodName;
			this.parameterTypes = parameterTypes;
			this.arguments = targetMethodArguments;
		}
		
		@Override
		protected void onClose(int flags) {
			// A return value that is itself a handle is closed with the same flags, so closing
			// this handle also releases what the target call returned.
			if(returnValue instanceof CloseableHandle) {
				((CloseableHandle)returnValue).close(flags);
			}
			// Removes the handle from the pending queue if it is still there, so a closed handle
			// is never invoked later.
			endInvokeTargetMethod(this);
		}
	}

	//###########################################################################
	//##########  Static Constants
	//###########################################################################

	/**
	 * The communication message to on target component bound.
	 */
	private static final int MSG_ON_TARGET_COMPONENT_BOUND = 120000;
	
	/**
	 * The communication message to on target event received.
	 */
	private static final int MSG_ON_TARGET_EVENT_RECEIVED = 120010;
	
	/**
	 * The communication message to on target property bound.
	 */
	private static final int MSG_ON_TARGET_PROPERTY_BOUND = 120020;
	
	/**
	 * The communication message to on target property changed.
	 */
	private static final int MSG_ON_TARGET_PROPERTY_CHANGED = 120030;
	
	//###########################################################################
	//##########  Members
	//###########################################################################
	
	/**
	 * Initialize new ProxyComponent instance.
	 * @param name The name of this proxy.
	 * @param targetThread The target camera thread.
	 * @param targetComponentOwner The owner of target component.
	 * @param targetComponentClass The type of target component.
	 */
	protected ProxyComponent(String name, CameraThread targetThread, ComponentHost targetComponentOwner, Class<TTargetComponent> targetComponentClass) {
		super(name, true, targetThread);
		if(targetComponentOwner == null)
			throw new IllegalArgumentException("No target component owner.");
		if(targetComponentClass == null)
			throw new IllegalArgumentException("No target component class.");
		// The owner is later cast to AsyncInvoker to post bind() and unbind(), so this check keeps
		// those casts from failing.
		if(!(targetComponentOwner instanceof AsyncInvoker))
			throw new IllegalArgumentException("Target component owner is not an IAsyncOperationExecutor interface.");
		// The proxy itself must implement the target interface, so callers can use it in place of
		// the target component.
		if(!targetComponentClass.isAssignableFrom(this.getClass()))
			throw new IllegalArgumentException("Interface " + targetComponentClass.getSimpleName() + " is not implemented by proxy.");
		this.m_TargetComponentOwner = targetComponentOwner;
		this.m_TargetComponentClass = targetComponentClass;
	}
	
	/**
	 * Initialize new ProxyComponent instance.
	 * @param name The name of this proxy.
	 * @param camera The HTC camera instance.
	 * @param targetComponentOwner The owner of target component.
	 * @param targetComponentClass The type of target component.
	 */
	protected ProxyComponent(String name, HTCCamera camera, ComponentHost targetComponentOwner, Class<TTargetComponent> targetComponentClass) {
		super(name, true, camera);
		if(targetComponentOwner == null)
			throw new IllegalArgumentException("No target component owner.");
		if(targetComponentClass == null)
			throw new IllegalArgumentException("No target component class.");
		if(!(targetComponentOwner instanceof AsyncInvoker))
			throw new IllegalArgumentException("Target component owner is not an IAsyncOperationExecutor interface.");
		if(!targetComponentClass.isAssignableFrom(this.getClass()))
			throw new IllegalArgumentException("Interface " + targetComponentClass.getSimpleName() + " is not implemented by proxy.");
		this.m_TargetComponentOwner = targetComponentOwner;
		this.m_TargetComponentClass = targetComponentClass;
	}

	/**
	 * Binding synchronization object.
	 */
	private final Object m_BindingSyncObject = new Object();
	
	/**
	 * The list of bond event keys. Null means no event.
	 */
	private List<EventKey<?>> m_BoundEvents;
	
	/**
	 * The list of bond property keys. Null means no property.
	 */
	private List<PropertyKey<?>> m_BoundProperties;
	
	/**
	 * The list of delayed invoke handle. Null means no delayed invoke.
	 */
	private LinkedList<DelayedInvokeHandle> m_DelayedInvokeHandles;
	
	/**
	 * Indicates whether proxy component has performed binding or not.
	 */
	private volatile boolean m_IsBound;
	
	/**
	 * Raised from target component thread.
	 */
	private final EventHandler<EventArgs> m_TargetEventHandler = new EventHandler<EventArgs>() {
		@Override
		@SuppressWarnings("unchecked")
		public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
			// Event key and data are packed into an array and re-dispatched on this component's
			// thread; handleMessage unpacks them in the same order.
			sendMessage(ProxyComponent.this, MSG_ON_TARGET_EVENT_RECEIVED, 0, 0, new Object[] { key, e });
		}
	};
	
	/**
	 * Raised from target component thread.
	 */
	private final PropertyChangedListener<Object> m_TargetPropertyChangedCallback = new PropertyChangedListener() {
		@Override
		public void onPropertyChanged(Object sender, PropertyKey key, PropertyChangeEventArgs e) {
			// Forwarded from the target thread to this component's thread, in the same array
			// layout as event messages.
			sendMessage(ProxyComponent.this, MSG_ON_TARGET_PROPERTY_CHANGED, 0, 0, new Object[] { key, e });
		}
	};
	
	/**
	 * Indicates the owner of target component.
	 */
	private final ComponentHost m_TargetComponentOwner;
	
	/**
	 * Indicates the class of target component.
	 */
	private final Class<TTargetComponent> m_TargetComponentClass;
	
	/**
	 * The target component used on thread that this component runs on.
	 */
	private TTargetComponent m_TargetComponent;
	
	/**
	 * The instance of target component in target thread.
	 */
	private TTargetComponent m_TargetComponentInTargetThread;
	
	//###########################################################################
	//##########  Private Methods
	//###########################################################################

	/**
	 * Perform binding with target component. This method will be called in target component thread.
	 */
	final void bind() {
		// find component
		try {
			this.m_TargetComponentInTargetThread = this.m_TargetComponentOwner.getComponentManager().getComponent(this.m_TargetComponentClass);
			if(this.m_TargetComponentInTargetThread != null) {
				// callback
				this.sendMessage(this, MSG_ON_TARGET_COMPONENT_BOUND, 0, 0, this.m_TargetComponentInTargetThread);
			}
			else {
				LOG.E(TAG, "bind() - Cannot find component with type " + this.m_TargetComponentClass.getSimpleName());
				// Without a target, m_BoundEvents and m_BoundProperties stay null, and unbind()
				// returns early because m_TargetComponentInTargetThread is null.
				return;
			}
		}
		finally {
			// notify binding work complete
			synchronized(this.m_BindingSyncObject) {
				this.m_IsBound = true;
				this.m_BindingSyncObject.notifyAll();
			}
		}
		LOG.V(TAG, "bind() - Find component ", this.m_TargetComponentInTargetThread);

		// find event and property
		this.m_BoundEvents = new ArrayList<EventKey<?>>();
		this.m_BoundProperties = new ArrayList<PropertyKey<?>>();
		IComponent targetComponent = (IComponent)this.m_TargetComponentInTargetThread;
		Field[] fields = this.m_TargetComponentClass.getFields();
		for(int i = fields.length - 1 ; i >= 0 ; --i) {
			Field field = fields[i];
			
			// check field declare type
			int modifiers = field.getModifiers();
			// Only fields that are public, static and final at once count as keys; any field
			// missing one of these modifiers is skipped.
			if((modifiers & (Modifier.STATIC | Modifier.FINAL | Modifier.PUBLIC)) != (Modifier.STATIC | Modifier.FINAL | Modifier.PUBLIC))
				continue;
			
			// find event key
			if(field.getType() == EventKey.class) {
				EventKey<?> eventKey = null;
				try {
					// Static fields are read with a null instance.
					eventKey = (EventKey<?>)field.get(null);
					targetComponent.addEventHandler(eventKey, this.m_TargetEventHandler);
					this.m_BoundEvents.add(eventKey);
				}
				catch(Throwable e) {
					LOG.E(TAG, "bind() - Fail to bind event '" + (eventKey != null ? eventKey : field.getName()) + "'", e);
				}
			}
			// find property key
			else if(field.getType() == PropertyKey.class) {
				PropertyKey<?> propertyKey = null;
				try {
					propertyKey = (PropertyKey<?>)field.get(null);
					// PROPERTY_STATE is never mirrored, so the proxy's own state is not
					// overwritten by the target's state.
					if(propertyKey != IComponent.PROPERTY_STATE) {
						targetComponent.addPropertyChangedCallback((PropertyKey<Object>)propertyKey, this.m_TargetPropertyChangedCallback);
						this.m_BoundProperties.add(propertyKey);
						// The current value is read here on the target thread and sent with the
						// key, so the proxy starts with a snapshot before any change callback
						// arrives.
						this.sendMessage(this, MSG_ON_TARGET_PROPERTY_BOUND, 0, 0, new Object[] { propertyKey, targetComponent.getProperty(propertyKey) });
					}
				}
				catch(Throwable e) {
					LOG.E(TAG, "bind() - Fail to bind property '" + (propertyKey != null ? propertyKey : field.getName()) + "'", e);
				}
			}
		}
	}
	
	/**
	 * Invoke target method. This method will be called on thread that this component runs on.
	 * @param handle The handle.
	 */
	private void invokeTargetMethod(DelayedInvokeHandle handle) {
		Method targetMethod;
		try {
			// The method is resolved on the target interface, not the implementation, and must
			// match the parameter types exactly.
			targetMethod = this.m_TargetComponentClass.getMethod(handle.targetMethodName, handle.parameterTypes);
		}
		catch(NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		try {
			handle.returnValue = targetMethod.invoke(this.m_TargetComponent, handle.arguments);
		}
		catch(Throwable e) {
			// A checked reflection failure, including an exception thrown by the target method, is
			// rethrown unchecked to the caller on this thread.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Unbind from target component. This method will be called in target component thread.
	 */
	final void unbind() {
		if(this.m_TargetComponentInTargetThread == null) {
			LOG.V(TAG, "unbind() - No target component bound");
			return;
		}
		LOG.V(TAG, "unbind() - Component ", this.m_TargetComponentInTargetThread);
		
		// update state
		synchronized(this.m_BindingSyncObject) {
			// Cleared before handlers are removed so state reflects unbinding while callbacks may
			// still be in flight.
			this.m_IsBound = false;
		}
		
		// unbind events and properties
		IComponent targetComponent = (IComponent)this.m_TargetComponentInTargetThread;
		if(this.m_BoundEvents != null) {
			// Handlers are removed in the reverse order they were added. The lists are nulled
			// afterwards so a second unbind() skips this work.
			for(int i = this.m_BoundEvents.size() - 1 ; i >= 0 ; --i) {
				try {
					targetComponent.removeEventHandler(this.m_BoundEvents.get(i), this.m_TargetEventHandler);
				}
				catch(Throwable e) {
					LOG.E(TAG, "bind() - Fail to unbind event '" + this.m_BoundEvents.get(i) + "'", e);
				}
			}
			this.m_BoundEvents = null;
		}
		if(this.m_BoundProperties != null) {
			for(int i = this.m_BoundProperties.size() - 1 ; i >= 0 ; --i) {
				try {
					targetComponent.removePropertyChangedCallback((PropertyKey<Object>)this.m_BoundProperties.get(i), this.m_TargetPropertyChangedCallback);
				}
				catch(Throwable e) {
					LOG.E(TAG, "bind() - Fail to unbind property '" + this.m_BoundProperties.get(i) + "'", e);
				}
			}
			this.m_BoundProperties = null;
		}
		
		// release component
		this.m_TargetComponentInTargetThread = null;
	}
	
	//###########################################################################
	//##########  Overridden Methods
	//###########################################################################
	
	@Override
	protected void deinitializeOverride() {
		// release component
		this.m_TargetComponent = null;
		
		// unbind from target component
		((AsyncInvoker)this.m_TargetComponentOwner).invokeAsync(new Runnable() {
			@Override public void run() { unbind(); } 
		});
		
		// call super
		super.deinitializeOverride();
	}
	
	@Override
	protected void initializeOverride() {
		// call super
		super.initializeOverride();
		
		// bind target component
		((AsyncInvoker)this.m_TargetComponentOwner).invokeAsync(new Runnable() {
			@Override public void run() { bind(); }
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handleMessage(Message msg) {
		// Message ids not listed here fall through to the base component.
		switch(msg.what) {
		
			case MSG_ON_TARGET_COMPONENT_BOUND:
				this.onTargetComponentBoundInternal((TTargetComponent)msg.obj);
				break;
				
			case MSG_ON_TARGET_EVENT_RECEIVED: {
				Object[] arguments = (Object[])msg.obj;
				this.onTargetEventReceivedInternal((EventKey<EventArgs>)arguments[0], (EventArgs)arguments[1]);
				break;
			}
			
			case MSG_ON_TARGET_PROPERTY_BOUND: {
				Object[] arguments = (Object[])msg.obj;
				this.onTargetPropertyBoundInternal((PropertyKey<?>)arguments[0], arguments[1]);
				break;
			}
			
			case MSG_ON_TARGET_PROPERTY_CHANGED: {
				Object[] arguments = (Object[])msg.obj;
				this.onTargetPropertyChangedInternal((PropertyKey<?>)arguments[0], (PropertyChangeEventArgs<?>)arguments[1]);
				break;
			}
			
			default:
				super.handleMessage(msg);
		}
	}
	
	//###########################################################################
	//##########  Protected Methods
	//###########################################################################
	
	/**
	 * Perform delayed method invocation on target component. This method must be called on thread that this component runs on.
	 * The method will be invoked after target component bounded or close handle before missing invocation.
	 * @param targetMethodName The name of target method.
	 * @param parameterTypes The parameter type of target method.
	 * @param targetMethodArguments The arguments of target method to be invoked.
	 * @return The handle. Can be used to close missing invocation.
	 */
	protected final DelayedInvokeHandle beginInvokeTargetMethod(String targetMethodName, Class<?>[] parameterTypes, Object... targetMethodArguments) {
		
		// check parameter
		if(targetMethodName == null)
			throw new IllegalArgumentException("No method name.");
		
		// access check
		this.threadAccessCheck();
		
		// invoke
		DelayedInvokeHandle handle = new DelayedInvokeHandle(targetMethodName, parameterTypes, targetMethodArguments);
		// Once the target is known the call runs at once and the returned handle already holds the
		// return value. Otherwise the call is queued and runs in call order when binding
		// completes.
		if(this.m_TargetComponent != null)
			this.invokeTargetMethod(handle);
		else {
			if(this.m_DelayedInvokeHandles == null)
				this.m_DelayedInvokeHandles = new LinkedList<DelayedInvokeHandle>();
			// Each queued handle stays in this list until it is invoked or closed.
			this.m_DelayedInvokeHandles.addLast(handle);
		}
		return handle;
	}
	
	/**
	 * End delayed method invocation on target component.
	 * @param handle The handle.
	 * @return True if target method has been invoked, otherwise false.
	 */
	private boolean endInvokeTargetMethod(DelayedInvokeHandle handle) {
		if(handle == null)
			throw new IllegalArgumentException("No handle.");
		this.threadAccessCheck();
		// Returns true when the handle is not queued, meaning it was already invoked or was never
		// queued. Returns false only when a pending call is cancelled here.
		return this.m_DelayedInvokeHandles == null || !this.m_DelayedInvokeHandles.remove(handle);
	}
	
	/**
	 * Get target component. This method can be called on thread that this component runs on.
	 * @return The target component.
	 */
	public final TTargetComponent getTargetComponent() {
		return this.m_TargetComponent;
	}
	
	/**
	 * Called on target component bound. This method will be called on thread that this component runs on.
	 * @param targetComponent The target component.
	 */
	protected void onTargetComponentBound(TTargetComponent targetComponent) {
		
	}
	
	/**
	 * Called on target component bound.
	 * @param targetComponent The target component.
	 */
	private void onTargetComponentBoundInternal(TTargetComponent targetComponent) {
		
		// check state
		if(!this.isRunningOrInitializing()) {
			LOG.W(TAG, "onTargetComponentBoundInternal() - Current state is " + this.getProperty(IComponent.PROPERTY_STATE));
			return;
		}
		
		// update component
		this.m_TargetComponent = targetComponent;
		
		// do delayed invoke
		if(this.m_DelayedInvokeHandles != null) {
			// Queued calls run in the order they were made, before onTargetComponentBound() is
			// called.
			for(DelayedInvokeHandle handle : this.m_DelayedInvokeHandles) {
				this.invokeTargetMethod(handle);
			}
			// The queue is dropped after flushing; later calls invoke directly because
			// m_TargetComponent is now set.
			this.m_DelayedInvokeHandles = null;
		}
		
		// callback
		this.onTargetComponentBound(targetComponent);
	}
	
	/**
	 * Called on event received from target component. This method will be called on thread that this component runs on.
	 * @param eventKey The event key.
	 * @param e The event data.
	 * @return True if event has been processed, otherwise false.
	 */
	@SuppressWarnings("unused")
	protected boolean onTargetEventReceived(EventKey<?> eventKey, EventArgs e) {
		return false;
	}
	
	/**
	 * Called on event received from target component.
	 * @param eventKey The event key.
	 * @param e The event data.
	 */
	@SuppressWarnings("unchecked")
	private void onTargetEventReceivedInternal(EventKey<?> eventKey, EventArgs e) {
		
		// check state
		if(!this.isRunningOrInitializing()) {
			LOG.W(TAG, "onTargetEventReceivedInternal() - Current state is " + this.getProperty(IComponent.PROPERTY_STATE));
			return;
		}
		
		// callback
		if(!this.onTargetEventReceived(eventKey, e))
			this.raiseEvent((EventKey<EventArgs>)eventKey, e);
	}
	
	/**
	 * Called on target property bound. This method wil be called on thread that this component runs on.
	 * @param propertyKey The property key.
	 * @param value The property value.
	 * @return True if property has been processed, otherwise false.
	 */
	@SuppressWarnings("unused")
	protected boolean onTargetPropertyBound(PropertyKey<?> propertyKey, Object value) {
		return false;
	}
	
	/**
	 * Called on target property bound.
	 * @param propertyKey The property key.
	 * @param value The property value.
	 */
	@SuppressWarnings("unchecked")
	private void onTargetPropertyBoundInternal(PropertyKey<?> propertyKey, Object value) {

		// check state
		if(!this.isRunningOrInitializing()) {
			LOG.W(TAG, "onTargetPropertyBoundInternal() - Current state is " + this.getProperty(IComponent.PROPERTY_STATE));
			return;
		}
		
		// callback
		if(!onTargetPropertyBound(propertyKey, value)) {
			// PROPERTY_IS_RELEASED is not copied, so the proxy's released flag stays its own.
			if(propertyKey != IComponent.PROPERTY_IS_RELEASED) {
				// flag 2 marks read-only properties
				if((propertyKey.flags & 2) == 0)
						this.setProperty((PropertyKey<Object>)propertyKey, value);
				else
					this.setReadOnlyProperty((PropertyKey<Object>)propertyKey, value);
			}
		}
	}
	
	/**
	 * Called on target property changed. This method will be called on thread that this component runs on.
	 * @param propertyKey The property key.
	 * @param e The property changed event data. 
	 * @return True if property has been processed, otherwise false.
	 */
	@SuppressWarnings({ "unused" })
	protected boolean onTargetPropertyChanged(PropertyKey<?> propertyKey, PropertyChangeEventArgs<?> e) {
		return false;
	}
	
	/**
	 * Called on target property changed.
	 * @param propertyKey The property key.
	 * @param e The property changed event data. 
	 */
	@SuppressWarnings("unchecked")
	private void onTargetPropertyChangedInternal(PropertyKey<?> propertyKey, PropertyChangeEventArgs<?> e) {
		
		// check state
		if(!this.isRunningOrInitializing()) {
			LOG.W(TAG, "onTargetPropertyChangedInternal() - Current state is " + this.getProperty(IComponent.PROPERTY_STATE));
			return;
		}
		
		// callback
		if(!this.onTargetPropertyChanged(propertyKey, e)) {
			// Mirrors the same rules as the initial bind: skip PROPERTY_IS_RELEASED, and use the
			// read-only setter when flag 2 is set.
			if(propertyKey != IComponent.PROPERTY_IS_RELEASED) {
				// flag 2 marks read-only properties
				if((propertyKey.flags & 2) == 0)
					this.setProperty((PropertyKey<Object>)propertyKey, (Object)e.newValue);
				else
					this.setReadOnlyProperty((PropertyKey<Object>)propertyKey, (Object)e.newValue);
			}
		}
	}
}
