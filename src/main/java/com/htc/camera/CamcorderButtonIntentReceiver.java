/*
 * Starts BaseCamera with a MAIN intent whenever the broadcast carries a KEY_EVENT extra.
 */
package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class CamcorderButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent myIntent) {
        // Only the presence of the extra is checked. Its key code and action are never read, so
        // any key event, down or up, starts the activity.
        if (((KeyEvent) myIntent.getParcelableExtra("android.intent.extra.KEY_EVENT")) != null) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClass(context, BaseCamera.class);
            intent.setFlags(268435456);
            context.startActivity(intent);
        }
    }
}
