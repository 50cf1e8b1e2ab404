package com.htc.camera.component;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;

/**
 * Closes the menu after a capture mode change, except when the change only restarts the preview.
 */
class CameraMenuCaptureModeChangeHandler implements EventHandler<CaptureModeChangeEventArgs> {

    private final CameraMenuUI menuUI;

    CameraMenuCaptureModeChangeHandler(CameraMenuUI menuUI) {
        this.menuUI = menuUI;
    }

    /**
     * Notify the capture mode has changed.
     *
     * @param eventHandlerID      The event source object
     * @param event      The event to handle
     * @param eventArgs  The event parameter(CaptureModeChangeEventArgs) that contains event information
     */
    @Override
    public void onEventReceived(Object eventHandlerID,
            EventKey<CaptureModeChangeEventArgs> event, CaptureModeChangeEventArgs eventArgs) {
        if (!eventArgs.restartingPreview) {
            menuUI.closeCameraMenuUI();
        }
    }
}
