package com.htc.camera.ufocus;

import com.htc.camera.CaptureFailedReason;

class UFocusController$15 implements Runnable {
    final /*synthetic*/ UFocusController this$0;

    UFocusController$15(UFocusController ufocuscontroller) {
        this.this$0 = ufocuscontroller;
    }

    public void run() {
        // The failure is reported for the current capture handle first, and only then does the
        // capture state change to ABORTING.
        this.this$0.getCameraThread().notifyTakingPictureFailed(this.this$0.m_CaptureHandle, CaptureFailedReason.DriverFail);
        this.this$0.setReadOnlyProperty(IUFocusController.PROPERTY_CAPTURE_STATE, UFocusCaptureState.ABORTING);
    }
}
