/*
 * Turns a permission status broadcast into voice capture setup. A granted status refreshes
 * owner.mLocaleResult from HfmClient.isSupportedLocaleEx for the default locale and branches on
 * that result. A denied status switches the voice capture setting off.
 */
package com.htc.camera.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.camera.CameraSettings;
import com.htc.camera.DisplayDevice;
import com.htc.camera.LOG;
import com.htc.lib1.hfmclient.HfmClient;

import java.util.Locale;

class AutoFaceCaptureUI$36 extends BroadcastReceiver {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$36(AutoFaceCaptureUI ui) {
        super();
        owner = ui;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check and the exact action match make the receiver skip every other intent,
        // with nothing logged or changed.
        if (intent != null && "com.htc.HTCSpeaker.SEND_PERMISSION_STATUS".equals(intent.getAction())) {
            LOG.V(owner.TAG, "receive ACTION_SEND_PERMISSION_STATUS");
            // Status 1 means the permission was granted, missing extra counts as denied
            if (intent.getIntExtra("Status", 2) == 1) {
                LOG.V(owner.TAG, "user grant permission");
                Locale locale = Locale.getDefault();
                owner.mLocaleResult = HfmClient.isSupportedLocaleEx(owner.getCameraActivity(), locale);
                // The result is stored on the owner before branching. Later handlers that read
                // owner.mLocaleResult, such as AutoFaceCaptureUI$32, see this value.
                switch (owner.mLocaleResult) {
                    case 1:
                    case 3:
                        // China devices go through the user agreement dialog first
                        if (DisplayDevice.ishtcChina()) {
                            owner.showUserAgreeDialog();
                        } else {
                            LOG.W(owner.TAG, "onReceive() - showDownloadLangeConfirm LocaleResult:" + owner.mLocaleResult);
                            // The reserved flag is cleared before the download confirmation is
                            // shown.
                            owner.mbHFMServiceReserved = false;
                            owner.showDownloadLangeConfirm();
                        }
                        break;
                    // Results 0 and 5 reserve the service directly. Other results are logged only and
                    // leave the settings unchanged.
                    case 0:
                    case 5:
                        owner.reserveHFMService(true);
                        break;
                    default:
                        LOG.W(owner.TAG, "onReceive() - unsupported system language mLocaleResult:" + owner.mLocaleResult);
                        break;
                }
            } else {
                LOG.V(owner.TAG, "user deny permission");
                owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
            }
            // This runs for both granted and denied statuses, after the branch. For example,
            // Status 1 with result 5 reserves the service and then logs the ready flag.
            LOG.V(owner.TAG, "onReceive - mbHFMServiceReady:" + owner.mbHFMServiceReady);
        }
    }
    
}
