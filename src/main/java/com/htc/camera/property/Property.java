package com.htc.camera.property;

import android.os.SystemClock;
import android.util.Log;

import com.htc.camera.CloneableObject;
import com.htc.camera.debug.Debugger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Represents an entity which can notify its value.
 * 
 */
public class Property<TValue>
 {
	//================================================================================
	// CON/DESTRUCTORS
	//================================================================================
	
	/**
	 * Initializes the specified property name, value and creation thread.
	 * @param name Name of property. It cannot be NULL.
	 * @param flags Flags of property.
	 * @param ownerKey Owner key to access to this property.
	 * @param initialValue Initial value of property.
	 */
	public Property(Thread creationThread, String name, int flags, Object ownerKey, TValue initialValue)
	{
		if (name == null)
		{
			Debugger.printArgumentNullLog("name");
			throw new IllegalArgumentException();
		}
		if (ownerKey == null)
		{
			Debugger.printArgumentNullLog("ownerKey");
			throw new IllegalArgumentException();
		}
		if ((flags & FLAG_NOT_NULL) != 0 && initialValue == null)
		{
			Log.e(TAG, "FLAG_NOT_NULL flag is set, but initial value is NULL");
			throw new IllegalArgumentException();
		}
		// A thread-bound property with no thread given is bound to the constructing thread.
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0 && creationThread == null)
		{
			creationThread = Thread.currentThread();
		}
		
		// Store profile
		this.name = name;
		this.flags = flags;
		// Thread-independent properties keep no thread, which disables threadAccessCheck and makes
		// callers lock on this instead.
		this.m_CreationThread = (((flags & FLAG_THREAD_INDEPENDENT) != 0) ? null : creationThread);
		this.m_OwnerKey = ownerKey;
		
		// Set value
		this.m_Value = initialValue;
	}
	
	/**
	 * Initializes the specified property name, value and creation thread of current thread.
	 * @param name Name of property. It cannot be NULL.
	 * @param flags Flags of property.
	 * @param ownerKey Owner key to access to this property.
	 * @param initialValue Initial value of property.
	 */
	public Property(String name, int flags, Object ownerKey, TValue initialValue)
	{
		this(Thread.currentThread(), name, flags, ownerKey, initialValue);
	}
	
	//================================================================================
	// CONSTANTS
	//================================================================================
	
	/**
	 * Flag indicating whether only owner can update value of property or not.
	 * @see #FLAG_NOT_NULL
	 * @see #FLAG_THREAD_INDEPENDENT
	 * @see #FLAG_IMMUTABLE_VALUE
	 */
	public static final int FLAG_UPDATE_BY_OWNER_ONLY = 0x1;
	
	/**
	 * Flag indicating value of property cannot be NULL or not.
	 * @see #FLAG_UPDATE_BY_OWNER_ONLY
	 * @see #FLAG_THREAD_INDEPENDENT
	 * @see #FLAG_IMMUTABLE_VALUE
	 */
	public static final int FLAG_NOT_NULL = 0x2;
	
	/**
	 * Flag indicating whether this property is thread safe or not.
	 * @see #FLAG_UPDATE_BY_OWNER_ONLY
	 * @see #FLAG_NOT_NULL
	 * @see #FLAG_IMMUTABLE_VALUE
	 */
	public static final int FLAG_THREAD_INDEPENDENT = 0x4;
	
	/**
	 * Flag indicating value can be changed or not.
	 * @see #FLAG_UPDATE_BY_OWNER_ONLY
	 * @see #FLAG_NOT_NULL
	 * @see #FLAG_THREAD_INDEPENDENT
	 */
	public static final int FLAG_IMMUTABLE_VALUE = 0x8;
	
	/**
	 * Bits for m_LogFlags and enableLogs, separate from the FLAG_ values.
	 */
	protected static final int LOG_BINDING = 0x1;
	protected static final int LOG_CALLBACK = 0x2;
	protected static final int LOG_VALUE_CHANGED = 0x4;
	
	/**
	 * When set, callbacks taking over 10 ms are logged as warnings.
	 */
	private static final boolean PROFILE_CHANGE_CALLBACKS = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	
	private static final String TAG = "Property";
	
	private static boolean printBindingLogs = true;
	private static boolean printCallbackLogs = false;
	private static boolean printValueChangedLogs = false;
	private static int m_DefaultLogFlags;
	
	//================================================================================
	// PROPERTIES
	//================================================================================
	
	/**
	 * Gets value of property.
	 * If flag {@link #FLAG_IMMUTABLE_VALUE} is NOT set, this property does NOT support immutable value.
	 * @return Value of property.
	 * @see #FLAG_IMMUTABLE_VALUE
	 */
	public TValue getValue()
	{
		// With FLAG_IMMUTABLE_VALUE callers get a clone, so changing the result cannot alter the
		// stored value.
		return (((flags & FLAG_IMMUTABLE_VALUE) != 0) ? cloneValue(m_Value) : m_Value);
	}
	
	/**
	 * Gets whether value of property is NULL or not.
	 * @return TRUE if value of property is NULL; otherwise, FALSE.
	 */
	public final boolean isNull()
	{
		return (m_Value == null);
	}
	
	//================================================================================
	// METHODS
	//================================================================================
	
	/**
	 * Adds a binding from this property to the specific target property.
	 * @param target Target property.
	 * @param ownerKey Owner key to set value to target property.
	 */
	private void addBinding(Property<TValue> target, Object ownerKey)
	{
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			addBindingInternal(target, ownerKey);
		}
		else
		{
			synchronized (this)
			{
				addBindingInternal(target, ownerKey);
			}
		}
	}
	
	/**
	 * Adds a binding from this property to the specific target property and pushes current value to it.
	 * This method is called by {@link #addBinding(Property, Object)} only.
	 * @param target Target property.
	 * @param ownerKey Owner key to set value to target property.
	 */
	private void addBindingInternal(Property<TValue> target, Object ownerKey)
	{
		// Hashtable keys use Property.equals and hashCode; equals compares values, so two targets
		// holding equal values can collide.
		if (m_BindingTargets == null)
		{
			m_BindingTargets = new Hashtable<Property<TValue>, Object>();
		}
		m_BindingTargets.put(target, ownerKey);
		// Pushes the current value to the new target at once, so it does not wait for the next
		// change.
		target.setValue(ownerKey, m_Value);
	}
	
	/**
	 * Set the specified call-back to listen property changed event.
	 * @param callback Call-back to listen changed event of property.
	 */
	public void addChangedCallback(PropertyChangedListener<? super TValue> callback)
	{
		if (callback == null)
		{
			Debugger.printArgumentNullLog("callback");
			throw new IllegalArgumentException();
		}
		
		// Thread-bound properties must be used from the creation thread; thread-independent ones
		// lock on this instead.
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			threadAccessCheck();
			addChangedCallbackInternal(callback);
		}
		else
		{
			synchronized (this)
			{
				addChangedCallbackInternal(callback);
			}
		}
	}
	
	/**
	 * Add the specified call-back to listen property changed event.
	 * This method is called by {@link #addChangedCallback(PropertyChangedListener)} only.
	 * @param callback Call-back to listen changed event of property.
	 */
	private void addChangedCallbackInternal(PropertyChangedListener<? super TValue> callback)
	{
		if (m_IsDestroyed)
		{
			Log.e(TAG, "Property '" + this.name + "' is destroyed, cannot add changed call-back");
			return;
		}
		
		// Register call-back to add list or buffer
		if (m_ValueChangingCounter <= 0)
		{
			if (m_ChangedCallbacks == null)
			{
				m_ChangedCallbacks = new ArrayList<PropertyChangedListener<? super TValue>>();
			}
			m_ChangedCallbacks.add(callback);
		}
		else
		{
			// Cancel removing
			if (m_RemovingCallbacks == null || !m_RemovingCallbacks.remove(callback))
			{
				if (m_AddingCallbacks == null)
				{
					m_AddingCallbacks = new ArrayList<PropertyChangedListener<? super TValue>>();
				}
				m_AddingCallbacks.add(callback);
			}
		}
		
		// Print log
		if ((m_LogFlags & LOG_CALLBACK) != 0)
		{
			Log.d(TAG, "[" + this.name + "] add call-back " + callback);
		}
	}
	
	/**
	 * Binds this property to another property to update value automatically as {@link PropertyBindingMode#OneWay} mode.
	 * @param source Source property.
	 * @param ownerKey Owner key to set value to this property.
	 */
	public final void bind(Property<TValue> source, Object ownerKey)
	{
		bind(source, null, ownerKey, PropertyBindingMode.OneWay);
	}
	
	/**
	 * Binds this property to another property to update value automatically.
	 * @param source Source property.
	 * @param value Not used.
	 * @param ownerKey Owner key to access target property.
	 * @param bindingMode Binding mode to decide how to update value from source property to target property.
	 */
	public final void bind(Property<TValue> source, Object value, Object ownerKey, PropertyBindingMode bindingMode)
	{
		// Check parameter
		if (source == null)
		{
			Debugger.printArgumentNullLog("source");
			throw new IllegalArgumentException();
		}
		if (source == this)
		{
			Log.e(TAG, "Cannot bind property to self");
			throw new IllegalArgumentException();
		}
		
		// The source is checked even when this property is thread-independent, so binding must
		// happen on the source's thread.
		source.threadAccessCheck();
		
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			threadAccessCheck();
			bindInternal(source, value, ownerKey, bindingMode);
		}
		else
		{
			synchronized (this)
			{
				bindInternal(source, value, ownerKey, bindingMode);
			}
		}
	}
	
	/**
	 * Binds this property to another property to update value automatically.
	 * This method is called {@link #bind(Property, Object, Object, PropertyBindingMode)} only.
	 * @param source Source property.
	 * @param value Not used.
	 * @param ownerKey Owner key to access target property.
	 * @param bindingMode Binding mode to decide how to update value from source property to target property.
	 */
	private void bindInternal(Property<TValue> source, Object value, Object ownerKey, PropertyBindingMode bindingMode)
	{
		if (m_IsDestroyed)
		{
			Log.e(TAG, "Property '" + this.name + "' is destroyed, cannot create binding");
			return;
		}
		
		// OneWay makes this follow source, OneWayToSource makes source follow this, and TwoWay
		// does both; in TwoWay the source first pushes its value here, then this pushes back.
		switch (bindingMode)
		{
			case OneWay:
				if ((m_LogFlags & LOG_BINDING) != 0)
				{
					Log.d(TAG, "Create binding : [" + source.name + "] -----> [" + this.name + "]");
				}
				bindToSource(source);
				break;
			
			case OneWayToSource:
				if ((m_LogFlags & LOG_BINDING) != 0)
				{
					Log.d(TAG, "Create binding : [" + source.name + "] <----- [" + this.name + "]");
				}
				source.bindToSource(this);
				break;
				
			case TwoWay:
				if ((m_LogFlags & LOG_BINDING) != 0)
				{
					Log.d(TAG, "Create binding : [" + source.name + "] <----> [" + this.name + "]");
				}
				bindToSource(source);
				source.bindToSource(this);
				break;
		}
	}
	
	/**
	 * Binds to a source property to update value.
	 * @param source Source property. The model pointed by source should be Immutable, otherwise it need to implement {@link CloneableObject}
	 */
	private void bindToSource(Property<TValue> source)
	{
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			bindToSourceInternal(source);
		}
		else
		{
			synchronized (this)
			{
				bindToSourceInternal(source);
			}
		}
	}
	
	/**
	 * Binds to a source property to update value.
	 * This method is called by {@link #bindToSource(Property)} only.
	 * @param source Source property. The model pointed by source should be Immutable, otherwise it need to implement {@link CloneableObject}
	 */
	private void bindToSourceInternal(Property<TValue> source)
	{
		// Unbind old source
		if (this.m_BindingSource != null)
		{
			if ((m_LogFlags & LOG_BINDING) != 0)
			{
				Log.d(TAG, "Remove binding : [" + this.m_BindingSource.name + "] --/--> [" + this.name + "]");
			}
			
			this.m_BindingSource.removeBinding(this);
			this.m_BindingSource = null;
		}
		
		// Register new source
		if (source != null)
		{
			// The target's own owner key is stored so pushed values pass its
			// FLAG_UPDATE_BY_OWNER_ONLY check.
			source.addBinding(this, m_OwnerKey);
			this.m_BindingSource = source;
		}
	}
	
	/**
	 * Check whether owner key is right or not.
	 * @param ownerKey Key to check.
	 * @return TRUE if owner key is correct; otherwise, FALSE.
	 */
	public final boolean checkOwnerKey(Object ownerKey)
	{
		// Uses equals, unlike setValue and verifyOwnerKey, which compare by reference.
		return this.m_OwnerKey.equals(ownerKey);
	}
	
	/**
	 * Check whether value is equal with the property value or not.
	 * @param value Value to check.
	 * @return TRUE if specific value is equal with the property value; otherwise, FALSE.
	 */
	public final boolean checkValueEquality(TValue value)
	{
		// With a null stored value this is true only when value is null.
		return m_Value == null ? (value == null || value.equals(m_Value)) : m_Value.equals(value);
	}
	
	/**
	 * Clone the specific value to allow direct access property value without side effect.
	 * Default implementation just make call-backs return cloned object if property value implemented {@link CloneableObject},
	 * then overrides this method.
	 * @param value Value to clone to protect target value from changed.
	 * @return Clone of the specific value.
	 */
	protected TValue cloneValue(TValue value)
	{
		if (value instanceof CloneableObject )
			return (TValue)(((CloneableObject)value).clone());
		else
			return value;
	}
	
	/**
	 * Creates a {@link Property} instance with specified name and value. This method cannot be overridden.
	 * @param name Name of property.
	 * @param flags Flags of property.
	 * @param ownerKey Owner key to access to this property.
	 * @param initialValue Initial value of property.
	 * @return Instance of {@link Property}
	 * @see #createAsReadOnly(String, Object, Object)
	 */
	public static <TValue> Property<TValue> create(String name, int flags, Object ownerKey, TValue initialValue)
	{
		return new Property<TValue>(name, flags, ownerKey, initialValue);
	}
	
	/**
	 * Creates a {@link Property} instance with specified name and value.
	 * This method is same as {@link #create(String, int, Object, Object)} with (FLAG_UPDATE_BY_OWNER_ONLY | FLAG_NOT_NULL) value.
	 * @param name Name of property.
	 * @param ownerKey Owner key to access to this property.
	 * @param initialValue Initial value of property.
	 * @return Instance of {@link Property}
	 * @see #create(String, int, Object, Object)
	 */
	public static <TValue> Property<TValue> createAsReadOnly(String name, Object ownerKey, TValue initialValue)
	{
		return Property.create(name, FLAG_UPDATE_BY_OWNER_ONLY | FLAG_NOT_NULL, ownerKey, initialValue);
	}
	
	public static Property<Boolean> createAsReadOnlyBoolean(String name, Object ownerKey, boolean initialValue)
	{
		return Property.createAsReadOnly(name, ownerKey, initialValue);
	}
	
	public static Property<Boolean> createAsReadOnlyBoolean(String name, Object ownerKey)
	{
		return createAsReadOnly(name, ownerKey, false);
	}
	
	/**
	 * Does nothing.
	 * @param ownerKey Owner that all properties belong to.
	 */
	public static void destroyAllProperties(Object ownerKey)
	{
	}
	
	/**
	 * Enable logs.
	 * @param logFlags Flags of logs to enable. See "LOG_" constants for this value.
	 */
	public final void enableLogs(int logFlags)
	{
		m_LogFlags |= logFlags;
	}
	
	/**
	 * Compares values, not identity; a non-Property argument is compared directly with the stored
	 * value.
	 */
	public boolean equals(Object property)
	{
		if (property instanceof Property )
		{
			return equals((Property<TValue>)property);
		}
		else
		{
			return checkValueEquality((TValue)property);
		}
	}
	
	public boolean equals(Property<TValue> property)
	{
		return (property == null ? false : checkValueEquality(property.m_Value));
	}
	
	/**
	 * Check whether value is equal with the property value or not.
	 * @param value Value to check.
	 * @return TRUE if specific value is equal with the property value; otherwise, FALSE.
	 */
	public final boolean isValueEquals(TValue value)
	{
		return m_Value != null ? m_Value.equals(value) : (value != null ? value.equals(m_Value) : true);
	}
	
	/**
	 * Notify call-backs and bound properties that value was changed.
	 * @param oldValue Old value of property.
	 * @param newValue New value of property.
	 */
	protected void onValueChanged(TValue oldValue, TValue newValue)
	{
		// Increase event depth
		++m_ValueChangingCounter;
		try
		{
			// Notify call-backs
			if (m_ChangedCallbacks != null && m_ChangedCallbacks.size() > 0)
			{
				// Clone new value to prevent call-back direct access to property value with side effect
				if ((flags & FLAG_IMMUTABLE_VALUE) != 0)
				{
					// Each notification clones once, and all callbacks share that clone.
					newValue = cloneValue(newValue);
				}
				
				// Emit event
				PropertyChangedEventArgs<TValue> eventArgs = new PropertyChangedEventArgs<TValue>(this, oldValue, newValue);
				// Count is taken once; callbacks added during the loop are buffered and not called
				// this round.
				int callbackCount = m_ChangedCallbacks.size();
				for (int i = 0 ; i < callbackCount ; ++i)
				{
					// Call-back
					if (m_IsDestroyed)
					{
						Log.w(TAG, "[" + this.name + "] is destroyed while notifying call-backs");
						break;
					}
					@SuppressWarnings({ "unchecked", "rawtypes" })
					PropertyChangedListener<Object> callback = (PropertyChangedListener)m_ChangedCallbacks.get(i);
					// Print log
					if ((m_LogFlags & LOG_CALLBACK) != 0)
					{
						Log.d(TAG, "[" + this.name + "] call-back to " + callback);
					}
					// Call-back
					long callbackStartTime = (PROFILE_CHANGE_CALLBACKS ? SystemClock.elapsedRealtime() : 0);
					callback.onPropertyChanged((Property<Object>)this, (PropertyChangedEventArgs<Object>)eventArgs);
					// Log
					if (PROFILE_CHANGE_CALLBACKS)
					{
						long callbackUseTime = SystemClock.elapsedRealtime() - callbackStartTime;
						if (callbackUseTime > 10)
						{
							Log.w(TAG, "[" + this.name + "]  Take " + callbackUseTime + " ms to call " + callback);
						}
					}
				}
				
				// Update pending adding/removing call-backs at end of event
				if (m_ValueChangingCounter <= 1)
				{
					// Remove canceled call-backs
					if (m_RemovingCallbacks != null && m_RemovingCallbacks.size() > 0)
					{
						for (int i = m_RemovingCallbacks.size() - 1 ; i >= 0 ; --i)
						{
							m_ChangedCallbacks.remove(m_RemovingCallbacks.get(i));
						}
						m_RemovingCallbacks.clear();
					}
					
					// Add new call-backs
					if (m_AddingCallbacks != null && m_AddingCallbacks.size() > 0)
					{
						int addingCount = m_AddingCallbacks.size();
						for (int i = 0 ; i < addingCount ; ++i)
						{
							m_ChangedCallbacks.add(m_AddingCallbacks.get(i));
						}
						m_AddingCallbacks.clear();
					}
				}
			}
			
			// Update value of bound properties
			if (m_BindingTargets != null)
			{
				for (Map.Entry<Property<TValue>, Object> entry : m_BindingTargets.entrySet())
				{
					if (m_IsDestroyed)
					{
						Log.w(TAG, "[" + this.name + "] is destroyed while updating bound properties");
						break;
					}
					// Each target is set with its stored owner key; a target that rejects the
					// value throws out of this loop.
					entry.getKey().setValue(entry.getValue(), newValue);
				}
			}
		}
		finally
		{
			// Register call-backs added while no call-back list was being notified
			if (m_ValueChangingCounter <= 1 && m_AddingCallbacks != null && m_AddingCallbacks.size() > 0)
			{
				if (m_ChangedCallbacks == null)
				{
					m_ChangedCallbacks = new ArrayList<PropertyChangedListener<? super TValue>>();
				}
				m_ChangedCallbacks.addAll(m_AddingCallbacks);
				m_AddingCallbacks.clear();
			}
			
			// Reduce event depth
			--m_ValueChangingCounter;
		}
	}
	
	/**
	 * Remove the specified call-back from listening property changed event.
	 * @param callback Call-back to remove.
	 * @return True if the specified call-back is removed successfully; otherwise, false.
	 */
	public boolean removeChangedCallback(PropertyChangedListener<? super TValue> callback)
	{
		if (null == callback)
		{
			Debugger.printArgumentNullLog("callback");
			throw new IllegalArgumentException();
		}
		
		boolean result = false;
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			threadAccessCheck();
			result = removeChangedCallbackInternal(callback);
		}
		else
		{
			synchronized (this)
			{
				result = removeChangedCallbackInternal(callback);
			}
		}
		
		return result;
	}
	
	/**
	 * Remove the specified call-back from listening property changed event.
	 * This method is called by {@link #removeChangedCallback(PropertyChangedListener)} only.
	 * @param callback Call-back to remove.
	 * @return True if the specified call-back is removed successfully; otherwise, false.
	 */
	private boolean removeChangedCallbackInternal(PropertyChangedListener<? super TValue> callback)
	{
		boolean result = false;
		if (m_IsDestroyed || m_ChangedCallbacks == null)
		{
			return false;
		}
		
		try
		{
			if (m_ValueChangingCounter <= 0)
			{
				// Remove call-back from list
				for (int i = m_ChangedCallbacks.size() - 1 ; i >= 0 ; --i)
				{
					// Compare by reference, not 'equals'
					if (m_ChangedCallbacks.get(i) == callback)
					{
						m_ChangedCallbacks.remove(i);
						result = true;
						break;
					}
				}
			}
			else
			{
				// Remove pending adding call-backs
				if (m_AddingCallbacks != null && m_AddingCallbacks.remove(callback))
				{
					result = true;
				}
				else if (m_ChangedCallbacks.contains(callback))
				{
					// Postpone removing call-back
					if (m_RemovingCallbacks == null)
					{
						m_RemovingCallbacks = new ArrayList<PropertyChangedListener<? super TValue>>();
					}
					m_RemovingCallbacks.add(callback);
					result = true;
				}
			}
			
			// Print log
			if (result && (m_LogFlags & LOG_CALLBACK) != 0)
			{
				Log.d(TAG, "[" + this.name + "] remove call-back " + callback);
			}
		}
		finally
		{
			// An empty list is dropped to null; addChangedCallbackInternal recreates it on demand.
			if (m_ChangedCallbacks.size() == 0)
			{
				m_ChangedCallbacks = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Remove a binding between this property to the specific target property.
	 * This method is usually called by {@link #bindToSource(Property)}.
	 * @param target Target property.
	 */
	private void removeBinding(Property<TValue> target)
	{
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			removeBindingInternal(target);
		}
		else
		{
			synchronized (this)
			{
				removeBindingInternal(target);
			}
		}
	}
	
	/**
	 * Remove a binding between this property to the specific target property.
	 * This method is called by {@link #removeBinding(Property)} only.
	 * @param target Target property.
	 */
	private void removeBindingInternal(Property<TValue> target)
	{
		if (m_BindingTargets != null && m_BindingTargets.remove(target) != null && m_BindingTargets.size() == 0)
		{
			m_BindingTargets = null;
		}
	}
	
	/**
	 * Set the specified value to property.
	 * @param value New value to set.
	 * @return TRUE if value is set successfully, old and new values are not equal; otherwise, FAlSE.
	 */
	public boolean setValue(TValue value)
	{
		return setValue(null, value);
	}
	
	/**
	 * Set the specified value to property.
	 * @param ownerKey Owner identity of this property to check access permission.
	 * @param value New value to set.
	 * @return TRUE if value is set successfully, old and new values are not equal; otherwise, FAlSE.
	 */
	public boolean setValue(Object ownerKey, TValue value)
	{
		// Check parameters
		if ((flags & FLAG_UPDATE_BY_OWNER_ONLY) != 0 && ownerKey != this.m_OwnerKey)
		{
			Log.e(TAG, "Invalid owner key to set value");
			throw new IllegalArgumentException();
		}
		if ((flags & FLAG_NOT_NULL) != 0 && value == null)
		{
			Log.e(TAG, "Value cannot be NULL");
			throw new IllegalArgumentException();
		}
		
		// Update value
		boolean result = false;
		if ((flags & FLAG_THREAD_INDEPENDENT) == 0)
		{
			threadAccessCheck();
			result = setValueInternal(value, true);
		}
		else
		{
			synchronized (this)
			{
				result = setValueInternal(value, true);
			}
		}
		
		return result;
	}
	
	/**
	 * Set the specified value to property and notify call-backs if value changed.
	 * This method is called by {@link #setValue(Object, Object)} only.
	 * @param value New value to set.
	 * @param notifyCallback FALSE to treat setting NULL over NULL as a change; otherwise, TRUE.
	 * @return TRUE if value is set successfully, old and new values are not equal; otherwise, FAlSE.
	 */
	protected final boolean setValueInternal(TValue value, boolean notifyCallback)
	{
		boolean result = false;
		
		// Check value changed
		TValue oldValue = this.m_Value;
		// Equal values do nothing; null over null counts as a change only when notifyCallback is
		// false.
		if (!((notifyCallback && oldValue == null && value == null)
			|| (oldValue != null && oldValue.equals(value))
			|| (value != null && value.equals(oldValue))))
		{
			result = true;
			
			// Clone value to keep it safe
			if ((flags & FLAG_IMMUTABLE_VALUE) != 0)
			{
				// Stores a clone so the caller's object cannot later alter the stored value.
				value = cloneValue(value);
			}
			
			// Update value
			this.m_Value = value;
			
			// Print log
			if ((m_LogFlags & LOG_VALUE_CHANGED) != 0)
			{
				Log.d(TAG, "[" + this.name + "] " + oldValue + " -> " + value);
			}
			
			// Notify call-backs
			onValueChanged(oldValue, value);
		}
		
		return result;
	}

	/**
	 * Check whether this property is created in current thread or not.
	 * If owner thread of this property is not current thread, exception will be thrown.
	 * @throws IllegalStateException Current thread is not allowed to access this property.
	 */
	protected final void threadAccessCheck()
	{
		// Check thread except thread-independent property
		if (m_CreationThread != null && m_CreationThread != Thread.currentThread())
		{
			throw new IllegalStateException();
		}
	}
	
	public String toString()
	{
		if (m_Value != null)
			return m_Value.toString();
		else
			return "null";
	}
	
	/**
	 * Checks the specified key against the owner key of this property.
	 * @param ownerKey Key to check.
	 * @throws IllegalAccessError The key cannot be accepted.
	 */
	protected final void verifyOwnerKey(Object ownerKey)
	{
		// Reference compare, like setValue; throws an Error rather than an exception.
		if ((flags & FLAG_UPDATE_BY_OWNER_ONLY) != 0 && this.m_OwnerKey != ownerKey)
		{
			throw new IllegalAccessError();
		}
	}

	//================================================================================
	// FIELDS
	//================================================================================
	
	private Property<TValue> m_BindingSource;
	private Hashtable<Property<TValue>, Object> m_BindingTargets;
	
	private ArrayList<PropertyChangedListener<? super TValue>> m_AddingCallbacks;
	private ArrayList<PropertyChangedListener<? super TValue>> m_ChangedCallbacks;
	private ArrayList<PropertyChangedListener<? super TValue>> m_RemovingCallbacks;
	private final Object m_OwnerKey;
	private TValue m_Value;
	/**
	 * Nesting depth of onValueChanged; above zero, callback additions and removals are buffered.
	 */
	private volatile int m_ValueChangingCounter;
	private int m_LogFlags = m_DefaultLogFlags;
	private boolean m_IsDestroyed;
	private final Thread m_CreationThread;		// Creation thread of property. Property can be accessed from this thread only. null to make property not thread dependent.

	public final int flags;
	public final String name;
	
	/**
	 * Computes default log bits once; with the constants shown only LOG_BINDING is on.
	 */
	static
	{
		m_DefaultLogFlags = 0;
		if (printBindingLogs)
		{
			m_DefaultLogFlags |= LOG_BINDING;
		}
		if (printCallbackLogs)
		{
			m_DefaultLogFlags |= LOG_CALLBACK;
		}
		if (printValueChangedLogs)
		{
			m_DefaultLogFlags |= LOG_VALUE_CHANGED;
		}
	}

 }
