/*
 * Resets the swap-preview animation state on the shared SplitVideoUI to NOT_STARTED and logs the
 * change; no other field is touched.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SetSwapPreviewAnimationRunnable implements Runnable {
    final SplitVideoUI ui;

    SetSwapPreviewAnimationRunnable(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        LOG.V(ui.TAG, "Set m_SwapPreivewAnimationState to \"NOT_STARTED\"");
        ui.m_SwapPreivewAnimationState = SplitVideoUI.AnimationState.NOT_STARTED;
    }
}
