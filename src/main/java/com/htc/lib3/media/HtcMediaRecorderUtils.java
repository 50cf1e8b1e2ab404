/*
 * Exposes vendor extensions of MediaRecorder as static calls that go through reflection. Each
 * setter first checks the key with HtcZoeMetadata, throwing IllegalArgumentException for read-only
 * or unknown keys, then invokes the matching method resolved by the nested method table. A method
 * missing on this platform surfaces as NoSuchMethodException, and a missing output-format constant
 * as Integer.MIN_VALUE.
 */
package com.htc.lib3.media;

import android.media.MediaRecorder;

import com.htc.lib0.media.zoe.HtcZoeMetadata;

public class HtcMediaRecorderUtils {

    public static void setHtcParameterInt(MediaRecorder mediaRecorder, String key, int value)
            throws NoSuchMethodException {
        // Writable keys only: a read-only key is rejected even when it is a valid int key.
        if (!HtcZoeMetadata.isMetadataKeyValidForInt(key) || HtcZoeMetadata.isKeyReadOnly(key)) {
            throw new IllegalArgumentException("Invalid key " + key);
        }
        // The key and int travel as varargs, and reflection unboxes the int to match the (String,
        // int) signature.
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.SET_HTC_PARAMETER_INT, key, value);
    }

    public static void setHtcParameterString(MediaRecorder mediaRecorder, String key, String value)
            throws NoSuchMethodException {
        if (!HtcZoeMetadata.isMetadataKeyValidForString(key) || HtcZoeMetadata.isKeyReadOnly(key)) {
            throw new IllegalArgumentException("Invalid key " + key);
        }
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.SET_HTC_PARAMETER_STRING, key, value);
    }

    public static void setHtcParameterByteArray(MediaRecorder mediaRecorder, String key, byte[] values,
            int flags, int offset, boolean isData)
            throws NoSuchMethodException {
        // isData picks the rule: data keys must pass isDataKeyValid, while metadata keys pass if
        // they are valid as either string or int; read-only keys fail both ways.
        if (HtcZoeMetadata.isKeyReadOnly(key)
                || (isData && !HtcZoeMetadata.isDataKeyValid(key))
                || (!isData && !HtcZoeMetadata.isMetadataKeyValidForString(key)
                        && !HtcZoeMetadata.isMetadataKeyValidForInt(key))) {
            throw new IllegalArgumentException("Invalid key " + key);
        }
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.SET_HTC_PARAMETER_BYTE_ARRAY,
                key, values, flags, offset, isData);
    }

    public static void setLocationEx(MediaRecorder mediaRecorder, float lat, float roll)
            throws NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.SET_LOCATION_EX, lat, roll);
    }

    public static void preStopZoeRecording(MediaRecorder mediaRecorder) throws NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.PRE_STOP_ZOE_RECORDING);
    }

    public static void pauseEx(MediaRecorder mediaRecorder) throws NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.PAUSE_EX);
    }

    public static void resumeEx(MediaRecorder mediaRecorder) throws NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mediaRecorder, HtcMediaRecorderMethods.RESUME_EX);
    }

    /**
     * Its static block runs on the first call to any public method above, resolving every entry
     * against MediaRecorder once; entries that fail to resolve stay null.
     */
    private static class HtcMediaRecorderMethods {

        static HtcMethod SET_HTC_PARAMETER_INT = new HtcMethod("setHtcParameter", String.class,
                int.class);

        static HtcMethod SET_HTC_PARAMETER_STRING = new HtcMethod("setHtcParameter", String.class,
                String.class);

        static HtcMethod SET_HTC_PARAMETER_BYTE_ARRAY = new HtcMethod("setHtcParameter",
                String.class, byte[].class, int.class, int.class, boolean.class);

        static HtcMethod SET_LOCATION_EX = new HtcMethod("setLocationEx", float.class, float.class);

        /**
         * Casting null to Class[] passes it as the whole parameter array, which getMethod treats
         * as an empty one, selecting the no-argument method.
         */
        static HtcMethod PRE_STOP_ZOE_RECORDING = new HtcMethod("preStopZoeRecording", (Class[]) null);

        static HtcMethod GET_HTC_RECORD_SURFACE = new HtcMethod("getHtcRecordSurface", (Class[]) null);

        static HtcMethod PAUSE_EX = new HtcMethod("pauseEx", (Class[]) null);

        static HtcMethod RESUME_EX = new HtcMethod("resumeEx", (Class[]) null);

        static HtcMethod list[] = {
                SET_HTC_PARAMETER_INT,
                SET_HTC_PARAMETER_STRING,
                SET_HTC_PARAMETER_BYTE_ARRAY,
                SET_LOCATION_EX,
                PRE_STOP_ZOE_RECORDING,
                GET_HTC_RECORD_SURFACE,
                PAUSE_EX,
                RESUME_EX,
        };

        static {
            HtcMethod.initMethods(list, MediaRecorder.class);
        }
    }
    
    /**
     * Vendor output-format constants read once from MediaRecorder.OutputFormat; each is
     * Integer.MIN_VALUE when the platform lacks the field, so callers can compare against that
     * before use.
     */
    public static final class OutputFormat {
        public static final int QCP;
        public static final int ZOE_STORY;
        public static final int MPEG_4_PAUSEABLE;
        
        static {
            HtcField qcpField = new HtcField("QCP");
            HtcField zoeStoryField = new HtcField("ZOE_STORY");
            HtcField mpeg4PauseableField = new HtcField("MPEG_4_PAUSEABLE");
            HtcField.initFields(new HtcField[] {
                    qcpField,
                    zoeStoryField,
                    mpeg4PauseableField,
            }, MediaRecorder.OutputFormat.class);
            
            // The null receiver suits static fields; any read failure also yields
            // Integer.MIN_VALUE.
            QCP = HtcField.getFileld_int(qcpField, null);
            ZOE_STORY = HtcField.getFileld_int(zoeStoryField, null);
            MPEG_4_PAUSEABLE = HtcField.getFileld_int(mpeg4PauseableField, null);
        }
    }
}
