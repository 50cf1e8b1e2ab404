package com.htc.camera.zoe;

import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$22 implements EventHandler<OneValueEventArgs<Integer>> {
    final ZoeController this$0;

    ZoeController$22(ZoeController this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onEventReceived(Event<OneValueEventArgs<Integer>> event, Object sender, OneValueEventArgs<Integer> args) {
        // Only shutter index 0, the first shutter, is handled; later indexes are ignored.
        if (args.value.intValue() == 0) {
            if (this.this$0.m_CaptureMode == ZoeController.CaptureMode.SingleShot) {
                // m_IsShutterSoundPlayed keeps the sound to one play per single shot.
                if (this.this$0.getCameraThread().isShutterSoundNeeded() && !this.this$0.m_IsShutterSoundPlayed) {
                    this.this$0.getCameraThread().playShutterSound();
                    this.this$0.m_IsShutterSoundPlayed = true;
                }
            } else {
                if (!this.this$0.m_IsRecording) {
                    LOG.E(this.this$0.TAG, "onEventReceived() - First shutter is received, but no video recording");
                }
                // Recording timing starts from the first shutter, so the timer is restarted here.
                this.this$0.m_RecordingTimer.restart();
                // Short Zoe schedules one message at the short duration; otherwise a
                // short-duration and a long-duration message are both scheduled.
                if (this.this$0.m_CaptureMode == ZoeController.CaptureMode.ShortZoe) {
                    this.this$0.sendMessage(this.this$0, 10002, ZoeController.SHORT_ZOE_CAPTURE_DURATION, true);
                } else {
                    this.this$0.sendMessage(this.this$0, 10003, ZoeController.SHORT_ZOE_CAPTURE_DURATION, true);
                    this.this$0.sendMessage(this.this$0, 10004, ZoeController.LONG_ZOE_CAPTURE_DURATION, true);
                }
            }
        }
    }
}
