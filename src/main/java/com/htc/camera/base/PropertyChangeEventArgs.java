package com.htc.camera.base;

/**
 * The class contains the data of property changed event.
 * @param <TValue> The type of value in property.
 */
public class PropertyChangeEventArgs<TValue> extends EventArgs
{
    /**
     * The property key.
     */
    public final PropertyKey<TValue> propertyKey;
    
    /**
     * The old property value.
     */
    public final TValue oldValue;
    
    /**
     * The new property value.
     */
    public final TValue newValue;
    
    /**
     * Initialize new PropertyChangeEventArgs instance.
     * @param key The property key.
     * @param oldValue The old property value.
     * @param newValue The new property value.
     */
    public PropertyChangeEventArgs(PropertyKey<TValue> key, TValue oldValue, TValue newValue)
    {
        // The old and new values are stored as given and may be null, for example when a property
        // path is incomplete.
        propertyKey = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
