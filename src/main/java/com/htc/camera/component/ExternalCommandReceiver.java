/*
 * Turns command broadcasts into ExternalCommandEventArgs built from the id, command and arguments
 * extras, and raises them on the activity's externalCommendReceivedEvent for handlers to answer.
 * Unhandled commands get an unknown-command reply, and every matching intent ends with a
 * completion log line keyed by its id.
 */
package com.htc.camera.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.htc.camera.ExternalCommandEventArgs;
import com.htc.camera.HTCCamera;

class ExternalCommandReceiver extends IntentReceiver {
    ExternalCommandReceiver(HTCCamera cameraActivity) {
        super("External Command Server", false, cameraActivity, 1, 3);

        setPermission("com.htc.camera.permission.CONTROL");
    }

    @Override
    protected void onIntentReceived(Context context, Intent intent) {
        String action;
        String id;
        if(intent != null && (action = intent.getAction()).equals("com.htc.camera.intent.action.COMMAND")) {
            id = "";
            try {
                id = intent.getStringExtra("id");
                String command = intent.getStringExtra("command");
                String argumentsString = intent.getStringExtra("arguments");
                // Example: arguments "a=1&b=2" become {"a=1", "b=2"}; a missing extra leaves
                // arguments null rather than an empty array.
                String[] arguments = argumentsString != null ? argumentsString.split("&") : null;

                ExternalCommandEventArgs args = new ExternalCommandEventArgs(id, command, arguments);
                HTCCamera cameraActivity = getCameraActivity();
                cameraActivity.externalCommendReceivedEvent.raise(this, args);

                // The help command is exempt from the unknown-command reply even when no handler
                // marks it handled.
                if(!args.isHandled() && !command.equals("help")) {
                    args.response(TAG, "Unknown command '" + command + "'");
                }
            } catch(Throwable throwable) {
                // Failures while reading extras or inside handlers are only logged, so the
                // completion line below is still written.
                Log.e(TAG, "Error handling external command", throwable);
            }

            Log.d("ExternalCommandResponse", "{{" + id + "}}[COMPLETE]");
        }

    }

    @Override
    protected void prepareIntentFilter(IntentFilter intentFilter) {
        intentFilter.addAction("com.htc.camera.intent.action.COMMAND");
    }
}
