package com.htc.camera;

import android.content.DialogInterface;

class HTCCamera$51 implements DialogInterface.OnCancelListener {
    final /* synthetic */ HTCCamera this$0;

    HTCCamera$51(HTCCamera this$0) {
        this.this$0 = this$0;
    }

    /**
     * Cancelling the dialog also finishes the activity, so the user cannot dismiss it and stay on.
     */
    public void onCancel(DialogInterface dialog) {
        this.this$0.finish();
    }
}
