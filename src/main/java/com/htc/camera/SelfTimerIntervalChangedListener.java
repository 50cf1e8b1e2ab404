/*
 * Calls updateSelfTimerInterval on every change of the monitored duration keys. It ignores which
 * key changed and its old and new values, so every key triggers the same update.
 */
package com.htc.camera;

import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

class SelfTimerIntervalChangedListener extends DynamicPropertyChangedListener<Duration>  {

    /**
     * Creates a callback that updates the self-timer interval.
     *
     * @param propertyKeys
     *            Property keys to monitor
     */
    SelfTimerIntervalChangedListener(HTCCamera camera, PropertySource source, PropertyKey<Duration>... propertyKeys) {
        // The property source and keys must reach the base class before the camera field is set,
        // since Java requires the super call to come first.
        super(source, propertyKeys);

        this.camera = camera;
    }

    @Override
    protected void onPropertyChanged(PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> args) {
        this.camera.updateSelfTimerInterval();
    }

    private final HTCCamera camera;
}
