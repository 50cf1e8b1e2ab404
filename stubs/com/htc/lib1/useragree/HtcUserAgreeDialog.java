// Stand-in for com.htc.lib1.useragree.HtcUserAgreeDialog of the maker's lib1 user-agreement library
// (not in the tree): shows the agreement as an alert dialog with an optional check box and
// agree/decline buttons, and reports the answer.
package com.htc.lib1.useragree;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.htc.lib1.cc.widget.HtcAlertDialog;

public class HtcUserAgreeDialog {
    public static void launchUserAgreeDialog(Context context, final OnUserClickListener listener, UserAgreeContent content) {
        show(context, content, new Answer() {
            @Override
            public void onAnswer(boolean isAgree, boolean isChecked) {
                listener.onUserClick(isAgree ? 1 : 0);
            }
        });
    }

    public static void launchUserAgreeDialog(Context context, final UserAgreeLaunchHandler handler, UserAgreeContent content) {
        show(context, content, new Answer() {
            @Override
            public void onAnswer(boolean isAgree, boolean isChecked) {
                handler.onUserAgreeLaunchResult(isAgree, isChecked);
            }
        });
    }

    private interface Answer {
        void onAnswer(boolean isAgree, boolean isChecked);
    }

    private static void show(Context context, UserAgreeContent content, final Answer answer) {
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(content.checkBoxText);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(context).setTitle(content.title).setCancelable(false);
        if (!TextUtils.isEmpty(content.message)) {
            builder.setMessage(content.message);
        }
        if (!TextUtils.isEmpty(content.checkBoxText)) {
            builder.setView(checkBox);
        }
        DialogInterface.OnClickListener agree = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer.onAnswer(true, checkBox.isChecked());
            }
        };
        DialogInterface.OnClickListener decline = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer.onAnswer(false, checkBox.isChecked());
            }
        };
        if (TextUtils.isEmpty(content.agreeText)) {
            builder.setPositiveButton(android.R.string.ok, agree);
        } else {
            builder.setPositiveButton(content.agreeText, agree);
        }
        if (TextUtils.isEmpty(content.declineText)) {
            builder.setNegativeButton(android.R.string.cancel, decline);
        } else {
            builder.setNegativeButton(content.declineText, decline);
        }
        builder.show();
    }
}
