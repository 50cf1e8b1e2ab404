/*
 * Cancel listener that finishes the activity whenever the dialog is cancelled instead of answered.
 */
package com.htc.camera;

import android.content.DialogInterface;

class HTCCamera$51 implements DialogInterface.OnCancelListener {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$51(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onCancel(DialogInterface dialog) {
        this.htcCamera.finish();
    }
}
