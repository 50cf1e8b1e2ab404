/*
 * Handles each countdown tick of the self-timer named "HTCCamera takePicture"; ticks from other
 * timers are ignored. Each tick publishes the remaining time through selfTimerCountDownEvent and,
 * when shutter sound is needed, plays a countdown sound. The first tick also lifts the
 * taking-picture block and may take audio focus, which SelfTimerTakePictureHandler later releases.
 */
package com.htc.camera;

import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.photopattern.SelfTimerEventArgs;

class SelfTimerCountDownHandler implements EventHandler<SelfTimerEventArgs> {

    SelfTimerCountDownHandler(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onEventReceived(Event<SelfTimerEventArgs> sender, Object instance, SelfTimerEventArgs eventArgs) {
        if (eventArgs.mName.compareTo("HTCCamera takePicture") == 0) {
            // Remaining time equal to total time marks the start of the countdown, so the capture
            // UI stays unblocked while it runs. The flag records that audio focus is held.
            if (eventArgs.mRemainingTime == eventArgs.mTotalTime) {
                this.camera.mCaptureUIBlockManager.unblockCaptureUI(this.camera.mTakingPictureBlockHandle);
                this.camera.mTakingPictureBlockHandle = null;

                if (this.camera.mCameraThread.isShutterSoundNeeded() && FeatureConfig.forceSutterSound()) {
                    if (this.camera.mAudioManager != null) {
                        this.camera.mAudioManager.requestAudioFocus();
                        this.camera.mHasAudioFocusForSelfTimer = true;
                    }
                }
            }
            this.camera.selfTimerCountDownEvent.raise(this, new OneValueEventArgs<>((int) eventArgs.mRemainingTime));
            if (this.camera.mCameraThread.isShutterSoundNeeded()) {
                if (this.camera.mAudioManager != null) {
                    // The last second gets a distinct sound. With ticks 3, 2 and 1, the first two
                    // play the regular countdown sound and 1 plays the middle one.
                    if (eventArgs.mRemainingTime == 1) {
                        this.camera.mAudioManager.playInMemorySound(this.camera.mCountDownSoundMiddleHandle, 0, false);
                    } else {
                        this.camera.mAudioManager.playInMemorySound(this.camera.mCountDownSoundHandle, 0, false);
                    }
                }
            }
        }
    }

    private final HTCCamera camera;
}
