/*
 * Moves the bar's mode-support callback from the old capture mode to the new one, then refreshes
 * the support state. As a result, the bar listens to the photo and video support flags of the
 * current mode rather than the previous one.
 */
package com.htc.camera.component;

import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CaptureModeChangeListener implements PropertyChangedListener<CaptureMode>
{
    CaptureModeChangeListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<CaptureMode> sender, PropertyChangedEventArgs<CaptureMode> e)
    {
        // A null old value skips removal. A null new value leaves no mode subscribed, but the
        // refresh below still runs.
        if (e.oldValue != null)
        {
            e.oldValue.isPhotoModeSupported.removeChangedCallback(this.captureBar.m_CameraModeSupportStateChangedCallback);
            e.oldValue.isVideoModeSupported.removeChangedCallback(this.captureBar.m_CameraModeSupportStateChangedCallback);
        }

        if (e.newValue != null)
        {
            e.newValue.isPhotoModeSupported.addChangedCallback(this.captureBar.m_CameraModeSupportStateChangedCallback);
            e.newValue.isVideoModeSupported.addChangedCallback(this.captureBar.m_CameraModeSupportStateChangedCallback);
        }

        // Runs after the swap on every change, so the bar evaluates the new mode's flags without
        // waiting for one of them to change.
        this.captureBar.onCameraModeSupportStateChanged();
    }

    private final CaptureBar captureBar;
}
