/*
 * Dialog button handler that sets the activity's mCheckingPermissionAgain flag and then opens the
 * system settings details page for this app.
 */
package com.htc.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class HTCCamera$49 implements DialogInterface.OnClickListener {
    final /* synthetic */ HTCCamera htcCamera;

    HTCCamera$49(HTCCamera htcCamera) {
        this.htcCamera = htcCamera;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.htcCamera.mCheckingPermissionAgain = true;
        // The package: URI is built from the application context's package name.
        this.htcCamera.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.htcCamera.getApplicationContext().getPackageName())));
    }
}
