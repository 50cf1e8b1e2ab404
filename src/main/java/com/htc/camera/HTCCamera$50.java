/*
 * Dialog button handler that finishes the activity, whichever button was pressed.
 */
package com.htc.camera;

import android.content.DialogInterface;

class HTCCamera$50 implements DialogInterface.OnClickListener {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$50(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.htcCamera.finish();
    }
}
