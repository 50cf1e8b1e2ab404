/*
 * Loads camera capability settings from a resolution control file under /system/etc and keeps them
 * in static per-camera tables for the rest of the app to read. The static initializer first
 * creates empty lists for the main, 3D and front cameras, then calls readConfigFile. That method
 * reads two sysfs sensor files to pick which control file to open, then reads it line by line.
 * Each line's header chooses one of the parse methods, and that method appends to the shared
 * tables. The public getters return these tables or their entries, which stay fixed once class
 * loading has finished.
 */
package com.htc.camera;

import com.htc.camera.debug.Profiler;
import com.htc.camera.io.FileUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Read resolution config from /system/etc/res_ctrl.conf,
 * /system/etc/res_ctrl_ov.conf or /system/etc/res_ctrl2.conf
 */
public class CameraConfigFileReader
{
    /**
     * Controls whether lines with an "M=" or "F=" header are parsed into
     * m_DriverSupportedResolutions; while false, readConfigFile skips those lines. Nothing in this
     * class assigns it.
     */
    static private boolean m_ParseDriverSupportedResolutionList = false;

    /** resolution value read from the config file */
    static private Hashtable<CameraType, List<Resolution>> m_DefaultResolutions = new Hashtable<CameraType, List<Resolution>>();

    /** resolution value read from the config file */
    static private Hashtable<CameraType, List<Resolution>> m_VideoResolutions = new Hashtable<CameraType, List<Resolution>>();

    /** all supported video resolution value read from the config file */
    static private Hashtable<CameraType, List<Resolution>> m_AllVideoResolutions = new Hashtable<CameraType, List<Resolution>>();

    /** fixed supported resolution list (for checking) */
    static private Hashtable<CameraType, List<String>> m_DriverSupportedResolutions = new Hashtable<CameraType, List<String>>();

    /** supported ISO value read from the config file */
    static private Hashtable<CameraType, List<String>> m_DriverSupportedIsoValue = new Hashtable<CameraType, List<String>>();

    /** supported ISO raw value read from the config file */
    static private Hashtable<CameraType, List<String>> m_DriverSupportedIsoRawValue = new Hashtable<CameraType, List<String>>();

    /** supported shutter speed value read from the config file */
    static private Hashtable<CameraType, List<String>> m_DriverSupportedShutterSpeedList = new Hashtable<CameraType, List<String>>();

    /** supported shutter speed marker value read from the config file */
    static private Hashtable<CameraType, List<String>> m_DriverSupportedShutterSpeedMarkerList = new Hashtable<CameraType, List<String>>();

    /** supported default video resolution value read from the config file */
    static private Hashtable<CameraType, Resolution> m_DefaultVideoResolution = new Hashtable<CameraType, Resolution>();

    /** supported video DIS option type */
    static private boolean m_VideoDISOptionSupportedType = false;

    /**
     * declare configuration type
     */
    private enum ConfigType
    {
        /**
         * Selects the parse method readConfigFile calls for a line. RESOLUTION is the starting
         * value for every line, so photo-size lines and lines with an unknown header both reach
         * parseResolutionString.
         */
        RESOLUTION, ISO, VIDEO_RESOLUTION, DEFAULT_VIDEO_RESOLUTION, SHUTTER_SPEED, SHUTTER_SPEED_MARKER, DIS
    }

    /**
     * The empty lists must exist before readConfigFile runs. parseResolutionString only appends to
     * lists it finds in m_DefaultResolutions and m_DriverSupportedResolutions, and
     * parseVideoResolutionString gives up if m_VideoResolutions has no list for the type. ISO and
     * shutter lists are created later, only when their lines are parsed.
     */
    static
    {
        List<Resolution> resolutionArray = new ArrayList<Resolution>();
        List<Resolution> resolution3DArray = new ArrayList<Resolution>();
        List<Resolution> resolutionFrontArray = new ArrayList<Resolution>();
        m_DefaultResolutions.put(CameraType.Main, resolutionArray);
        // Main3D gets an empty default list but no driver or video lists. No header in
        // readConfigFile maps to Main3D, so this list stays empty unless other code fills it.
        m_DefaultResolutions.put(CameraType.Main3D, resolution3DArray);
        m_DefaultResolutions.put(CameraType.Front, resolutionFrontArray);

        List<String> mainResolutionArray = new ArrayList<String>();
        List<String> frontResolutionArray = new ArrayList<String>();
        m_DriverSupportedResolutions.put(CameraType.Main, mainResolutionArray);
        m_DriverSupportedResolutions.put(CameraType.Front, frontResolutionArray);

        List<Resolution> videoMainResolutionArray = new ArrayList<Resolution>();
        List<Resolution> videoFrontResolutionArray = new ArrayList<Resolution>();
        m_VideoResolutions.put(CameraType.Main, videoMainResolutionArray);
        m_VideoResolutions.put(CameraType.Front, videoFrontResolutionArray);

        List<Resolution> videoAllMainResolutionArray = new ArrayList<Resolution>();
        List<Resolution> videoAllFrontResolutionArray = new ArrayList<Resolution>();
        m_AllVideoResolutions.put(CameraType.Main, videoAllMainResolutionArray);
        m_AllVideoResolutions.put(CameraType.Front, videoAllFrontResolutionArray);

        // Runs once, the first time the class is used. Every table is filled before any getter can
        // be called.
        readConfigFile();
    }

    /**
     * Returns the shared table itself, so any change the caller makes to a list is seen by every
     * later caller. The photo lists inside are sorted from largest to smallest area and tagged
     * Large, Medium or Small.
     */
    public static Hashtable<CameraType, List<Resolution>> getResolutionTable()
    {
        return m_DefaultResolutions;
    }

    /**
     * Returns the shared table. Each list holds only the predefined Resolution.Video_* constants
     * that matched the file, sorted from largest to smallest area.
     */
    public static Hashtable<CameraType, List<Resolution>> getVideoResolutionTable()
    {
        return m_VideoResolutions;
    }

    /**
     * Returns null when the file had no default video line for this type, or when a QHD or WVGA
     * size did not match the current screen.
     */
    public static Resolution getDefaultVideoResolution(CameraType type)
    {
        return m_DefaultVideoResolution.get(type);
    }

    /**
     * Returns null for a camera type with no ISO line. Otherwise the first entry is "auto",
     * followed by "ISO<n>" strings in rising numeric order.
     */
    public static List<String> getSupportedIsoValues(CameraType type)
    {
        return m_DriverSupportedIsoValue.get(type);
    }

    /**
     * Holds the same numbers without the "ISO" prefix and without "auto". Index i here therefore
     * matches index i + 1 in getSupportedIsoValues.
     */
    public static List<String> getSupportedIsoRawValues(CameraType type)
    {
        return m_DriverSupportedIsoRawValue.get(type);
    }

    public static List<String> getSupportedShutterSpeedValues(CameraType type)
    {
        // Only the M_SHUTTER_SPEED header fills this table, so for the front camera the result is
        // null. Values are sorted by their numeric exposure time.
        return m_DriverSupportedShutterSpeedList.get(type);
    }

    public static List<String> getSupportedShutterSpeedMarkerValues(CameraType type)
    {
        // Filled only from M_SHUTTER_SPEED_MARKER lines and sorted the same way as the shutter
        // speed list; returns null for any type without such a line.
        return m_DriverSupportedShutterSpeedMarkerList.get(type);
    }

    public static boolean getVideoDISOptionSupportedType()
    {
        // Stays false unless an M_DIS line sets it.
        return m_VideoDISOptionSupportedType;
    }

    /**
     * Test whether the front camera is the 2M camera or not.
     */
    private static boolean isFrontCamera2M()
    {
        BufferedReader bufferedReader = null;
        File sensorFile;
        try
        {
            // The check for existence avoids opening a file that is not there; in that case the
            // front camera is treated as not being the 2M sensor.
            sensorFile = new File("/sys/android_camera2/sensor");
            if (sensorFile == null || !sensorFile.exists())
            {
                LOG.E("CameraConfigFileReader", "Front sensor file does not exist !");
                return false;
            }
        }
        catch (Exception e)
        {
            LOG.E("CameraConfigFileReader", "fail to judge sensor type", e);
            return false;
        }

        try
        {
            // Only the first line of the sensor file is read, so a one-character buffer is enough.
            bufferedReader = new BufferedReader(new FileReader(sensorFile), 1);
            try
            {
                // If the file is empty, readLine returns null and calling contains throws. The
                // outer catch logs this and the method returns false.
                if (bufferedReader.readLine().contains("2.1M"))
                    return true;
                else
                    return false;
            }
            finally
            {
                // close the reader
                FileUtility.closeSilently(bufferedReader);
            }
        }
        catch (Exception e)
        {
            LOG.E("CameraConfigFileReader", "fail to judge sensor type", e);
        }

        return false;
    }

    /**
     * Test whether the main camera is OV sensor or not.
     */
    private static boolean isMainCameraOVSensor()
    {
        BufferedReader bufferedReader = null;
        File sensorFile;
        try
        {
            // Reads the main sensor's sysfs name. A missing file means the sensor is not treated
            // as OV.
            sensorFile = new File("/sys/android_camera/sensor");
            if (sensorFile == null || !sensorFile.exists())
            {
                LOG.E("CameraConfigFileReader", "Main sensor file does not exist !");
                return false;
            }
        }
        catch (Exception e)
        {
            LOG.E("CameraConfigFileReader", "Fail to check sensor type", e);
            return false;
        }
        try
        {
            bufferedReader = new BufferedReader(new FileReader(sensorFile), 1);
            try
            {
                // The match ignores case, so any first line that contains "ov" or "OV" anywhere
                // counts as an OV sensor.
                if (!bufferedReader.readLine().toLowerCase().contains("ov"))
                    return false;
                else
                    return true;
            }
            finally
            {
                // close the reader
                FileUtility.closeSilently(bufferedReader);
            }
        }
        catch (Exception e)
        {
            LOG.E("CameraConfigFileReader", "Fail to check sensor type", e);
        }

        return false;
    }

    private static void readConfigFile()
    {
        BufferedReader bufferedReader = null;
        // The interval is checked only at the end of the method. The early return when no config
        // file exists skips that check.
        Handle timerHandle = Profiler.startTimer("CameraConfigFileReader.ReadConfigFile.Start");

        try
        {
            File configFile = null;
            // The front-camera probe always runs, but its result is used only when the main sensor
            // is not OV. An OV main sensor takes priority, and each special file falls back to
            // res_ctrl.conf when it is missing or is a directory.
            boolean is2MFrontCamera = isFrontCamera2M();
            if (isMainCameraOVSensor())
            {
                configFile = new File("/system/etc/res_ctrl_ov.conf");
                if (configFile.exists() && !configFile.isDirectory())
                {
                    LOG.V("CameraConfigFileReader", "readConfigFile() - Use ov file");
                }
                else
                {
                    LOG.V("CameraConfigFileReader", "readConfigFile() - Use regular file");
                    configFile = new File("/system/etc/res_ctrl.conf");
                }
            }
            else if (is2MFrontCamera)
            {
                configFile = new File("/system/etc/res_ctrl2.conf");
                if (configFile.exists() && !configFile.isDirectory())
                {
                    LOG.V("CameraConfigFileReader", "readConfigFile() - Use 2nd ctrl file");
                }
                else
                {
                    LOG.V("CameraConfigFileReader", "readConfigFile() - Use regular file");
                    configFile = new File("/system/etc/res_ctrl.conf");
                }
            }
            else
            {
                LOG.V("CameraConfigFileReader", "readConfigFile() - Use regular file");
                configFile = new File("/system/etc/res_ctrl.conf");
            }

            // When the fallback file is missing too, every table keeps only the empty lists from
            // the static initializer.
            if (configFile.exists() && !configFile.isDirectory())
            {
                bufferedReader = new BufferedReader(new FileReader(configFile), 2048);
                String str;

                // Each line is handled on its own, but a line for a type that was already seen
                // adds to the existing lists. An exception from any parser that reaches the outer
                // catch stops reading, and the lines parsed before it stay in the tables.
                while ((str = bufferedReader.readLine()) != null)
                {
                    PhotoSizeMode photoSizeMode = null;
                    CameraType type = null;
                    // Each line starts with no type and no photo size mode. A header branch that
                    // sets nothing leaves type null, and the null-type checks in the parsers then
                    // reject the line.
                    ConfigType configType = ConfigType.RESOLUTION;

                    // token start from "="
                    StringTokenizer st = new StringTokenizer(str.substring(str.indexOf("=") + 1), ",");

                    LOG.V("CameraConfigFileReader", "str is " + str);
                    // The startsWith checks run in this order and the first match wins. Because
                    // "M_VIDEO=" includes the "=", it does not match an "M_VIDEO_DEFAULT=" line,
                    // and "M_SHUTTER_SPEED=" does not match "M_SHUTTER_SPEED_MARKER=".
                    if (str.startsWith("M=")) // main camera
                    {
                        // These driver-list lines are skipped entirely while the flag is false.
                        if (!m_ParseDriverSupportedResolutionList)
                            continue;
                        LOG.V("CameraConfigFileReader", "Driver support list : Main camera");
                        type = CameraType.Main;
                    }
                    else if (str.startsWith("F=")) // front camera
                    {
                        if (!m_ParseDriverSupportedResolutionList)
                            continue;
                        LOG.V("CameraConfigFileReader", "Driver support list : Front camera");
                        type = CameraType.Front;
                    }

                    else if (str.startsWith("M_REGULAR=")) // main camera regular
                    {
                        LOG.V("CameraConfigFileReader", "Main camera : Regular");
                        type = CameraType.Main;
                        photoSizeMode = PhotoSizeMode.Regular;
                    }
                    else if (str.startsWith("M_WIDE=")) // main camera wide
                    {
                        LOG.V("CameraConfigFileReader", "Main camera : Wide");
                        type = CameraType.Main;
                        photoSizeMode = PhotoSizeMode.Wide;
                    }
                    else if (str.startsWith("M_SQUARE=")) // main camera square
                    {
                        LOG.V("CameraConfigFileReader", "Main camera : Square");
                        type = CameraType.Main;
                        photoSizeMode = PhotoSizeMode.Square;
                    }
                    else if (str.startsWith("F_REGULAR=")) // front camera
                                                            // regular
                    {
                        LOG.V("CameraConfigFileReader", "Front camera : Regular");
                        type = CameraType.Front;
                        photoSizeMode = PhotoSizeMode.Regular;
                    }
                    else if (str.startsWith("F_WIDE=")) // front camera wide
                    {
                        LOG.V("CameraConfigFileReader", "Front camera : Wide");
                        type = CameraType.Front;
                        photoSizeMode = PhotoSizeMode.Wide;
                    }
                    else if (str.startsWith("F_SQUARE=")) // front camera square
                    {
                        LOG.V("CameraConfigFileReader", "Front camera : Square");
                        type = CameraType.Front;
                        photoSizeMode = PhotoSizeMode.Square;
                    }

                    else if (str.startsWith("M_ISO=")) // main camera iso
                    {
                        configType = ConfigType.ISO;
                        type = CameraType.Main;
                    }
                    else if (str.startsWith("F_ISO=")) // front camera iso
                    {
                        configType = ConfigType.ISO;
                        type = CameraType.Front;
                    }

                    else if (str.startsWith("M_VIDEO=")) // main camera video
                    // resolution
                    {
                        configType = ConfigType.VIDEO_RESOLUTION;
                        type = CameraType.Main;
                    }
                    else if (str.startsWith("M_VIDEO_DEFAULT=")) // main
                    // camera
                    // default
                    // video
                    // resolution
                    {
                        configType = ConfigType.DEFAULT_VIDEO_RESOLUTION;
                        type = CameraType.Main;
                    }
                    else if (str.startsWith("F_VIDEO=")) // front camera video
                    // resolution
                    {
                        configType = ConfigType.VIDEO_RESOLUTION;
                        type = CameraType.Front;
                    }
                    else if (str.startsWith("F_VIDEO_DEFAULT=")) // front
                    // camera
                    // default
                    // video
                    // resolution
                    {
                        configType = ConfigType.DEFAULT_VIDEO_RESOLUTION;
                        type = CameraType.Front;
                    }
                    else if (str.startsWith("M_SHUTTER_SPEED=")) // main camera shutter speed
                    {
                        configType = ConfigType.SHUTTER_SPEED;
                        type = CameraType.Main;
                    }
                    else if (str.startsWith("M_SHUTTER_SPEED_MARKER=")) // main camera shutter speed marker
                    {
                        configType = ConfigType.SHUTTER_SPEED_MARKER;
                        type = CameraType.Main;
                    }
                    else if (str.startsWith("M_DIS=")) // main camera video DIS
                    {
                        // DIS applies to the whole device, so type stays null and
                        // parseDISOptionSupportedType never uses it.
                        configType = ConfigType.DIS;
                    }
                    else
                    {
                        // An unknown header still falls through to the RESOLUTION branch with a
                        // null type. parseResolutionString then logs an error and returns without
                        // changing any table.
                        LOG.E("CameraConfigFileReader", "Illegal header of config file!");
                    }

                    // Chooses the parser from the header. Only the shutter parser receives an
                    // extra flag, which picks the marker table or the speed table.
                    if (configType == ConfigType.RESOLUTION)
                    {
                        parseResolutionString(st, type, photoSizeMode);
                    }
                    else if (configType == ConfigType.ISO)
                    {
                        parseIsoString(st, type);
                    }
                    else if (configType == ConfigType.VIDEO_RESOLUTION)
                    {
                        parseVideoResolutionString(st, type);
                    }
                    else if (configType == ConfigType.DEFAULT_VIDEO_RESOLUTION)
                    {
                        parseDefaultVideoResolutionString(st, type);
                    }
                    else if (configType == ConfigType.SHUTTER_SPEED)
                    {
                        parseShutterSpeedString(st, type, false);
                    }
                    else if (configType == ConfigType.SHUTTER_SPEED_MARKER)
                    {
                        parseShutterSpeedString(st, type, true);
                    }
                    else if (configType == ConfigType.DIS)
                    {
                        parseDISOptionSupportedType(st);
                    }
                }
            }
            else
            {
                LOG.E("CameraConfigFileReader", "CONFIG_FILE does not exist !");
                // Returning from inside the try still runs the finally block, but no reader is
                // open at this point.
                return;
            }

        }
        catch (Exception e)
        {
            // Catches failures from file I/O or from a parser that throws, such as
            // parseDefaultVideoResolutionString given a token with no "x".
            LOG.E("CameraConfigFileReader", "fail to readConfigFile", e);
        }
        finally
        {
            // close the reader
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    LOG.E("CameraConfigFileReader", "fail to close the reader", e);
                }
            }
        }

        // Reached after a normal read or a caught exception, and logs how long the whole load
        // took.
        Profiler.checkInterval(timerHandle, "CameraConfigFileReader.ReadConfigFile.End");
    }

    /**
     * parse ISO value
     */
    private static void parseIsoString(StringTokenizer st, CameraType type)
    {
        // Can only happen for an ISO line whose header set no type, which the current header
        // branches never do.
        if (type == null)
        {
            LOG.E("CameraConfigFileReader", "fail to parseIsoString, type is null");
            return;
        }

        List<String> supportedIsoList = m_DriverSupportedIsoValue.get(type);
        List<String> supportedIsoRawList = m_DriverSupportedIsoRawValue.get(type);
        // The two ISO tables are created together, so when the display list exists the raw list is
        // assumed to exist too. A second ISO line for the same type adds to both lists.
        if (supportedIsoList == null)
        {
            supportedIsoList = new ArrayList<String>();
            m_DriverSupportedIsoValue.put(type, supportedIsoList);

            supportedIsoRawList = new ArrayList<String>();
            m_DriverSupportedIsoRawValue.put(type, supportedIsoRawList);
        }

        while (st.hasMoreElements())
        {
            String iso = st.nextToken();
            // Each token is stored twice: with the "ISO" prefix for display and without it as the
            // raw value. For example, "400" becomes "ISO400" and "400".
            supportedIsoList.add("ISO" + iso);
            supportedIsoRawList.add(iso);
        }

        // sort supportedIsoList
        Collections.sort(supportedIsoList, new IsoComparator());
        // Both lists are sorted in rising numeric order with the same comparator, which removes
        // the "ISO" prefix before comparing. Afterwards "auto" is put at the front of the display
        // list only, so "800,100,400" gives "auto, ISO100, ISO400, ISO800" and raw "100, 400,
        // 800".
        Collections.sort(supportedIsoRawList, new IsoComparator());
        // add auto option
        supportedIsoList.add(0, "auto");

        for (String v : supportedIsoList)
            LOG.V("CameraConfigFileReader", "parseIsoString() - Iso : " + v + " , for " + type);
    }

    /**
     * parse resolution
     */
    private static void parseResolutionString(StringTokenizer st, CameraType type,
            PhotoSizeMode psm)
    {
        if (type == null)
        {
            LOG.E("CameraConfigFileReader", "fail to parseResolutionString, type is null");
            return;
        }

        try
        {
            // Each comma token is one photo size. Any parse failure jumps to the catch below,
            // which skips the rest of this line and also the sort and category pass that follow.
            while (st.hasMoreElements())
            {
                String res = st.nextToken();
                LOG.V("CameraConfigFileReader", "resolution : " + res);
                // Splits at the first "x". For example, "3264x2448" gives width 3264 and height
                // 2448. A token with no "x" makes substring throw.
                int index = res.indexOf("x");
                int width = Integer.parseInt(res.substring(0, index));
                int height = Integer.parseInt(res.substring(index + 1, res.length()));
                LOG.V("CameraConfigFileReader", "width : " + width + " , height : " + height);

                // psm is set only for photo-size headers. The M= and F= driver lines reach the
                // else branch with psm null.
                if (psm != null)
                {
                    StringBuffer resolutionName = new StringBuffer(
                            "PHOTO_");
                    StringBuffer resolutionDescriptionName = new StringBuffer(
                            "resolution_photo_");
                    // Builds the resource and display names from the mode's aspect label. For
                    // example, M_REGULAR with 4000x3000 gives "PHOTO_4_3_4000x3000" and
                    // "resolution_photo_4_3_4000x3000_description".
                    switch (psm)
                    {
                        case Regular:
                        {
                            resolutionName.append("4_3_");
                            resolutionDescriptionName
                                    .append("4_3_");
                            break;
                        }

                        case Square:
                        {
                            resolutionName.append("1_1_");
                            resolutionDescriptionName
                                    .append("1_1_");
                            break;
                        }

                        case Wide:
                        {
                            // For the Wide mode, the label follows the screen's aspect ratio
                            // rather than the photo's own size. Any other ratio adds no label, so
                            // 3840x2160 would become "PHOTO_3840x2160".
                            switch (ScreenResolution.CURRENT.aspectRatio)
                            {
                                case Ratio_16x9:
                                {
                                    resolutionName.append("16_9_");
                                    resolutionDescriptionName
                                            .append("16_9_");
                                    break;
                                }
                                case Ratio_5x3:
                                {
                                    resolutionName.append("5_3_");
                                    resolutionDescriptionName
                                            .append("5_3_");
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    resolutionName.append(width).append("x").append(height);
                    resolutionDescriptionName.append(width).append("x").append(height);
                    LOG.V("CameraConfigFileReader", "resolutionName is " + resolutionName);
                    resolutionDescriptionName.append("_description");
                    int descriptionId = 0;
                    try
                    {
                        // Looks up the description string id by field name through reflection on
                        // R.string. If no such field exists, the exception is caught and
                        // descriptionId stays 0.
                        Field descriptionIdField = R.string.class.getField(resolutionDescriptionName.toString());
                        descriptionId = descriptionIdField.getInt(null);
                    } catch (Throwable t) {
                        LOG.W("CameraConfigFileReader",
                                "parseResolutionString() - The description name cannot be found. Reset descriptionId.");
                    }
                    // The photo Resolution is built here. Its category is set later by the sorting
                    // pass below.
                    Resolution resolution = new Resolution(width, height, 0, descriptionId,
                            resolutionName.toString(), CameraMode.Photo, psm);

                    List<Resolution> resolutionArray = m_DefaultResolutions.get(type);
                    if (resolutionArray != null)
                        resolutionArray.add(resolution);
                    else
                        LOG.E("CameraConfigFileReader",
                                "defaultResolutionList for type:" + type.toString() + " is null");
                }
                else
                // driver support list
                {
                    // Driver-list entries are kept as plain "WxH" strings such as "1920x1080",
                    // with no Resolution object.
                    StringBuffer supportedResolution = new StringBuffer("");
                    supportedResolution.append(width).append("x").append(height);
                    LOG.V("CameraConfigFileReader", "supportedResolution is " + supportedResolution);

                    List<String> mSupportedResolutionList = m_DriverSupportedResolutions.get(type);
                    if (mSupportedResolutionList != null)
                    {
                        mSupportedResolutionList.add(supportedResolution.toString());
                    }
                    else
                    {
                        LOG.E("CameraConfigFileReader", "driverSupportedResolutionsList for type:"
                                + type.toString() + " is null");
                    }
                }
            }

            // This pass runs on the whole list for the camera type after every photo-size line.
            // Entries from earlier lines for the same type are therefore sorted, re-tagged and
            // added to the resolution storage again.
            List<Resolution> resolutionArray = m_DefaultResolutions.get(type);
            if (resolutionArray != null)
            {
                // sort big to small resolution
                Collections.sort(resolutionArray, new ResolutionAreaComparator());

                // Tracks, for each photo size mode, which category the next entry in that mode
                // receives. Each mode is counted on its own because the list mixes Regular, Wide
                // and Square entries.
                Hashtable<PhotoSizeMode, Resolution.Category> categoryForModes = new Hashtable<PhotoSizeMode, Resolution.Category>();
                // Mark Large/Medium/Small resolutions per photo size mode
                for (int i = 0; i < resolutionArray.size(); i++)
                {
                    Resolution resolution = resolutionArray.get(i);
                    // The first entry of a mode in area order has no entry in the map yet, so it
                    // becomes Large.
                    Resolution.Category category = categoryForModes.get(resolution.photoSizeMode);
                    if(category == null)
                        category = Resolution.Category.Large;

                    // Each entry is replaced by a copy that carries its category. The copy is then
                    // registered and stored back at the same index.
                    resolution = new Resolution(resolution, category);
                    Resolution.addResolutionToResolutionStorage(resolution);
                    resolutionArray.set(i, resolution);

                    // A Large entry is followed by Medium, and every later entry is Small. For
                    // example, Regular sizes of 12, 8, 5 and 2 megapixels become Large, Medium,
                    // Small, Small.
                    Resolution.Category nextCategory = Resolution.Category.Small;
                    switch(category) {
                        case Large:
                            nextCategory = Resolution.Category.Medium; break;
                    }
                    categoryForModes.put(resolution.photoSizeMode, nextCategory);
                }
            }
        }
        catch (Throwable t)
        {
            // Catches Throwable, so a parse error, a missing table or a failure in the Resolution
            // calls ends only this line. readConfigFile then moves on to the next line.
            LOG.E("CameraConfigFileReader", "Failed to parse resolution", t);
        }
    }

    /**
     * parse video resolution
     */
    private static void parseVideoResolutionString(StringTokenizer st, CameraType type)
    {
        if (type == null)
        {
            LOG.E("CameraConfigFileReader", "fail to parseVideoResolutionString, type is null");
            return;
        }

        // Only the filtered list is checked for null. The static initializer creates both lists
        // for Main and Front, which are the only types the video headers use.
        List<Resolution> mVideoResolutions = m_VideoResolutions.get(type);
        List<Resolution> mAllVideoResolutions = m_AllVideoResolutions.get(type);
        if (mVideoResolutions == null)
        {
            LOG.E("CameraConfigFileReader",
                    "fail to parseVideoResolutionString, m_VideoDefaultResolutions.get(type) is null");
            return;
        }

        try
        {
            while (st.hasMoreElements())
            {
                String res = st.nextToken();
                LOG.V("CameraConfigFileReader", "video resolution : " + res);
                int index = res.indexOf("x");
                int width = Integer.parseInt(res.substring(0, index));
                int height = Integer.parseInt(res.substring(index + 1, res.length()));
                LOG.V("CameraConfigFileReader", "width : " + width + " , height : " + height);

                // For the front camera on a device where isVGA2ndCamera is true, a VGA token is
                // accepted. This check runs before the chain below and separately from it.
                if (DisplayDevice.isVGA2ndCamera() && type.isFrontCamera())
                {
                    if (isResolutionEquals(Resolution.Video_VGA, width, height))
                        mVideoResolutions.add(Resolution.Video_VGA);
                }

                // Each token is matched against the predefined video constants by exact width and
                // height, and the constant itself is added. Both the 1080p and the 1080p online
                // sizes map to Video_1080p.
                if (isResolutionEquals(Resolution.Video_3840x2160, width, height))
                    mVideoResolutions.add(Resolution.Video_3840x2160);
                else if (isResolutionEquals(Resolution.Video_1080p, width, height) || isResolutionEquals(Resolution.Video_1080p_Online, width, height))
                    mVideoResolutions.add(Resolution.Video_1080p);
                else if (isResolutionEquals(Resolution.Video_720p, width, height)) {
                    mVideoResolutions.add(Resolution.Video_720p);
                }
                else if (isResolutionEquals(Resolution.Video_QVGA, width, height))
                    m_VideoResolutions.get(type).add(Resolution.Video_QVGA);
                else if (isResolutionEquals(Resolution.Video_QCIF, width, height))
                    mVideoResolutions.add(Resolution.Video_QCIF);
                else if (isResolutionEquals(Resolution.Video_QHD, width, height))
                {
                    // QHD and WVGA sizes are accepted only when the device screen has that
                    // resolution. Otherwise the size is not added to the filtered list.
                    if (DisplayDevice.SCREEN_RESOLUTION == ScreenResolution.QHD)
                        mVideoResolutions.add(Resolution.Video_QHD);
                }
                else if (isResolutionEquals(Resolution.Video_WVGA, width, height))
                {
                    if (DisplayDevice.SCREEN_RESOLUTION == ScreenResolution.WVGA)
                        mVideoResolutions.add(Resolution.Video_WVGA);
                }

                // Every token, matched or not, is also recorded in the all-sizes list as a plain
                // video Resolution with no name. That list is not sorted.
                mAllVideoResolutions.add(new Resolution(width, height, 0, 0, "", CameraMode.Video));
            }

            // sort big to small resolution
            Collections.sort(mVideoResolutions, new ResolutionAreaComparator());
        }
        catch (Throwable t)
        {
            LOG.E("CameraConfigFileReader", "Failed to parse resolution", t);
        }
    }

    /**
     * Only the first token counts. The missing "x" case has no local catch, so such an exception
     * ends readConfigFile's loop. The type is always set by the two headers that route here.
     */
    private static void parseDefaultVideoResolutionString(StringTokenizer st, CameraType type)
    {
        if (st.hasMoreElements())
        {
            String res = st.nextToken();
            LOG.V("CameraConfigFileReader", "default video resolution : " + res);
            // Splits at the first "x" the same way the list parser does. For example, "1920x1080"
            // gives width 1920 and height 1080.
            int index = res.indexOf("x");
            int width = Integer.parseInt(res.substring(0, index));
            int height = Integer.parseInt(res.substring(index + 1, res.length()));
            LOG.V("CameraConfigFileReader", "width : " + width + " , height : " + height);
            
            Resolution defaultReso = null;
            // Another match in the chain below overrides this assignment. With VGA it stays,
            // unless the VGA size also equals one of the later constants.
            if (DisplayDevice.isVGA2ndCamera() && type.isFrontCamera())
            {
                if (isResolutionEquals(Resolution.Video_VGA, width, height))
                    defaultReso = Resolution.Video_VGA;
            }

            // Unlike the list parser, an unmatched size becomes a new plain Resolution. If QHD or
            // WVGA matches but the screen differs, defaultReso stays null and nothing is stored.
            if(isResolutionEquals(Resolution.Video_1080p, width, height) || isResolutionEquals(Resolution.Video_1080p_Online, width, height)) {
                defaultReso = Resolution.Video_1080p;
            }
            else if(isResolutionEquals(Resolution.Video_720p, width, height)) {
                defaultReso = Resolution.Video_720p;
            }
            else if(isResolutionEquals(Resolution.Video_QVGA, width, height))
                defaultReso = Resolution.Video_QVGA;
            else if(isResolutionEquals(Resolution.Video_QCIF, width, height))
                defaultReso = Resolution.Video_QCIF;
            else if(isResolutionEquals(Resolution.Video_QHD, width, height))
            {
                if (DisplayDevice.SCREEN_RESOLUTION == ScreenResolution.QHD)
                    defaultReso = Resolution.Video_QHD;
            }
            else if(isResolutionEquals(Resolution.Video_WVGA, width, height))
            {
                if (DisplayDevice.SCREEN_RESOLUTION == ScreenResolution.WVGA)
                    defaultReso = Resolution.Video_WVGA;
            }
            else {
                defaultReso = new Resolution(width, height, 0, 0, "", CameraMode.Video);
            }

            // A later default line for the same type replaces the stored value.
            if (defaultReso != null)
                m_DefaultVideoResolution.put(type, defaultReso);
        }
    }

    private static void parseDISOptionSupportedType(StringTokenizer st)
    {
        if (st.hasMoreElements())
        {
            // Only the first token is read. The value "0" turns the option off, any other value
            // turns it on, and an empty value list leaves the previous setting in place.
            String type = st.nextToken();
            LOG.V("CameraConfigFileReader", "default video DIS option supported type : " + type);
            
            if (type.equals("0")) {
                m_VideoDISOptionSupportedType = false;
            } else {
                m_VideoDISOptionSupportedType = true;
            }
        }
    }

    /**
     * parse shutter speed value
     */
    private static void parseShutterSpeedString(StringTokenizer st, CameraType type, boolean isMarker)
    {
        if (type == null)
        {
            LOG.E("CameraConfigFileReader", "fail to parseShutterString, type is null");
            return;
        }

        // The isMarker flag selects which of the two shutter tables this line fills. Both tables
        // share the same creation, appending and sorting steps.
        List<String> supportedShutterSpeedList;
        if (isMarker)
            supportedShutterSpeedList = m_DriverSupportedShutterSpeedMarkerList.get(type);
        else
            supportedShutterSpeedList = m_DriverSupportedShutterSpeedList.get(type);

        // The list is created on first use and placed in the table at once, so a second line for
        // the same type adds to it.
        if (supportedShutterSpeedList == null)
        {
            supportedShutterSpeedList = new ArrayList<String>();

            if (isMarker)
                m_DriverSupportedShutterSpeedMarkerList.put(type, supportedShutterSpeedList);
            else
                m_DriverSupportedShutterSpeedList.put(type, supportedShutterSpeedList);
        }

        while (st.hasMoreElements())
        {
            // Tokens are stored as written. Values such as "1/250" or "2" are turned into numbers
            // only for comparison, not for storage.
            supportedShutterSpeedList.add(st.nextToken());
        }

        // sort supportedShutterSpeedList
        Collections.sort(supportedShutterSpeedList, new ShutterSpeedComparator());

        // The list is sorted on every call. Entries from an earlier line for the same type are
        // therefore merged into one ordered list.
        for (String v : supportedShutterSpeedList)
            LOG.V("CameraConfigFileReader", "parseShutterSpeedString() - Shutter : " + v + " , for " + type);
    }

    /**
     * Exact match on width and height only. Swapped dimensions do not match.
     */
    private static boolean isResolutionEquals(Resolution resolution, int width, int height)
    {
        return resolution.getWidth() == width && resolution.getHeight() == height;
    }

    /**
     * Orders Resolution objects from largest to smallest pixel area, so index 0 holds the largest
     * size.
     */
    private static class ResolutionAreaComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object objectLeft, Object objectRight)
        {
            return compareResolutionArea((Resolution) objectLeft, (Resolution) objectRight);
        }

        public int compareResolutionArea(Resolution left, Resolution right)
        {
            // Returns -1 when either side is null, after logging a warning.
            int result = -1;
            if (left != null && right != null)
            {
                // Returns 1 when the left side is smaller, so larger areas sort first. For
                // example, 4000x3000 (12,000,000 pixels) against 1920x1080 (2,073,600 pixels)
                // gives -1, which puts 4000x3000 first.
                if (left.getHeight() * left.getWidth() < right.getHeight() * right.getWidth())
                {
                    result = 1;
                }
                else if (left.getHeight() * left.getWidth() == right.getHeight() * right.getWidth())
                {
                    result = 0;
                }
            }
            else
            {
                LOG.W("CameraConfigFileReader", "compare() - Failed to campare.");
            }

            return result;
        }
    }

    /**
     * Orders ISO values in rising numeric order, whether or not they carry the "ISO" prefix.
     */
    private static class IsoComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object objectLeft, Object objectRight)
        {
            return compareIso((String) objectLeft, (String) objectRight);
        }

        public int compareIso(String left, String right)
        {
            // Returns -1 after logging when either value is null or is not a number.
            int result = -1;
            if (left != null && right != null)
            {
                try
                {
                    Integer leftISO = 0;
                    Integer rightISO = 0;
                    // Only the left value is checked for the prefix, and then the first three
                    // characters of both values are removed. For example, "ISO400" against
                    // "ISO100" compares 400 with 100 and gives a positive result.
                    if (left.contains("ISO"))
                    {
                        leftISO = Integer.parseInt(left.substring(3));
                        rightISO = Integer.parseInt(right.substring(3));
                    }
                    else
                    {
                        leftISO = Integer.parseInt(left);
                        rightISO = Integer.parseInt(right);
                    }

                    // Integer.compareTo gives rising order, so ISO100 comes before ISO800.
                    result = leftISO.compareTo(rightISO);
                }
                catch (NumberFormatException e)
                {
                    LOG.E("CameraConfigFileReader", "compare() - Failed to campare.", e);
                }
            }
            else
            {
                LOG.W("CameraConfigFileReader", "compare() - Failed to campare.");
            }

            return result;
        }
    }
    
    /**
     * Orders shutter speed strings in rising numeric order. A value may be a plain number or a
     * fraction written as "a/b".
     */
    private static class ShutterSpeedComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object objectLeft, Object objectRight)
        {
            return compareShutterSpeed((String) objectLeft, (String) objectRight);
        }

        public int compareShutterSpeed(String left, String right)
        {
            int result = -1;
            if (left != null && right != null)
            {
                try
                {
                    Float leftSpeed = 0.0f;
                    Float rightSpeed = 0.0f;
                    // A value without a slash splits into one part, and its divisor stays 1. For
                    // example, "2" means 2.0 and "1/250" means 1 divided by 250, which is 0.004.
                    String[] leftString = left.split("/");
                    String[] rightString = right.split("/");
                    
                    float leftDivisor = 1.0f;
                    float rightDivisor = 1.0f;
                    if(leftString.length > 1)
                        leftDivisor = Float.parseFloat(leftString[1]);
                    if(rightString.length > 1)
                        rightDivisor = Float.parseFloat(rightString[1]);
                    
                    // Only the first two parts are used. A value such as "1/2/3" is read as 1/2.
                    leftSpeed = Float.parseFloat(leftString[0]) / leftDivisor;
                    rightSpeed = Float.parseFloat(rightString[0]) / rightDivisor;

                    // Float.compareTo gives rising order. For example, "1/250" (0.004) sorts
                    // before "1/30" (about 0.033), and that sorts before "2".
                    result = leftSpeed.compareTo(rightSpeed);
                }
                catch (NumberFormatException e)
                {
                    LOG.E("CameraConfigFileReader", "compare() - Failed to campare.", e);
                }
            }
            else
            {
                LOG.W("CameraConfigFileReader", "compare() - Failed to campare.");
            }

            return result;
        }
    }
}
