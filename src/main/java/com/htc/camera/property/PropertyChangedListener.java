package com.htc.camera.property;

/**
 * Represents callback for listening property changed event.
 * 
 */
public interface PropertyChangedListener<TValue>
 {
    /**
     * Property value has been changed.
     * @param property Property that be changed.
     * @param e {@link PropertyChangedEventArgs}
     */
    void onPropertyChanged(Property<TValue> property, PropertyChangedEventArgs<TValue> e);
}
