// Stand-in for com.htc.lib1.hfmclient.HfmDownloadClient, the language-pack downloader of the maker's
// hands-free voice service (lib1, not in the tree): asks with an alert dialog, but there is no
// server here, so a download finishes at once as failed.
package com.htc.lib1.hfmclient;

import android.content.Context;
import android.content.DialogInterface;

import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.Locale;

public class HfmDownloadClient {
    public interface a {
        void onResult(boolean resultOK, int resultCode);

        void onStart();
    }

    public static abstract class DownloadCallback {
        public abstract void onDownloadFinish(int result, String errorMessage);
    }

    private static final int RESULT_FAILED = -1;

    private final a m_Callback;

    public HfmDownloadClient(Context context, a callback) {
        m_Callback = callback;
    }

    public static void openStatusBar() {
    }

    public static void closeStatusBar() {
    }

    public void startDownloadCallback() {
    }

    public void stopDownloadCallback() {
    }

    public void finisCallback() {
    }

    public void forceCheckRemoteVersion() {
    }

    public void startDownloadLangPack(Context context, Locale locale) {
        m_Callback.onResult(false, RESULT_FAILED);
    }

    public void showDownloadDialog(Context context, String featureName, final Runnable confirmed, final Runnable canceled, final Runnable dismissed) {
        HtcAlertDialog dialog = new HtcAlertDialog.Builder(context).setTitle(featureName)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmed.run();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canceled.run();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissed.run();
                    }
                }).create();
        dialog.show();
    }
}
