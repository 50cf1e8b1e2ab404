/*
 * Extends the platform system settings with extra key lists and a per-package switch that decides
 * whether quick tips are shown. The nested System class builds its two public key arrays once, at
 * class initialization, by appending fixed names to the arrays inherited through the bridge from
 * Settings.System. Quick-tip state lives in two static fields, a global flag and a package-to-flag
 * map, which are saved as one string under the system setting show_all_quick_tips. Both public
 * quick-tip methods first reload that string into the static fields, so the stored value wins over
 * anything held in memory; only disabling writes the state back.
 */
package com.htc.lib1.settings.provider;

import android.content.ContentResolver;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HtcWrapSettings {
    /**
     * Read once when the class is initialized; when true, each quick-tip load, save and query also
     * writes its state to the debug log.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Writes at debug level under the tag HtcWrapSettings. Inside it, Log.d still names
     * android.util.Log, because a name before a dot resolves to the imported type, not to this
     * method.
     */
    private static void Log(String s) {
        Log.d("HtcWrapSettings", s);
    }

    // Combine two string arrays
    private static String[] combineStringArrays(String[] array1, String[] array2) {
        // Copies array1 first and array2 right after it, keeping order and duplicates; for
        // example, arrays of 3 and 2 entries give 5, with array2 starting at index 3. Neither
        // argument may be null, or reading its length throws.
        String[] result = new String[array1.length + array2.length];
        // java.lang.System is spelled out because, inside this class, the simple name System means
        // the nested System class below.
        java.lang.System.arraycopy(array1, 0, result, 0, array1.length);
        java.lang.System.arraycopy(array2, 0, result, array1.length, array2.length);

        return result;
    }

    /**
     * Inherits, via SettingsBridge.SystemSettingsBridge, the accessible members of
     * Settings.System, so names such as PROFILE_PREFIX used in the backup list resolve through
     * this class. Settings here is the class of this package; android.provider.Settings is written
     * in full wherever it is used.
     */
    public static class System extends SettingsBridge.SystemSettingsBridge {

        /**
        * Global quick-tip flag: Defines whether quick-tip shall be shown.
        *
        * @value
        * true = enable quick tip
        *
        * false = disable quick tip
        *
        * Default is true.
        */
        private static boolean sGlobalQuickTipFlag = true;

        /**
         * Per-package quick-tip flags, keyed by package name. It is null until the first load and
         * is replaced by a new map on every load, so callers must load before touching it. A
         * package with no entry counts as showing quick tips.
         */
        private static ConcurrentHashMap<String, Boolean> sQuickTipMap;

        /**
        * Volume setting keys, extended with the system and DTMF volumes
        */
        public static final String[] VOLUME_SETTINGS = combineStringArrays(Settings.System.VOLUME_SETTINGS, new String[] {
            "volume_system",
            "volume_dtmf"
        });

        /**
        * List of Settings that should be included in the backup
        */
        public static final String[] SETTINGS_TO_BACKUP = combineStringArrays(Settings.System.SETTINGS_TO_BACKUP, new String[] {
        "weather_wallpaper_animation_allowed",
        "wifi_sleep_policy",
        "bt_ftp_enable",
        "bt_map_enable",
        "inactivity_time",
        "notifications_use_ring_volume",
        "volume_dtmf",
        "volume_voice_earpiece",
        "volume_system_earpiece",
        "volume_ring_earpiece",
        "volume_music_earpiece",
        "volume_alarm_earpiece",
        "volume_notification_earpiece",
        "volume_voice_last_audible_earpiece",
        "volume_system_last_audible_earpiece",
        "volume_ring_last_audible_earpiece",
        "volume_music_last_audible_earpiece",
        "volume_alarm_last_audible_earpiece",
        "volume_notification_last_audible_earpiece",
        "volume_voice_speaker",
        "volume_system_speaker",
        "volume_ring_speaker",
        "volume_music_speaker",
        "volume_alarm_speaker",
        "volume_notification_speaker",
        "volume_voice_last_audible_speaker",
        "volume_system_last_audible_speaker",
        "volume_ring_last_audible_speaker",
        "volume_music_last_audible_speaker",
        "volume_alarm_last_audible_speaker",
        "volume_notification_last_audible_speaker",
        "volume_voice_headset",
        "volume_system_headset",
        "volume_ring_headset",
        "volume_music_headset",
        "volume_alarm_headset",
        "volume_notification_headset",
        "volume_voice_last_audible_headset",
        "volume_system_last_audible_headset",
        "volume_ring_last_audible_headset",
        "volume_music_last_audible_headset",
        "volume_alarm_last_audible_headset",
        "volume_notification_last_audible_headset",
        "volume_voice_headphone",
        "volume_system_headphone",
        "volume_ring_headphone",
        "volume_music_headphone",
        "volume_alarm_headphone",
        "volume_notification_headphone",
        "volume_voice_last_audible_headphone",
        "volume_system_last_audible_headphone",
        "volume_ring_last_audible_headphone",
        "volume_music_last_audible_headphone",
        "volume_alarm_last_audible_headphone",
        "volume_notification_last_audible_headphone",
        "volume_voice_bt_sco",
        "volume_system_bt_sco",
        "volume_ring_bt_sco",
        "volume_music_bt_sco",
        "volume_alarm_bt_sco",
        "volume_notification_bt_sco",
        "volume_voice_last_audible_bt_sco",
        "volume_system_last_audible_bt_sco",
        "volume_ring_last_audible_bt_sco",
        "volume_music_last_audible_bt_sco",
        "volume_alarm_last_audible_bt_sco",
        "volume_notification_last_audible_bt_sco",
        "volume_voice_bt_sco_hs",
        "volume_system_bt_sco_hs",
        "volume_ring_bt_sco_hs",
        "volume_music_bt_sco_hs",
        "volume_alarm_bt_sco_hs",
        "volume_notification_bt_sco_hs",
        "volume_voice_last_audible_bt_sco_hs",
        "volume_system_last_audible_bt_sco_hs",
        "volume_ring_last_audible_bt_sco_hs",
        "volume_music_last_audible_bt_sco_hs",
        "volume_alarm_last_audible_bt_sco_hs",
        "volume_notification_last_audible_bt_sco_hs",
        "volume_voice_bt_sco_carkit",
        "volume_system_bt_sco_carkit",
        "volume_ring_bt_sco_carkit",
        "volume_music_bt_sco_carkit",
        "volume_alarm_bt_sco_carkit",
        "volume_notification_bt_sco_carkit",
        "volume_voice_last_audible_bt_sco_carkit",
        "volume_system_last_audible_bt_sco_carkit",
        "volume_ring_last_audible_bt_sco_carkit",
        "volume_music_last_audible_bt_sco_carkit",
        "volume_alarm_last_audible_bt_sco_carkit",
        "volume_notification_last_audible_bt_sco_carkit",
        "volume_voice_bt_a2dp",
        "volume_system_bt_a2dp",
        "volume_ring_bt_a2dp",
        "volume_music_bt_a2dp",
        "volume_alarm_bt_a2dp",
        "volume_notification_bt_a2dp",
        "volume_voice_last_audible_bt_a2dp",
        "volume_system_last_audible_bt_a2dp",
        "volume_ring_last_audible_bt_a2dp",
        "volume_music_last_audible_bt_a2dp",
        "volume_alarm_last_audible_bt_a2dp",
        "volume_notification_last_audible_bt_a2dp",
        "volume_voice_bt_a2dp_hp",
        "volume_system_bt_a2dp_hp",
        "volume_ring_bt_a2dp_hp",
        "volume_music_bt_a2dp_hp",
        "volume_alarm_bt_a2dp_hp",
        "volume_notification_bt_a2dp_hp",
        "volume_voice_last_audible_bt_a2dp_hp",
        "volume_system_last_audible_bt_a2dp_hp",
        "volume_ring_last_audible_bt_a2dp_hp",
        "volume_music_last_audible_bt_a2dp_hp",
        "volume_alarm_last_audible_bt_a2dp_hp",
        "volume_notification_last_audible_bt_a2dp_hp",
        "volume_voice_bt_a2dp_spk",
        "volume_system_bt_a2dp_spk",
        "volume_ring_bt_a2dp_spk",
        "volume_music_bt_a2dp_spk",
        "volume_alarm_bt_a2dp_spk",
        "volume_notification_bt_a2dp_spk",
        "volume_voice_last_audible_bt_a2dp_spk",
        "volume_system_last_audible_bt_a2dp_spk",
        "volume_ring_last_audible_bt_a2dp_spk",
        "volume_music_last_audible_bt_a2dp_spk",
        "volume_alarm_last_audible_bt_a2dp_spk",
        "volume_notification_last_audible_bt_a2dp_spk",
        "volume_voice_aux_digital",
        "volume_system_aux_digital",
        "volume_ring_aux_digital",
        "volume_music_aux_digital",
        "volume_alarm_aux_digital",
        "volume_notification_aux_digital",
        "volume_voice_last_audible_aux_digital",
        "volume_system_last_audible_aux_digital",
        "volume_ring_last_audible_aux_digital",
        "volume_music_last_audible_aux_digital",
        "volume_alarm_last_audible_aux_digital",
        "volume_notification_last_audible_aux_digital",
        "volume_voice_analog_dock",
        "volume_system_analog_dock",
        "volume_ring_analog_dock",
        "volume_music_analog_dock",
        "volume_alarm_analog_dock",
        "volume_notification_analog_dock",
        "volume_voice_last_audible_analog_dock",
        "volume_system_last_audible_analog_dock",
        "volume_ring_last_audible_analog_dock",
        "volume_music_last_audible_analog_dock",
        "volume_alarm_last_audible_analog_dock",
        "volume_notification_last_audible_analog_dock",
        "volume_voice_digital_dock",
        "volume_system_digital_dock",
        "volume_ring_digital_dock",
        "volume_music_digital_dock",
        "volume_alarm_digital_dock",
        "volume_notification_digital_dock",
        "volume_voice_last_audible_digital_dock",
        "volume_system_last_audible_digital_dock",
        "volume_ring_last_audible_digital_dock",
        "volume_music_last_audible_digital_dock",
        "volume_alarm_last_audible_digital_dock",
        "volume_notification_last_audible_digital_dock",
        "volume_voice_usb_accessory",
        "volume_system_usb_accessory",
        "volume_ring_usb_accessory",
        "volume_music_usb_accessory",
        "volume_alarm_usb_accessory",
        "volume_notification_usb_accessory",
        "volume_voice_last_audible_usb_accessory",
        "volume_system_last_audible_usb_accessory",
        "volume_ring_last_audible_usb_accessory",
        "volume_music_last_audible_usb_accessory",
        "volume_alarm_last_audible_usb_accessory",
        "volume_notification_last_audible_usb_accessory",
        "volume_voice_usb_device",
        "volume_system_usb_device",
        "volume_ring_usb_device",
        "volume_music_usb_device",
        "volume_alarm_usb_device",
        "volume_notification_usb_device",
        "volume_voice_last_audible_usb_device",
        "volume_system_last_audible_usb_device",
        "volume_ring_last_audible_usb_device",
        "volume_music_last_audible_usb_device",
        "volume_alarm_last_audible_usb_device",
        "volume_notification_last_audible_usb_device",
        "volume_voice_fm_device",
        "volume_system_fm_device",
        "volume_ring_fm_device",
        "volume_music_fm_device",
        "volume_alarm_fm_device",
        "volume_notification_fm_device",
        "volume_voice_last_audible_fm_device",
        "volume_system_last_audible_fm_device",
        "volume_ring_last_audible_fm_device",
        "volume_music_last_audible_fm_device",
        "volume_alarm_last_audible_fm_device",
        "volume_notification_last_audible_fm_device",
        "volume_voice_fm_tx_device",
        "volume_system_fm_tx_device",
        "volume_ring_fm_tx_device",
        "volume_music_fm_tx_device",
        "volume_alarm_fm_tx_device",
        "volume_notification_fm_tx_device",
        "volume_voice_last_audible_fm_tx_device",
        "volume_system_last_audible_fm_tx_device",
        "volume_ring_last_audible_fm_tx_device",
        "volume_music_last_audible_fm_tx_device",
        "volume_alarm_last_audible_fm_tx_device",
        "volume_notification_last_audible_fm_tx_device",
        "volume_voice_direct_output",
        "volume_system_direct_output",
        "volume_ring_direct_output",
        "volume_music_direct_output",
        "volume_alarm_direct_output",
        "volume_notification_direct_output",
        "volume_voice_last_audible_direct_output",
        "volume_system_last_audible_direct_output",
        "volume_ring_last_audible_direct_output",
        "volume_music_last_audible_direct_output",
        "volume_alarm_last_audible_direct_output",
        "volume_notification_last_audible_direct_output",
        "volume_voice_hdmi",
        "volume_system_hdmi",
        "volume_ring_hdmi",
        "volume_music_hdmi",
        "volume_alarm_hdmi",
        "volume_notification_hdmi",
        "volume_voice_last_audible_hdmi",
        "volume_system_last_audible_hdmi",
        "volume_ring_last_audible_hdmi",
        "volume_music_last_audible_hdmi",
        "volume_alarm_last_audible_hdmi",
        "volume_notification_last_audible_hdmi",
        "volume_fm",
        System.PROFILE_PREFIX[0] + "volume_voice",
        System.PROFILE_PREFIX[0] + "volume_system",
        System.PROFILE_PREFIX[0] + "volume_ring",
        System.PROFILE_PREFIX[0] + "volume_music",
        System.PROFILE_PREFIX[0] + "volume_alarm",
        System.PROFILE_PREFIX[0] + "volume_notification",
        System.PROFILE_PREFIX[0] + "volume_voice_last_audible",
        System.PROFILE_PREFIX[0] + "volume_system_last_audible",
        System.PROFILE_PREFIX[0] + "volume_ring_last_audible",
        System.PROFILE_PREFIX[0] + "volume_music_last_audible",
        System.PROFILE_PREFIX[0] + "volume_alarm_last_audible",
        System.PROFILE_PREFIX[0] + "volume_notification_last_audible",
        System.PROFILE_PREFIX[0] + "mode_ringer",
        System.PROFILE_PREFIX[1] + "volume_voice",
        System.PROFILE_PREFIX[1] + "volume_system",
        System.PROFILE_PREFIX[1] + "volume_ring",
        System.PROFILE_PREFIX[1] + "volume_music",
        System.PROFILE_PREFIX[1] + "volume_alarm",
        System.PROFILE_PREFIX[1] + "volume_notification",
        System.PROFILE_PREFIX[1] + "volume_voice_last_audible",
        System.PROFILE_PREFIX[1] + "volume_system_last_audible",
        System.PROFILE_PREFIX[1] + "volume_ring_last_audible",
        System.PROFILE_PREFIX[1] + "volume_music_last_audible",
        System.PROFILE_PREFIX[1] + "volume_alarm_last_audible",
        System.PROFILE_PREFIX[1] + "volume_notification_last_audible",
        System.PROFILE_PREFIX[1] + "mode_ringer",
        "volume_dtmf_last_audible",
        "be_polite",
        "pocket_mode",
        "flip_to_speaker",
        "window_animation_scale",
        "transition_animation_scale",
        "silent_mode",
        "FOTA_periodic_checkin",
        "roaming_ringtone_on",
        "sd_card_notifications",
        "psaver_enable",
        "psaver_schedule",
        "htc_application_automatic_startup",
        "htc_application_notification",
        "htc_wireless_sleep_mode_enabled",
        "htc_wireless_sleep_start_time",
        "htc_wireless_sleep_end_time",
        "charm_message_notification",
        "charm_phone_notification",
        "charm_voice_mail_notification",
        "charm_message_received_notification",
        "charm_indicator_supported",
        "htcspeak_default_lang",
        "enable_power_efficiency",
        "set_powermode",
        "powersaver_enable",
        "htc_app_storage_loc_backup",
        "htc_gestures_enabled",
        "htc_animation_enabled",
        "htc_window_animation_scale",
        "htc_transition_animation_scale",
        "htc_font_size",
        "compass_warning",
        "date_format_short",
        "accelerometer_rotation",
        "htc_magnifier_setting",
        "bluetooth_name",
        "bt_ftp_enable",
        "bt_map_enable",
        "vibrate_on",
        "htc_pull_to_fresh_sound_enabled",
        "emergency_tone",
        "htc_dnd_auto_turn_off_enabled",
        "htc_dnd_auto_turn_off_minutes",
        "htc_dnd_play_sound_enabled",
        "notifications_use_ring_volume"
        });

        /**
        * Whether quick-tip shall be shown
        *
        * @param resolver     passes down an android.content.ContentResolver
        * @param packageName  current activity's package name
        *
        * @return
        * true = shoudl show quick-tip
        *
        * false = should NOT show quick-tip
        *
        * {@hide}
        */
        public static boolean getQuickTipFlag(ContentResolver resolver, String packageName) {
            // Reloads from the stored setting on every call, so a change written by
            // disableQuickTipFlag, or by another process through the same setting, is seen here.
            loadQuickTipState(resolver);

            // packageName must not be null: ConcurrentHashMap rejects null keys with a
            // NullPointerException.
            Boolean appQuickTipFlag = sQuickTipMap.get(packageName);
            // A package never disabled has no entry and defaults to showing quick tips.
            if (appQuickTipFlag == null) {
                appQuickTipFlag = true;
            }

            // Logging runs after the flag is computed, and printQuickTipState reads the stored
            // setting again, so debug builds make one extra settings query per call.
            if (DEBUG) {
                Log("package name: " + packageName);
                Log("appQuickTipFlag: " + appQuickTipFlag);
                printQuickTipState(resolver);
            }

            // Both flags must be true. Example: stored "true;com.a:false;" gives false for com.a
            // and true for com.b, which has no entry; stored "false;" gives false for every
            // package.
            return sGlobalQuickTipFlag && appQuickTipFlag;
        }

        /**
        * disablet quick-tip
        *
        * @param resolver     ContentResolver to access saved flags
        * @param packageName  package name of the current activity
        *
        * {@hide}
        */
        public static void disableQuickTipFlag(ContentResolver resolver, String packageName) {
            // Loading first makes the save below write back the entries already stored; without it
            // the map could still be null before any load, or hold an older copy, and other
            // packages' flags would be lost.
            loadQuickTipState(resolver);

            // Only this package's flag changes; the global flag keeps its loaded value and is
            // written back unchanged. Repeating the call for the same package just overwrites the
            // same key with false.
            sQuickTipMap.put(packageName, false);
            // Writes immediately, so the change outlives the process and is seen by the next load
            // in any caller.
            saveQuickTipState(resolver);
            if (DEBUG) {
                printQuickTipState(resolver);
            }
        }

        /**
        * save quick-tip string
        *
        * @param resolver     ContentResolver to access saved flags
        *
        * {@hide}
        */
        private static void saveQuickTipState(final ContentResolver resolver) {
            if (DEBUG) {
                Log("saveQuickTipState()");
            }

            // Builds the format loadQuickTipState parses: the global flag, then one package:flag
            // pair per map entry, each followed by ';'. Example: global true and one entry
            // com.a=false give "true;com.a:false;". Pair order follows the map's iteration order,
            // which the load does not depend on.
            final StringBuilder sb = new StringBuilder();
            // The global flag comes first because loadQuickTipState reads it by position, not by
            // name.
            sb.append(sGlobalQuickTipFlag).append(';');
            for (Map.Entry<String, Boolean> entry : sQuickTipMap.entrySet()) {
                sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            // Overwrites the whole stored string at once; an empty map still writes the global
            // flag, as "true;".
            android.provider.Settings.System.putString(resolver, "show_all_quick_tips", sb.toString());
        }

        /**
        * load quick-tip string
        *
        * @param resolver     ContentResolver to access saved flags
        * <p>format:<br />
        * data&#91;0&#93;: global quick-tip flag
        * other entries:<br />
        * data&#91;i&#93;: package name:flag
        * <p>entries are separated by ';'
        * {@hide}
        */
        private static void loadQuickTipState(final ContentResolver resolver) {
            if (DEBUG) {
                Log("loadQuickTipState()");
            }

            // A fresh map each time, so entries dropped from the stored string do not linger from
            // an earlier load.
            sQuickTipMap = new ConcurrentHashMap<String, Boolean>();
            // Read through the platform system settings with the caller's ContentResolver; null
            // means the key has never been written.
            String data = android.provider.Settings.System.getString(resolver, "show_all_quick_tips");
            // With no stored value, the map stays empty and the global flag keeps whatever value
            // it held in memory, which is true unless an earlier load in this process changed it.
            if (data == null) {
                return;
            }

            // String.split drops trailing empty strings, so the final ';' written by
            // saveQuickTipState adds no empty entry; an empty stored string still yields one empty
            // entry at index 0.
            String[] split = data.split(";");
            for (int i = 0; i < split.length; i++) {
                if (DEBUG) {
                    Log("QuickTip[" + i + "]=" + split[i]);
                }
                // Position decides the meaning: index 0 is the global flag, every later index a
                // package:flag pair.
                switch (i) {
                    case 0:
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text, including an empty one, sets the global flag to false.
                        sGlobalQuickTipFlag = Boolean.valueOf(split[0]);
                        break;

                    default:
                        // The part before the first ':' is the package name and the part after it
                        // the flag. An entry with no ':' leaves subSplit with one element, so
                        // reading subSplit[1] throws and the load stops with the map partly
                        // filled.
                        String[] subSplit = split[i].split(":");
                        // A repeated package name in the stored string keeps the flag of its last
                        // occurrence, since put replaces the earlier value.
                        sQuickTipMap.put(subSplit[0], Boolean.valueOf(subSplit[1]));
                        break;
                }
            }

            if (DEBUG) {
                printQuickTipState(resolver);
            }
        }

        /**
        * {@hide}
        */
        private static void printQuickTipState(final ContentResolver resolver) {
            // Shows the in-memory map next to the raw stored string read fresh from settings, so
            // any mismatch between the two is visible in the log.
            Log("quick-tip-set: " + sQuickTipMap + ", show_all_quick_tips: " + android.provider.Settings.System.getString(resolver, "show_all_quick_tips"));
        }
    }
}
