// Stand-in for com.htc.lib1.hfmclient.HfmClient, the client of the maker's hands-free voice service
// (lib1, not in the tree): no voice engine is installed here, so locales report "not installed",
// reservation fails and commands are never heard.
package com.htc.lib1.hfmclient;

import android.content.Context;
import android.os.Bundle;

import com.htc.hfm.Speech;

import java.util.Locale;

public class HfmClient {
    public static final int VOICE_CLIENT_RESERVE_SUCCESS = 0;
    public static final int VOICE_CLIENT_RESERVE_FAILED = 1;
    public static final int VOICE_CLIENT_SELECT_COMMAND_READY = 2;
    public static final int VOICE_CLIENT_SELECT_COMMAND_ERROR = 3;
    public static final int VOICE_CLIENT_SELECT_COMMAND_FINISH = 4;
    public static final int VOICE_CLIENT_SELECT_COMMAND_ABORT = 5;
    public static final int VOICE_CLIENT_COMMAND_FOUND = 6;
    public static final int VOICE_CLIENT_COMMAND_DIDNOT_FOUND = 7;

    private static final int LOCALE_NOT_INSTALLED = 1;
    private static final int RESULT_NO_SERVICE = -1;

    public interface a {
        void onResult(boolean resultOK, int resultCode);
    }

    public static abstract class HfmCallback {
        public void onReserveServiceComplete(int result) {
        }

        public void onReleaseServiceComplete(int result) {
        }

        public void onSpeakComplete(int result) {
        }

        public void onSelectCommandComplete(int errorCode, String command) {
        }

        public void onAbortComplete(int errorCode) {
        }

        public void onTimeout() {
        }

        public void onInterrupt() {
        }

        public void onCancelReservationComplete(int result) {
        }

        public void onHfmShutdown() {
        }

        public void onWakeUpModeComplete(int errorCode) {
        }
    }

    public HfmClient(a callback, Context context, Bundle options, String packageName, String token, int timeout, int type) {
    }

    public static int isSupportedLocaleEx(Context context, Locale locale) {
        return LOCALE_NOT_INSTALLED;
    }

    public int reserveService(boolean wakeUp, boolean checkVersion) {
        return RESULT_NO_SERVICE;
    }

    public void releaseService() {
    }

    public void selectCommand(Speech[] commands) {
    }

    public void abort() {
    }

    public void close() {
    }

    public void setNotificationSoundEnabled(boolean enabled) {
    }

    public void setDefaultRetryEnabled(boolean enabled) {
    }

    public void setConfidenceLevel(int level) {
    }
}
