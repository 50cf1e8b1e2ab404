/*
 * Reads vendor window flags and the `customFlags` field of `WindowManager.LayoutParams` by
 * reflection, so a missing member fails at runtime rather than at compile time. The five flag
 * constants are resolved once, at class initialisation, through `getReflectedFlag`. The
 * add/get/set methods all reach the same public `customFlags` field, and `addCustomFlags` chains a
 * get and a set. Access and argument failures are logged and swallowed; only
 * `NoSuchFieldException` from the customFlags methods reaches callers.
 */
package com.htc.lib3.windowapi;

import android.util.Log;
import android.view.WindowManager.LayoutParams;

public class HtcWrapWindowManager {
    private static final String TAG = HtcWrapWindowManager.class.getSimpleName();
    
    /**
     * Each constant is 0 where `LayoutParams` lacks the field, so OR-ing it into custom flags then
     * changes nothing.
     */
    public static final int CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION = getReflectedFlag(
            "CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION");

    public static final int CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR = getReflectedFlag(
            "CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR");

    public static final int CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR = getReflectedFlag(
            "CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR");

    public static final int CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION = getReflectedFlag(
            "CUSTOM_FLAG_NO_SCREEN_ROTATION_ANIMATION");

    public static final int CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION = getReflectedFlag(
            "CUSTOM_FLAG_OVERRIDE_SENSOR_ROTATION");

    /**
     * `getField` finds only public fields, and `getInt(null)` reads a static value; a missing
     * field is logged at info level and yields 0.
     */
    private static int getReflectedFlag(String flag) {
        int result = 0;
        try {
            result = LayoutParams.class.getField(flag).getInt(null);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "Unsupported custom flag: " + flag);
        }

        return result;
    }

    /**
     * @see #setCustomFlags
     */
    public static void addCustomFlags(LayoutParams params, int flags) throws NoSuchFieldException {
        // The read and the write are separate reflective calls, not one atomic step. For example,
        // existing flags 0b01 plus flags 0b10 stores 0b11.
        setCustomFlags(params, getCustomFlags(params) | flags);
    }

    /**
     * @see #setCustomFlags
     */
    public static int getCustomFlags(LayoutParams params) throws NoSuchFieldException {
        int result = 0;
        try {
            // A missing `customFlags` field throws `NoSuchFieldException` to the caller; access
            // failures are logged and return 0.
            result = LayoutParams.class.getField("customFlags").getInt(params);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }

        return result;
    }

    /**
     * @param params LayoutParams
     * @see #CUSTOM_FLAG_FORBID_IMMERSIVE_CONFIRMATION
     * @see #CUSTOM_FLAG_FORBID_TRANSIENT_STATUS_BAR
     * @see #CUSTOM_FLAG_FORBID_TRANSIENT_NAVIGATION_BAR
     */
    public static void setCustomFlags(LayoutParams params, int customFlags) throws NoSuchFieldException {
        try {
            // This overwrites the whole value; use `addCustomFlags` to keep bits already set.
            LayoutParams.class.getField("customFlags").setInt(params, customFlags);
        } catch (IllegalAccessException e) {
            Log.w(TAG, e);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e);
        }
    }

}
