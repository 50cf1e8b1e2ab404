/*
 * Reports the current capture as failed, with reason DriverFail, to the camera thread, then moves
 * the UFocus capture state to ABORTING.
 */
package com.htc.camera.ufocus;

import com.htc.camera.CaptureFailedReason;

class UFocusController$15 implements Runnable {
    final /*synthetic*/ UFocusController uFocusController;

    UFocusController$15(UFocusController ufocuscontroller) {
        this.uFocusController = ufocuscontroller;
    }

    public void run() {
        this.uFocusController.getCameraThread().notifyTakingPictureFailed(this.uFocusController.m_CaptureHandle, CaptureFailedReason.DriverFail);
        // The failure is reported before the state changes, so state listeners see ABORTING only
        // after the camera thread has been told.
        this.uFocusController.setReadOnlyProperty(IUFocusController.PROPERTY_CAPTURE_STATE, UFocusCaptureState.ABORTING);
    }
}
