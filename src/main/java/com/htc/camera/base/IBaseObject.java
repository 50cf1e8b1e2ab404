/*
 * Joins event and property sources and declares a Boolean IsReleased property key.
 */
package com.htc.camera.base;

public interface IBaseObject extends EventSource, PropertySource
{
    // Public fields.
    public static final PropertyKey<Boolean> PROPERTY_IS_RELEASED = new PropertyKey<Boolean>("IsReleased", Boolean.class, IBaseObject.class, false);
}
