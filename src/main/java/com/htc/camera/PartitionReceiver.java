package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Logs the action of received partition intents.
 */
class PartitionReceiver extends BroadcastReceiver {

    /**
     * Constructor for class PartitionReceiver
     *
     * @param camera the instance of HTCCamera.
     */
    PartitionReceiver(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the action; intent is assumed non-null.
        LOG.V("HTCCamera", "################ mPartitonReceiver: " + intent.getAction());
    }

    private final HTCCamera camera;
}
