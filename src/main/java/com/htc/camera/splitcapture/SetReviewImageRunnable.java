/*
 * Only logs a warning on the SplitVideoUI tag when run; it changes no UI state.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.LOG;

class SetReviewImageRunnable implements Runnable {
    final SplitVideoUI ui;

    SetReviewImageRunnable(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        LOG.W(ui.TAG, "setReviewImage() - should not come here");
    }
}
