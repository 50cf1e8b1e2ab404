/*
 * Handles camera callback events to fix the T0 JPEG index of a Zoe capture and to resize the
 * expected picture count from it. Only callbacks of type 9 are acted on. The first index received
 * while a capture is running, stopping or canceling is kept, raised to at least the number of
 * JPEGs already received. A later index, or one arriving in any other capture state, is logged and
 * dropped.
 */
package com.htc.camera.zoe;

import com.htc.camera.Duration;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;

class ZoeController$6 implements EventHandler<HtcCallbackEventArgs> {
    final /* synthetic */ ZoeController zoeController;

    ZoeController$6(ZoeController zoeController) {
        this.zoeController = zoeController;
    }

    @Override
    public void onEventReceived(Event<HtcCallbackEventArgs> sender, Object source, HtcCallbackEventArgs args) {
        // Callbacks of any other type fall through and are ignored.
        if (args.type == 9) {
            LOG.V(this.zoeController.TAG, "onEventReceived() - Got T0 index : ", Integer.valueOf(args.arg1));
            // A non-negative index means T0 was already set for this capture, so a repeated
            // callback cannot move it.
            if (this.zoeController.m_T0JpegIndex >= 0) {
                LOG.E(this.zoeController.TAG, "onEventReceived() - Already have T0 index : " + this.zoeController.m_T0JpegIndex);
                return;
            }
            Duration capturingDuration;
            switch (this.zoeController.m_CaptureState) {
                case Capturing:
                case Stopping:
                case Canceling:
                    if (this.zoeController.m_CaptureMode == ZoeController.CaptureMode.ShortZoe) {
                        capturingDuration = ZoeController.SHORT_ZOE_CAPTURE_DURATION;
                    } else {
                        capturingDuration = ZoeController.LONG_ZOE_CAPTURE_DURATION;
                    }
                    // T0 may not point before JPEGs already received: with 12 received, an index
                    // of 10 is raised to 12, while 15 is kept.
                    if (args.arg1 >= this.zoeController.m_ZoeCamera.numberOfReceivedJpegs.getValue().intValue()) {
                        this.zoeController.m_T0JpegIndex = args.arg1;
                    } else {
                        LOG.E(this.zoeController.TAG, "onEventReceived() - Cover index is smaller than JPEG count (" + String.valueOf(this.zoeController.m_ZoeCamera.numberOfReceivedJpegs.getValue()) + ")");
                        this.zoeController.m_T0JpegIndex = this.zoeController.m_ZoeCamera.numberOfReceivedJpegs.getValue().intValue();
                    }
                    // The expected count is T0 plus five pictures per second of the mode's capture
                    // duration, truncated to int; with T0 of 12 and a 3-second duration this gives
                    // 12 + 15 = 27.
                    this.zoeController.changeExpectedPictureCount(this.zoeController.m_T0JpegIndex + ((int) (capturingDuration.getSeconds() * 5)));
                    return;
                // In any other capture state no index is stored, so T0 stays unset and a later
                // callback can still set it.
                default:
                    LOG.E(this.zoeController.TAG, "onEventReceived() - Invalid capture state : " + String.valueOf(this.zoeController.m_CaptureState));
                    return;
            }
        }
    }
}
