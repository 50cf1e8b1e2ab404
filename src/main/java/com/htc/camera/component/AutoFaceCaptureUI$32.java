/*
 * Handles the result of the user agreement dialog. It records the choice in the static
 * AutoFaceCaptureUI.isUserAgree and then acts on owner.mLocaleResult, the value
 * AutoFaceCaptureUI$36 stores from HfmClient.isSupportedLocaleEx. Agreement reserves the HFM
 * service, opens the language download confirmation or marks the client as downloading. Refusal
 * mostly switches the voice capture setting off and publishes a matching client status.
 */
package com.htc.camera.component;

import com.htc.camera.CameraSettings;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.LOG;
import com.htc.lib1.useragree.OnUserClickListener;

class AutoFaceCaptureUI$32 implements OnUserClickListener {
    final AutoFaceCaptureUI owner;

    AutoFaceCaptureUI$32(AutoFaceCaptureUI ui) {
        owner = ui;
    }

    @Override
    public void onUserClick(int msg) {
        LOG.V(owner.TAG, "showUserAgreeDialog result = " + msg +", mLocaleResult: " + owner.mLocaleResult);
        
        // Result 1 means the user agreed.
        if (msg == 1) {
            // The flag is static, so every AutoFaceCaptureUI instance shares it rather than each
            // owner keeping its own.
            AutoFaceCaptureUI.isUserAgree = true;
            LOG.V(owner.TAG, "showUserAgreeDialog isUserAgree = true");

            // Results 0 and 5 reserve the service, and 1 and 3 ask to download a language pack.
            // Result 4 only sets the Downloading status, while 2 or any other value is just
            // logged.
            switch (owner.mLocaleResult) {
                case 0:
                case 5:
                    owner.reserveHFMService(true);
                    break;
                case 1:
                case 3:
                    LOG.W(owner.TAG, "Agree - showDownloadLangeConfirm");
                    owner.showDownloadLangeConfirm();
                    break;
                case 4:
                    LOG.W(owner.TAG, "Agree - language downloading");
                    owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Downloading);
                    break;
                default:
                    LOG.W(owner.TAG, "Agree - unsupported system language mLocaleResult:" + owner.mLocaleResult);
                    break;
            }
        } else {
            AutoFaceCaptureUI.isUserAgree = false;
            LOG.V(owner.TAG, "showUserAgreeDialog isUserAgree = false");
            // On refusal, results 0 and 5 still set voice capture to enabled and call
            // reserveHFMService(false). Results 1, 2 and 3 disable the setting and set NotInstall,
            // NotSupport or GotNewVersion, in that order.
            switch (owner.mLocaleResult) {
                case 0:
                case 5:
                    owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, true);
                    owner.reserveHFMService(false);
                    break;
                case 1:
                    LOG.W(owner.TAG, "notAgree - need download htcspeaker");
                    owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
                    owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.NotInstall);
                    break;
                case 2:
                    LOG.W(owner.TAG, "notAgree - no support htcspeaker");
                    owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
                    owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.NotSupport);
                    break;
                case 3:
                    LOG.W(owner.TAG, "notAgree - need download new htcspeaker");
                    owner.getSettings().setProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED, false);
                    owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.GotNewVersion);
                    break;
                // Result 4 sets Downloading whether or not the user agreed. Unlike cases 1 to 3,
                // it leaves the voice capture setting as it is.
                case 4:
                    LOG.W(owner.TAG, "notAgree - language downloading");
                    owner.setReadOnlyProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS, IVoiceHfmClient.VoiceClientState.Downloading);
                    break;
                // Other values change neither the setting nor the client status.
                default:
                    LOG.W(owner.TAG, "notAgree - unsupported system language mLocaleResult:" + owner.mLocaleResult);
                    break;
            }
        }
    }

}
