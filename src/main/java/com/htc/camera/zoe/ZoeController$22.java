/*
 * Handler for an integer event that acts only when the value is 0, which the log text calls the
 * first shutter. In SingleShot mode it plays the shutter sound at most once until
 * m_IsShutterSoundPlayed is cleared. In any other mode it restarts the recording timer and sends
 * the controller messages timed by the Zoe capture durations.
 */
package com.htc.camera.zoe;

import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$22 implements EventHandler<OneValueEventArgs<Integer>> {
    final ZoeController zoeController;

    ZoeController$22(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<OneValueEventArgs<Integer>> event, Object sender, OneValueEventArgs<Integer> args) {
        if (args.value.intValue() == 0) {
            if (this.zoeController.m_CaptureMode == ZoeController.CaptureMode.SingleShot) {
                // The sound plays only if the camera thread needs it and it has not played yet.
                // Setting the flag blocks a second play.
                if (this.zoeController.getCameraThread().isShutterSoundNeeded() && !this.zoeController.m_IsShutterSoundPlayed) {
                    this.zoeController.getCameraThread().playShutterSound();
                    this.zoeController.m_IsShutterSoundPlayed = true;
                }
            } else {
                if (!this.zoeController.m_IsRecording) {
                    // A missing recording is only logged, and the timer and messages are still
                    // scheduled.
                    LOG.E(this.zoeController.TAG, "onEventReceived() - First shutter is received, but no video recording");
                }
                this.zoeController.m_RecordingTimer.restart();
                if (this.zoeController.m_CaptureMode == ZoeController.CaptureMode.ShortZoe) {
                    // ShortZoe schedules only message 10002, with SHORT_ZOE_CAPTURE_DURATION.
                    this.zoeController.sendMessage(this.zoeController, 10002, ZoeController.SHORT_ZOE_CAPTURE_DURATION, true);
                } else {
                    // Every other non-SingleShot mode schedules 10003 with the short duration and
                    // 10004 with the long duration.
                    this.zoeController.sendMessage(this.zoeController, 10003, ZoeController.SHORT_ZOE_CAPTURE_DURATION, true);
                    this.zoeController.sendMessage(this.zoeController, 10004, ZoeController.LONG_ZOE_CAPTURE_DURATION, true);
                }
            }
        }
    }
}
