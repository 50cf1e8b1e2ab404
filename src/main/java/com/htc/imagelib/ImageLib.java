/*
 * Gives Java access to a native EXIF reading and editing library through a lazily created shared
 * instance, and defines the integer constants its calls use. The static block loads the native
 * library when the class is initialized, so every native method depends on that load succeeding.
 * The Begin methods take an image path, and the tag accessors and End methods take an int handle.
 * A tag is addressed by handle, section constant and tag id together. Result codes are zero for
 * success and negative for the failure kinds listed below.
 */
package com.htc.imagelib;

public class ImageLib {
	private static final String TAG = "ImageLib";

	/**
	 * Holds the shared instance once it is created; only sInstance writes it, and only while
	 * holding LOCK.
	 */
	private static ImageLib sImageLib = null;
	/**
	 * Private monitor for sInstance, so outside code that locks on the class or on the instance
	 * cannot contend with it.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Returns the instance this method hands out, creating it on the first call. The null check
	 * and the assignment share one synchronized block, so two threads calling at once cannot each
	 * build an object. The return after the block still sees the stored instance, because every
	 * caller either wrote or read the field while holding LOCK.
	 */
	public static ImageLib sInstance() {
		synchronized (LOCK) {
			if (sImageLib == null) {
				sImageLib = new ImageLib();
			}
		}
		return sImageLib;
	}

	//image lib error code value
	public final static int IMAGELIB_OK = 0;
	/**
	 * Success is zero and every failure code here is negative, so a sign check separates success
	 * from failure before the specific code is examined.
	 */
	public final static int IMAGELIB_FAILED = -1;
	public final static int IMAGELIB_EMPTY_HANDLE = -2;
	public final static int IMAGELIB_INVALID_HANDLE = -3;
	public final static int IMAGELIB_INVALID_PARAMETER = -4;
	public final static int IMAGELIB_ALLOC_FAIL = -5;
	
	/*******************************
	 *      EXIF section kinds
	 ******************************/
	public final static int EXIF_SECTION_TIFF = 0;
	/**
	 * Values for the section argument of the tag accessors, numbered 0 to 4 in declaration order;
	 * a tag id is looked up within the chosen section.
	 */
	public final static int EXIF_SECTION_EXIF = 1;
	public final static int EXIF_SECTION_INTEROPERABILITY = 2;
	public final static int EXIF_SECTION_GPS = 3;
	public final static int EXIF_SECTION_THUMBNAIL = 4;
	
	/*******************************
	 * EXIF Tags
	 ******************************/
	// tags used by IFD0 (main image)
    public final static int EXIF_TAG_IMAGE_WIDTH                     = 0x0100;
    /**
     * Tag ids are the standard TIFF/EXIF tag numbers, grouped by directory rather than sorted; for
     * example image width is 0x0100 and image height is 0x0101.
     */
    public final static int EXIF_TAG_IMAGE_HEIGHT                    = 0x0101;
    public final static int EXIF_TAG_BITS_PER_SAMPLE                 = 0x0102;
    public final static int EXIF_TAG_COMPRESSION                     = 0x0103;
    public final static int EXIF_TAG_PHOTOMETRIC_INTERPRETATION      = 0x0106;
    public final static int EXIF_TAG_ORIENTATION                     = 0x0112;
    public final static int EXIF_TAG_SAMPLES_PER_PIXEL               = 0x0115;
    public final static int EXIF_TAG_PLANAR_CONFIGURATION            = 0x011c;
    public final static int EXIF_TAG_YCBCR_SUBSAMPLING               = 0x0212;
    public final static int EXIF_TAG_YCBCR_POSITIONING               = 0x0213;
    public final static int EXIF_TAG_X_RESOLUTION                    = 0x011a;
    public final static int EXIF_TAG_Y_RESOLUTION                    = 0x011b;
    public final static int EXIF_TAG_RESOLUTION_UNIT                 = 0x0128;
    public final static int EXIF_TAG_STRIP_OFFSETS                   = 0x0111;
    public final static int EXIF_TAG_ROWS_PER_STRIP                  = 0x0116;
    public final static int EXIF_TAG_STRIP_BYTE_COUNTS               = 0x0117;
    /**
     * Offset and byte length of the embedded JPEG thumbnail, which EXIF files keep in the
     * thumbnail directory (IFD1) rather than the main image directory.
     */
    public final static int EXIF_TAG_JPEG_INTERCHANGE_FORMAT         = 0x0201;
    public final static int EXIF_TAG_JPEG_INTERCHANGE_FORMAT_LENGTH  = 0x0202;
    public final static int EXIF_TAG_TRANSFER_FUNCTION               = 0x012d;
    public final static int EXIF_TAG_WHITE_POINT                     = 0x013e;
    public final static int EXIF_TAG_PRIMARY_CHROMATICITIES          = 0x013f;
    public final static int EXIF_TAG_YCBCR_COEFFICIENTS              = 0x0211;
    public final static int EXIF_TAG_REFERENCE_BLACK_WHITE           = 0x0214;
    public final static int EXIF_TAG_DATE_TIME                       = 0x0132;
    public final static int EXIF_TAG_IMAGE_DESCRIPTION               = 0x010e;
    public final static int EXIF_TAG_MAKE                            = 0x010f;
    public final static int EXIF_TAG_MODEL                           = 0x0110;
    public final static int EXIF_TAG_SOFTWARE                        = 0x0131;
    public final static int EXIF_TAG_ARTIST                          = 0x013b;
    public final static int EXIF_TAG_COPYRIGHT                       = 0x8298;
    
    // tags used by Exif SubIFD
    public final static int EXIF_TAG_EXIF_VERSION                    = 0x9000;
    /**
     * Tags of the Exif sub-directory, which IFD0 reaches through EXIF_TAG_EXIF_IFD_POINTER.
     */
    public final static int EXIF_TAG_FLASHPIX_VERSION                = 0xa000;
    public final static int EXIF_TAG_COLOR_SPACE                     = 0xa001;
    public final static int EXIF_TAG_COMPONENTS_CONFIGURATION        = 0x9101;
    public final static int EXIF_TAG_COMPRESSED_BITS_PER_PIXEL       = 0x9102;
    public final static int EXIF_TAG_PIXEL_XDIMENSION                = 0xa002;
    public final static int EXIF_TAG_PIXEL_YDIMENSION                = 0xa003;
    public final static int EXIF_TAG_MAKER_NOTE                      = 0x927c;
    public final static int EXIF_TAG_USER_COMMENT                    = 0x9286;
    public final static int EXIF_TAG_RELATED_SOUND_FILE              = 0xa004;
    /**
     * This interoperability pointer is stored in the Exif sub-directory, whereas the Exif and GPS
     * pointer tags at the end of the list are stored in IFD0.
     */
    public final static int EXIF_TAG_INTEROPERABILITY_IFD_POINTER    = 0xa005;
    public final static int EXIF_TAG_DATE_TIME_ORIGINAL              = 0x9003;
    public final static int EXIF_TAG_DATE_TIME_DIGITIZED             = 0x9004;
    public final static int EXIF_TAG_SUBSEC_TIME                     = 0x9290;
    public final static int EXIF_TAG_SUBSEC_TIME_ORIGINAL            = 0x9291;
    public final static int EXIF_TAG_SUBSEC_TIME_DIGITIZED           = 0x9292;
    public final static int EXIF_TAG_IMAGE_UNIQUE_ID                 = 0xa420;
    public final static int EXIF_TAG_EXPOSURE_TIME                   = 0x829a;
    public final static int EXIF_TAG_FNUMBER                         = 0x829d;
    public final static int EXIF_TAG_EXPOSURE_PROGRAM                = 0x8822;
    public final static int EXIF_TAG_SPECTRAL_SENSITIVITY            = 0x8824;
    public final static int EXIF_TAG_ISO_SPEED_RATINGS               = 0x8827;
    public final static int EXIF_TAG_OECF                            = 0x8828;
    public final static int EXIF_TAG_SHUTTER_SPEED_VALUE             = 0x9201;
    public final static int EXIF_TAG_APERTURE_VALUE                  = 0x9202;
    public final static int EXIF_TAG_BRIGHTNESS_VALUE                = 0x9203;
    public final static int EXIF_TAG_EXPOSURE_BIAS_VALUE             = 0x9204;
    public final static int EXIF_TAG_MAX_APERTURE_VALUE              = 0x9205;
    public final static int EXIF_TAG_SUBJECT_DISTANCE                = 0x9206;
    public final static int EXIF_TAG_METERING_MODE                   = 0x9207;
    public final static int EXIF_TAG_LIGHT_SOURCE                    = 0x9208;
    public final static int EXIF_TAG_FLASH                           = 0x9209;
    public final static int EXIF_TAG_FOCAL_LENGTH                    = 0x920a;
    public final static int EXIF_TAG_SUBJECT_AREA                    = 0x9214;
    public final static int EXIF_TAG_FLASH_ENERGY                    = 0xa20b;
    public final static int EXIF_TAG_SPATIAL_FREQUENCY_RESPONSE      = 0xa20c;
    public final static int EXIF_TAG_FOCAL_PLANE_XRESOLUTION         = 0xa20e;
    public final static int EXIF_TAG_FOCAL_PLANE_YRESOLUTION         = 0xa20f;
    public final static int EXIF_TAG_FOCAL_PLANE_RESOLUTION_UNIT     = 0xa210;
    public final static int EXIF_TAG_SUBJECT_LOCATION                = 0xa214;
    public final static int EXIF_TAG_EXPOSURE_INDEX                  = 0xa215;
    public final static int EXIF_TAG_SENSING_METHOD                  = 0xa217;
    public final static int EXIF_TAG_FILE_SOURCE                     = 0xa300;
    public final static int EXIF_TAG_SCENE_TYPE                      = 0xa301;
    public final static int EXIF_TAG_CFA_PATTERN                     = 0xa302;
    public final static int EXIF_TAG_CUSTOM_RENDERED                 = 0xa401;
    public final static int EXIF_TAG_EXPOSURE_MODE                   = 0xa402;
    public final static int EXIF_TAG_WHITE_BALANCE                   = 0xa403;
    public final static int EXIF_TAG_DIGITAL_ZOOM_RATIO              = 0xa404;
    public final static int EXIF_TAG_FOCAL_LENGTH_IN35MMFILM         = 0xa405;
    public final static int EXIF_TAG_SCENE_CAPTURE_TYPE              = 0xa406;
    public final static int EXIF_TAG_GAIN_CONTROL                    = 0xa407;
    public final static int EXIF_TAG_CONTRAST                        = 0xa408;
    public final static int EXIF_TAG_SATURATION                      = 0xa409;
    public final static int EXIF_TAG_SHARPNESS                       = 0xa40a;
    public final static int EXIF_TAG_DEVICE_SETTING_DESCRIPTION      = 0xa40b;
    public final static int EXIF_TAG_SUBJECT_DISTANCE_RANGE          = 0xa40c;

 	// tags used by extern Interoperability SubIFD
    public final static int EXIF_TAG_INTEROPERATILITY_INDEX          = 0x0001;
 
    // tags used by GPS SubIFD
    public final static int EXIF_TAG_GPS_VERSION_ID                  = 0x000;
    /**
     * GPS tag ids start at zero and reuse small numbers. For example, GPS latitude ref is 0x001,
     * the same value as EXIF_TAG_INTEROPERATILITY_INDEX, so a tag id only picks out one tag when
     * paired with its section argument.
     */
    public final static int EXIF_TAG_GPS_LATITUDE_REF                = 0x001;
    public final static int EXIF_TAG_GPS_LATITUDE                    = 0x002;
    public final static int EXIF_TAG_GPS_LONGITUDE_REF               = 0x003;
    public final static int EXIF_TAG_GPS_LONGITUDE                   = 0x004;
    public final static int EXIF_TAG_GPS_ALTITUDE_REF                = 0x005;
    public final static int EXIF_TAG_GPS_ALTITUDE                    = 0x006;
    public final static int EXIF_TAG_GPS_TIME_STAMP                  = 0x007;
    public final static int EXIF_TAG_GPS_SATELLITES                  = 0x008;
    public final static int EXIF_TAG_GPS_STATUS                      = 0x009;
    public final static int EXIF_TAG_GPS_MEASURE_MODE                = 0x00a;
    public final static int EXIF_TAG_GPS_DOP                         = 0x00b;
    public final static int EXIF_TAG_GPS_SPEED_REF                   = 0x00c;
    public final static int EXIF_TAG_GPS_SPEED                       = 0x00d;
    public final static int EXIF_TAG_GPS_TRACK_REF                   = 0x00e;
    public final static int EXIF_TAG_GPS_TRACK                       = 0x00f;
    public final static int EXIF_TAG_GPS_IMG_DIRECTION_REF           = 0x010;
    public final static int EXIF_TAG_GPS_IMG_DIRECTION               = 0x011;
    public final static int EXIF_TAG_GPS_MAP_DATUM                   = 0x012;
    public final static int EXIF_TAG_GPS_DEST_LATITUDE_REF           = 0x013;
    public final static int EXIF_TAG_GPS_DEST_LATITUDE               = 0x014;
    public final static int EXIF_TAG_GPS_DEST_LONGTITUDE_REF         = 0x015;
    public final static int EXIF_TAG_GPS_DEST_LONGTITUDE             = 0x016;
    public final static int EXIF_TAG_GPS_DEST_BEARING_REF            = 0x017;
    public final static int EXIF_TAG_GPS_DEST_BEARING                = 0x018;
    public final static int EXIF_TAG_GPS_DEST_DISTANCE_REF           = 0x019;
    public final static int EXIF_TAG_GPS_DEST_DISTANCE               = 0x01a;
 
    // tags used by IFD0 (main image Pointer)
    public final static int EXIF_TAG_EXIF_IFD_POINTER                = 0x8769;
    /**
     * These two IFD0 tags hold the offsets of the Exif and GPS sub-directories rather than image
     * data themselves.
     */
    public final static int EXIF_TAG_GPS_INFO_IFD_POINTER            = 0x8825;
  
    /**
     * Native entry points bound to the library loaded in the static block. The read and modify
     * pairs follow the same convention: Begin takes an image path and End takes an int handle.
     */
    public native int readExifDataBegin(String imgPath);
    public native int readExifDataEnd(int handle);
    public native int modifyExifDataBegin(String imgPath);
    /**
     * Unlike readExifDataEnd, this End call takes an image path as well as the handle.
     */
    public native int modifyExifDataEnd(int handle, String imgPath);
    
    /**
     * Each accessor needs the section as well as the tag id, because tag ids repeat across
     * directories, as with the GPS and interoperability ids above.
     */
    public native int getExifTagInt(int handle, int section, int tagId);
    public native String getExifTagString(int handle, int section, int tagId);
    /**
     * Only an int setter exists in this class, so string-valued tags can be read through
     * getExifTagString but not written from here.
     */
    public native int setExifTagInt(int handle, int section, int tagId, int tagData);
    
    
    static {
        // Runs once when the class is initialized, before sInstance or any native method can be
        // reached. If the library cannot be found, the UnsatisfiedLinkError propagates from class
        // initialization, and later uses of the class fail with NoClassDefFoundError.
        System.loadLibrary("cam_imagelib");
    }
}
