package com.htc.camera.component;

import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Refreshes the menu button states on every recording-state change; visibility is not updated
 * here.
 */
class CameraMenuRecordingStateListener implements PropertyChangedListener<RecordingState> {

    private final CameraMenuUI menuUI;

    CameraMenuRecordingStateListener(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Invoked when recording state property value changed.
     *
     * @param sender The event source object
     * @param eventArgs The event parameter(PropertyChangedEventArgs) that contains event information
     */
    @Override
    public void onPropertyChanged(final Property<RecordingState> sender,
            PropertyChangedEventArgs<RecordingState> eventArgs) {
        // The old and new values are not read, so any change leads to a full refresh.
        menuUI.updateButtonStates();
    }
}
