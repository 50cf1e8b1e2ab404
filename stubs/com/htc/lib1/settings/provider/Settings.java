// Stand-in for com.htc.lib1.settings.provider.Settings of the maker's lib1 settings library (not in
// the tree): the setting-key lists that HtcWrapSettings.System extends; the volume keys are the
// platform ones.
package com.htc.lib1.settings.provider;

public class Settings {
    public static class System {
        public static final String[] VOLUME_SETTINGS = {
            android.provider.Settings.System.VOLUME_VOICE,
            android.provider.Settings.System.VOLUME_SYSTEM,
            android.provider.Settings.System.VOLUME_RING,
            android.provider.Settings.System.VOLUME_MUSIC,
            android.provider.Settings.System.VOLUME_ALARM,
            android.provider.Settings.System.VOLUME_NOTIFICATION,
            android.provider.Settings.System.VOLUME_BLUETOOTH_SCO
        };

        public static final String[] SETTINGS_TO_BACKUP = VOLUME_SETTINGS.clone();

        public static final String[] PROFILE_PREFIX = { "profile0_", "profile1_" };
    }
}
