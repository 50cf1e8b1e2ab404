package com.htc.camera.property;

public class IntegerProperty extends Property<Integer>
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
	public IntegerProperty(String name, int flags, Object ownerKey, Integer initialValue)
	{
		super(name, flags, ownerKey, initialValue);
	}
	
	//================================================================================
	// METHODS
	//================================================================================

	/**
	 * Increment value by 1.
	 * @param ownerKey Owner key to get access permission to update value of this property.
	 * @return New value of this property, or NULL if current value of property is NULL.
	 */
	public final Integer increment(Object ownerKey)
	{
		return incrementBy(ownerKey, 1);
	}
	
	/**
	 * Increment value by the specific value.
	 * @param ownerKey Owner key to get access permission to update value of this property.
	 * @param value Value to increase.
	 * @return New value of this property, or NULL if current value of property is NULL.
	 */
	public final Integer incrementBy(Object ownerKey, int value)
	{
		Integer result = null;
		
		// Zero skips the owner-key and thread checks and returns the current value.
		if (value == 0)
		{
			// No need to increment, just return current value
			result = getValue();
		}
		else
		{
			// Verify access to property
			verifyOwnerKey(ownerKey);
			
			// Update value by thread-safe operation
			if ((this.flags & FLAG_THREAD_INDEPENDENT) == 0)
			{
				threadAccessCheck();
				Integer oldValue = getValue();
				if (oldValue != null)
				{
					// Plain int arithmetic wraps on overflow, for example Integer.MAX_VALUE plus 1
					// gives Integer.MIN_VALUE.
					result = oldValue.intValue() + value;
					// Goes through setValueInternal directly, skipping setValue's owner and
					// not-null checks; ownership was verified above.
					setValueInternal(result, false);
				}
			}
			else
			{
				// Read and write under one lock so concurrent increments are not lost.
				synchronized (this)
				{
					Integer oldValue = getValue();
					if (oldValue != null)
					{
						result = oldValue.intValue() + value;
						setValueInternal(result, false);
					}
				}
			}
		}
		
		return result;
	}

 }
