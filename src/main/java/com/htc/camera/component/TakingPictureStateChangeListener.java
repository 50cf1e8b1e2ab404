/*
 * Keeps the capture bar's visibility and its m_IsTakingPicture flag in step with the
 * picture-taking state. Only TakingPicture sets the flag to true. Preparing, Processing, Reviewing
 * and Ready set it to false, and CaptureBarVisibilityListener reads it when deciding whether to
 * hide. Enable states and the main indicator are refreshed afterwards for every state.
 */
package com.htc.camera.component;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CameraMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class TakingPictureStateChangeListener implements PropertyChangedListener<TakingPictureState>
{
    TakingPictureStateChangeListener(CaptureBar captureBar)
    {
        super();
        this.captureBar = captureBar;
    }

    @Override
    public void onPropertyChanged(Property<TakingPictureState> sender,
            PropertyChangedEventArgs<TakingPictureState> e)
    {
        HTCCamera camera = this.captureBar.getCameraActivity();
        switch (e.newValue)
        {
            case Preparing:
                this.captureBar.m_IsTakingPicture = false;
                break;

            case Processing:
            case Reviewing:
                // Processing and Reviewing hide the bar only in Photo mode with the capture UI
                // closed.
                if (this.captureBar.getCameraMode() == CameraMode.Photo &&
                    camera.isCaptureUIOpen.getValue() == false)
                {
                    this.captureBar.hideCaptureBar(false);
                }
                this.captureBar.m_IsTakingPicture = false;
                break;

            case Ready:
                this.captureBar.m_IsTakingPicture = false;
                // Ready also unlocks 3A once the shot is done.
                this.captureBar.unlock3A();
                break;

            case TakingPicture:
                if (this.captureBar.getCameraMode() == CameraMode.Photo)
                {
                    // In Photo mode, fast shot-to-shot in the continuous burst scene keeps the bar
                    // shown. Otherwise the bar hides unless the capture UI is open.
                    if(this.captureBar.getCameraActivity().isFastShotToShotMode()
                            && camera.autoDetectedScene.isValueEquals(AutoDetectedScene.ContinuousBurst))
                    {
                        this.captureBar.showCaptureBar(false);
                    }
                    else if (camera.isCaptureUIOpen.getValue() == false)
                    {
                        this.captureBar.hideCaptureBar(false);
                    }
                }
                else
                {
                    // Non-Photo modes show the bar while taking a picture.
                    this.captureBar.showCaptureBar(false);
                }
                // Set to true in every camera mode, not only Photo.
                this.captureBar.m_IsTakingPicture = true;
                break;
        }

        this.captureBar.updateButtonEnableStates();
        this.captureBar.updateMainIndicator();
    }

    private final CaptureBar captureBar;
}
