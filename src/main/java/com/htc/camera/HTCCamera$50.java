package com.htc.camera;

import android.content.DialogInterface;

class HTCCamera$50 implements DialogInterface.OnClickListener {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$50(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    /**
     * Either button closes the activity.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.this$0.finish();
    }
}
