package com.htc.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class HTCCamera$49 implements DialogInterface.OnClickListener {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$49(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Set before leaving the app, so the permission check can run again when the user comes
        // back.
        this.this$0.mCheckingPermissionAgain = true;
        // Opens this app's system details page, built from the "package:" scheme and the package
        // name.
        this.this$0.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.this$0.getApplicationContext().getPackageName())));
    }
}
