/*
 * Marks the first-capture animation on the shared SplitVideoUI as STARTING and logs the change; it
 * sets only that one state field.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SetCaptured1stAnimationRunnable implements Runnable {
    final SplitVideoUI ui;

    SetCaptured1stAnimationRunnable(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        LOG.V(ui.TAG, "Set m_Captured1stAnimationState to \"STARTING\"");
        ui.m_Captured1stAnimationState = SplitVideoUI.AnimationState.STARTING;
    }
}
