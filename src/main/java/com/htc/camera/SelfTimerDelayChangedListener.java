/*
 * Calls updateSelfTimerInterval whenever any of the duration properties passed to the constructor
 * changes. The source and keys are handed to the base class constructor, and the changed key and
 * values are never inspected.
 */
package com.htc.camera;

import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

class SelfTimerDelayChangedListener extends DynamicPropertyChangedListener<Duration>  {

    SelfTimerDelayChangedListener(HTCCamera camera, PropertySource source, PropertyKey<Duration>... propertyKeys) {
        super(source, propertyKeys);

        this.camera = camera;
    }

    @Override
    protected void onPropertyChanged(PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> args) {
        this.camera.updateSelfTimerInterval();
    }

    private final HTCCamera camera;
}
