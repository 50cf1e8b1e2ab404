/*
 * Takes the photo on an event from the self-timer named "HTCCamera takePicture". In order, it
 * blocks the capture UI, plays the end sound, releases countdown audio focus, locks rotation,
 * resets the preview state and then starts the capture, keeping each returned handle on the
 * camera.
 */
package com.htc.camera;

import com.htc.camera.config.FeatureTable;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.photopattern.SelfTimerEventArgs;

class SelfTimerTakePictureHandler implements EventHandler<SelfTimerEventArgs> {

    SelfTimerTakePictureHandler(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onEventReceived(Event<SelfTimerEventArgs> sender, Object instance, SelfTimerEventArgs eventArgs) {
        if (eventArgs.mName.compareTo("HTCCamera takePicture") == 0) {
            // The stored handle is the one SelfTimerCountDownHandler unblocks when a countdown
            // starts.
            this.camera.mTakingPictureBlockHandle = this.camera.mCaptureUIBlockManager.blockCaptureUI(
                    "Taking picture",
                    1);

            if (this.camera.mCameraThread.isShutterSoundNeeded()) {
                if (this.camera.mAudioManager != null) {

                    CameraController cameraController = this.camera.mCameraThread.getCameraController();
                    // && binds tighter than ||, so the zero sound plays when a controller exists
                    // and has auto focus. It also plays whenever the feature flag is set, even
                    // with no controller.
                    if (cameraController != null && cameraController.hasAutoFocus()
                            || FeatureTable.current().getBoolean(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, false)) {
                        this.camera.mAudioManager.playInMemorySound(this.camera.mCountDownZeroSoundHandle, 0, false);
                    } else {
                        this.camera.mAudioManager.playInMemorySound(this.camera.mCountDownEndSoundHandle, 0, false);
                    }
                }
            }
            // Focus is released only if SelfTimerCountDownHandler requested it. Clearing the flag
            // keeps focus from being abandoned twice.
            if (this.camera.mAudioManager != null && this.camera.mHasAudioFocusForSelfTimer) {
                this.camera.mAudioManager.abandonAudioFocus();
                this.camera.mHasAudioFocusForSelfTimer = false;
            }

            if (this.camera.mRotationManager != null) {
                this.camera.mTakingPictureLockHandle = this.camera.mRotationManager.lockRotation("Taking picture", null);
            }

            this.camera.resetPreviewState();
            this.camera.isPreviewStarted.setValue(this.camera.mPropertyOwnerKey, false);

            // The state becomes TakingPicture before takePicture is called, so observers see it
            // before the capture request is made.
            this.camera.takingPictureState.setValue(this.camera.mPropertyOwnerKey, TakingPictureState.TakingPicture);
            LOG.V("HTCCamera", "countDownSelfTimer() - Take picture");
            this.camera.mCurrentPhotoCaptureHandle = this.camera.mCameraThread.takePicture(true);
        }
    }

    private final HTCCamera camera;
}
