/*
 * Answers the camera app's device-capability questions through static methods and fields. Many
 * answers are fixed constants. Others are read once from the customization reader, the audio
 * service, sysfs sensor files or the activity manager, then cached in nullable static fields,
 * where null means not yet computed. A static initializer runs when the class loads. It picks main
 * and front camera preview sizes from the current ScreenResolution, with some sizes depending on
 * the hardware platform and on whether the front camera is VGA. It then sets CUSTOM_MMS from the
 * sku_id setting and fetches the SIE bundle from the application.
 */
package com.htc.camera;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.htc.camera.io.FileUtility;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class DisplayDevice {

	
	
    /**
     * Cached result of hasSubCamera(). It stays null until the first call scans the sensor files,
     * after which even a false result is kept.
     */
    private static Boolean mHasSubCamera   = null;
    /**
     * Total memory in bytes, cached by getTotalMemory(); null until the first query.
     */
    private static volatile Long mTotalMemory = null;
	/**
     * These parameters determine which feature we supported and which should be turn off by resolution
     */
    private static Boolean     mIsHtcDevice           = null;
    private static Boolean     mIsVGA2ndCamera        = null;
    private static Boolean     mIsChinaRegion         = null;
    private static Boolean     mIsTablet              = null;
    private static Boolean     mIsLowEndDevice        = null;
    private static FrontCameraPosition	mfrontCameraPosition = null;
    private static Boolean	mSupportStereoRecord = null;
    
	public enum FrontCameraPosition{ Left, Right, Center }
    /**
     * This field is declared with a null initializer before the static block, so that initializer
     * runs first and the bundle assigned at the end of the block stays in place. Declaring it
     * below the block would reset it to null.
     */
    private static Bundle mBundleSIE = null;
	/**
	 * The library is asked only on the first call; later calls return the cached answer.
	 */
	public static boolean isHtcDevice() {
		if (mIsHtcDevice == null)
			mIsHtcDevice = HDKLib0Util.isHTCDevice();
		return mIsHtcDevice;
	}

	/**
	 * On first call this reads is_vga_front_cam from the Camera customization group, using false
	 * when the key is absent, and caches the result. The static block calls this while sizing
	 * front previews, so the value is fixed from class load on.
	 */
	public static boolean isVGA2ndCamera() {
        if( mIsVGA2ndCamera == null )
        {
			mIsVGA2ndCamera = getCustomizationReader("Camera").readBoolean("is_vga_front_cam", false);
        }
		return mIsVGA2ndCamera;
	}
	
	/**
	 * This and the other flags down to supportCamcorderRotate return fixed values with no device
	 * query. Only supportWideScreen2ndCamera and supportCamcorderRotate are derived from other
	 * methods.
	 */
	public static boolean supportSensor() {
	    return true;
	}
	
	public static boolean supportBlinkDetect() {
        return false;
    }
	
	public static boolean supportSensorFocus() {
		return true;
	}
	public static boolean supportGpuEffect(){
        return true;
    }	
    public static boolean supportSpecific2ndCamera() {
        return false;
    }
    
    public static boolean supportWideScreen2ndCamera() {
        // This is the exact inverse of isVGA2ndCamera(). As a result, the static block's condition
        // supportWideScreen2ndCamera() && !isVGA2ndCamera() is equivalent to !isVGA2ndCamera()
        // alone.
        return !isVGA2ndCamera();
    }
    
    public static final boolean supportScene() {
        return true;
    }
    public static boolean canCancelFocus() {
        return true;
    }
    public static boolean supportTrackBallFocus() {
        return false;
    }
    public static boolean captrueFullSize() {
        return true;
    }
    public static boolean notSupportH264() {
        return false;
    }
    public static boolean supportFaceDetection() {
    	return true;
    }
    
    public static boolean isHalfPCB(){
        return true;
    }

    public static boolean supportIconRotate() {
        return true;
    }
    public static boolean supportCamcorderRotate() {
        // Delegates, so camcorder rotation always follows the icon rotation flag.
        return supportIconRotate();
    }
    /*
     * two microphone
     */
    public static boolean supportStereoRecord(){  
    	// Computed once from the audio service's MIC_NUM parameter and then cached.
    	if(mSupportStereoRecord == null)
    	{
	        AudioManager audioManager = (AudioManager)CameraApplication.current().getSystemService(CameraApplication.current().AUDIO_SERVICE);
	        String micStatus ;
	        micStatus = audioManager.getParameters("MIC_NUM");
	        // A missing or empty reply is treated as stereo capable.
	        if(micStatus == null || micStatus.isEmpty())
	        {
	        	mSupportStereoRecord = true;
	        }
	        else
	        {
	        	// Only the exact reply "single mic" yields false. The reply "not single mic" and
	        	// any unrecognized text both yield true.
	        	if(micStatus.equals("not single mic"))  
	        	{
	        		mSupportStereoRecord = true;  //support stereo   
	        	}
	        	else if(micStatus.equals("single mic"))
	        	{
	        		mSupportStereoRecord = false;
	        	}
	        	else
	        	{
	        		mSupportStereoRecord = true;
	        	}
	        }        
    	}
        return mSupportStereoRecord;
    }
    
    //1.5G  Total memory
    public static boolean isSmallRamDevice() {
        // 1536L << 20 is 1,610,612,736 bytes. The test is inclusive, so a device reporting exactly
        // that total counts as small, while one reporting 2,147,483,648 bytes does not.
        return getTotalMemory() <= (1536L << 20);
    }
	
    public final static boolean NOT_SENSE_2_0 = true;
    public final static ScreenResolution SCREEN_RESOLUTION   = ScreenResolution.CURRENT;
    public final static int SCREEN_WIDTH = SCREEN_RESOLUTION.width;
    public final static int SCREEN_HEIGHT= SCREEN_RESOLUTION.height;
    /**
     * Integer division rounds down; a width of 1081 would give a center of 540.
     */
    public final static int SCREEN_CENTER_X = SCREEN_WIDTH/2;
    public final static int SCREEN_CENTER_Y = SCREEN_HEIGHT/2;
    public final static AspectRatio SCREEN_RATIO = SCREEN_RESOLUTION.aspectRatio;
    
    public enum CustomMMS {
        Default,
        ATT,
        Sprint,
        Verizon,
    }
    
    /**
     * Set once by the static block from sku_id. It is not final, so other code can reassign it.
     */
    public static CustomMMS CUSTOM_MMS;
    
    public static boolean supportOnlyMP4VideoFormat() {
        return true;
    }
    
    public static boolean ishtcChina() {
        if(mIsChinaRegion == null)
        {
        	// Only region 3 sets the cached flag to true. Any other value, including the default 0
        	// used when the key is missing, gives false.
        	int regionId = getCustomizationReader("System").readInteger("region", 0);
            if( regionId == 3 )
            {
            	mIsChinaRegion = true;
            }
            else
            {
            	mIsChinaRegion = false;
            }
        }
        return mIsChinaRegion;
    }
    
    public static boolean isTablet() {
        if(mIsTablet == null)
        {
        	// Only device type 2 counts as a tablet; the default and any other value give false,
        	// and the answer is cached.
        	int deviceType = getCustomizationReader("System").readInteger("device_type", 1 /*DEVICE_TYPE_PHONE*/);
        	if( deviceType == 2 /*DEVICE_TYPE_TABLET*/ )
        	{
        		mIsTablet = true;
        	}
        	else
        	{
        		mIsTablet = false;
        	}
        }
        return mIsTablet;
    }
    
    public static boolean supportVideoSnapshot(){
        return true;
    }
    
    public static boolean isLowEndDevice() {
        if( mIsLowEndDevice == null )
        {
        	// Reads is_low_end_device from the Camera group, using false when the key is absent,
        	// and caches the result.
        	mIsLowEndDevice = getCustomizationReader("Camera").readBoolean("is_low_end_device", false);
        }
        return mIsLowEndDevice;
    }
	
    public static boolean isNvidiaPlatform() {
        // Compares against HardwarePlatform.CURRENT. The static block uses two of these platform
        // checks to vary the QHD and default preview sizes.
        return HardwarePlatform.CURRENT == HardwarePlatform.Nvidia;
    }
    
    public static boolean isBroadcomPlatform() {
        return HardwarePlatform.CURRENT == HardwarePlatform.Broadcom;
    }
    
    public static boolean isMTKPlatform() {
        return HardwarePlatform.CURRENT == HardwarePlatform.MTK;
    }
	
    public static boolean needForce48KAudioSamplingRate(){
        return true;
    }
    
    public static FrontCameraPosition getFrontCameraPosition() {
        if(mfrontCameraPosition == null)
        {
            // A missing key defaults to Right. "Left" and "Right" map to their constants, and any
            // other string, such as "Top", falls back to Center. The result is cached.
            String position = getCustomizationReader("Camera").readString("frontcamera_position", "Right");
            if(position.equals("Left"))
            {
                mfrontCameraPosition = FrontCameraPosition.Left;
            }
            else if(position.equals("Right"))
            {
                mfrontCameraPosition = FrontCameraPosition.Right;
            }
            else
            {
                mfrontCameraPosition = FrontCameraPosition.Center;
            }
        }
        return mfrontCameraPosition;
    }
    
    /**
     * The main camera preview sizes are non-final and are assigned by the static block from
     * SCREEN_RESOLUTION.
     */
    public static int MAIN_CAMERA_PREVIEW_WIDTH_WIDE;
    public static int MAIN_CAMERA_PREVIEW_HEIGHT_WIDE;
    public static int MAIN_CAMERA_PREVIEW_WIDTH_4x3;
    public static int MAIN_CAMERA_PREVIEW_HEIGHT_4x3;
    public static int MAIN_CAMERA_PREVIEW_SIZE_1x1;
    public static int DEFAULT_SQUARE_PICTURE_SIZE;
    /**
     * These final front-camera fields must be assigned exactly once on every path through the
     * static block. The unconditional assignments after the two switches satisfy that rule.
     */
    public static final int FRONT_CAMERA_PREVIEW_WIDTH_4x3;
    public static final int FRONT_CAMERA_PREVIEW_HEIGHT_4x3;
    public static final int FRONT_CAMERA_PREVIEW_SIZE_1x1;
    public static final int FRONT_CAMERA_PREVIEW_WIDTH_5x4;
    public static final int FRONT_CAMERA_PREVIEW_HEIGHT_5x4;
    public static int FRONT_CAMERA_PREVIEW_WIDTH_WIDE;
    public static int FRONT_CAMERA_PREVIEW_HEIGHT_WIDE;
    
    static {
    	//MAIN_CAMERA_PREVIEW
        switch(SCREEN_RESOLUTION) {
        case FHD:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 1920;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 1088;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 1440;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 1088;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 1088;
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        case QHD:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 960;
            // On QHD the sizes depend on the platform check. When it is true: wide 960x540, 4:3
            // 720x540, square 540. Otherwise: 960x544, 640x480 and 544.
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = isBroadcomPlatform() ? 540 : 544; 	
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = isBroadcomPlatform() ? 720 : 640;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = isBroadcomPlatform() ? 540 : 480;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = isBroadcomPlatform() ? 540 : 544; 	
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        case WVGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 800;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 480;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 640;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 480; 	
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 480; 	
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        case FWVGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 864;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 480;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 640;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 480;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 480; 	
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        case WXGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 1280;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 752;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 960;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 720;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 752;
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        case WSVGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 1024;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 608;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 960;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 720;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 752;
            DEFAULT_SQUARE_PICTURE_SIZE = 272;

            break;
        case WQVGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 400;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 240;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 320;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 240;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 240; 	
            DEFAULT_SQUARE_PICTURE_SIZE = 240;
            break;
        case HVGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 400;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 320;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 384;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 288;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 320;
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        case QVGA:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 288;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 192;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 320;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 240;
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = 240; 	
            DEFAULT_SQUARE_PICTURE_SIZE = 240;
            break;
        default:
            MAIN_CAMERA_PREVIEW_WIDTH_WIDE = 1280;
            MAIN_CAMERA_PREVIEW_HEIGHT_WIDE = 720;
            MAIN_CAMERA_PREVIEW_WIDTH_4x3 = 960;
            MAIN_CAMERA_PREVIEW_HEIGHT_4x3 = 720;
            // The square preview is 960 on one platform and 720 on all others; the other default
            // sizes are fixed.
            MAIN_CAMERA_PREVIEW_SIZE_1x1 = isNvidiaPlatform() ? 960 : 720;
            DEFAULT_SQUARE_PICTURE_SIZE = 272;
            break;
        }
        
        //FRONT_CAMERA_PREVIEW
    	switch(SCREEN_RESOLUTION) {
        case QHD:
        	// For QHD with a non-VGA front camera this gives 960x544; with a VGA front camera it
        	// gives 640x368.
        	if(supportWideScreen2ndCamera() && !isVGA2ndCamera() )
        	{
                FRONT_CAMERA_PREVIEW_WIDTH_WIDE = 960;
                FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = 544;
        	}
            else
            {
                FRONT_CAMERA_PREVIEW_WIDTH_WIDE = 640;
                FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = 368;
            }
            break;
        case WVGA:
            if(supportWideScreen2ndCamera() && !isVGA2ndCamera() ) 
            {                    
                FRONT_CAMERA_PREVIEW_WIDTH_WIDE = 800;
                FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = 480;
            }
            else
            {
                FRONT_CAMERA_PREVIEW_WIDTH_WIDE = 640;    
                FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = 384;
            }
            break;
        case WSVGA:
        	FRONT_CAMERA_PREVIEW_WIDTH_WIDE = 1232;
            FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = 720;
            break;
        case HVGA:
        	FRONT_CAMERA_PREVIEW_WIDTH_WIDE = 640;
            FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = 416;
            break;
        default:
        	FRONT_CAMERA_PREVIEW_WIDTH_WIDE = MAIN_CAMERA_PREVIEW_WIDTH_WIDE;
        	FRONT_CAMERA_PREVIEW_HEIGHT_WIDE = MAIN_CAMERA_PREVIEW_HEIGHT_WIDE;
            break;
        }        

    	// A VGA front camera forces 640x480 for 4:3 and 480 for square. Otherwise the main
    	// camera's values are reused, for example 1440x1088 and 1088 on FHD.
    	FRONT_CAMERA_PREVIEW_WIDTH_4x3 = isVGA2ndCamera() ? 640 : MAIN_CAMERA_PREVIEW_WIDTH_4x3;
    	FRONT_CAMERA_PREVIEW_HEIGHT_4x3 = isVGA2ndCamera() ? 480 : MAIN_CAMERA_PREVIEW_HEIGHT_4x3;
    	FRONT_CAMERA_PREVIEW_SIZE_1x1 = isVGA2ndCamera() ? 480 : MAIN_CAMERA_PREVIEW_SIZE_1x1;
    	
    	// The 5:4 size is 608x480 on FWVGA and 688x544 on every other resolution.
    	FRONT_CAMERA_PREVIEW_WIDTH_5x4 =  SCREEN_RESOLUTION == ScreenResolution.FWVGA? 608 : 688;
    	FRONT_CAMERA_PREVIEW_HEIGHT_5x4 =  SCREEN_RESOLUTION == ScreenResolution.FWVGA? 480 : 544;
        {
            // sku_id 13, 7 and 10 map to the three named CustomMMS constants. Any other value,
            // including the default 0, gives Default.
            int sku_id = getCustomizationReader("System").readInteger("sku_id",0);
            if( sku_id == 13 ) {
                CUSTOM_MMS = CustomMMS.Verizon;
            }
            else if( sku_id == 7 ) {
                CUSTOM_MMS = CustomMMS.ATT;
            }
            else if( sku_id == 10 ) {
                CUSTOM_MMS = CustomMMS.Sprint;
            }
            else {
                CUSTOM_MMS = CustomMMS.Default;
            }
        }
        // The application object is dereferenced here, so CameraApplication.current() must return
        // a usable application when this class is first loaded.
        mBundleSIE = CameraApplication.current().getSIEBundle(false);
    }

    public static boolean supportSaveMirrorImage()
    {
        return true;
    }
		
	public static boolean keepPreviewRatio()
    {
        return false;
    }
	
	/**
	 * Builds a new customization manager on every call and asks it for the named group's reader.
	 * The methods above cache what they read, so each of them reads its setting on first use only.
	 */
	public static HtcWrapCustomizationReader getCustomizationReader(String group_name)
	{
		HtcWrapCustomizationManager customizationManage = new HtcWrapCustomizationManager();
		return customizationManage.getCustomizationReader(group_name, 1, true);
	}
	
    public static boolean hasSubCamera(){
        if(mHasSubCamera == null){
            boolean foundSubCam = false;
            LOG.W("DisplayDevice","hasSubCamera() - Checking sub camera");

            final String[] camSensorList = new String[]{
                    "/sys/android_camera2/sensor",
                    "/sys/android_camera3/sensor",
            };

            // Scans the list from the last entry back, so camera3 is checked before camera2. The
            // scan stops at the first sensor whose first line ends with "subcam".
            for (int i = camSensorList.length - 1; i >= 0; i--) {
                try {
                    final File cameraSensor = new File(camSensorList[i]);
                    if (cameraSensor.exists()) {
                        // Only the first line is read, hence the small 64-character buffer. The
                        // finally block closes the reader even when the loop breaks out.
                        final BufferedReader sysFileReader = new BufferedReader(new FileReader(cameraSensor), 64);
                        try {
                            final String line = sysFileReader.readLine();
                            if (line != null && line.endsWith("subcam")) {
                                foundSubCam = true;
                                break;
                            }
                        } finally {
                        	FileUtility.closeSilently(sysFileReader);
                        }
                    }
                } catch (Throwable err) {
                    LOG.E("DisplayDevice","hasSubCamera() - Fail to check sensor file '" + camSensorList[i] + "'",err);
            	}		    
            }
            
            if (foundSubCam){
                LOG.W("DisplayDevice","hasSubCamera() - Has sub camera");
            }else{
                LOG.W("DisplayDevice","hasSubCamera() - No sub camera");
                
            }
            // The result is cached even when false, so a sensor file that appears later is not
            // noticed.
            mHasSubCamera = foundSubCam;
        }
        return mHasSubCamera;
    }
    
    public static long getTotalMemory() {
        // The field is volatile, so a value stored by one thread is seen by others. The memory
        // query runs only while the field is null.
        if (mTotalMemory == null) {
            final ActivityManager activityManager 
                    = (ActivityManager)CameraApplication.current().getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes, the same unit that isSmallRamDevice compares against.
            mTotalMemory = memoryInfo.totalMem;

            LOG.V("DisplayDevice","getTotalMemory() - Total memory is ",mTotalMemory);
        }
        return mTotalMemory;
    }
}
