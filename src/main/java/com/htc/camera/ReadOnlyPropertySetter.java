package com.htc.camera;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;
import com.htc.camera.data.PropertySetter;

/**
 * An implementation of {@link PropertySetter}.
 * It sets the value of a read-only property through the base object proxy of {@link HTCCamera}.
 */
class ReadOnlyPropertySetter implements PropertySetter {

    /**
     * Constructor for class ReadOnlyPropertySetter
     *
     * @param camera the instance of HTCCamera.
     */
    ReadOnlyPropertySetter(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public boolean setProperty(PropertySource source, PropertyKey key, Object value) {
        // The key and value go straight to the proxy, and its result is returned; the source
        // argument is not used.
        return this.camera.mBaseObjectProxy.setReadOnlyProperty(key, value);
    }

    /**
     * Owning camera whose mBaseObjectProxy receives every write.
     */
    private final HTCCamera camera;
}
