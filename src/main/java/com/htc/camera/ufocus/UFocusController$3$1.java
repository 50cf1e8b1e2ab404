/*
 * Passes focus-distance changes from the auto-focus controller to onFocusDistanceChanged, but only
 * while UFocus is active. Changes that arrive while it is inactive are dropped, not queued.
 */
package com.htc.camera.ufocus;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class UFocusController$3$1 implements PropertyChangedListener<Float> {
    final /*synthetic*/ UFocusController$3 this$1;

    UFocusController$3$1(UFocusController$3 ufocuscontroller_3) {
        this.this$1 = ufocuscontroller_3;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<Float> key, PropertyChangeEventArgs<Float> e) {
        // this$1.this$0 reaches the UFocus controller through the component callback that
        // registered this listener.
        if (this.this$1.this$0.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE).booleanValue()) {
            this.this$1.this$0.onFocusDistanceChanged(sender, key, e);
        }
    }
}
