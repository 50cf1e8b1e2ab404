/*
 * Recomputes the auto face capture state whenever the watched Duration property changes. The
 * owner, the key and the old and new values are ignored.
 */
package com.htc.camera.component;

import com.htc.camera.Duration;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;

class AutoFaceCaptureUI$20 implements PropertyChangedListener<Duration> {
    final AutoFaceCaptureUI ui;

    AutoFaceCaptureUI$20(AutoFaceCaptureUI autoFaceCaptureUI) {
        this.ui = autoFaceCaptureUI;
    }

    @Override
    public void onPropertyChanged(Object owner, PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> eventArgs) {
        this.ui.updateAutoFaceCaptureState();
    }
}
