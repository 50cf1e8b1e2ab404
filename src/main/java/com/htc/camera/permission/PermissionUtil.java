/*
 * Static helpers for runtime permissions. They list the permissions to check, report which of a
 * list are not yet granted, test whether a rationale applies, and open system settings pages. On
 * devices below API 23 every check treats permissions as granted. The write-settings dialog closes
 * the calling activity unless the user chooses to open settings.
 */
package com.htc.camera.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.htc.camera.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;

public class PermissionUtil {
    /**
     * Permissions checked as a set; a typical argument for getLostPermissions.
     */
    public static String[] BASIC_PERMISSIONS_LIST = new String[] {
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static String[] LOCATION_PERMISSIONS_LIST = new String[] {
            "android.permission.ACCESS_FINE_LOCATION"
        };
    public static final String EXTERNAL_STORAGE_GROUP = "android.permission-group.STORAGE";

    /**
     * Open the settings of this application, where the user grants the given permission group.
     */
    public static void requestToSettings(Activity activity, String permissionGroup) {
        // Opens this application's detail page, found by the "package:" URI of its own package
        // name; the permissionGroup argument does not affect the intent.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getApplicationContext().getPackageName())));
    }

    public static boolean isAboveLollipop() {
        // True from API level 23 upward, the first level with per-permission runtime checks; the
        // other methods use it to skip those checks on older devices.
        return Build.VERSION.SDK_INT > 22;
    }
    /**
     * Returns the denied permissions in input order, or null when all are granted, the input is
     * empty, or the device is below API 23. Example: CAMERA granted and RECORD_AUDIO denied gives
     * ["android.permission.RECORD_AUDIO"].
     */
    public static String[] getLostPermissions(Activity activity, String[] permissions_list){
        if(isAboveLollipop()) {
            ArrayList<String> LostPermissionList = new ArrayList<String>();
            for (String permission: permissions_list) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    LostPermissionList.add(permission);
                }
            }

            // An empty result becomes null rather than a zero-length array, so callers must test
            // for null.
            if(LostPermissionList.size() != 0){
                String[] tempArray = new String[LostPermissionList.size()];
                for (int i = 0; i < tempArray.length; i++) {
                    tempArray[i] = LostPermissionList.get(i);
                }
                return tempArray;
            }
        }

        return null;
    }

    /**
     * True only if every listed permission wants a rationale; it returns false at the first one
     * that does not. Below API 23, and for an empty list, it returns true.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions_list){

        if(isAboveLollipop()) {
            for (String permission:permissions_list) {
                if(!activity.shouldShowRequestPermissionRationale(permission))
                    return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Builds and shows the dialog at once. The positive button opens the settings page. Either the
     * negative button or cancelling finishes the activity.
     */
    public static void buildWriteSettingsPermissionDialog(final Activity activity) {
        new HtcAlertDialog.Builder(activity)
                .setTitle(R.string.Permission_dlg_app_title)
                .setMessage(R.string.Permission_dlg_app_message)
                .setPositiveButton(R.string.Permission_dlg_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Opens the system page where this package can be allowed to modify system
                        // settings; the activity stays open.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,Uri.parse("package:" + activity.getApplicationContext().getPackageName())));
                    }
                })
                .setNegativeButton(R.string.Permission_dlg_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        activity.finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

}
