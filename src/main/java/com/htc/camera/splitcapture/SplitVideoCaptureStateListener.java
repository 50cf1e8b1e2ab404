/*
 * Forwards capture-state property changes to SplitVideoUI, but only while the UI's
 * isSplitCaptureActive property holds true; changes that arrive at other times are dropped without
 * notice.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class SplitVideoCaptureStateListener implements PropertyChangedListener<SplitVideoCaptureState> {
    final SplitVideoUI ui;

    SplitVideoCaptureStateListener(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onPropertyChanged(Property<SplitVideoCaptureState> recordingState,
            PropertyChangedEventArgs<SplitVideoCaptureState> args) {
        if (ui.isSplitCaptureActive.getValue().booleanValue()) {
            ui.onCaptureStateChanged(recordingState, args);
        }
    }
}
