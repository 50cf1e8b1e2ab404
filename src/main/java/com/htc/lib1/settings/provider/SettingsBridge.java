/*
 * Empty subclasses that let the wrapper classes inherit Settings and Settings.System.
 */
package com.htc.lib1.settings.provider;

class SettingsBridge extends Settings {
    static public class SystemSettingsBridge extends Settings.System {

    }
}
