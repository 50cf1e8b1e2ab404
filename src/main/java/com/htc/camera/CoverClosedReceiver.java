/*
 * Tracks the cover state from the cover-closed broadcast. It stores the state extra in
 * isCoverClosed, re-runs checkByPassState with the new value, and reactivates the camera only when
 * the cover is open.
 */
package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CoverClosedReceiver extends BroadcastReceiver {

    CoverClosedReceiver(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.htc.cover.closed".equals(intent.getAction())) {
            // A missing state extra defaults to false, so it counts as an open cover and leads to
            // activate().
            this.camera.isCoverClosed.setValue(this.camera.mPropertyOwnerKey, intent.getBooleanExtra("state", false));
            this.camera.checkByPassState();
            if (!this.camera.isCoverClosed.getValue()) {
                LOG.V("HTCCamera", "mDotMatrixReceiver activate");
                this.camera.activate();
            }
        }
    }

    private final HTCCamera camera;
}
