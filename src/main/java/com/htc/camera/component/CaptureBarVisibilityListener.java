/*
 * Decides whether the capture bar may hide when its Boolean visibility flag changes. True shows
 * the bar with argument true, then refreshes enable states. False hides it only when recording is
 * not Starting and one of these holds: the activity is paused; in a non-Photo mode, recording is
 * Ready or Preparing; or in Photo mode, no held press still needs the bar. A press still needs the
 * bar under a self-timer, during focusing states 2 or 3, or during a continuous burst.
 */
package com.htc.camera.component;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CameraMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CaptureBarVisibilityListener implements PropertyChangedListener<Boolean>
{
    CaptureBarVisibilityListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> sender,
            PropertyChangedEventArgs<Boolean> e)
    {
        if (e.newValue)
        {
            this.captureBar.showCaptureBar(true);
            this.captureBar.updateButtonEnableStates();
        }
        else
        {
            HTCCamera camera = this.captureBar.getCameraActivity();
            // While recording is Starting, the hide request is dropped entirely.
            if (camera.recordingState.isValueEquals(RecordingState.Starting) == false)
            {
                // A paused activity hides at once, without checking mode, focus or presses.
                if (camera.isActivityPaused.getValue() == true)
                {
                    this.captureBar.hideCaptureBar(false);
                }
                else
                {
                    // Read before branching, but used only on the Photo path when no picture is
                    // being taken.
                    int af = camera.getFocusingState();
                    if (this.captureBar.getCameraMode() != CameraMode.Photo)
                    {
                        // Outside Photo mode the bar stays up unless recording is Ready or
                        // Preparing; for example, it stays while Paused or Stopping.
                        if (camera.recordingState.isValueEquals(RecordingState.Ready) == false
                                && camera.recordingState.isValueEquals(RecordingState.Preparing) == false)
                            return;
                        this.captureBar.hideCaptureBar(false);
                    }
                    else
                    {
                        if (this.captureBar.m_IsTakingPicture == false)
                        {
                            // A positive self-timer interval with the photo button still pressed
                            // keeps the bar visible.
                            if (camera.getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL)
                                    .getSeconds() > 0
                                    && this.captureBar.isPhotoCaptureButtonPressed
                                            .getValue()
                                            .booleanValue())
                                return;

                            // A held photo press during focusing state 2 or 3 also keeps the bar.
                            // Any other state falls through to the hide.
                            switch (af)
                            {
                                case 2:
                                case 3:
                                    if (this.captureBar.isPhotoCaptureButtonPressed
                                            .getValue() == true)
                                        return;
                                    break;
                            }
                        }
                        else
                        {
                            // While a picture is being taken, only a held press in the continuous
                            // burst scene keeps the bar. Otherwise the bar hides below.
                            if (this.captureBar.getCameraActivity().autoDetectedScene
                                    .isValueEquals(AutoDetectedScene.ContinuousBurst)
                                    && this.captureBar.isPhotoCaptureButtonPressed
                                            .getValue().booleanValue())
                            {
                                return;
                            }
                        }
                        this.captureBar.hideCaptureBar(false);
                    }
                }
            }
        }
    }

    private final CaptureBar captureBar;
}
