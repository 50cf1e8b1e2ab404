package com.htc.camera.component;

import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

/**
 * Refreshes the menu button states and button visibility whenever the taking-picture state
 * changes.
 */
class CameraMenuTakingPictureListener implements PropertyChangedListener<TakingPictureState> {

    private final CameraMenuUI menuUI;

    CameraMenuTakingPictureListener(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Invoked when Taking picture state property value changed.
     *
     * @param sender The event source object
     * @param eventArgs The event parameter(PropertyChangedEventArgs) that contains event information
     */
    @Override
    public void onPropertyChanged(final Property<TakingPictureState> sender,
            PropertyChangedEventArgs<TakingPictureState> eventArgs) {
        // Update state
        menuUI.updateButtonStates();
        // Update the visibility of camera menu.
        menuUI.updateCameraMenuButtonVisibility();
    }
}
