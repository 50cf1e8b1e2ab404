package com.htc.camera.base;

/**
 * The interface provides property feature.
 */
public interface PropertySource
{
    /**
     * Get property value.
     * @param <TValue> The type of value in property.
     * @param key The property key.
     * @return The property value.
     */
    <TValue> TValue getProperty(PropertyKey<TValue> key);
    
    /**
     * Set property value.
     * @param <TValue> The type of value in property.
     * @param key The property key.
     * @param propertyValue The property value.
     * @return Whether the property is set successfully or not.
     */
    <TValue> boolean setProperty(PropertyKey<TValue> key, TValue propertyValue);
    
    /**
     * Add property changed callback.
     * @param <TValue> The type of value in property.
     * @param key The property key.
     * @param propertyChangedCallback The property changed callback.
     */
    <TValue> void addPropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> propertyChangedCallback);
    
    /**
     * Remove property changed callback.
     * @param <TValue> The type of value in property.
     * @param key The property key.
     * @param propertyChangedCallback The property changed callback.
     */
    <TValue> void removePropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> propertyChangedCallback);
}
