package com.htc.camera.data;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Setter of property.
 * @param <TValue> The value type of property.
 */
public interface PropertySetter<TValue>
{
    /**
     * Set value to target property.
     * @param propertyOwner Target property owner.
     * @param propertyKey Key of target property.
     * @param value Value to be set.
     * @return Whether value has been set.
     */
    boolean setProperty(PropertySource propertyOwner, PropertyKey<TValue> propertyKey, TValue value);
}
