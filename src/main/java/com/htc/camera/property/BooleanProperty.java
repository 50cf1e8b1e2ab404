package com.htc.camera.property;

/**
 * Boolean property whose queries treat null as neither true nor false.
 */
public class BooleanProperty extends Property<Boolean>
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
	public BooleanProperty(String name, int flags, Object ownerKey, Boolean initialValue)
	{
		super(name, flags, ownerKey, initialValue);
	}
	
	//================================================================================
	// PROPERTIES
	//================================================================================
	
	/**
	 * Gets whether value of property is false or not.
	 * @return TRUE if value of property is false; otherwise, FALSE.
	 * @see #isNotTrue()
	 */
	public final boolean isFalse()
	{
		Boolean value = getValue();
		// Null counts as not false.
		return (value == null ? false : !value.booleanValue());
	}
	
	/**
	 * Gets whether value of property is NOT false, a NULL value counts as not false.
	 */
	public final boolean isNotFalse()
	{
		Boolean value = getValue();
		return (value == null ? true : value.booleanValue());
	}
	
	/**
	 * Gets whether value of property is NOT true or not.
	 * This method will return TRUE then value was NULL or value of property is NOT true.
	 * @return TRUE if value of property is NOT true; otherwise, FALSE.
	 * @see #isTrue()
	 * @see #isFalse()
	 */
	public final boolean isNotTrue()
	{
		Boolean value = getValue();
		// Null counts as not true, so this differs from isFalse only when the value is null.
		return (value == null ? true : !value.booleanValue());
	}
	
	/**
	 * Gets whether value of property is true or not.
	 * @return TRUE if value of property is true; otherwise, FALSE.
	 * @see #isNotTrue()
	 */
	public final boolean isTrue()
	{
		Boolean value = getValue();
		// Null counts as not true.
		return (value == null ? false : value.booleanValue());
	}

 }
