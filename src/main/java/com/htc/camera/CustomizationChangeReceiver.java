package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *  This class defines a receiver to handle customization changed event.
 */
public final class CustomizationChangeReceiver extends BroadcastReceiver {
    /**
     *  {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action string is compared explicitly so that any other broadcast delivered to this
        // receiver is ignored.
        if ("com.htc.intent.action.CUSTOMIZATION_CHANGE".equals(intent.getAction())) {
            CameraApplication.current().notifyCustomizationChanged();
        }
    }
}
