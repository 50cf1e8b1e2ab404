package com.htc.camera.property;

 /**
  * Watches a dotted path of public Property fields starting at a source, such as "a.b.c", and
  * re-attaches to each level whenever an intermediate property changes, reporting only changes of
  * the final value.
  */
 public abstract class DynamicPropertyChangedListener<TValue>
 {
	//================================================================================
	// CON/DESTRUCTORS
	//================================================================================
	
	/**
	 * Initializes a new instance of {@link DynamicPropertyChangedListener}.
	 * @param source Owner of the property can be used directly.
	 * @param propertyPath Property path can be used directly.
	 */
	protected DynamicPropertyChangedListener(Object source, String propertyPath)
	{
		if (source == null)
		{
			throw new IllegalArgumentException("Source cannot be null");
		}
		if (propertyPath == null)
		{
			throw new IllegalArgumentException("Property path cannot be null");
		}
		
		m_Source = source;
		// Each dot-separated segment is one level; "a.b.c" gives depth 3 and an empty path still
		// gives one empty name.
		m_PropertyNames = propertyPath.split("\\.");
		// Initialize properties
		m_PropertyDepth = m_PropertyNames.length;
		m_Properties = new Property<?>[m_PropertyDepth];
		m_PropertyChangedCallbacks = new PropertyChangedListener<?>[m_PropertyDepth];
		// One callback per depth, each remembering its own depth, so a change knows which sub-path
		// must be rebuilt.
		for (int i = m_PropertyDepth - 1 ; i >= 0 ; --i)
		{
			final int depth = i;		// Because 'i' is not 'final'
			m_PropertyChangedCallbacks[depth] = new PropertyChangedListener<Object>()
			{
				@Override
				public void onPropertyChanged(Property<Object> property, PropertyChangedEventArgs<Object> e)
				{
					// Is last property in path ?
					if (depth == (m_PropertyDepth - 1))
					{
						// The last level reports every change it receives; m_OldPropertyValue is
						// kept in step so a later rebuild compares against it.
						m_OldPropertyValue = (TValue)e.newValue;
						DynamicPropertyChangedListener.this.onPropertyChanged((TValue)e.oldValue, (TValue)e.newValue);
					}
					else
					{
						// Detach all sub-properties
						detachPropertyChangedCallback(depth);
						// Attach sub-properties
						attachPropertyChangedCallback(depth);
						// Notify value changed of old property in value
						TValue newValue = getPropertyValue();
						// A rebuild may land on an equal value, for example swapping to another
						// owner holding the same value, so only a real difference is reported,
						// with null treated as a value.
						if ((m_OldPropertyValue != null && !m_OldPropertyValue.equals(newValue))
							|| (newValue != null && !newValue.equals(m_OldPropertyValue)))
						{
							TValue oldValue = m_OldPropertyValue;
							m_OldPropertyValue = newValue;
							DynamicPropertyChangedListener.this.onPropertyChanged(oldValue, newValue);
						}
					}
				}
				
				public String toString()
				{
					return DynamicPropertyChangedListener.this.toString() + "*";
				}
			};
		}
		// Initialize
		attachPropertyChangedCallback(0);
		// Taken after attaching so the first change has a baseline to compare with.
		m_OldPropertyValue = getPropertyValue();
	}
	
	//================================================================================
	// METHODS
	//================================================================================
	
	/**
	 * Attach change call-back to properties of property path.
	 * @param depth Depth in property path. 0-based.
	 */
	final void attachPropertyChangedCallback(int depth)
	{
		// Past the end of the path there is nothing left to attach.
		if (depth >= m_PropertyNames.length)
		{
			return;		// Stop recursive call
		}
		// Get owner of sub-property
		Object owner = null;
		if (depth == 0)
		{
			owner = m_Source;
		}
		else
		{
			Property<?> property = m_Properties[depth - 1];
			if (property != null)
			{
				owner = property.getValue();
			}
			// A null intermediate value ends the chain; deeper levels stay null and
			// getPropertyValue returns null.
			if (owner == null)
			{
				return;		// Stop recursive call
			}
		}
		// Get sub-property
		Property subProp = null;
		try
		{
			// Looks up a public field by name through reflection; a missing or non-public field,
			// or one not holding a Property, surfaces as RuntimeException.
			subProp = (Property)owner.getClass().getField(m_PropertyNames[depth]).get(owner);
			m_Properties[depth] = subProp;
		}
		catch (Throwable e)
		{
			throw new RuntimeException("Property '" + m_PropertyNames[depth] + "' is not found", e);
		}
		if (subProp != null)
		{
			// Attach change call-backs
			subProp.addChangedCallback(m_PropertyChangedCallbacks[depth]);
			// Attach call-back to sub-properties
			attachPropertyChangedCallback(depth + 1);
		}
	}
	
	/**
	 * Detaches deepest levels first, then this one, and clears the slots so a later attach starts
	 * fresh.
	 */
	final void detachPropertyChangedCallback(int depth)
	{
		if (depth >= m_PropertyNames.length)
		{
			return;		// Stop recursive call
		}
		// Detach call-backs from sub-properties
		detachPropertyChangedCallback(depth + 1);
		// Detach change call-backs
		if (m_Properties[depth] != null)
		{
			((Property)m_Properties[depth]).removeChangedCallback(m_PropertyChangedCallbacks[depth]);
			m_Properties[depth] = null;
		}
	}
	
	final TValue getPropertyValue()
	{
		// Null whenever any level of the path is unresolved.
		return ((m_Properties[m_PropertyDepth - 1] != null) ? (TValue)m_Properties[m_PropertyDepth - 1].getValue() : null);
	}
	
	/**
	 * Release resources this listener created. It must be called to avoid memory leakage.
	 */
	public void release()
	{
		// A second call does nothing, since the source is cleared on the first.
		if (m_Source != null)
		{
			detachPropertyChangedCallback(0);
			m_Source = null;
			m_OldPropertyValue = null;
		}
	}
	
	/**
	 * Callback method which notifies a property changed.
	 * @param oldValue Old value of property.
	 * @param newValue New value of property.
	 */
	protected abstract void onPropertyChanged(TValue oldValue, TValue newValue);
	
	//================================================================================
	// FIELDS
	//================================================================================
	
	private Object m_Source;
	private final String[] m_PropertyNames;
	/**
	 * Number of path segments; fixed for the life of the listener.
	 */
	final int m_PropertyDepth;
	private final Property<?>[] m_Properties;
	private final PropertyChangedListener<?>[] m_PropertyChangedCallbacks;
	/**
	 * Last final value reported, used to suppress duplicate notifications after a rebuild.
	 */
	TValue m_OldPropertyValue;
	
 }
