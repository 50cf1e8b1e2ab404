package com.htc.camera.property;

import com.htc.camera.event.EventArgs;

/**
 * {@link PropertyChangedListener} 需要使用的2個參數
 * 
 */
public class PropertyChangedEventArgs<TValue> extends EventArgs
 {
    //================================================================================
    // CONSTRUCTOR
    //================================================================================

    /**
     * ChangedEventArgs.
     * @param property Property that be changed.
     * @param oldValue Old value of property.
     * @param newValue New value of property.
     */
    public PropertyChangedEventArgs(Property<TValue> property, TValue oldValue, TValue newValue)
    {
        // Values are stored as given; with FLAG_IMMUTABLE_VALUE, newValue is already a clone.
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    //================================================================================
    // FIELDS
    //================================================================================

    /**
     * 回傳有值修改的property.
     */
    public final Property<TValue>   property;

    /**
     * 設定值回傳前的值.
     */
    public final TValue         oldValue;

    /**
     * Property 最新的值.
     */
    public final TValue         newValue;

}
