package com.htc.lib1.media;

import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TimeZone;

/**
 * Wraps the native EXIF library. Tags are read once in the constructor into mAttributes,
 * setAttribute changes only that map, and nothing reaches the file until saveAttributes.
 */
public class HtcExifInterface {

    static {
        // Loaded when the class initialises. Every native method below depends on it.
        System.loadLibrary("exif_lib1_jni_v09");
    }

    public static final String TAG = "HtcExifInterface";

    public static final int WHITEBALANCE_AUTO = 0;
    public static final int WHITEBALANCE_MANUAL = 1;

    // See TIFF 6.0 Spec Section 3 for details.
    public static final String TAG_DATETIME = "DateTime";
    public static final String TAG_FLASH = "Flash";
    public static final String TAG_IMAGE_LENGTH = "ImageLength";
    public static final String TAG_IMAGE_WIDTH = "ImageWidth";
    public static final String TAG_MAKE = "Make";
    public static final String TAG_MAKER_NOTE_TAG_NUM = "MakerNoteTagNum"; // HtcInternal
    public static final String TAG_MODEL = "Model";
    public static final String TAG_ORIENTATION = "Orientation";
    public static final String TAG_WHITE_BALANCE = "WhiteBalance";

    // See EXIF Spec Section 4 for details.
    public static final String TAG_APERTURE = "FNumber";
    public static final String TAG_EXPOSURE_TIME = "ExposureTime";
    public static final String TAG_FOCAL_LENGTH = "FocalLength";
    public static final String TAG_ISO = "ISOSpeedRatings";

    // See GPS Spec Section 24 for details.
    public static final String TAG_GPS_ALTITUDE = "GPSAltitude";
    public static final String TAG_GPS_ALTITUDE_REF = "GPSAltitudeRef";
    public static final String TAG_GPS_DATESTAMP = "GPSDateStamp";
    public static final String TAG_GPS_LATITUDE = "GPSLatitude";
    public static final String TAG_GPS_LATITUDE_REF = "GPSLatitudeRef";
    public static final String TAG_GPS_LONGITUDE = "GPSLongitude";
    public static final String TAG_GPS_LONGITUDE_REF = "GPSLongitudeRef";
    public static final String TAG_GPS_PROCESSING_METHOD = "GPSProcessingMethod";
    public static final String TAG_GPS_TIMESTAMP = "GPSTimeStamp";

    // Private tags (HtcInternal)
    public static final String TAG_FOCUS_AREA_X1 = "FocusArea.x1";
    public static final String TAG_FOCUS_AREA_Y1 = "FocusArea.y1";
    public static final String TAG_FOCUS_AREA_X2 = "FocusArea.x2";
    public static final String TAG_FOCUS_AREA_Y2 = "FocusArea.y2";
    public static final String TAG_VCM = "Vcm";
    public static final String TAG_MACRO_3D = "Macro3D";
    public static final String TAG_PANORAMA = "PanoPlus";
    public static final String TAG_BOKEH = "Bokeh";
    public static final String TAG_DUAL_CAM = "DualCam";
    public static final String TAG_DUAL_CAM_ISPROCESSED = "DualIsProcessed";
    public static final String TAG_DUAL_CAM_HASDEPTH = "DualHasDepth";
    public static final String TAG_DUAL_CAM_HASFACE = "DualHasFace";
    public static final String TAG_CAMERA_ID = "CameraID";
    public static final String TAG_PHOTOLAB_FLAG = "PhotolabExFlag";

    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int ORIENTATION_NORMAL = 1;
    public static final int ORIENTATION_FLIP_HORIZONTAL = 2; // left right reversed mirror
    public static final int ORIENTATION_ROTATE_180 = 3;
    public static final int ORIENTATION_FLIP_VERTICAL = 4; // upside down mirror
    public static final int ORIENTATION_TRANSPOSE = 5; // flipped about top-left <--> bottom-right
    // axis
    public static final int ORIENTATION_ROTATE_90 = 6; // rotate 90 cw to right it
    public static final int ORIENTATION_TRANSVERSE = 7; // flipped about top-right <--> bottom-left
    // axis
    public static final int ORIENTATION_ROTATE_270 = 8; // rotate 270 to right it

    private HashMap<String, String> mAttributes;
    private boolean mHasThumbnail;
    private String mFilename;
    private ParcelFileDescriptor mFD;

    /**
     * One static lock for all instances, so no two native calls run at the same time, even on
     * different files.
     */
    private static final Object sLock = new Object();

    private static SimpleDateFormat sFormatter;
    static {
        // EXIF date strings such as "2014:05:20 13:45:00" are parsed as UTC, so getDateTime and
        // getGpsDateTime return UTC epoch milliseconds.
        sFormatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        sFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Reads EXIF tags from the specified image file.
     */
    public HtcExifInterface(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("filename cannot be null");
        }
        mFilename = filename;
        loadAttributes();
    }

    /**
     * Instances built from a descriptor have no filename, so saveAttributes, getThumbnail and
     * getThumbnailRange always throw IllegalArgumentException for them.
     */
    public HtcExifInterface(ParcelFileDescriptor fd) {
        if (fd == null)
            throw new IllegalArgumentException("fd cannot be null");
        if (fd.getFileDescriptor() == null || !fd.getFileDescriptor().valid())
            throw new IllegalArgumentException("Invalid FD");
        mFD = fd;
        mFilename = null;
        loadAttributes();
    }

    /**
     * Gives the string representation of the value assigned to the given tag.
     * 
     * @param tag
     *            the name of the tag.
     * @return the string value of the tag, or null if it is not found.
     */
    public String getAttribute(String tag) {
        return mAttributes.get(tag);
    }

    /**
     * Gives the integer representation of the value assigned to the given tag.
     * 
     * @param tag
     *            the name of the tag.
     * @param defaultValue
     *            the value to return if requested tag is not found or fails to
     *            parse.
     * @return the integer representation of the value assigned to given EXIF
     *         tag.
     */
    public int getAttributeInt(String tag, int defaultValue) {

        String value = mAttributes.get(tag);
        if (value != null) {
            try {
                // Only plain integers parse. A rational such as "72/1" or a decimal returns
                // defaultValue.
                return Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                // Unparseable
            }
        }

        return defaultValue;
    }

    /**
     * Gives the double representation of the value assigned to the given tag.
     * 
     * @param tag
     *            the name of the tag.
     * @param defaultValue
     *            the value to return if requested tag is not found or fails to
     *            parse.
     * @return the double representation of the value assigned to given EXIF tag.
     */
    public double getAttributeDouble(String tag, double defaultValue) {

        String value = mAttributes.get(tag);
        if (value != null) {
            try {
                // Only the "numerator/denominator" form is accepted, so "28/10" gives 2.8. A value
                // without '/' or with a zero denominator returns defaultValue.
                int pos = value.indexOf("/");
                if (pos != -1) {
                    double denominator = Double.parseDouble(value.substring(pos + 1));
                    if (denominator != 0) {
                        return Double.parseDouble(value.substring(0, pos)) / denominator;
                    }
                }
            } catch (NumberFormatException ex) {
                // Unparseable
            }
        }

        return defaultValue;
    }

    /**
     * Sets the value for a given tag. This value is written into the
     * JPEG file when {@link #saveAttributes()} is called. If the given tag
     * exists in the EXIF header, the existing value will be replaced by the new
     * value.
     * 
     * @param tag
     *            the name of the tag.
     * @param value
     *            value of the tag as a string.
     */
    public void setAttribute(String tag, String value) {
        mAttributes.put(tag, value);
    }

    /**
     * Parses the attribute string returned by the native layer
     * ("count key=length value...") into the attribute map.
     */
    private void loadAttributes() {

        // Load textual attributes.
        mAttributes = new HashMap<String, String>();
        String attrStr = "";
        synchronized (sLock) {
            if (mFilename != null)
                attrStr = getAttributesNative(mFilename);
            else
                attrStr = getAttributesFromFDNative(mFD.getFd());
        }
        // Native format is "count key=length value", with each entry following the previous value
        // directly, e.g. "2 Flash=1 0Orientation=1 6". The length prefix lets values contain
        // spaces or '='. An empty string or one with no space makes substring throw.
        int spaceIndex = attrStr.indexOf(' ');
        int numAttributes = Integer.parseInt(attrStr.substring(0, spaceIndex));
        int idx = spaceIndex + 1;

        for (int i = 0; i < numAttributes; i++) {
            // Extract key
            int equalIndex = attrStr.indexOf('=', idx);

            String key = attrStr.substring(idx, equalIndex);

            // Extract value
            idx = equalIndex + 1;
            spaceIndex = attrStr.indexOf(' ', idx);
            int length = Integer.parseInt(attrStr.substring(idx, spaceIndex));
            idx = spaceIndex + 1;
            String value = attrStr.substring(idx, idx + length);

            // Update idx
            idx += length;

            // hasThumbnail goes to mHasThumbnail rather than the map. It can only enter the map
            // through setAttribute.
            if (key.equals("hasThumbnail")) {
                mHasThumbnail = value.equalsIgnoreCase("true");
            } else {
                mAttributes.put(key, value);
            }
        }
    }

    /**
     * Save the tags in the jpeg file.
     */
    public void saveAttributes() {

        if (mFilename == null) {
            throw new IllegalArgumentException("filename cannot be null");
        }
        Log.d(TAG, "[saveAttributes] PID: " + Process.myPid());

        StringBuilder sb = new StringBuilder();

        // count attributes, excluding hasThumbnail
        int numAttributes = mAttributes.size();
        // The count must equal the number of entries written, and hasThumbnail is skipped in the
        // loop below.
        if (mAttributes.containsKey("hasThumbnail"))
            numAttributes--;

        // append attribute data
        sb.append(numAttributes + " ");// skip hasThumbnail
        Iterator<Entry<String, String>> ite = mAttributes.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<String, String> entry = ite.next();

            String key = entry.getKey();
            if (key.equals("hasThumbnail"))
                continue;

            String value = entry.getValue();

            sb.append(key + "=");
            // The length prefix lets the native side split values without delimiters. A null value
            // stored via setAttribute throws NullPointerException here.
            sb.append(value.length() + " ");
            sb.append(value);
        }

        String attrStr = sb.toString();
        synchronized (sLock) {
            // Save and commit run under the same lock, so no other native call can run between
            // them.
            saveAttributesNative(mFilename, attrStr);
            commitChangesNative(mFilename);
        }
    }

    /**
     * Returns true if the image file has a thumbnail.
     */
    public boolean hasThumbnail() {
        return mHasThumbnail;
    }

    /**
     * Returns the thumbnail as a byte array.
     */
    public byte[] getThumbnail() {
        if (mFilename == null) {
            throw new IllegalArgumentException("filename cannot be null");
        }
        synchronized (sLock) {
            return getThumbnailNative(mFilename);
        }
    }

    /**
     * Returns the thumbnail offset and length as long integers.
     */
    public long[] getThumbnailRange() {
        if (mFilename == null) {
            throw new IllegalArgumentException("filename cannot be null");
        }
        synchronized (sLock) {
            return getThumbnailRangeNative(mFilename);
        }
    }

    /**
     * Get the GPS Latitude and Longitude values.
     * 
     * @param output
     *            An array receiving latitude and longitude
     * @return true if the GPS latitude and longitude values exist.
     */
    public boolean getLatLong(float[] output) {

        String latStr = mAttributes.get(TAG_GPS_LATITUDE);
        String latRefStr = mAttributes.get(TAG_GPS_LATITUDE_REF);
        String lonStr = mAttributes.get(TAG_GPS_LONGITUDE);
        String lonRefStr = mAttributes.get(TAG_GPS_LONGITUDE_REF);

        if (latStr != null && latRefStr != null && lonStr != null && lonRefStr != null) {
            try {
                // output needs at least two elements. If the longitude fails to parse, output[0]
                // is already overwritten while false is returned.
                output[0] = convertRationalLatLonToFloat(latStr, latRefStr);
                output[1] = convertRationalLatLonToFloat(lonStr, lonRefStr);
                return true;
            } catch (IllegalArgumentException e) {
                // Do nothing
            }
        }
        return false;
    }

    /**
     * Get the gps altitude.
     * 
     * @param defaultValue
     *            the value to return if there is no altitude data.
     * @return the altitude as a double value.
     */
    public double getAltitude(double defaultValue) {
        double altitude = getAttributeDouble(TAG_GPS_ALTITUDE, -1);
        int ref = getAttributeInt(TAG_GPS_ALTITUDE_REF, -1);
        // A missing, unparseable or negative altitude, or a missing reference, gives defaultValue.
        // Reference 1 marks below sea level, so "1500/10" with reference 1 gives -150.0.
        if (altitude >= 0 && ref >= 0) {
            return (altitude * ((ref == 1) ? -1 : 1));
        } else {
            return defaultValue;
        }
    }

    /**
     * Get DateTime value in millisecond since January 1, 1970.
     * 
     * @return The DateTime value if the string parse succeeds. Return -1 if the
     *         string parse fails or DateTime TAG does not exist.
     */
    public long getDateTime() {
        String dateTimeStr = mAttributes.get(TAG_DATETIME);
        if (dateTimeStr == null)
            return -1;
        // With a ParsePosition, parse returns null on failure instead of throwing. Text after a
        // valid date is ignored.
        ParsePosition pos = new ParsePosition(0);
        try {
            Date datetime;
            synchronized (sFormatter) {
                datetime = sFormatter.parse(dateTimeStr, pos);
            }
            if (datetime == null)
                return -1;
            return datetime.getTime();
        } catch (IllegalArgumentException ex) {
            return -1;
        }
    }

    /**
     * Get GPS date time value in millisecond since January 1, 1970.
     * 
     * @return The date time value if GPS date stamp and GPS time stamp exist,
     *         otherwise -1 is returned.
     */
    public long getGpsDateTime() {
        String gpsDateStr = mAttributes.get(TAG_GPS_DATESTAMP);
        String gpsTimeStr = mAttributes.get(TAG_GPS_TIMESTAMP);
        if (gpsDateStr == null || gpsTimeStr == null)
            return -1;
        // Date stamp and time stamp are joined with a space so the result matches the shared
        // "yyyy:MM:dd HH:mm:ss" pattern.
        String datetimeStr = gpsDateStr + ' ' + gpsTimeStr;
        if (datetimeStr == null)
            return -1;
        ParsePosition pos = new ParsePosition(0);
        try {
            Date datetime;
            synchronized (sFormatter) {
                datetime = sFormatter.parse(datetimeStr, pos);
            }
            if (datetime == null)
                return -1;
            return datetime.getTime();
        } catch (IllegalArgumentException ex) {
            return -1;
        }
    }

    /**
     * Reformat latitude or longitude to float value.
     * 
     * @param latitudeOrLongitude
     *            The LatLong value in rational format.
     * @param ref
     *            The reference of LatLong value.
     * @return The reformatted LatLong value in float format.
     */
    private static float convertRationalLatLonToFloat(String latitudeOrLongitude, String ref) {
        try {
            // Expects three rationals, "deg/den,min/den,sec/den". For example, "37/1,30/1,36/1" is
            // 37 + 30/60 + 36/3600 = 37.51, and with ref "S" it becomes -37.51. A zero denominator
            // yields Infinity or NaN rather than an exception.
            String[] latAndLong = latitudeOrLongitude.split(",");

            String[] pair = null;
            pair = latAndLong[0].split("/");
            double latitude = Double.parseDouble(pair[0].trim())
                    / Double.parseDouble(pair[1].trim());
            pair = latAndLong[1].split("/");
            double minutes = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            pair = latAndLong[2].split("/");
            double seconds = Double.parseDouble(pair[0].trim()) / Double.parseDouble(pair[1].trim());
            latitude += minutes / 60 + seconds / 3600;

            // Any reference other than "S" or "W", including lowercase, leaves the value positive.
            if (ref.equals("S") || ref.equals("W")) {
                return (float) -latitude;
            } else {
                return (float) latitude;
            }
        } catch (NumberFormatException ex) {
            // Both parse errors become IllegalArgumentException, the single type getLatLong
            // catches to return false.
            throw new IllegalArgumentException();
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new IllegalArgumentException();
        }
    }

    private native String getAttributesNative(String jpegFileName);

    private native String getAttributesFromFDNative(int fd);

    private native void saveAttributesNative(String jpegFileName, String attributes);

    private native boolean appendThumbnailNative(String jpegFileName, String thumbnailFileName);

    private native byte[] getThumbnailNative(String fileName);

    private native long[] getThumbnailRangeNative(String fileName);

    private native void commitChangesNative(String fileName);

}
