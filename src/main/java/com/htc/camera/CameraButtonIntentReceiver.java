/*
 * Turns a broadcast that carries a key event into a launch of CameraEntry, passing the key code as
 * the "keycode" extra; broadcasts without a key event are ignored.
 */
package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class CameraButtonIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (key != null) {
            LOG.W("CameraButtonIntentReceiver", "onReceive KeyCode:" + key.getKeyCode());
            Intent startCameraIntent = new Intent(Intent.ACTION_MAIN);
            startCameraIntent.setClass(context, CameraEntry.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startCameraIntent.putExtra("keycode", key.getKeyCode());
            context.startActivity(startCameraIntent);
        }
    }

}
