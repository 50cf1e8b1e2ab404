/*
 * When a feature flag allows the small phone-call dialog, compares an int stored in Settings with
 * the running CameraApplication's hashCode and returns on a match. Otherwise it broadcasts a
 * camcorder action with the rec extra set to false, then asks TelecomManager to show the in-call
 * screen.
 */
package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

/**
 * <code>IncomingPhoneCallIntentReceiver</code>.
 */
public class IncomingPhoneCallIntentReceiver extends BroadcastReceiver {
    
    private static final String TAG = "IncomingPhoneCallIntentReceiver";
    private static final String CAMERA_APPLICATION_HASHCODE_KEY = "Camera_Application_hashCode";
    private static final String ACTION_CAMCORDER = "com.htc.camera.intent.action.CAMCORDER";
    private static final String EXTRA_REC = "com.htc.camera.intent.extra.rec";
    
    /**
     * Replaced with a new Settings on every qualifying onReceive call, so no state carries over
     * between broadcasts.
     */
    private Settings mSettings;
    
    @Override public void onReceive(Context context, Intent intent) {
        if (FeatureConfig.isSupportSmallPhoneCallUIDialog()) {
            mSettings = new Settings(context, null, false);
            int cameraAppHashcode = mSettings.getInt(CAMERA_APPLICATION_HASHCODE_KEY);
            // Equal values mean the stored hash matches the current application instance, so
            // nothing is sent.
            if (CameraApplication.current().hashCode() == cameraAppHashcode) {
                LOG.V(TAG, "Same process got IncomingPhoneCallIntentReceiver");
                return;
            }
            
            LOG.V(TAG, "IncomingPhoneCallIntentReceiver");
            Intent broadcast = new Intent(ACTION_CAMCORDER);
            broadcast.putExtra(EXTRA_REC, false);
            context.sendBroadcast(broadcast);
            LOG.W(TAG, "IncomingPhoneCallIntentReceiver sendBroadcast");
            try {
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    // The false argument shows the in-call screen without the dialpad.
                    telecomManager.showInCallScreen(false);
                }
            } catch (NoSuchMethodError e) {
                LOG.E(TAG, "NoSuchMethodException :" + e);
            }
        }
    }
}
