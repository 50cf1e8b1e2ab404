/*
 * A dynamic listener for a named Boolean property of a given source. Every change recomputes the
 * auto face capture state. A false value also cancels pending 10003 and 10005, clears the stable
 * face flag and lets the first auto capture toast show again.
 */
package com.htc.camera.component;

import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertySource;
import com.htc.camera.base.PropertyKey;

class AutoFaceCaptureUI$25 extends DynamicPropertyChangedListener<Boolean> {
    final AutoFaceCaptureUI ui;

    /**
     * The source and the property name go to the base class constructor.
     */
    AutoFaceCaptureUI$25(AutoFaceCaptureUI autoFaceCaptureUI, PropertySource source, String name) {
        super(source, name);
        this.ui = autoFaceCaptureUI;
    }

    @Override
    protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> eventArgs) {
        this.ui.updateAutoFaceCaptureState();
        if (!eventArgs.newValue.booleanValue()) {
            this.ui.removeMessages(10003);
            this.ui.removeMessages(10005);
            this.ui.isStableFace.setValue(this.ui.propertyOwnerKey, Boolean.valueOf(false));
            this.ui.m_Is1stAutoCaptureToastShown = false;
        }
    }
}
