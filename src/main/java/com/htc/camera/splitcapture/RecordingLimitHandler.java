/*
 * Reacts to media recorder info events. When the recorder reports that it hit its duration limit,
 * it logs the controller's current limit and asks the camera thread to stop the controller's last
 * capture; it ignores every other info code.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.CameraThread;
import com.htc.camera.LOG;
import com.htc.camera.MediaRecorderInfoEventArgs;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class RecordingLimitHandler implements EventHandler<MediaRecorderInfoEventArgs> {

    final SplitVideoController controller;
    final CameraThread cameraThread;

    RecordingLimitHandler(final SplitVideoController controller, CameraThread cameraThread) {
        this.controller = controller;
        this.cameraThread = cameraThread;
    }

    @Override
	public void onEventReceived(Event<MediaRecorderInfoEventArgs> event, Object sender, MediaRecorderInfoEventArgs args) {
        switch(args.what) {
            // 800: the recorder reached its maximum duration
            case 800:
                LOG.V(controller.TAG, "Recording times up. Current duration limit has been set to " + String.valueOf(controller.m_CurrentRecordingLimitDuration));
                // Reads the controller's last capture handle at event time, so the stop targets
                // whichever capture the controller recorded most recently.
                cameraThread.stopVideoRecording(controller.m_LastCaptureHandle, true, false);
                return;
            default:
                return;
        }
    }
}
