/*
 * Passes every change of the UFocus capture state to onCaptureStateChanged. Unlike the focus and
 * picture-state listeners, it does not check whether UFocus is active.
 */
package com.htc.camera.ufocus;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class UFocusController$4 implements PropertyChangedListener<UFocusCaptureState> {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$4(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    @Override
    public void onPropertyChanged(Object sender, PropertyKey<UFocusCaptureState> key, PropertyChangeEventArgs<UFocusCaptureState> e) {
        this.uFocusController.onCaptureStateChanged(sender, key, e);
    }
}
