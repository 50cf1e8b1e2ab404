/*
 * Holds camera feature values in tables that chain to a parent: each feature gets a fixed integer
 * ID at class load, and each table keeps an array with one slot per ID. Builders fill a table with
 * set() and freeze it with complete(). The typed getters read through get(), which climbs the
 * parent chain according to each entry's FeatureType and yields the caller's default when nothing
 * usable is found or the value has the wrong type. current() builds one table for the device's
 * project and SKU and caches it.
 */
package com.htc.camera.config;

import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.LOG;
import com.htc.camera.Resolution;
import com.htc.camera.viewfinder.PreviewRenderingPolicy;

public class FeatureTable {

    private static volatile FeatureTable m_Current; // Lazy initialize by "current()"
    /**
     * Declared with its initializer above the static block on purpose: initializers run in text
     * order, so moving it below would reset the count to 0 after the IDs are handed out, and every
     * table array would have length 0.
     */
    private static volatile int m_NextFeatureId = 0; // Used by "generateFeatureId"

    /**
     * Each of these IDs is assigned once in the static block below and used as an index into every
     * table's value array.
     */
    public static final int CAMERA_PREVIEW_RENDERING_POLICY;

    public static final int CAN_ENABLE_BURST;
    public static final int CAN_ENABLE_HUMAN_JOINT;
    public static final int CAN_ENABLE_MANUAL_CAPTURE;
    public static final int CAN_ENABLE_PANORAMA_PLUS;
    public static final int CAN_ENABLE_PHOTO_BOOTH;
    public static final int CAN_ENABLE_RAW_PHOTO;
    public static final int CAN_ENABLE_SPLIT_CAPTURE;
    public static final int CAN_ENABLE_UFOCUS;

    public static final int DEFAULT_720P_SPLIT_CAPTURE_RECORDING;
    public static final int DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING;
    public static final int DISABLE_DUAL_LENS_IN_PANORAMA_MODE;
    public static final int DISABLE_LIVE_MAKEUP_IN_4K2K_FRONTCAM_RECORDING;
    public static final int DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN;
    public static final int DISABLE_SPLITVIDEO_IN_SPLITCAPTUREMODE;
    public static final int DISABLE_FULLHDVIDEO_IN_SPLITCAPTUREMODE;
    public static final int DISABLE_ZSL_IN_DUAL_CAMERA;
    public static final int ENABLE_BATTERY_TEMPERATURE_CONTROL;
    public static final int FIXED_PHOTO_RESOLUTION_IN_PANORAMA_PLUS;
    public static final int IS_PANORAMA_PLUS_SCENE_NEEDED;
    public static final int IS_QUERY_MANUAL_SCENE_NEEDED;
    public static final int MAX_FRONT_CAMERA_PREVIEW_HEIGHT;
    public static final int MAX_FRONT_CAMERA_PREVIEW_WIDTH;
    public static final int MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE;
    public static final int NEED_SET_DUAL_LENS_PARAM;
    public static final int OPEN_FRONT_CAMERA_FIRST_IN_HUMAN_JOINT;
    public static final int PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN;
    public static final int SWEEPPANORAMA_INPUT_WITH_PREVIEW_SOURCE;
    public static final int SAME_SIZE_FOR_PREVIEW_AND_VIDEO;
    public static final int SENSOR_SAMPLING_RATE_IN_PAN360;
    public static final int SWITCH_ZSL_AT_AP_SIDE;
    public static final int ENABE_ZOE;
    public static final int DEFAULT_LOCK_FOCUS_IN_VIDEO ;
    public static final int NON_ZSL_SENSOR;
    public static final int ENABLE_PHOTO_BOOTH_WITH_SMALL_RAM;
    public static final int ENABLE_SPLIT_CAPTUR_WITH_SMALL_RAM;
    public static final int ENABLE_BURST_WITH_SMALL_RAM;

    public static final int CAN_ENABLE_SHOPPING_CAPTURE_MODE;

    public static final int SHOW_SENSOR_FOCUS_INDICATOR;

    static {
        // Initialize all IDs
        CAMERA_PREVIEW_RENDERING_POLICY = generateFeatureId();

        // IDs follow assignment order: CAMERA_PREVIEW_RENDERING_POLICY is 0, CAN_ENABLE_BURST 1,
        // and SHOW_SENSOR_FOCUS_INDICATOR last at 38, giving every table 39 slots.
        CAN_ENABLE_BURST = generateFeatureId();
        CAN_ENABLE_HUMAN_JOINT = generateFeatureId();
        CAN_ENABLE_MANUAL_CAPTURE = generateFeatureId();
        CAN_ENABLE_PANORAMA_PLUS = generateFeatureId();
        CAN_ENABLE_PHOTO_BOOTH = generateFeatureId();
        CAN_ENABLE_RAW_PHOTO = generateFeatureId();
        CAN_ENABLE_SPLIT_CAPTURE = generateFeatureId();
        CAN_ENABLE_UFOCUS = generateFeatureId();

        DEFAULT_720P_SPLIT_CAPTURE_RECORDING = generateFeatureId();
        DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING = generateFeatureId();
        DISABLE_DUAL_LENS_IN_PANORAMA_MODE = generateFeatureId();
        DISABLE_LIVE_MAKEUP_IN_4K2K_FRONTCAM_RECORDING = generateFeatureId();
        DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN = generateFeatureId();
        DISABLE_SPLITVIDEO_IN_SPLITCAPTUREMODE = generateFeatureId();
        DISABLE_FULLHDVIDEO_IN_SPLITCAPTUREMODE = generateFeatureId();
        DISABLE_ZSL_IN_DUAL_CAMERA = generateFeatureId();
        ENABLE_BATTERY_TEMPERATURE_CONTROL = generateFeatureId();
        FIXED_PHOTO_RESOLUTION_IN_PANORAMA_PLUS = generateFeatureId();
        IS_PANORAMA_PLUS_SCENE_NEEDED = generateFeatureId();
        IS_QUERY_MANUAL_SCENE_NEEDED = generateFeatureId();
        MAX_FRONT_CAMERA_PREVIEW_HEIGHT = generateFeatureId();
        MAX_FRONT_CAMERA_PREVIEW_WIDTH = generateFeatureId();
        MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE = generateFeatureId();
        NEED_SET_DUAL_LENS_PARAM = generateFeatureId();
        OPEN_FRONT_CAMERA_FIRST_IN_HUMAN_JOINT = generateFeatureId();
        PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN = generateFeatureId();
        SWEEPPANORAMA_INPUT_WITH_PREVIEW_SOURCE = generateFeatureId();
        SAME_SIZE_FOR_PREVIEW_AND_VIDEO = generateFeatureId();
        SENSOR_SAMPLING_RATE_IN_PAN360 = generateFeatureId();
        SWITCH_ZSL_AT_AP_SIDE = generateFeatureId();
        ENABE_ZOE = generateFeatureId();
        DEFAULT_LOCK_FOCUS_IN_VIDEO = generateFeatureId();
        NON_ZSL_SENSOR = generateFeatureId();
        ENABLE_PHOTO_BOOTH_WITH_SMALL_RAM = generateFeatureId();
        ENABLE_SPLIT_CAPTUR_WITH_SMALL_RAM = generateFeatureId();
        ENABLE_BURST_WITH_SMALL_RAM = generateFeatureId();
        CAN_ENABLE_SHOPPING_CAPTURE_MODE = generateFeatureId();
        SHOW_SENSOR_FOCUS_INDICATOR = generateFeatureId();
    }

    private static final class FeatureInfo {
        public FeatureType type;
        public Object value;
    }

    /**
     * Decides what a child table sees when it finds this entry in an ancestor: INHERITABLE is
     * returned, NOT_INHERITABLE ends the search with no value, TRANSPARENT is skipped and the
     * search moves to the next ancestor. A table's own entry is returned whatever its type.
     */
    public static enum FeatureType {
        INHERITABLE,
        NOT_INHERITABLE,
        TRANSPARENT,
    }

    private final int m_ProjectId;
    private final int m_SkuId;
    private final FeatureTable m_Parent;
    /**
     * Indexed by feature ID; a null slot means this table sets nothing for that feature, so
     * lookups go to the parent.
     */
    private final FeatureInfo[] m_Values;
    private boolean m_IsCompleted;

    public FeatureTable(int projectId, int skuId) {
        this(null, projectId, skuId);
    }

    /**
     * The array is sized from the ID counter; class initialization, and so the static block,
     * finishes before any constructor runs, so every ID fits.
     */
    public FeatureTable(FeatureTable parent, int projectId, int skuId) {
        m_Parent = parent;
        m_Values = createInternalTable();
        m_ProjectId = projectId;
        m_SkuId = skuId;
    }

    // Mark the table as immutable
    public void complete() {
        // Freezes only this table; its parent and children keep their own flags.
        m_IsCompleted = true;
    }
    
    private static synchronized FeatureInfo[] createInternalTable() {
        // Create internal values table
        // The size of the table is the feature count
        // The ID of each feature is the feature index
        return new FeatureInfo[m_NextFeatureId];
    }

    // Get camera feature table for the project and SKU of current device
    public static synchronized FeatureTable current() {
        // Runs only until a table is cached; if the builder throws, m_Current stays null and the
        // next call tries again.
        if (m_Current == null) {
            // 1. Find out project ID 
            final int PROJECT_ID;
            {
                // The Camera customization's feature_version is taken as the project ID; the
                // default 0 marks an unknown project.
                int id = DisplayDevice.getCustomizationReader("Camera").readInteger("feature_version", 0);
                if (id != 0) {
                    LOG.V("FeatureTable", "Project ID : ", id);
                }
                else {
                    LOG.E("FeatureTable", "Unknown project");
                }
                PROJECT_ID = id;
            }

            // 2. Find out SKU ID
            final int SKU_ID;
            SKU_ID = (PROJECT_ID != 0) ?
                        DisplayDevice.getCustomizationReader("System").readInteger("sku_id", 0):
                        0;
            LOG.V("FeatureTable", "SKU ID : ", SKU_ID);
            
            // 3. Create table, 
            FeatureTableBuilder builder = FeatureTableBuilder.findBuilder(PROJECT_ID);
            // Project 0 never finds a builder, because addBuilder rejects that ID; neither does
            // any ID that no builder lists.
            if (builder != null) {
                LOG.V("FeatureTable", "Use builder ", builder, " for project ", PROJECT_ID, " and SKU ", SKU_ID);
                m_Current = builder.create(PROJECT_ID, SKU_ID);
            }
            else {
                LOG.E("FeatureTable", "No table builder");
                // Fallback: an empty, parentless table that is not completed, so every getter
                // returns the caller's default.
                m_Current = new FeatureTable(PROJECT_ID, SKU_ID);
            }
        }
        return m_Current;
    }

    /**
     * Post-increment hands out the current count and then raises it, so IDs start at 0.
     */
    private static synchronized int generateFeatureId() {
        return m_NextFeatureId++;
    }

    private Object get(int featureId) {
        // Get raw value
        Object value = null;
        // An ID outside 0 to length minus one gives null, which every typed getter turns into its
        // default.
        if (featureId < 0 || featureId >= m_Values.length) {
            return value;
        }

        // Search feature in table
        FeatureInfo info = m_Values[featureId];

        // Go up to parent, skipping transparent entries
        if (info == null) {
            // Walks ancestors nearest first. Example: the child has no entry, its parent holds
            // TRANSPARENT, the grandparent holds INHERITABLE true; the parent is skipped and true
            // is returned. Had the parent held NOT_INHERITABLE, null would come back despite the
            // grandparent's value.
            for (FeatureTable table = m_Parent; table != null; table = table.m_Parent) {
                info = table.m_Values[featureId];
                if (info != null) {
                    if (info.type == FeatureType.INHERITABLE) {
                        break;
                    }
                    if (info.type == FeatureType.NOT_INHERITABLE) {
                        return value;
                    }
                    // Clears a TRANSPARENT hit so the loop keeps going, and so that running out of
                    // ancestors leaves null.
                    info = null;
                }
            }
        }

        // Get feature value
        if (info != null) {
            // A stored null comes back as null, so set(id, null) on a table hides every ancestor
            // value and the getters fall back to defaults.
            value = info.value;
        }
        return value;
    }

    /**
     * Only a Boolean counts; a missing entry or a value of another type, such as Integer 1, yields
     * defVal.
     */
    public boolean getBoolean(int featureId, boolean defVal) {
        Object o = get(featureId);
        if (o instanceof Boolean) {
            return (Boolean)o;
        }
        return defVal;
    }

    /**
     * Accepts a value whose class is type or a subclass of it; that test guards the unchecked
     * cast.
     */
    public <T extends Enum<T>> T getEnum(int featureId, Class<T> type, T defVal) {
        Object o = get(featureId);
        if (o != null && type.isAssignableFrom(o.getClass())) {
            return (T)o;
        }
        return defVal;
    }

    /**
     * Only an Integer counts: 1280 passed to set() is autoboxed and reads back, while a Long would
     * give defVal.
     */
    public int getInt(int featureId, int defVal) {
        Object o = get(featureId);
        if (o instanceof Integer) {
            return (Integer)o;
        }
        return defVal;
    }

    public <T> T getObj(int featureId, Class<T> type, T defVal) {
        Object o = get(featureId);
        if (o != null && type.isAssignableFrom(o.getClass())) {
            return (T)o;
        }
        return defVal;
    }

    public Resolution getResolution(int featureId, Resolution defVal) {
        Object o = get(featureId);
        if (o instanceof Resolution) {
            return (Resolution) o;
        }
        return defVal;
    }

    public int getSkuId() {
        return m_SkuId;
    }

    /**
     * INHERITABLE by default, so descendants see the value unless they set their own.
     */
    public FeatureTable set(int featureId, Object value) {
        return set(featureId, value, FeatureType.INHERITABLE);
    }

    public FeatureTable set(int featureId, Object value, FeatureType type) {
        if (featureId < 0 || featureId >= m_Values.length) {
            throw new IllegalArgumentException("Invalid feature ID");
        }

        // IllegalAccessError is an Error, not an Exception, so a catch of Exception does not stop
        // it.
        if (m_IsCompleted) {
            throw new IllegalAccessError("Cannot modify feature table after calling complete()");
        }

        // A fresh entry replaces any earlier one for this ID, so the last set() for a feature
        // wins, type included.
        FeatureInfo info = new FeatureInfo();
        info.value = value;
        info.type = type;
        m_Values[featureId] = info;
        return this;
    }

    /**
     * Fallback values for two features, kept beside the IDs; nothing in this class reads them.
     */
    public static final class DefaultValues {

        public static final PreviewRenderingPolicy CAMERA_PREVIEW_RENDERING_POLICY = PreviewRenderingPolicy.OPENGL_IF_NEEDED;

        public static final Duration MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE = Duration.fromMinutes(6L);
    }
}
