/*
 * Reaches vendor extensions of AudioManager and a VolumePanel class through reflection, so the
 * class loads even where they are absent. The static initializer runs init once at class load;
 * when the base version is above zero, init caches method handles and copies platform constants
 * into the public static fields. setVolumePanelParameters then calls the cached method on the
 * caller's AudioManager and turns a missing handle or a failed call into the exception a.
 */
package com.htc.lib3.media;

import android.media.AudioManager;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class HtcAudioManager {
    /**
     * Class handles filled by init; they stay null when the version guard skips lookup.
     */
    private static Class sHtcAudioInstance = null;
    private static Class sHtcVolumePanelInstance = null;

    /**
     * Cached method handles; each stays null unless init reaches its lookup.
     */
    private static Method sMethod_getDeviceVolume = null;
    private static Method sMethod_setDeviceVolume = null;
    private static Method sMethod_requestFixedDLNAVolume = null;
    private static Method sMethod_abandonFixedDLNAVolume = null;
    private static Method sMethod_forceSoundEffect = null;
    private static Method sMethod_restoreSoundEffect = null;
    private static Method sMethod_setVolumePanelParameters = null;

    /**
     * Defaults that callers see until init copies the platform values over them.
     */
    public static int DEVICE_OUT_SPEAKER = 0;
    
    public static int GLOBAL_SOUNDEFFECT_NONE = 0;
    /**
     * -1 remains here whenever the lookup is skipped or stops early.
     */
    public static byte  VOLUMEPANEL_LAYOUT_ALIGN_LEFT = -1;
    public static byte VOLUMEPANEL_LAYOUT_ALIGN_RIGHT = -1;
    public static byte VOLUMEPANEL_LAYOUT_ALIGN_TOP = -1;
    public static byte  VOLUMEPANEL_LAYOUT_ALIGN_BOTTOM = -1;
    public static byte VOLUMEPANEL_LAYOUT_ALIGN_CENTER = -1;
    public static byte  VOLUMEPANEL_SCREEN_MODE_PORTRAIT = -1;
    public static byte VOLUMEPANEL_SCREEN_MODE_LANDSCAPE= -1;
    public static byte VOLUMEPANEL_SCREEN_MODE_IPORTRAIT = -1;
    public static byte  VOLUMEPANEL_SCREEN_MODE_ILANDSCAPE = -1;
    /**
     * Null until init reads the key strings from VolumePanel.
     */
    public static String VOLUMEPANEL_PARAMETER_KEY_SCREEN_MODE = null;
    public static String VOLUMEPANEL_PARAMETER_KEY_LAYOUT = null;
    
    static {
        // Runs before any static method or field read, so callers see the looked-up values or the
        // defaults, never a half-run lookup in progress.
        init();
    }

    private static void init() {
        try {

            // At a version of 0 or below nothing is looked up, and every cached handle and
            // constant keeps its default.
            if (HDKLib0Util.getHDKBaseVersion() > 0) {
                sHtcAudioInstance = Class.forName("android.media.AudioManager");
                sHtcVolumePanelInstance = Class.forName("com.htc.view.VolumePanel");

                // Lookups run in sequence, and the first exception skips the rest: if
                // forceSoundEffect is not found, restoreSoundEffect and setVolumePanelParameters
                // stay null and every constant keeps its default.
                sMethod_getDeviceVolume = sHtcAudioInstance.getMethod("getDeviceVolume", Integer.TYPE, Integer.TYPE);
                sMethod_setDeviceVolume = sHtcAudioInstance.getMethod("setDeviceVolume", Integer.TYPE, Integer.TYPE, Integer.TYPE);
                sMethod_requestFixedDLNAVolume = sHtcAudioInstance.getMethod("requestFixedDLNAVolume", Integer.TYPE);
                sMethod_abandonFixedDLNAVolume = sHtcAudioInstance.getMethod("abandonFixedDLNAVolume");
                sMethod_forceSoundEffect = sHtcAudioInstance.getMethod("forceSoundEffect", Integer.TYPE);
                sMethod_restoreSoundEffect = sHtcAudioInstance.getMethod("restoreSoundEffect");
                sMethod_setVolumePanelParameters = sHtcAudioInstance.getMethod("setVolumePanelParameters", Map.class);

                // A null receiver is passed because these are read as static fields.
                DEVICE_OUT_SPEAKER = sHtcAudioInstance.getField("DEVICE_OUT_SPEAKER").getInt(null);
                GLOBAL_SOUNDEFFECT_NONE = sHtcAudioInstance.getField("GLOBAL_SOUNDEFFECT_NONE").getInt(null);
                VOLUMEPANEL_LAYOUT_ALIGN_LEFT = sHtcVolumePanelInstance.getField("VOLUMEPANEL_LAYOUT_ALIGN_LEFT").getByte(null);
                VOLUMEPANEL_LAYOUT_ALIGN_RIGHT = sHtcVolumePanelInstance.getField("VOLUMEPANEL_LAYOUT_ALIGN_RIGHT").getByte(null);
                VOLUMEPANEL_LAYOUT_ALIGN_TOP = sHtcVolumePanelInstance.getField("VOLUMEPANEL_LAYOUT_ALIGN_TOP").getByte(null);
                VOLUMEPANEL_LAYOUT_ALIGN_BOTTOM = sHtcVolumePanelInstance.getField("VOLUMEPANEL_LAYOUT_ALIGN_BOTTOM").getByte(null);
                VOLUMEPANEL_LAYOUT_ALIGN_CENTER = sHtcVolumePanelInstance.getField("VOLUMEPANEL_LAYOUT_ALIGN_CENTER").getByte(null);
                // The VolumePanel fields are named without the VOLUMEPANEL_ prefix used by the
                // public fields here.
                VOLUMEPANEL_SCREEN_MODE_PORTRAIT = sHtcVolumePanelInstance.getField("SCREEN_MODE_PORTRAIT").getByte(null);
                VOLUMEPANEL_SCREEN_MODE_LANDSCAPE = sHtcVolumePanelInstance.getField("SCREEN_MODE_LANDSCAPE").getByte(null);
                
                VOLUMEPANEL_SCREEN_MODE_IPORTRAIT = sHtcVolumePanelInstance.getField("SCREEN_MODE_IPORTRAIT").getByte(null);
                VOLUMEPANEL_SCREEN_MODE_ILANDSCAPE = sHtcVolumePanelInstance.getField("SCREEN_MODE_ILANDSCAPE").getByte(null);
                
                // Read as Object through get and cast to String.
                VOLUMEPANEL_PARAMETER_KEY_SCREEN_MODE = (String) sHtcVolumePanelInstance.getField("PARAMETER_KEY_SCREEN_MODE").get(null);
                VOLUMEPANEL_PARAMETER_KEY_LAYOUT = (String) sHtcVolumePanelInstance.getField("PARAMETER_KEY_LAYOUT").get(null);
            }
        } catch (ClassNotFoundException e) {
            // Each failure only prints a stack trace, so class loading still completes, with
            // whatever was assigned before the failure.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the parameters of Volume Panel
     * @param audiomanager the AudioManager object
     * @param parameters a hash map filled with key-value pairs
     * @throws a if the feature is not supported or the invocation fails
     */
    public static void setVolumePanelParameters(final AudioManager audiomanager, Map parameters)  throws a {
        // Throws a without a message both for a null AudioManager and when init did not obtain the
        // method.
        if (audiomanager == null || sMethod_setVolumePanelParameters == null)
        {
            throw new a();  
        }
            
        // Wraps the map as a single argument, so a null map is passed through as one null
        // argument.
        final Object[] objs = { parameters };

        try {
            // The result is ignored; the call runs on the caller's AudioManager instance.
            sMethod_setVolumePanelParameters.invoke(audiomanager, objs);
        } catch (IllegalAccessException e) {
            // Only the exception type goes into the new message; the caught exception is not
            // attached.
            throw new a("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new a("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new a("Method Invoke failed with InvocationTargetException");
        }
    }
}
