package com.htc.camera.base;

/**
 * Represents the method that handles a property change.
 * @param <TValue> The type of value in property.
 */
public interface PropertyChangedListener<TValue>
{
    /**
     * Called when property changed.
     * @param sender The property sender.
     * @param key The property key.
     * @param e The property event data.
     */
    void onPropertyChanged(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> e);
}
