package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

/**
 * Clears FLAG_SHOW_WHEN_LOCKED when an easy access lock screen action is received.
 */
class EasyAccessReceiver extends BroadcastReceiver {

    /**
     * Constructor for class EasyAccessReceiver
     *
     * @param camera the instance of HTCCamera.
     */
    EasyAccessReceiver(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            if ("com.htc.intent.action.EASY_ACCESS".equals(intent.getAction())) {
                // Only easy_access_action 5 clears the flag, and a missing extra defaults to 0.
                if (5 == intent.getIntExtra("easy_access_action", 0)) {
                    // Once this flag is cleared, the window is no longer shown over the lock
                    // screen.
                    this.camera.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    LOG.V("HTCCamera", "ACTION_SENSOR_LOCKSCREEN_EACCESS clear FLAG_SHOW_WHEN_LOCKED");
                }
            }
        }
    }

    private final HTCCamera camera;
}
