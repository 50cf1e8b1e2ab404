/*
 * Responds to the MEDIACOUNT broadcast by reading sixteen usage-history strings from the default
 * SharedPreferences and parsing each into key and value arrays or integers. It then writes them as
 * events through HtcUPManager. Each history is handled in its own try block, so a parse or write
 * failure loses only that history and the rest still run. Two scratch lists, keys and values, are
 * shared by all sections and must be empty when each section starts. Once every section has run,
 * all sixteen preferences are overwritten with empty strings, so the next broadcast reports only
 * counts collected since this one.
 */
package com.htc.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.htc.lib1.upm.HtcUPManager;

import java.util.ArrayList;

public class AlarmIntentReceiver extends BroadcastReceiver {
    /**
     * Used only as the log tag for the LOG.W and LOG.E calls below.
     */
    private String TAG;

    public AlarmIntentReceiver() {
        this.TAG = "AlarmIntentReceiver";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only this action is processed; any other action is logged and leaves the stored
        // histories untouched.
        if ("com.htc.camera.MEDIACOUNT".equals(action)) {
            // Flush the accumulated usage counters to the user-profile manager, then reset them
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Every read defaults to the literal text "null", so a key never written and a key
            // reset to "" by a previous run both make the matching section skip.
            String photoModeStr = pref.getString("pref_bi_photo_mode_setting_snap_history", "null");
            String videoModeStr = pref.getString("pref_bi_video_setting_recording_history", "null");
            String continuousburstStr = pref.getString("pref_bi_continuousburst_history", "null");
            String videoCaptureStr = pref.getString("pref_bi_in_video_capture_history", "null");
            String galleryStr = pref.getString("pref_bi_launch_gallery_history", "null");
            String swipeCamStr = pref.getString("pref_bi_swipe_camera_history", "null");
            String zoeFileStr = pref.getString("pref_bi_zoe_file_enabled_history", "null");
            String launchModeStr = pref.getString("pref_bi_launch_mode_from_gridview_history", "null");
            String customCameraCount = pref.getString("pref_bi_customized_camera_count", "null");
            String splitCamStr = pref.getString("pref_bi_splitcapture_photo_history", "null");
            String splitVideoStr = pref.getString("pref_bi_splitcapture_video_history", "null");
            String mainCamDuration = pref.getString("pref_bi_maincam_video_duration", "null");
            String frontCamDuration = pref.getString("pref_bi_frontcam_video_duration", "null");
            String synchronizedDuration = pref.getString("pref_bi_synchronized_video_duration", "null");
            String cropMeInDuration = pref.getString("pref_bi_cropmein_video_duration", "null");
            String shoppingCam = pref.getString("pref_shopping_camera_history", "null");
            // These two lists are scratch space reused by every section, which is why each section
            // clears them in both its try and its catch; leftover entries would break the next
            // section's size check.
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            // Thirty report keys with "count" first, matching the fill order below: the entry's
            // count, then its 29 colon-separated settings.
            String[] value_str = new String[]{"count", "camera_sensor", "scene", "effect", "smile_capture", "exposure", "contrast", "saturation", "sharpness", "resolution", "continuousburst_enabled", "continuousburst_auto_review", "review_duration", "self_timer", "geo_tag", "auto_upload", "face_detection", "make_up_level", "tap_to_capture", "shutter_sound", "grid", "ISO", "white_balance", "storage", "flash_light", "save_mirror_image", "mode", "photobooth", "voice_capture", "auto_capture"};
            // Nine keys, so a video entry must carry exactly eight colon-separated settings before
            // its "=count".
            String[] value_strVideo = new String[]{"count", "camera_sensor", "effect", "slow_motion", "video_quality", "review_duration", "video_stabilization", "video_scene", "mode"};
            String[] swipe_Keys = new String[]{"switch_from_menu", "switch_from_sliding"};
            // The eleven positions of the comma-separated gridview history map to these keys in
            // order.
            String[] gridview_Keys = new String[]{"customization", "photo", "video", "zoe", "selfie", "dual_capture", "panorama", "crop_me_in", "split_capture", "photo_booth", "ufocus"};
            if (!(photoModeStr.equals("null") || photoModeStr.equals(""))) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    // Each entry has the form "setting:setting:...=count"
                    for (String str : photoModeStr.split(",")) {
                        String[] k = str.split("=");
                        String[] k_1 = k[0].split(":");
                        // The count goes in before the settings so that values lines up
                        // index-for-index with value_str.
                        values.add(k[1]);
                        for (String t : k_1) {
                            values.add(t);
                        }
                        // A size mismatch skips only this entry with a warning, and the loop
                        // continues with the next one. An entry with 29 settings gives 1 + 29 = 30
                        // values and is written.
                        if (value_str.length == values.size()) {
                            upmMgr.write("com.htc.camera", "photo_settings", null, value_str, values.toArray(new String[values.size()]));
                        } else {
                            LOG.W(this.TAG, "photo_settings BI report format not matching");
                        }
                        values.clear();
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write photo_settings BI report failed", e);
                    values.clear();
                }
            }
            if (!videoModeStr.equals("null") && !videoModeStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : videoModeStr.split(",")) {
                        String[] k = str.split("=");
                        String[] k_1 = k[0].split(":");
                        // Example: "back:none:off:hd:5:on:auto:normal=3" yields values
                        // ["3","back",...,"normal"], nine items, matching value_strVideo.
                        values.add(k[1]);
                        for (String t : k_1) {
                            values.add(t);
                        }
                        if (value_strVideo.length == values.size()) {
                            upmMgr.write("com.htc.camera", "video_settings", null, value_strVideo, values.toArray(new String[values.size()]));
                        } else {
                            LOG.W(this.TAG, "video_settings BI report format not matching");
                        }
                        values.clear();
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write video_settings BI report failed", e);
                    values.clear();
                }
            }
            if (!continuousburstStr.equals("null") && !continuousburstStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    // Each comma-separated number is written as its own event. A non-numeric item
                    // throws NumberFormatException, which skips every item after it.
                    for (String str : continuousburstStr.split(",")) {
                        upmMgr.write("com.htc.camera", "continuousburst_count", null, "continuousburst_count", Integer.parseInt(str));
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write continuousburst_count BI report failed", e);
                }
            }
            if (!videoCaptureStr.equals("null") && !videoCaptureStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : videoCaptureStr.split(",")) {
                        upmMgr.write("com.htc.camera", "in_video_capture_count", null, "in_video_capture_count", Integer.parseInt(str));
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write in_video_capture_count BI report failed", e);
                }
            }
            if (!galleryStr.equals("null") && !galleryStr.equals("")) {
                try {
                    // The whole string is parsed as one integer, so a comma-separated list here
                    // would fail and be lost.
                    HtcUPManager.getInstance(context).write("com.htc.camera", "launch_gallery_count", null, "launch_gallery_count", Integer.parseInt(galleryStr));
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write launch_gallery_count BI report failed", e);
                }
            }
            if (!swipeCamStr.equals("null") && !swipeCamStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    String[] swipeValues = swipeCamStr.split(",");
                    // Exactly two values are required. For example, "5,2" writes
                    // switch_from_menu=5 and switch_from_sliding=2; any other count is only
                    // logged.
                    if (swipe_Keys.length == swipeValues.length) {
                        upmMgr.write("com.htc.camera", "swipe_camera_count", null, swipe_Keys, swipeValues);
                    } else {
                        LOG.W(this.TAG, "swipe_camera_count BI report format not matching");
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write swipe_camera_count BI report failed", e);
                }
            }
            if (!zoeFileStr.equals("null") && !zoeFileStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : zoeFileStr.split(",")) {
                        // Each pair adds one key and one value together. An entry without a value
                        // after "=" throws instead of unbalancing the lists.
                        String[] keyVaule = str.split("=");
                        keys.add(keyVaule[0]);
                        values.add(keyVaule[1]);
                    }
                    if (keys.size() == values.size()) {
                        upmMgr.write("com.htc.camera", "zoe_file_enabled", null, keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]));
                    } else {
                        LOG.W(this.TAG, "zoe_file_enabled BI report format not matching");
                    }
                    keys.clear();
                    values.clear();
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write zoe_file_enabled_count BI report failed", e);
                    keys.clear();
                    values.clear();
                }
            }
            if (!launchModeStr.equals("null") && !launchModeStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : launchModeStr.split(",")) {
                        values.add(str);
                    }
                    // Pad missing trailing counts with zero
                    if (gridview_Keys.length > values.size()) {
                        // Example: "4,2,1" gives three values, so different_size is 11 - 3 = 8 and
                        // eight "0" strings are appended.
                        int different_size = gridview_Keys.length - values.size();
                        for (int i = 0; i < different_size; i++) {
                            values.add("0");
                        }
                    }
                    // More than eleven values are never trimmed, so an over-long history fails
                    // here and is only logged.
                    if (gridview_Keys.length == values.size()) {
                        upmMgr.write("com.htc.camera", "launch_mode_from_gridview", null, gridview_Keys, values.toArray(new String[values.size()]));
                    } else {
                        LOG.W(this.TAG, "launch_mode_from_gridview BI report format not matching");
                    }
                    values.clear();
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write launch_mode_from_gridview BI report failed", e);
                    values.clear();
                }
            }
            if (!customCameraCount.equals("null") && !customCameraCount.equals("")) {
                try {
                    HtcUPManager.getInstance(context).write("com.htc.camera", "custom_camera_amount", null, "custom_camera_amount", Integer.parseInt(customCameraCount));
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write custom_camera_amount BI report failed", e);
                }
            }
            if (!splitCamStr.equals("null") && !splitCamStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    // Format: "mainCount,frontCount:key=value,key=value,..."
                    String[] sub_value_massage = splitCamStr.split(":");
                    // Example: "3,1:hdr=2,pano=1" gives keys [main_cam, front_cam, hdr, pano] and
                    // values [3, 1, 2, 1]. A missing ":" or fewer than two counts throws an index
                    // exception, handled by the catch.
                    String[] camCount = sub_value_massage[0].split(",");
                    // These two fixed keys are added first so that they pair with the two leading
                    // counts.
                    keys.add("main_cam");
                    keys.add("front_cam");
                    values.add(camCount[0]);
                    values.add(camCount[1]);
                    for (String str : sub_value_massage[1].split(",")) {
                        String[] keyVaule = str.split("=");
                        keys.add(keyVaule[0]);
                        values.add(keyVaule[1]);
                    }
                    if (keys.size() == values.size()) {
                        upmMgr.write("com.htc.camera", "split_photo_count", null, keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]));
                    } else {
                        LOG.W(this.TAG, "split_photo_count BI report format not matching");
                    }
                    keys.clear();
                    values.clear();
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write split_photo_count BI report failed", e);
                    keys.clear();
                    values.clear();
                }
            }
            if (!splitVideoStr.equals("null") && !splitVideoStr.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    // Parsed exactly like the split-photo history above, with the same
                    // "main,front:key=value,..." layout and failure cases.
                    String[] sub_value_massage = splitVideoStr.split(":");
                    String[] camCount = sub_value_massage[0].split(",");
                    keys.add("main_cam");
                    keys.add("front_cam");
                    values.add(camCount[0]);
                    values.add(camCount[1]);
                    for (String str : sub_value_massage[1].split(",")) {
                        String[] keyVaule = str.split("=");
                        keys.add(keyVaule[0]);
                        values.add(keyVaule[1]);
                    }
                    if (keys.size() == values.size()) {
                        upmMgr.write("com.htc.camera", "split_video_count", null, keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]));
                    } else {
                        LOG.W(this.TAG, "split_video_count BI report format not matching");
                    }
                    keys.clear();
                    values.clear();
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write split_video_count BI report failed", e);
                    keys.clear();
                    values.clear();
                }
            }
            if (!mainCamDuration.equals("null") && !mainCamDuration.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : mainCamDuration.split(",")) {
                        // Each "series=count" entry becomes a separate event, keyed by the text
                        // before "=", with the count parsed as an integer.
                        String[] _series_count = str.split("=");
                        upmMgr.write("com.htc.camera", "maincam_video_duration", null, _series_count[0], Integer.parseInt(_series_count[1]));
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write maincam_video_duration BI report failed", e);
                }
            }
            if (!frontCamDuration.equals("null") && !frontCamDuration.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : frontCamDuration.split(",")) {
                        String[] _series_count = str.split("=");
                        upmMgr.write("com.htc.camera", "frontcam_video_duration", null, _series_count[0], Integer.parseInt(_series_count[1]));
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write frontcam_video_duration BI report failed", e);
                }
            }
            if (!synchronizedDuration.equals("null") && !synchronizedDuration.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : synchronizedDuration.split(",")) {
                        String[] _series_count = str.split("=");
                        upmMgr.write("com.htc.camera", "synchronized_video_duration", null, _series_count[0], Integer.parseInt(_series_count[1]));
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write synchronized_video_duration BI report failed", e);
                }
            }
            if (!cropMeInDuration.equals("null") && !cropMeInDuration.equals("")) {
                try {
                    HtcUPManager upmMgr = HtcUPManager.getInstance(context);
                    for (String str : cropMeInDuration.split(",")) {
                        String[] _series_count = str.split("=");
                        upmMgr.write("com.htc.camera", "cropmein_video_duration", null, _series_count[0], Integer.parseInt(_series_count[1]));
                    }
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write cropmein_video_duration BI report failed", e);
                }
            }
            if (!shoppingCam.equals("null") && !shoppingCam.equals("")) {
                try {
                    // The stored string must be a single integer.
                    HtcUPManager.getInstance(context).write("com.htc.camera", "shopping_camera_count", null, "shopping_camera_count", Integer.parseInt(shoppingCam));
                } catch (Throwable e) {
                    LOG.E(this.TAG, "HtcUPManager write shopping_camera_count BI report failed", e);
                }
            }
            // Every history is reset to "" even when its section failed, so entries that could not
            // be parsed or written are discarded rather than retried. The empty value then makes
            // every guard skip until new counts are stored.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("pref_bi_photo_mode_setting_snap_history", "");
            editor.putString("pref_bi_video_setting_recording_history", "");
            editor.putString("pref_bi_continuousburst_history", "");
            editor.putString("pref_bi_in_video_capture_history", "");
            editor.putString("pref_bi_launch_gallery_history", "");
            editor.putString("pref_bi_swipe_camera_history", "");
            editor.putString("pref_bi_zoe_file_enabled_history", "");
            editor.putString("pref_bi_launch_mode_from_gridview_history", "");
            editor.putString("pref_bi_customized_camera_count", "");
            editor.putString("pref_bi_splitcapture_photo_history", "");
            editor.putString("pref_bi_splitcapture_video_history", "");
            editor.putString("pref_bi_maincam_video_duration", "");
            editor.putString("pref_bi_frontcam_video_duration", "");
            editor.putString("pref_bi_synchronized_video_duration", "");
            editor.putString("pref_bi_cropmein_video_duration", "");
            editor.putString("pref_shopping_camera_history", "");
            // The write happens asynchronously with apply(), so onReceive returns without waiting
            // for the values to reach disk.
            editor.apply();
            keys.clear();
            values.clear();
        } else {
            // The broadcast is ignored apart from this warning.
            LOG.W(this.TAG, "Unexpected intent : " + action);
        }
    }
}
