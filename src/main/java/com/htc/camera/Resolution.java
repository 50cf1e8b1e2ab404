/*
 * Describes a camera picture or video size with its display strings, and keeps one shared registry
 * that maps key names to Resolution objects. Every constructor stores the size, mode and resource
 * ids, then passes the key name and size to createEncodedPictureSize, so the name must be set
 * before that call. The static block registers a list of the predefined constants, and the Context
 * constructor registers each size it builds, so getResolution can later find either by key.
 * Registry access locks the shared table. Display helpers turn the size, category and AspectRatio
 * into text for menus, and compareTo orders lists by priority, then area.
 */
package com.htc.camera;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Identity for equals is width, height and key name. Mode, category, priority and the wide flag do
 * not take part, so a copy made with another category still equals its source.
 */
public class Resolution implements Comparable<Resolution> {
    /**
     * Pixel dimensions, read by compareTo, contains, the Video checks and the fallback size
     * formula. They are assigned only in constructors, and no method in this class changes them
     * afterwards.
     */
    int width = 0;
    int height = 0;
    /**
     * String resource id for the short name. The slow-motion constants pass 0, and the Context
     * constructor always sets 0.
     */
    int mNameResId = 0;
    /**
     * String resource id for the description. It is 0 when the Context constructor finds no
     * resource with the built name, and getResolutionDescription(Context) then yields an empty
     * string for Video mode.
     */
    int mDescriptionResId = 0;
    /**
     * Whether the resolution was created with the wide ratio flag.
     */
    boolean mbWideRatio = false;
    /**
     * Stays null unless the Context constructor or the category copy constructor sets it; a null
     * category makes getResolutionCategoryResId return 0.
     */
    Category category;
    /**
     * Key name of the resolution.
     */
    String mName;
    /**
     * Sort priority; a higher priority sorts first.
     */
    int mPriority = 0;

    /**
     * Decides which branch getResolutionDescription(Context) takes, and limits isMmsVideo,
     * isFullHDVideo and is4K2KVideo to Video mode. The deprecated constructors fix it to Photo.
     */
    public final CameraMode cameraMode;
    /**
     * Null for the video constructor and both deprecated constructors; only the photo, Context and
     * copy constructors can give it a value.
     */
    public final PhotoSizeMode photoSizeMode;
    /**
     * Computed once in every constructor from the key name and size, so later code cannot change
     * it; getEncodedPictureSize reads from it.
     */
    public final EncodedPictureSize encodedPictureSize;

    /**
     * Higher priority first, then ascending by pixel count and width.
     */
    public int compareTo(Resolution another) {
        // Example: priorities 2 and 1 give 1 - 2 = -1, so the priority-2 object sorts first.
        if (mPriority != another.mPriority)
            return another.mPriority - this.mPriority;

        // Equal priorities compare areas, so the smaller area comes first. Example: 640x480
        // against 800x480 gives 307200 - 384000, a negative value, so 640x480 comes first.
        int result = this.width * this.height - another.width * another.height;
        // Equal areas fall back to width. Example: 1280x720 and 960x960 both cover 921600 pixels;
        // 1280 - 960 = 320 is positive, so 960x960 comes first.
        if (result == 0)
            result = this.width - another.width;
        return result;
    }

    public boolean contains(Resolution that) {
        // True only when both sides are at least as large, with no check on aspect ratio. Example:
        // 1920x1080 contains 1280x720 but not 1088x1088, because 1080 is less than 1088. A null
        // argument gives false.
        return that != null && this.width >= that.width && this.height >= that.height;
    }

    /**
     * encoded picture size for each picture quality
     */
    public static class EncodedPictureSize {
        /**
         * One expected encoded byte size per PictureQuality level, fixed at construction by
         * createEncodedPictureSize.
         */
        public final long sizeSuper;
        public final long sizeFine;
        public final long sizeNormal;
        public final long sizeBasic;

        public EncodedPictureSize(long size_Super, long size_Fine, long size_Normal, long size_Basic) {
            this.sizeSuper = size_Super;
            this.sizeFine = size_Fine;
            this.sizeNormal = size_Normal;
            this.sizeBasic = size_Basic;
        }

        public long getSize(PictureQuality quality) {
            // Covers Super, Fine, Normal and Basic; any other constant takes the default branch,
            // reports an error and returns the Super size. Switching on a null quality throws
            // NullPointerException, as it does for any enum switch.
            long size = 0L;
            switch (quality) {
                case Super: size = this.sizeSuper; break;
                case Fine: size = this.sizeFine; break;
                case Normal: size = this.sizeNormal; break;
                case Basic: size = this.sizeBasic; break;
                default: LOG.E("Resolution", "EncodedPictureSize - invalid quality"); size = this.sizeSuper;
            }
            return size;
        }
    }

    /**
     * getResolutionCategoryResId maps each constant to its own category string resource.
     */
    public enum Category {
        Large,
        Medium,
        Small;
    }

    /**
     * For video
     */
    public Resolution(int width, int height, int nameRes, int descriptionRes, String name, CameraMode cameraMode) {
        // Delegates with a null photoSizeMode. Category stays null and mPriority stays 0, so
        // getResolutionDescription(Context) relies on the description resource id.
        this(width, height, nameRes, descriptionRes, name, cameraMode, null);
    }

    /**
     * For photo
     */
    public Resolution(int width, int height, int nameRes, int descriptionRes, String name, CameraMode cameraMode, PhotoSizeMode photoSizeMode) {
        // Sets only the listed fields: category stays null and mPriority stays 0. Objects built
        // here are not registered; the static block or addResolutionToResolutionStorage must add
        // them.
        this.width = width;
        this.height = height;
        this.mNameResId = nameRes;
        this.mDescriptionResId = descriptionRes;
        this.mName = name;
        this.cameraMode = cameraMode;
        this.photoSizeMode = photoSizeMode;
        this.mbWideRatio = false;
        this.encodedPictureSize = createEncodedPictureSize(mName, width, height);
    }

    /**
     * @deprecated
     * @see {@link #Resolution(Context, int, int, CameraMode, PhotoSizeMode, Category)}
     */
    @Deprecated
    protected Resolution(int width, int height, int nameRes, int descriptionRes, String name) {
        // Legacy constructor fixed to Photo mode with no category and no photoSizeMode, so
        // getResolutionDescription(Context) returns the plain "WxH" form for these objects.
        this.width = width;
        this.height = height;
        this.mNameResId = nameRes;
        this.mDescriptionResId = descriptionRes;
        this.mName = name;
        this.mbWideRatio = false;
        this.mPriority = 0;

        this.cameraMode = CameraMode.Photo;
        this.category = null;
        this.photoSizeMode = null;
        this.encodedPictureSize = createEncodedPictureSize(mName, width, height);
    }

    /**
     * with widescreen flag.
     *
     * @deprecated
     * @see {@link #Resolution(Context, int, int, CameraMode, PhotoSizeMode, Category)}
     */
    @Deprecated
    protected Resolution(int width, int height, int nameRes, int descriptionRes, String name, boolean is_wide_ratio) {
        // Same as the previous constructor except that it stores the wide ratio flag. Every
        // predefined wide-ratio constant passes true here.
        this.width = width;
        this.height = height;
        this.mNameResId = nameRes;
        this.mDescriptionResId = descriptionRes;
        this.mName = name;
        this.mbWideRatio = is_wide_ratio;
        this.mPriority = 0;

        this.cameraMode = CameraMode.Photo;
        this.category = null;
        this.photoSizeMode = null;
        this.encodedPictureSize = createEncodedPictureSize(this.mName, this.width, this.height);
    }

    /**
     * Builds the key name and the description resource name from the ratio and size, then
     * registers itself. Example: 3264x2448 with Ratio_4x3 gives "PHOTO_4_3_3264x2448", which also
     * matches an entry in the encoded size table.
     */
    public Resolution(Context context, int picWidth, int picHeight, CameraMode cameraMode, PhotoSizeMode photoSizeMode, Category category) {
        this.width = picWidth;
        this.height = picHeight;
        this.cameraMode = cameraMode;
        this.photoSizeMode = photoSizeMode;
        this.category = category;
        this.mNameResId = 0;
        this.mbWideRatio = false;

        // Ratios outside the five handled cases append no infix, so the name becomes just "PHOTO_"
        // plus "WxH".
        AspectRatio ratio = AspectRatio.getAspectRatio(picWidth, picHeight);
        StringBuffer sbName = new StringBuffer("PHOTO_");
        StringBuffer descriptResId = new StringBuffer("resolution_photo_");
        switch (ratio) {
            case Ratio_1x1: sbName.append("1_1_"); descriptResId.append("1_1_"); break;
            case Ratio_10x7: sbName.append("10_7_"); descriptResId.append("10_7_"); break;
            case Ratio_4x3: sbName.append("4_3_"); descriptResId.append("4_3_"); break;
            case Ratio_16x9: sbName.append("16_9_"); descriptResId.append("16_9_"); break;
            case Ratio_5x3: sbName.append("5_3_"); descriptResId.append("5_3_"); break;
        }
        sbName.append(picWidth).append("x").append(picHeight);
        descriptResId.append(picWidth).append("x").append(picHeight).append("_description");
        LOG.V("Resolution", "name is ", sbName);

        // Resources.getIdentifier returns 0 when no string has this name, which leaves the
        // description resource id at 0.
        this.mDescriptionResId = context.getResources().getIdentifier(descriptResId.toString(), "string", "com.htc.camera");
        // mName must be assigned before the next line, because createEncodedPictureSize matches on
        // it.
        this.mName = sbName.toString();
        this.encodedPictureSize = createEncodedPictureSize(this.mName, picWidth, picHeight);

        if (this.mName != null) {
            // Replaces any object already stored under the same key. Example: building 3264x2448
            // twice keeps only the second object in the registry.
            synchronized (mAllResolutions) {
                mAllResolutions.put(mName, this);
            }
        }
    }

    /**
     * if set category, we need to create a new object.
     */
    public Resolution(Resolution resolution, Category category) {
        // Copies every field except category and rebuilds encodedPictureSize from the same name
        // and size, which gives the same values as the source. The copy is not registered, so
        // getResolution still returns whatever the registry holds for that key.
        this.width = resolution.width;
        this.height = resolution.height;
        this.mNameResId = resolution.mNameResId;
        this.mDescriptionResId = resolution.mDescriptionResId;
        this.mName = resolution.mName;
        this.mbWideRatio = resolution.mbWideRatio;
        this.mPriority = resolution.mPriority;
        this.photoSizeMode = resolution.photoSizeMode;
        this.cameraMode = resolution.cameraMode;
        this.category = category;
        this.encodedPictureSize = createEncodedPictureSize(this.mName, this.width, this.height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the raw resource id, 0 when there is none; the Context overload turns it into text.
     */
    public int getResolutionDescription() {
        return mDescriptionResId;
    }

    public int getResolutionCategoryResId() {
        // Only objects built by the Context or copy constructor can have a category; every other
        // constructor leaves it null, so they reach this early return.
        if (category == null) {
            LOG.W("Resolution", "getResolutionTypeResId() - type == null , return 0.");
            return 0;
        }
        switch (category) {
            case Large: return R.string.resolution_category_large;
            case Medium: return R.string.resolution_category_medium;
            case Small: return R.string.resolution_category_small;
            default: return 0;
        }
    }

    public String getResolutionScreenRatioDescription() {
        // The last element is the empty result for any ratio not tested below.
        String[] string_ratios = { "16:9", "16:10", "5:3", "5:4", "10:7", "1:1", "4:3", "" };
        AspectRatio aspRatio = AspectRatio.getAspectRatio(width, height);
        // Example: 1920x1080, when AspectRatio reports Ratio_16x9, returns "16:9"; a size whose
        // ratio matches none of the seven tests returns "".
        if (aspRatio.equals(AspectRatio.Ratio_16x9))
            return string_ratios[0];
        else if (aspRatio.equals(AspectRatio.Ratio_16x10))
            return string_ratios[1];
        else if (aspRatio.equals(AspectRatio.Ratio_5x3))
            return string_ratios[2];
        else if (aspRatio.equals(AspectRatio.Ratio_5x4))
            return string_ratios[3];
        else if (aspRatio.equals(AspectRatio.Ratio_10x7))
            return string_ratios[4];
        else if (aspRatio.equals(AspectRatio.Ratio_1x1))
            return string_ratios[5];
        else if (aspRatio.equals(AspectRatio.Ratio_4x3))
            return string_ratios[6];
        return string_ratios[7];
    }

    public String getResolutionDescription(Context context) {
        // A null context gives an empty string rather than a failure.
        if (context == null)
            return "";

        String szResolutionDescription = "";
        switch (cameraMode) {
            case Photo:
                // Example: a Photo-mode object with category Medium yields the medium category
                // string; one without a category yields "640x480" for a 640x480 size.
                int type = getResolutionCategoryResId();

                if (type != 0)
                    szResolutionDescription = context.getString(type);
                else {
                    // else use width x height
                    szResolutionDescription = width + "x" + height;
                }
                break;
            case Video:
                // A Video-mode object whose description id is 0 yields ""; any cameraMode other
                // than Photo and Video leaves the result empty, because the switch has no default.
                szResolutionDescription = (getResolutionDescription() == 0) ? "" : context
                        .getString(getResolutionDescription());
                break;
        }

        return szResolutionDescription;
    }

    /**
     * Menu item summary: screen ratio and size, e.g. "(4:3 | 640 x 480)".
     */
    public String getPhotoMenuItemSummary(Context context) {
        // The ratio part may be empty, which gives a summary such as "( | 1000 x 1000)".
        StringBuffer bufferResolutionRatioFormat = new StringBuffer();
        bufferResolutionRatioFormat.append("(");
        bufferResolutionRatioFormat.append(getResolutionScreenRatioDescription());
        bufferResolutionRatioFormat.append(" | ");
        bufferResolutionRatioFormat.append(width);
        bufferResolutionRatioFormat.append(" x ");
        bufferResolutionRatioFormat.append(height);
        bufferResolutionRatioFormat.append(")");

        return bufferResolutionRatioFormat.toString();
    }

    /**
     * The key under which the registry stores this object, and the string that
     * createEncodedPictureSize matches on.
     */
    public String getKeyName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName + "(" + width + "x" + height + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            // Compares width, height and key name. Example: Video_720p and Video_720p_Online have
            // the same size but different keys, so they are not equal.
            Resolution res = (Resolution) o;
            return width == res.width && height == res.height && mName.equals(res.mName);
        }
        return false;
    }

    /**
     * Shared registry from key name to Resolution. It is declared above the static block, so it
     * already exists when the block puts entries into it.
     */
    private static final Hashtable<String, Resolution> mAllResolutions = new Hashtable<String, Resolution>();

    public static void addResolutionToResolutionStorage(Resolution resolution) {
        // A null key is skipped silently. An existing key is replaced, so the last object added
        // wins.
        String key = resolution.getKeyName();
        if (key != null)
            synchronized (mAllResolutions) {
                mAllResolutions.put(key, resolution);
            }
    }

    public static Resolution getResolution(String key) {
        // A null key or an unknown key returns null. The block locks the same table object that
        // Hashtable's own methods lock.
        if (key != null)
            synchronized (mAllResolutions) {
                return mAllResolutions.get(key);
            }
        return null;
    }

    /**
     * All predefined resolutions.
     */
    
    public static Resolution Video_3840x2160 = new Resolution(3840, 2160, R.string.resolution_video_3840x2160,
            R.string.resolution_video_3840x2160_description_2, "Video_3840x2160", CameraMode.Video);

    /**
     * Video constants are built with the video constructor; none of them is registered until the
     * static block adds it.
     */
    public static Resolution Video_3840x2176 = new Resolution(3840, 2176, R.string.resolution_video_3840x2176,
            R.string.resolution_video_3840x2176_description_2, "Video_3840x2176", CameraMode.Video);
    public static Resolution Video_1080p = new Resolution(1920, 1080, R.string.resolution_1080p,
            R.string.resolution_video_1080p_description_2, "1080p", CameraMode.Video);

    public static Resolution Video_1088p = new Resolution(1920, 1088, R.string.resolution_1088p,
            R.string.resolution_video_1088p_description_2, "1088p", CameraMode.Video);
    public static Resolution Video_720p = new Resolution(1280, 720, R.string.resolution_720p,
            R.string.resolution_video_720p_description_2, "720p", CameraMode.Video);
    /**
     * Height and description id both depend on the same DisplayDevice check, 540 when it is true
     * and 544 otherwise. The choice is made once, when the class is initialized.
     */
    public static Resolution Video_QHD = new Resolution(960, DisplayDevice.isBroadcomPlatform() ? 540 : 544, R.string.resolution_QHD,
            DisplayDevice.isBroadcomPlatform() ? R.string.resolution_video_qhd_description_2 : R.string.resolution_video_qhd_960x544_description_2,
                    "QHD", CameraMode.Video);
    public static Resolution Video_WVGA = new Resolution(800, 480, R.string.resolution_WVGA, R.string.resolution_video_wvga_description_2,
            "WVGA", CameraMode.Video);
    public static Resolution Video_HVGA = new Resolution(720, 480, R.string.resolution_HVGA, R.string.resolution_video_hvga_description_2,
            "HVGA", CameraMode.Video);
    public static Resolution Video_VGA = new Resolution(640, 480, R.string.resolution_VGA, R.string.resolution_video_vga_description_2,
            "VGA", CameraMode.Video);
    public static Resolution Video_HVGA480 = new Resolution(480, 320, R.string.resolution_HVGA480, R.string.resolution_video_hvga_description_3,
            "HVGA480", CameraMode.Video);
    public static Resolution Video_QVGA = new Resolution(320, 240, R.string.resolution_QVGA, R.string.resolution_video_QVGA_description_3,
            "QVGA", CameraMode.Video);
    public static Resolution Video_QCIF = new Resolution(176, 144, R.string.resolution_QCIF, R.string.resolution_video_qcif_description_3,
            "QCIF", CameraMode.Video);
    /**
     * Same size as Video_720p but a different key and description, so equals treats the two as
     * distinct.
     */
    public static Resolution Video_720p_Online = new Resolution(1280, 720, R.string.resolution_720p,
            R.string.resolution_video_720p_description_3, "720p_ONLINE", CameraMode.Video);
    public static Resolution Video_1080p_Online = new Resolution(1920, 1088, R.string.resolution_1080p,
            R.string.resolution_video_1080p_description_3, "1080p_ONLINE", CameraMode.Video);
    public static Resolution Video_VGA_Online = new Resolution(640, 480, R.string.resolution_VGA,
            R.string.resolution_video_vga_description_3, "VGA_ONLINE", CameraMode.Video);
    /**
     * Reuses the key "QVGA", as do Video_QVGA and the photo constant QVGA. Because QVGA is listed
     * last in the static block, getResolution("QVGA") returns the photo constant.
     */
    public static Resolution Video_QVGA_Service = new Resolution(320, 240, R.string.resolution_QVGA,
            R.string.resolution_video_QVGA_description_2, "QVGA", CameraMode.Video);
    public static Resolution Video_QCIF_Service = new Resolution(176, 144, R.string.resolution_QCIF,
            R.string.resolution_video_qcif_description_3, "QCIF", CameraMode.Video);

    /**
     * A name resource id of 0; only the description id is set for the slow-motion entries.
     */
    public static Resolution Video_SlowMotion_800_480 = new Resolution(800, 480, 0,
            R.string.resolution_slow_motion_800x480_description, "SlowMotion_800x480", CameraMode.Video);
    public static Resolution Video_SlowMotion_768_464 = new Resolution(768, 464, 0,
            R.string.resolution_slow_motion_768x464_description, "SlowMotion_768x464", CameraMode.Video);
    public static Resolution Video_SlowMotion_768_432 = new Resolution(768, 432, 0,
            R.string.resolution_slow_motion_768x432_description, "SlowMotion_768x432", CameraMode.Video);
    /**
     * These use the deprecated constructor, so they are in Photo mode with a null category.
     * VGA_Second and VGA share the key "VGA", and the later VGA is the one kept in the registry.
     */
    public static Resolution QVGA = new Resolution(320, 240, R.string.resolution_QVGA, R.string.resolution_QVGA_description, "QVGA");
    public static Resolution VGA_Second = new Resolution(640, 480, R.string.resolution_VGA, R.string.resolution_VGA_2nd_description, "VGA");
    public static Resolution VGA = new Resolution(640, 480, R.string.resolution_VGA, R.string.resolution_VGA_description, "VGA");
    public static Resolution SXGA = new Resolution(1280, 960, R.string.resolution_SXGA, R.string.resolution_1m_description, "SXGA");
    public static Resolution Capture_720P_4_3 = new Resolution(960, 720, R.string.resolution_720P_4_3, R.string.resolution_07m_description, "Capture_720P_4_3");
    public static Resolution UXGA = new Resolution(1600, 1200, R.string.resolution_UXGA, R.string.resolution_2m_description, "UXGA");
    public static Resolution THREE_MEGA = new Resolution(2048, 1536, R.string.resolution_THREE_MEGA, R.string.resolution_3m_description, "THREE_MEGA");
    public static Resolution FOUR_MEGA = new Resolution(2304, 1728, R.string.resolution_FOUR_MEGA, R.string.resolution_4m_description, "FOUR_MEGA");
    public static Resolution FIVE_MEGA = new Resolution(2592, 1952, R.string.resolution_FIVE_MEGA, R.string.resolution_5m_description, "FIVE_MEGA");
    public static Resolution EIGHT_MEGA = new Resolution(3264, 2448, R.string.resolution_EIGHT_MEGA, R.string.resolution_8m_description, "EIGHT_MEGA");

    /**
     * The key name matches an entry in the encoded size table, so the table's listed sizes apply
     * instead of the pixel formula.
     */
    public static Resolution PHOTO_4_3_960x720 = new Resolution(960, 720, R.string.resolution_photo_4_3_960x720,
            R.string.resolution_photo_4_3_960x720_description, "PHOTO_4_3_960x720", CameraMode.Photo, PhotoSizeMode.Regular);
    public static Resolution PHOTO_4_3_640x480 = new Resolution(640, 480, R.string.resolution_photo_4_3_640x480,
            R.string.resolution_photo_4_3_640x480_description, "PHOTO_4_3_640x480", CameraMode.Photo, PhotoSizeMode.Regular);
    public static Resolution SXGA_5_4 = new Resolution(1280, 1024, R.string.resolution_SXGA_5_4, R.string.resolution_1m_5_4_description, "SXGA_5_4");
    public static Resolution CONTACT_1_1_272x272 = new Resolution(272, 272, R.string.resolution_CONTACT_STYLE,
            R.string.resolution_contact_description, "CONTACT_1_1_272x272");
    public static Resolution CONTACT_1_1_360x360 = new Resolution(360, 360, R.string.resolution_CONTACT_STYLE,
            R.string.resolution_contact_description, "CONTACT_1_1_360x360");
    public static Resolution CONTACT_1_1_720x720 = new Resolution(720, 720, R.string.resolution_CONTACT_STYLE,
            R.string.resolution_contact_description, "CONTACT_1_1_720x720");
    /**
     * A 0x0 size gives a pixel count of 0, so the fallback formula sets the Super size to 0. Any
     * size with non-negative dimensions contains it.
     */
    public static Resolution SQUARE_STYLE = new Resolution(0, 0, R.string.resolution_CONTACT_STYLE, R.string.resolution_contact_description, "SQUARE_STYLE");

    /**
     * Built with the wide ratio flag set to true; the key names do not appear in the encoded size
     * table, so the pixel formula applies.
     */
    public static Resolution VGA_3_2 = new Resolution(640, 416, R.string.resolution_VGA_3_2, R.string.resolution_VGA_3_2_description, "VGA_3_2", true);
    public static Resolution SXGA_3_2 = new Resolution(1280, 848, R.string.resolution_SXGA_3_2, R.string.resolution_1m_3_2_description, "SXGA_3_2", true);
    public static Resolution UXGA_3_2 = new Resolution(1584, 1056, R.string.resolution_UXGA_3_2, R.string.resolution_2m_3_2_description, "UXGA_3_2", true);
    public static Resolution THREE_MEGA_3_2 = new Resolution(2048, 1360, R.string.resolution_THREE_MEGA_3_2, R.string.resolution_3m_3_2_description, "THREE_MEGA_3_2", true);
    public static Resolution FOUR_MEGA_3_2 = new Resolution(2304, 1536, R.string.resolution_FOUR_MEGA_3_2, R.string.resolution_4m_3_2_description, "FOUR_MEGA_3_2", true);
    public static Resolution FIVE_MEGA_3_2 = new Resolution(2592, 1728, R.string.resolution_FIVE_MEGA_3_2, R.string.resolution_5m_3_2_description, "FIVE_3_2", true);
    public static Resolution EIGHT_MEGA_3_2 = new Resolution(3264, 2176, R.string.resolution_EIGHT_MEGA_3_2, R.string.resolution_8m_3_2_description, "EIGHT_MEGA_3_2", true);

    public static Resolution VGA_5_3 = new Resolution(640, 384, R.string.resolution_VGA_5_3, R.string.resolution_VGA_5_3_description, "VGA_5_3", true);
    public static Resolution SXGA_5_3 = new Resolution(1280, 768, R.string.resolution_SXGA_5_3, R.string.resolution_1m_5_3_description, "SXGA_5_3", true);
    public static Resolution THREE_MEGA_5_3 = new Resolution(2048, 1216, R.string.resolution_THREE_MEGA_5_3, R.string.resolution_3m_5_3_description, "THREE_MEGA_5_3", true);
    public static Resolution FIVE_MEGA_5_3 = new Resolution(2592, 1552, R.string.resolution_FIVE_MEGA_5_3, R.string.resolution_5m_5_3_description, "FIVE_5_3", true);
    public static Resolution EIGHT_MEGA_5_3 = new Resolution(3264, 1952, R.string.resolution_EIGHT_MEGA_5_3, R.string.resolution_8m_5_3_description, "EIGHT_MEGA_5_3", true);

    public static Resolution VGA_16_9 = new Resolution(640, 368, R.string.resolution_VGA_16_9, R.string.resolution_VGA_16_9_description, "VGA_16_9", true);
    public static Resolution SXGA_16_9 = new Resolution(1280, 720, R.string.resolution_SXGA_16_9, R.string.resolution_1m_16_9_description, "SXGA_16_9", true);
    public static Resolution UXGA_16_9 = new Resolution(1600, 896, R.string.resolution_UXGA_16_9, R.string.resolution_2m_16_9_description, "UXGA_16_9", true);
    public static Resolution THREE_MEGA_16_9 = new Resolution(2048, 1152, R.string.resolution_THREE_MEGA_16_9, R.string.resolution_3m_16_9_description, "THREE_MEGA_16_9", true);
    public static Resolution FIVE_MEGA_16_9 = new Resolution(2592, 1456, R.string.resolution_FIVE_MEGA_16_9, R.string.resolution_5m_16_9_description, "FIVE_16_9", true);
    public static Resolution EIGHT_MEGA_16_9 = new Resolution(3264, 1840, R.string.resolution_EIGHT_MEGA_16_9, R.string.resolution_8m_16_9_description, "EIGHT_16_9", true);

    public static Resolution PHOTO_5_3_2048x1216 = new Resolution(2048, 1216, R.string.resolution_photo_5_3_2048x1216,
            R.string.resolution_photo_5_3_2048x1216_description, "PHOTO_5_3_2048x1216", CameraMode.Photo, PhotoSizeMode.Wide);
    public static Resolution PHOTO_5_3_1280x768 = new Resolution(1280, 768, R.string.resolution_photo_5_3_1280x768,
            R.string.resolution_photo_5_3_1280x768_description, "PHOTO_5_3_1280x768", CameraMode.Photo, PhotoSizeMode.Wide);
    public static Resolution PHOTO_16_9_2688x1520 = new Resolution(2688, 1520, R.string.resolution_photo_16_9_2688x1520,
            R.string.resolution_photo_16_9_2688x1520_description, "PHOTO_16_9_2688x1520", CameraMode.Photo, PhotoSizeMode.Wide);
    public static Resolution PHOTO_16_9_2048x1152 = new Resolution(2048, 1152, R.string.resolution_photo_16_9_2048x1152,
            R.string.resolution_photo_16_9_2048x1152_description, "PHOTO_16_9_2048x1152", CameraMode.Photo, PhotoSizeMode.Wide);
    public static Resolution PHOTO_16_9_1920x1088 = new Resolution(1920, 1088, R.string.resolution_photo_16_9_1920x1088,
            R.string.resolution_photo_16_9_1920x1088_description, "PHOTO_16_9_1920x1088", CameraMode.Photo, PhotoSizeMode.Wide);

    /*** tablet resolution **/
    public static Resolution Tablet_VGA_16_9 = new Resolution(640, 368, R.string.resolution_Tablet_VGA_16_9,
            R.string.resolution_Tablet_VGA_16_9_description, "Tablet_VGA_16_9", true);
    /**
     * Tablet_SXGA_16_9 and Tablet_SXGA_16_10 share the same size but have different keys, so the
     * registry keeps both.
     */
    public static Resolution Tablet_SXGA_16_9 = new Resolution(1280, 752, R.string.resolution_Tablet_SXGA_16_9,
            R.string.resolution_Tablet_1m_16_9_description, "Tablet_SXGA_16_9", true);
    public static Resolution Tablet_FrontCam_SXGA_16_9 = new Resolution(1232, 720, R.string.resolution_Tablet_FrontCam_SXGA_16_9,
            R.string.resolution_Tablet_1m_16_9_description, "Tablet_FrontCam_SXGA_16_9", true);
    public static Resolution Tablet_THREE_MEGA_16_9 = new Resolution(2048, 1200, R.string.resolution_Tablet_THREE_MEGA_16_9,
            R.string.resolution_Tablet_3m_16_9_description, "Tablet_THREE_MEGA_16_9", true);
    public static Resolution Tablet_FIVE_MEGA_16_9 = new Resolution(2592, 1520, R.string.resolution_Tablet_FIVE_MEGA_16_9,
            R.string.resolution_Tablet_5m_16_9_description, "Tablet_FIVE_16_9", true);

    /**
     * Same size as Tablet_VGA_16_9; only the key and resource ids differ.
     */
    public static Resolution Tablet_VGA_16_10 = new Resolution(640, 368, R.string.resolution_Tablet_VGA_16_10,
            R.string.resolution_Tablet_VGA_16_10_description, "Tablet_VGA_16_10", true);
    public static Resolution Tablet_SXGA_16_10 = new Resolution(1280, 752, R.string.resolution_Tablet_SXGA_16_10,
            R.string.resolution_Tablet_1m_16_10_description, "Tablet_SXGA_16_10", true);
    public static Resolution Tablet_FrontCam_SXGA_16_10 = new Resolution(1232, 720, R.string.resolution_Tablet_FrontCam_SXGA_16_10,
            R.string.resolution_Tablet_FrontCam_1m_16_10_description, "Tablet_FrontCam_SXGA_16_10", true);
    public static Resolution Tablet_THREE_MEGA_16_10 = new Resolution(2048, 1200, R.string.resolution_Tablet_THREE_MEGA_16_10,
            R.string.resolution_Tablet_3m_16_10_description, "Tablet_THREE_MEGA_16_10", true);
    public static Resolution Tablet_FIVE_MEGA_16_10 = new Resolution(2592, 1520, R.string.resolution_Tablet_FIVE_MEGA_16_10,
            R.string.resolution_Tablet_5m_16_10_description, "Tablet_FIVE_16_10", true);
    public static Resolution Tablet_EIGHT_MEGA_16_10 = new Resolution(3264, 1920, R.string.resolution_Tablet_EIGHT_MEGA_16_10,
            R.string.resolution_Tablet_8m_16_10_description, "Tablet_EIGHT_16_10", true);

    /*** end tablet resolution **/

    public static Resolution Capture_1080P_3D = new Resolution(1920, 1088, R.string.resolution_Capture_1080P_3D,
            R.string.resolution_Capture_1080P_3D_description, "Capture_1080P_3D", true);

    /**
     * Built through the deprecated constructor, so its cameraMode is Photo, and isFullHDVideo and
     * the other Video checks return false for it.
     */
    public static Resolution Video_720P_3D = new Resolution(1280, 720, R.string.resolution_Video_720P_3D,
            R.string.resolution_Video_720P_3D_description, "Video_720P_3D", true);

    /**
     * These last constants also use the deprecated constructors; their keys are not in the encoded
     * size table, so the pixel formula applies.
     */
    public static Resolution SHARP_FIVE_MEGA = new Resolution(2560, 1920, R.string.resolution_SHARP_FIVE_MEGA, R.string.resolution_sharp_5m_description, "SHARP_FIVE_MEGA");
    public static Resolution SHARP_FIVE_MEGA_16_9 = new Resolution(2560, 1440, R.string.resolution_SHARP_FIVE_MEGA_16_9, R.string.resolution_sharp_5m_16_9_description, "SHARP_FIVE_16_9", true);
    public static Resolution SHARP_FIVE_MEGA_5_3 = new Resolution(2560, 1536, R.string.resolution_SHARP_FIVE_MEGA_5_3, R.string.resolution_sharp_5m_5_3_description, "SHARP_FIVE_5_3", true);

    static {
        // Register the common predefined resolutions by key name; a later entry replaces an earlier one with the same key.
        ArrayList<Resolution> list = new ArrayList<Resolution>();
        // The block runs after every field declared above it, so each added constant already
        // exists. Fields declared below it are still null while it runs, under Java's textual
        // order of static initialization.
        list.add(Video_3840x2160);
        list.add(Video_3840x2176);
        list.add(Video_1080p);
        list.add(Video_720p);
        list.add(Video_QHD);
        list.add(Video_WVGA);
        list.add(Video_HVGA);
        list.add(Video_VGA);
        list.add(Video_HVGA480);
        list.add(Video_QVGA);
        list.add(Video_QCIF);
        list.add(Video_720p_Online);
        list.add(Video_VGA_Online);
        list.add(Video_1080p_Online);
        list.add(Video_QVGA_Service);
        list.add(Video_QCIF_Service);
        list.add(QVGA);
        list.add(VGA_Second);
        list.add(VGA);
        list.add(Capture_720P_4_3);
        list.add(SXGA);
        list.add(UXGA);
        list.add(THREE_MEGA);
        list.add(FOUR_MEGA);
        list.add(FIVE_MEGA);
        list.add(EIGHT_MEGA);
        list.add(SXGA_5_4);
        list.add(CONTACT_1_1_272x272);
        list.add(VGA_3_2);
        list.add(SXGA_3_2);
        list.add(UXGA_3_2);
        list.add(THREE_MEGA_3_2);
        list.add(FOUR_MEGA_3_2);
        list.add(FIVE_MEGA_3_2);
        list.add(EIGHT_MEGA_3_2);
        list.add(VGA_5_3);
        list.add(SXGA_5_3);
        list.add(THREE_MEGA_5_3);
        list.add(FIVE_MEGA_5_3);
        list.add(EIGHT_MEGA_5_3);
        list.add(VGA_16_9);
        list.add(SXGA_16_9);
        list.add(UXGA_16_9);
        list.add(THREE_MEGA_16_9);
        list.add(FIVE_MEGA_16_9);
        list.add(EIGHT_MEGA_16_9);
        list.add(Tablet_VGA_16_9);
        list.add(Tablet_SXGA_16_9);
        list.add(Tablet_FrontCam_SXGA_16_9);
        list.add(Tablet_THREE_MEGA_16_9);
        list.add(Tablet_FIVE_MEGA_16_9);
        list.add(Tablet_VGA_16_10);
        list.add(Tablet_SXGA_16_10);
        list.add(Tablet_FrontCam_SXGA_16_10);
        list.add(Tablet_THREE_MEGA_16_10);
        list.add(Tablet_FIVE_MEGA_16_10);
        list.add(Tablet_EIGHT_MEGA_16_10);
        list.add(Capture_1080P_3D);
        list.add(Video_720P_3D);
        list.add(SHARP_FIVE_MEGA);
        list.add(SHARP_FIVE_MEGA_16_9);
        list.add(SHARP_FIVE_MEGA_5_3);
        // Example of the replacement rule: "QCIF" ends up mapped to Video_QCIF_Service and "VGA"
        // to VGA, because each comes later in the list.
        for (Resolution resolution : list) {
            String key = resolution.getKeyName();
            if (key != null)
                mAllResolutions.put(key, resolution);
        }
    }

    /**
     * Declared after the static block, so the block does not register it. The key
     * "PHOTO_4_3_2592x1936" is not in the table: 2592*1936 = 5018112, which is at least 5000000,
     * so Super becomes about 1003622.
     */
    public static Resolution PHOTO_4_3_2592x1936 = new Resolution(2592, 1936, R.string.resolution_photo_4_3_2592x1952,
            R.string.resolution_photo_4_3_2592x1936_description, "PHOTO_4_3_2592x1936");

    /**
     * Not registered by the static block. The key is not in the table: 320*208 = 66560, below
     * 1500000, so Super becomes 66560*0.3, which is 19968.
     */
    public static Resolution SINA_CAMERA_GIF_3_2_320x208 = new Resolution(320, 208,
            R.string.resolution_photo_3_2_320x208,R.string.resolution_photo_3_2_320x208_description,
            "SINA_CAMERA_GIF_3_2_320x208", CameraMode.Photo, PhotoSizeMode.Wide);

    public static Resolution SINA_CAMERA_GIF_5_3_320x192 = new Resolution(320, 192,
            R.string.resolution_photo_5_3_320x192,R.string.resolution_photo_5_3_320x192_description,
            "SINA_CAMERA_GIF_5_3_320x192", CameraMode.Photo, PhotoSizeMode.Wide);

    public static Resolution SINA_CAMERA_GIF_16_9_320x184 = new Resolution(320, 184,
            R.string.resolution_photo_16_9_320x184,R.string.resolution_photo_16_9_320x184_description,
            "SINA_CAMERA_GIF_16_9_320x184", CameraMode.Photo, PhotoSizeMode.Wide);

    public final boolean isMmsVideo() {
        // True only for an exact 176x144 size in Video mode, such as Video_QCIF and
        // Video_QCIF_Service.
        return this.cameraMode == CameraMode.Video && width == 176 && height == 144;
    }

    /**
     * A.K.A about 2MP
     */
    public final boolean isFullHDVideo() {
        // Accepts both 1088 and 1080 heights, so Video_1080p, Video_1088p and Video_1080p_Online
        // all pass. Capture_1080P_3D is in Photo mode and fails.
        return this.cameraMode == CameraMode.Video && width == 1920 && (height == 1088 || height == 1080);
    }

    /**
     * A.K.A about 8MP
     */
    public final boolean is4K2KVideo() {
        // Only the width is tested; any Video-mode object at least 3840 wide passes, whatever its
        // height.
        return this.cameraMode == CameraMode.Video && (width >= 3840);
    }

    public final long getEncodedPictureSize(PictureQuality quality) {
        // Delegates to EncodedPictureSize.getSize, so an unmatched quality falls back to the Super
        // size.
        return this.encodedPictureSize.getSize(quality);
    }

    /**
     * Create encoded picture size object by given resolution name and picture size.
     *
     * @param name   resolution name
     * @param width  picture width
     * @param height picture height
     * @return encoded picture size
     */
    private static EncodedPictureSize createEncodedPictureSize(String name, int width, int height) {
        // Tries an exact match on the key name first; only names that match exactly use the listed
        // sizes. Names from the Context constructor, such as "PHOTO_16_9_1920x1080", can match.
        // Legacy keys such as "VGA" never match and fall through to the pixel formula.
        if (name.equals("PHOTO_1_1_3752x3752"))
            return new EncodedPictureSize(2358946L, 1000000L, 900000L, 800000L);
        else if (name.equals("PHOTO_1_1_3264x3264"))
            return new EncodedPictureSize(2738135L, 1000000L, 900000L, 800000L);
        else if (name.equals("PHOTO_1_1_3136x3136"))
            return new EncodedPictureSize(1440491L, 1000000L, 900000L, 800000L);
        else if (name.equals("PHOTO_1_1_3120x3120"))
            return new EncodedPictureSize(1230000L, 1000000L, 900000L, 800000L);
        else if (name.equals("PHOTO_1_1_2976x2976"))
            return new EncodedPictureSize(1922568L, 1000000L, 900000L, 800000L);
        else if (name.equals("PHOTO_1_1_2448x2448")) // pixel count 5992704
            return new EncodedPictureSize(1072000L, 288000L, 256000L, 144000L);
        else if (name.equals("PHOTO_1_1_1952x1952")) // pixel count 3810304
            return new EncodedPictureSize(857600L, 230400L, 204800L, 115200L);
        else if (name.equals("PHOTO_1_1_1536x1536")) // pixel count 2359296
            return new EncodedPictureSize(676000L, 181000L, 161000L, 90900L);
        else if (name.equals("PHOTO_1_1_1520x1520")) // pixel count 2310400
            return new EncodedPictureSize(670000L, 180000L, 160000L, 90000L);
        else if (name.equals("PHOTO_1_1_1088x1088")) // pixel count 1183744
            return new EncodedPictureSize(215000L, 200000L, 180000L, 130000L);
        else if (name.equals("PHOTO_1_1_960x960")) // pixel count 921600
            return new EncodedPictureSize(167000L, 155000L, 140000L, 101000L);
        else if (name.equals("PHOTO_4_3_4224x3136")) // pixel count 13246464
            return new EncodedPictureSize(3835067L, 2000000L, 1180000L, 1180000L);
        else if (name.equals("PHOTO_4_3_4208x3120")) // pixel count 13128960
            return new EncodedPictureSize(2946562L, 2000000L, 1180000L, 1180000L);
        else if (name.equals("PHOTO_4_3_3264x2448")) // pixel count 7990272
            return new EncodedPictureSize(2000000L, 1180000L, 710000L, 710000L);
        else if (name.equals("PHOTO_4_3_2592x1952")) // pixel count 5059584
            return new EncodedPictureSize(1550000L, 900000L, 680000L, 360000L);
        else if (name.equals("PHOTO_4_3_2048x1536")) // pixel count 3145728
            return new EncodedPictureSize(830000L, 570000L, 400000L, 210000L);
        else if (name.equals("PHOTO_4_3_2048x1520")) // pixel count 3112960
            return new EncodedPictureSize(820000L, 570000L, 400000L, 210000L);
        else if (name.equals("PHOTO_4_3_1600x1200")) // pixel count 1920000
            return new EncodedPictureSize(750000L, 510000L, 370000L, 107000L);
        else if (name.equals("PHOTO_4_3_1456x1088")) // pixel count 1584128
            return new EncodedPictureSize(410000L, 285000L, 195000L, 88000L);
        else if (name.equals("PHOTO_4_3_1440x1088")) // pixel count 1566720
            return new EncodedPictureSize(400000L, 280000L, 190000L, 87000L);
        else if (name.equals("PHOTO_4_3_1280x960")) // pixel count 1228800
            return new EncodedPictureSize(360000L, 230000L, 170000L, 84000L);
        else if (name.equals("PHOTO_4_3_960x720")) // pixel count 691200
            return new EncodedPictureSize(230000L, 160000L, 140000L, 70000L);
        else if (name.equals("PHOTO_4_3_640x480")) // pixel count 307200
            return new EncodedPictureSize(180000L, 140000L, 130000L, 48000L);
        else if (name.equals("PHOTO_10_7_5376x3752")) // pixel count 20170752
            return new EncodedPictureSize(3379982L, 59000L, 34000L, 27000L);
        else if (name.equals("PHOTO_10_7_5376x3744")) // pixel count 20127744
            return new EncodedPictureSize(3974017L, 59000L, 34000L, 27000L);
        else if (name.equals("PHOTO_10_7_3840x2688")) // pixel count 10321920
            return new EncodedPictureSize(1724582L, 59000L, 34000L, 27000L);
        else if (name.equals("PHOTO_5_3_3264x1952")) // pixel count 6371328
            return new EncodedPictureSize(1510000, 930000, 520000, 520000);
        else if (name.equals("PHOTO_5_3_2592x1552")) // pixel count 4022784
            return new EncodedPictureSize(1340000, 1030000, 400000, 250000);
        else if (name.equals("PHOTO_5_3_2048x1216")) // pixel count 2490368
            return new EncodedPictureSize(740000, 330000, 270000, 210000);
        else if (name.equals("PHOTO_5_3_1280x768")) // pixel count 983040
            return new EncodedPictureSize(250000, 180000, 160000, 90000);
        else if (name.equals("PHOTO_5_3_640x384")) // pixel count 245760
            return new EncodedPictureSize(110000, 59000, 34000, 27000);
        else if (name.equals("PHOTO_16_9_5376x3024")) // pixel count 16257024
            return new EncodedPictureSize(3675151, 1510000, 930000, 930000);
        else if (name.equals("PHOTO_16_9_5024x2848")) // pixel count 14308352
            return new EncodedPictureSize(2397628, 1510000, 930000, 930000);
        else if (name.equals("PHOTO_16_9_4224x2386")) // pixel count 10078464
            return new EncodedPictureSize(2638844, 1510000, 930000, 930000);
        else if (name.equals("PHOTO_16_9_4224x2368")) // pixel count 10002432
            return new EncodedPictureSize(1666311, 1510000, 930000, 930000);
        else if (name.equals("PHOTO_16_9_4208x2368")) // pixel count 9964544
            return new EncodedPictureSize(2262819, 1510000, 930000, 930000);
        else if (name.equals("PHOTO_16_9_4160x2368")) // pixel count 9850880
            return new EncodedPictureSize(2377645, 1510000, 930000, 930000);
        else if (name.equals("PHOTO_16_9_3264x1840")) // pixel count 6005760
            return new EncodedPictureSize(1510000, 930000, 520000, 520000);
        else if (name.equals("PHOTO_16_9_2688x1520")) // pixel count 4085760
            return new EncodedPictureSize(1430000, 1030000, 400000, 250000);
        else if (name.equals("PHOTO_16_9_2592x1456")) // pixel count 3773952
            return new EncodedPictureSize(1340000, 1030000, 400000, 250000);
        else if (name.equals("PHOTO_16_9_2048x1152")) // pixel count 2359296
            return new EncodedPictureSize(740000, 330000, 270000, 210000);
        else if (name.equals("PHOTO_16_9_1920x1088")) // pixel count 2088960
            return new EncodedPictureSize(410000, 300000, 250000, 140000);
        else if (name.equals("PHOTO_16_9_1920x1080")) // pixel count 2073600
            return new EncodedPictureSize(409543, 300000, 250000, 140000);
        else if (name.equals("PHOTO_16_9_1600x896")) // pixel count 1433600
            return new EncodedPictureSize(500000, 300000, 250000, 140000);
        else if (name.equals("PHOTO_16_9_1456x828")) // pixel count 1205568
            return new EncodedPictureSize(410000, 300000, 250000, 140000);
        else if (name.equals("PHOTO_16_9_1280x720")) // pixel count 921600
            return new EncodedPictureSize(250000, 180000, 160000, 90000);
        else if (name.equals("PHOTO_16_9_640x368")) // pixel count 235520
            return new EncodedPictureSize(110000, 59000, 34000, 27000);
        else {
            // Fallback bands: under 1500000 pixels times 0.3, from 1500000 up to but not including
            // 5000000 times 0.25, and 5000000 or more times 0.2. Example: 1600x1200 = 1920000,
            // times 0.25 gives 480000.
            int pixel_count = width * height;
            int encoded_size_super;
            if (pixel_count < 1500000)
                encoded_size_super = (int) (pixel_count * 0.3f);
            else if (pixel_count >= 1500000 && pixel_count < 5000000)
                encoded_size_super = (int) (pixel_count * 0.25f);
            else
                encoded_size_super = (int) (pixel_count * 0.2f);
            // Only the Super size depends on the pixel count; Fine, Normal and Basic are the same
            // constants for every size that uses the fallback. For 640x480, Super is 92160 while
            // Fine stays at 1030000.
            return new EncodedPictureSize(encoded_size_super, 1030000, 400000, 250000);
        }
    }
}
