/*
 * Holds the camera app's feature switches as static state drawn from three sources: a
 * customization bundle read once when the class loads, a feature table, and customization readers
 * picked by section name. Values from the bundle go into plain fields at load time. Most other
 * getters keep their answer in a nullable wrapper field, where null means not yet computed, and
 * fill it on the first call. Many getters combine hardware facts (camera types, small RAM,
 * gyroscope, display size) with these tables, and a few build on each other, such as the duo
 * switch button on the UFocus getters. cleanSensorRelatedProperty clears seven of the cached
 * answers so they are worked out again on the next call.
 */
package com.htc.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.htc.camera.config.FeatureTable;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 * Every member is static, so one copy of each setting is shared across the whole process.
 */
public final class FeatureConfig
{
    private static String TAG = "FeatureConfig";

    /**
     * Cache for isSplitCaptureModeSupported; null until its first call, and set back to null by
     * cleanSensorRelatedProperty.
     */
    private static Boolean mCanEnableSplitCapture = null;

    /**
     * Filled from the bundle key audio_stream_max_volume_percent, which defaults to 100 when the
     * key is absent.
     */
    private static int mAudioStreamMaxVolPercent  = 0;
    private static boolean mIsForceShutterSound   = false;
    private static boolean mIsMuteFocusSound      = false;
    private static boolean mIsEnableGeoTagDefault = false;

    /**
     * Lazily filled caches: null means the source has not been read yet, and each getter sets its
     * field at most once unless cleanSensorRelatedProperty clears it.
     */
    private static Boolean mCanEnableVoiceCapture 	  = null;
    private static Boolean mCanEnableAutoCapture  	  = null;
    /**
     * Flag from the Android_Multimedia customization section; when true, forceSutterSound returns
     * true whatever the other rules say.
     */
    private static Boolean mIsForceShutterSoundFromACC 	 = null;

    private static Boolean mIsDualLensParamNeeded 	  		= null;
    private static Boolean mIsDualLensDisabledInPanorama 	= null;
    private static Boolean mIsPanoramaPlusSceneNeeded 		= null;
    private static Boolean mIsPanoramaSupported 			= null;
    private static Boolean mIsNonZSLSensor	    			= null;
    private static Boolean mIsUFocusSupported    			= null;
    private static Boolean mIsPhotoBoothSupported           = null;
    private static Boolean mIsRawPhotoSupported             = null;
    private static Boolean mIsUFocusCaptreModeSupported 	= null;
	private static Boolean mCanEnableHumanJoint				= null;
	private static Boolean mSupportPanoramaPlus 			= null;
	private static Boolean mSupportManualCapture 			= null;
	private static Boolean mSupportSameFeaturesForAllCams   = null;
    /**
     * After getGyroCutoff runs this holds a value read from customization, or 2.5 when the read
     * value is zero or below or cannot be parsed.
     */
    private static Float   mGyroCutoff                      = null;
    private static Boolean mSupportZoeInVideoCapture        = null;
    private static Boolean mCanEnableZoe 				    = null;
    /**
     * Both skin levels are clamped into the range 0.0 to 1.0 by their getters before they are
     * cached.
     */
    private static Float   mSelfieSkinLevel                 = null;
    private static Float   mPhotoBoothSkinLevel             = null;
    private static Boolean mSupportChinaSenseFeature        = null;
    private static Boolean mSupportChinaSenseFeatureTypeB   = null;
    private static Boolean mSupportChinaSenseFeatureTypeB_new   = null;
    private static Boolean mSupportContinuousBurstShot      = null;
    /**
     * Burst shot count from the Camera customization section, 99 when the key is absent.
     */
    private static Integer mShotCount                       = null;
    private static Boolean mSupportDuoCameraSwitchButton    = null;
    private static Boolean mIsCMCC                          = null;
    private static Boolean mIsKDDI                          = null;
    private static Boolean mIsSprint                        = null;
    private static Boolean mIsVerizon                       = null;
    private static Boolean mIsShowSensorFocusIndicator      = null;
    private static boolean mIsShowFlashLightHint            = false;
    private static Boolean mIsSimCardStateMonitorNeed       = null;

    /**
     * Plain fields filled by initialFromSIEBoundle during class initialization; they have no null
     * state and are never re-read.
     */
    private static boolean mIsDefaultFrontVideoResolution720p = false;
    private static boolean mIsDefaultMaxMainVideoResolution   = false;
    /**
     * Stays -1 when the bundle has no mms_recording_limit key, and getMMSDuration returns it
     * unchanged.
     */
    private static int     mMMSRecordingLimit 		      	  = -1;
    private static String  mMMSVideoEncoder 			      = null;
    private static int     mMMSVideoBitRate 			      = 0;
    private static int     mMMSVideoFrameRate 			      = 0;
    private static Boolean mIsDefaultLockFocusInVideo         = null;
    private static boolean mIsMMSChangeFrameRate              = false;
    private static boolean mIsMMSneedAMRNB                    = false;
    /**
     * Cached answer of hasSystemBar, computed from the default display on the first call.
     */
    private static Boolean  mHasSystemBar                     = null;

	static {
        // Runs once when the class is first initialized, so every bundle-based field is set before
        // any getter can return it.
        initialFromSIEBoundle();
    }

    /**
     * Copies the customization bundle into plain fields. Each value is stored as a string and
     * parsed: Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" gives
     * true and "yes" gives false, while Integer.parseInt throws on text that is not an integer,
     * and nothing in this method catches that.
     */
    protected static void initialFromSIEBoundle()
    {
        // Key read only to test whether the first bundle can be read; the value it returns is
        // thrown away.
        String sKey = "change_zoom_by_volume_keys";
        String sDefault = "false";
        Bundle boundle = CameraApplication.current().getSIEBundle(false);

        try
        {
            // Probe the bundle; fall back to a reloaded one if it cannot be read
            boundle.getString(sKey, sDefault);
        }
        catch (Throwable tr)
        {
            LOG.E(TAG, "Parse custimization from Bundle failed", tr);
            // Asks for the bundle again with true; every read below uses whichever bundle this
            // leaves in place.
            boundle = CameraApplication.current().getSIEBundle(true);
        }
		
		mIsDefaultFrontVideoResolution720p = Boolean.parseBoolean(boundle.getString("is_default_front_video_resolution_720p", "false"));
        LOG.V(TAG, "mIsDefaultFrontVideoResolution720p:" + mIsDefaultFrontVideoResolution720p);
        mIsDefaultMaxMainVideoResolution   = Boolean.parseBoolean(boundle.getString("is_default_max_main_video_resolution", "false"));
        LOG.V(TAG, "mIsDefaultMaxMainVideoResolution:" + mIsDefaultMaxMainVideoResolution );
        mMMSRecordingLimit                 = Integer.parseInt(boundle.getString("mms_recording_limit", "-1"));
        LOG.V(TAG, "mMMSRecordingLimit:" + mMMSRecordingLimit);
        // The defaults 80000 bit rate, 30 frame rate and H263 encoder apply only when the bundle
        // has no matching key.
        mMMSVideoBitRate                   = Integer.parseInt(boundle.getString("mms_video_bitrate", "80000"));
        LOG.V(TAG, "mMMSVideoBitRate:" + mMMSVideoBitRate);
        mMMSVideoFrameRate                 = Integer.parseInt(boundle.getString("mms_video_framerate", "30"));
        LOG.V(TAG, "mMMSVideoFrameRate:" + mMMSVideoFrameRate);
        mMMSVideoEncoder                   = boundle.getString("mms_video_encoder", "H263");
        LOG.V(TAG, "mMMSVideoEncoder:" + mMMSVideoEncoder);
        mIsMuteFocusSound                  = Boolean.parseBoolean(boundle.getString("is_mute_focus_sound", "false"));
        LOG.V(TAG, "mIsMuteFocusSound:" + mIsMuteFocusSound);
        mIsMMSChangeFrameRate 			   = Boolean.parseBoolean(boundle.getString("mms_preview_change_framerate", "false"));
        LOG.V(TAG, "mIsMMSChangeFrameRate:" + mIsMMSChangeFrameRate);
        mIsMMSneedAMRNB 			   	   = Boolean.parseBoolean(boundle.getString("mms_need_apply_amrnb", "false"));
        LOG.V(TAG, "mIsMMSneedAMRNB:" + mIsMMSneedAMRNB);
        mAudioStreamMaxVolPercent          = Integer.parseInt(boundle.getString("audio_stream_max_volume_percent", "100"));
        LOG.V(TAG, "mAudioStreamMaxVolPercent:" + mAudioStreamMaxVolPercent);
        mIsForceShutterSound                = Boolean.parseBoolean(boundle.getString("is_force_shutter_sound", "false"));
        LOG.V(TAG, "mIsForceShutterSound:" + mIsForceShutterSound);
        // Geotagging and the flash light hint (below) default to true when their keys are absent,
        // unlike the other bundle flags, which default to false.
        mIsEnableGeoTagDefault  = Boolean.parseBoolean(boundle.getString("enable_geo_tag_default", "true"));
        LOG.V(TAG, "mIsEnableGeoTagDefault:" + mIsEnableGeoTagDefault);
        mIsShowFlashLightHint = Boolean.parseBoolean(boundle.getString("is_show_flashlight_hint", "true"));
        LOG.V(TAG, "mIsShowFlashLightHint:" + mIsShowFlashLightHint);
    }
	
	public static boolean canChangeFrameRate()
    {
        return mIsMMSChangeFrameRate;
    }
	
	public static boolean canEnableZoe()
    {
	    // Reads the feature table once with default false; isSupportZoeInVideoCapture copies this
	    // answer.
	    if(mCanEnableZoe == null) {
            mCanEnableZoe = FeatureTable.current().getBoolean(FeatureTable.ENABE_ZOE, false);
        }
        return mCanEnableZoe;
    }

    public static boolean canEnableVoiceCapture()
    {
        if(mCanEnableVoiceCapture == null) {
            // Camera customization section, default true; the answer is logged only on the first
            // call, when it is read.
            mCanEnableVoiceCapture = DisplayDevice.getCustomizationReader("Camera").readBoolean("grant_voice_capture_enabled", true);
            LOG.W(TAG, "canEnableVoiceCapture() - mCanEnableVoiceCapture:" + mCanEnableVoiceCapture);
        }
        return mCanEnableVoiceCapture;
    }

    public static boolean canEnableAutoCapture()
    {
        if(mCanEnableAutoCapture == null) {
            mCanEnableAutoCapture = DisplayDevice.getCustomizationReader("Camera").readBoolean("grant_auto_selfi_enabled", true);
            LOG.W(TAG, "canEnableAutoCapture() - mCanEnableAutoCapture:" + mCanEnableAutoCapture);
        }
        return mCanEnableAutoCapture;
    }
    
	public static boolean canEnableHumanJoint() {
		if (mCanEnableHumanJoint == null) {
			mCanEnableHumanJoint = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_HUMAN_JOINT, false);
			LOG.W(TAG, "canEnableHumanJoint() - " + mCanEnableHumanJoint);
		}
		return mCanEnableHumanJoint;
	}
	
    public static boolean canSelectRecordWithAudio() {
        return false;
    }

    public static boolean canSelectStereoAudioRecording() {
        return false;
    }

    public static boolean canSelectVideoStabilization() {
        // Not cached here; every call asks CameraConfigFileReader again.
        return CameraConfigFileReader.getVideoDISOptionSupportedType();
    }

    public static boolean canHTCSkinBeautifer()
    {
        return true;
    }

    /**
     * Decides whether the shutter sound must play. The Android_Multimedia flag is read once, and
     * when it is true the method returns true at once. Otherwise, with an SIE bundle present, the
     * bundle flag alone is enough, or else the SIM check; without a bundle only the SIM check
     * counts. The SIM check needs isSimCardStateMonitorNeeded and the SIM operator property equal
     * to "46605". It is evaluated on every call, so a new SIM is seen without any reset.
     */
    public static boolean forceSutterSound() {
        
        if(mIsForceShutterSoundFromACC == null) {
            mIsForceShutterSoundFromACC = DisplayDevice.getCustomizationReader("Android_Multimedia").readBoolean("support_camera_enforce_shuttersound", false);
            LOG.V(TAG, "mIsForceShutterSoundFromACC:" + mIsForceShutterSoundFromACC);
        }

        if(!mIsForceShutterSoundFromACC) {
            if(CameraApplication.current().hasSIE()) {
                // Example: flag from bundle false, monitoring on, operator "46605" gives false ||
                // (true && true) = true.
                return mIsForceShutterSound || 
                        (isSimCardStateMonitorNeeded() && 
                        CameraApplication.current().getProperty(CameraApplication.PROPERTY_SIM_OPERATOR).equals("46605"));
            } else {
                if(isSimCardStateMonitorNeeded()) {
                    CameraApplication cameraApplication = CameraApplication.current();
                    // Returns false when there is no current application instance, before reading
                    // the operator property.
                    return (cameraApplication != null) && 
                            (cameraApplication.getProperty(CameraApplication.PROPERTY_SIM_OPERATOR).equals("46605"));
                } else {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    public static boolean enableGeoTagByDefault() {
        return mIsEnableGeoTagDefault;
    }

	/**
	 * Possible reactions to a driver callback timeout; the getter below always picks
	 * ThrowException.
	 */
	public static enum DriverCallbackTimeoutHandlingPolicy {
        Ignore,
        RecoverSilently,
        ThrowException
    }

    public static DriverCallbackTimeoutHandlingPolicy getDriverCallbackTimeoutHandlingPolicy() {
        return DriverCallbackTimeoutHandlingPolicy.ThrowException;
    }
    
    public static int getMMSDuration() {
        // Returns -1 when the bundle set no recording limit.
        return mMMSRecordingLimit;
    }

    public static String getMMSVideoEncoder() {
        return mMMSVideoEncoder;
    }

    public static int getMMSVideoBitRate() {
        return mMMSVideoBitRate;
    }

    public static int getMMSVideoFrameRate() {
        return mMMSVideoFrameRate;
    }
    
    public static boolean isShowFlashLightHint() {
        return mIsShowFlashLightHint;
    }
    
    public static boolean isDefaultMaxMainVideoResolution() {
        return mIsDefaultMaxMainVideoResolution;
    }
    
    public static boolean isFrontCameraFaceBeautifierSupported() {
        return false;
    }

    public static boolean isFrontCamMainCamReviewDurationSync() {
        return false;
    }

    public static boolean isFrontCameraSceneEnabled()
    {
        return true;
    }

    public static boolean isFrontCameraVideoSceneEnabled()
    {
        // Front video scenes follow the shared-features customization flag rather than a flag of
        // their own.
        return supportSameFeaturesForAllCameras();
    }

    /**
     * Computed once and cached until cleanSensorRelatedProperty. On small-RAM devices only the
     * small-RAM feature table flag (default false) counts, and the cameras are not checked.
     * Otherwise both main and front cameras must exist, the feature table flag (default true) must
     * allow it, and the Camera customization flag (default true) decides last.
     */
    public static final boolean isSplitCaptureModeSupported() {

        if(mCanEnableSplitCapture == null) {
            
            if(DisplayDevice.isSmallRamDevice()) {
                mCanEnableSplitCapture = FeatureTable.current().getBoolean(FeatureTable.ENABLE_SPLIT_CAPTUR_WITH_SMALL_RAM, false);
            } else {   
            
                //Needs both a main and a front camera
                if(!CameraType.Main.isSupported || !CameraType.Front.isSupported) {
                    mCanEnableSplitCapture = false;
                
                //Check grant feature permission
                } else {
                    final FeatureTable featureTable = FeatureTable.current();
    
                    // Read feature table
                    if(!featureTable.getBoolean(FeatureTable.CAN_ENABLE_SPLIT_CAPTURE, true)) {
                        mCanEnableSplitCapture = false;
                    } else {
                        //Read customization config
                        mCanEnableSplitCapture = DisplayDevice.getCustomizationReader("Camera")
                                .readBoolean("grant_split_capture_enabled", true);
                    }
                }
            }
        }
    
        // The cache is non-null here, because every branch above assigns it.
        return mCanEnableSplitCapture.booleanValue();
    }

    /**
     * Same layered order as split capture: the small-RAM flag alone on small-RAM devices, then a
     * front camera, the feature table and the customization flag; the result is logged once, when
     * it is computed.
     */
    public static boolean isPhotoBoothSupported() {
        
        if(mIsPhotoBoothSupported == null) {
            
            if(DisplayDevice.isSmallRamDevice()) {
                mIsPhotoBoothSupported = FeatureTable.current().getBoolean(FeatureTable.ENABLE_PHOTO_BOOTH_WITH_SMALL_RAM, false);

            } else if(!CameraType.Front.isSupported) {
                mIsPhotoBoothSupported = false;
            
            //Check grant feature permission
            } else if(!FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_PHOTO_BOOTH, true)) {
                mIsPhotoBoothSupported = false;
            } else {
                //Read customization config
                mIsPhotoBoothSupported = DisplayDevice.getCustomizationReader("Camera").readBoolean("grant_photobooth_enabled", true);
            }
            LOG.W(TAG, "mIsPhotoBoothSupported:"+mIsPhotoBoothSupported);
        }
                
        return mIsPhotoBoothSupported.booleanValue();
    }

    public static boolean isRawPhotoSupported() {
        
        // Needs a main camera and a device that is not small-RAM before the feature table (default
        // false) is read; the log line runs only on the table path.
        if(mIsRawPhotoSupported == null) {

            // Check the hardware capability
            if(!CameraType.Main.isSupported || DisplayDevice.isSmallRamDevice())
            {
                mIsRawPhotoSupported  = false;

            } else {
                mIsRawPhotoSupported  = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_RAW_PHOTO,false);   
                LOG.W(TAG, "mIsRawPhotoSupported:"+mIsRawPhotoSupported);
            }
        }
        
        return mIsRawPhotoSupported.booleanValue();
    }

    public static boolean isInitialFakeRotationEnabled() {
        return true;
    }

    public static boolean isMuteFocusSound() {
        return mIsMuteFocusSound;
    }

    public static boolean isMMSneedAMRNB() {
        return mIsMMSneedAMRNB;
    }

    public static final boolean isSimCardStateMonitorNeeded() {
        if(mIsSimCardStateMonitorNeed == null) {
            // Camera customization section, default false; forceSutterSound checks this before it
            // compares the SIM operator.
            mIsSimCardStateMonitorNeed = DisplayDevice.getCustomizationReader("Camera").readBoolean("is_simcard_state_monitor_needed", false);
        }
        return mIsSimCardStateMonitorNeed.booleanValue();
    }

    public static boolean isVideoSceneSupported() {
        return true;
    }
	
	public static boolean isPanoramaPlusSceneNeeded() {
		if (mIsPanoramaPlusSceneNeeded == null) {
			mIsPanoramaPlusSceneNeeded = FeatureTable.current().getBoolean(FeatureTable.IS_PANORAMA_PLUS_SCENE_NEEDED,false);
			LOG.W(TAG, "mIsPanoramaPlusSceneNeeded:" + mIsPanoramaPlusSceneNeeded);
		}
		return mIsPanoramaPlusSceneNeeded;
	}
	
	/**
	 * Without a main camera the answer is false and the customization value is never read. If
	 * reading it throws, panorama is treated as supported rather than disabled.
	 */
	public static boolean isPanoramaSupported() {
		if (mIsPanoramaSupported == null) {
			if (CameraType.Main.isSupported) {
                try {
				    mIsPanoramaSupported = DisplayDevice.getCustomizationReader("Camera").readBoolean("support_panorama",true);
					LOG.V(TAG, "mIsPanoramaSupported:", mIsPanoramaSupported);
				} catch (Exception e) {
					LOG.E(TAG, "isPanoramaSupported() - Cannot get support_panorama value", e);
                    mIsPanoramaSupported = true;
				}
			} else {
				LOG.E(TAG, "isPanoramaSupported() - No main camera in this device");
				mIsPanoramaSupported = false;
			}
		}

		return mIsPanoramaSupported.booleanValue();
	}

    /**
     * Unlike most getters, this one reads and fills its cache only when a main camera exists;
     * without one it returns false and leaves mIsUFocusSupported null.
     */
    public static boolean isUFocusSupported() {
        boolean bUFocusSupported = false;
        if(CameraType.Main.isSupported) {
            if(mIsUFocusSupported == null) {
                // The default applies only when the feature table has no value. Since && binds
                // tighter than ||, it reads (no sub camera and not small RAM) or (MTK and (sub
                // camera or not small RAM)). Example: an MTK device with a sub camera and small
                // RAM gets false || (true && true) = true; a device that is not MTK but has a sub
                // camera gets false.
                bUFocusSupported = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_UFOCUS, !DisplayDevice.hasSubCamera() && !DisplayDevice.isSmallRamDevice() || DisplayDevice.isMTKPlatform() && (DisplayDevice.hasSubCamera() || !DisplayDevice.isSmallRamDevice()));
                mIsUFocusSupported = bUFocusSupported;
                LOG.W(TAG, "mIsUFocusSupported:"+mIsUFocusSupported);
            }
            bUFocusSupported = mIsUFocusSupported.booleanValue();
        }
        return bUFocusSupported;
    }
	
	public static boolean isUFocusCaptureModeSupported() {
        boolean bUFocusCaptreModeSupported = false;
        if(CameraType.Main.isSupported) {
            if(mIsUFocusCaptreModeSupported == null) {
                // Capture mode needs UFocus support and no sub camera; the log on the next line
                // runs on every call, not only the first.
                mIsUFocusCaptreModeSupported = isUFocusSupported() && !DisplayDevice.hasSubCamera();
            }
            LOG.W(TAG, "mIsUFocusCaptreModeSupported:"+mIsUFocusCaptreModeSupported);
			bUFocusCaptreModeSupported = mIsUFocusCaptreModeSupported.booleanValue();	
		}
		return bUFocusCaptreModeSupported;
	}

	public static boolean isDualLensDisabledInPanorama() {
		if (mIsDualLensDisabledInPanorama == null) {
			mIsDualLensDisabledInPanorama = FeatureTable.current().getBoolean(FeatureTable.DISABLE_DUAL_LENS_IN_PANORAMA_MODE,false);
			LOG.W(TAG, "mIsDualLensDisabledInPanorama:" + mIsDualLensDisabledInPanorama);
		}
		return mIsDualLensDisabledInPanorama;
	}
	
	public static boolean isDualLensParamNeeded() {
		if (mIsDualLensParamNeeded == null) {
			mIsDualLensParamNeeded = FeatureTable.current().getBoolean(FeatureTable.NEED_SET_DUAL_LENS_PARAM,false);
			LOG.W(TAG, "mIsDualLensParamNeeded:" + mIsDualLensParamNeeded);
		}
		return mIsDualLensParamNeeded;
	}
    
    public static final boolean useNativeJpegRawDataBuffer() {
        return false;
    }

    public static boolean useSeparateWhiteBalanceSettings() {
        return DisplayDevice.supportSpecific2ndCamera();
    }

    public static boolean useSpecialPanoramaResolutions() {
        return true;
    }

    /**
     * Readers return a boxed value unboxed here; 99 is used when the key is absent.
     */
    public static int getBurstContinueousShotCount() {
        if(mShotCount == null) {
            mShotCount = DisplayDevice.getCustomizationReader("Camera").readInteger("burst_shot_count", 99);
        }
        return mShotCount;
    }

	public static boolean isSupportSmallPhoneCallUIDialog() {
		return false;
	}

	public static boolean isCustomPhoneApp() {
		return false;
	}

    /**
     * A system bar is taken to exist when the usable display size from getSize is smaller than the
     * full size from getRealSize. For example, 1080x1920 usable against 1080x2040 real gives true.
     */
    public static boolean hasSystemBar()
    {
        if(mHasSystemBar == null) {
            WindowManager wm = (WindowManager)CameraApplication.current().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Point display = new Point();
                Point full = new Point();
                wm.getDefaultDisplay().getSize(display);
                wm.getDefaultDisplay().getRealSize(full);
                mHasSystemBar = !display.equals(full) ? true : false;
            } else {
                // Without hardware home and back keys a system bar is assumed
                mHasSystemBar = (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
                        &&KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK))? false : true;
            }
        }
        return mHasSystemBar;
    }

	public static boolean requestAudioFocusInVideoMode() {
		return false;
	}
	
	public static boolean requestAudioFocusWhileRecording() {
		return true;
	}
	
	/**
	 * Needs a main camera and a device that is not small-RAM, then the feature table flag (default
	 * true), then a gyroscope. A missing sensor manager counts as no gyroscope, so the answer is
	 * false. When the table flag is false the cached value simply stays false.
	 */
	public static boolean supportPanoramaPlus() {
		if (mSupportPanoramaPlus == null) {
			if (CameraType.Main.isSupported && !DisplayDevice.isSmallRamDevice()) {
				mSupportPanoramaPlus = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_PANORAMA_PLUS, true);
				if (mSupportPanoramaPlus) {
					// Check support sensor hardware
					SensorManager sensorManager = (SensorManager) CameraApplication.current().getSystemService(Context.SENSOR_SERVICE);
					boolean hasGyroscope = (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
					if (hasGyroscope) {
						mSupportPanoramaPlus = true;
					} else {
						LOG.W(TAG, "supportPanoramaPlus() - No gyroscope in this device");
						mSupportPanoramaPlus = false;
					}
				} else {
					LOG.V(TAG, "supportPanoramaPlus() - Panorama+ is disabled");
				}
			} else {
				LOG.E(TAG, "supportPanoramaPlus() - No main camera or is small ram device");
				mSupportPanoramaPlus = false;
			}
		}

		return mSupportPanoramaPlus.booleanValue();

	}
	
	/**
	 * Small-RAM devices never get manual capture; other devices use the feature table flag,
	 * default true.
	 */
	public static boolean supportManualCapture() {
		if (mSupportManualCapture == null) {
			if (!DisplayDevice.isSmallRamDevice()) {
				mSupportManualCapture = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_MANUAL_CAPTURE, true);
				LOG.V(TAG, "supportManualCapture() - Support manual capture: " + mSupportManualCapture);
			}else{
				 mSupportManualCapture = false;
				 LOG.V(TAG, "supportManualCapture() - Small ram device");
			}
		}
		return mSupportManualCapture.booleanValue();
	}

	public static boolean supportSameFeaturesForAllCameras()
    {
        if (mSupportSameFeaturesForAllCams==null)
        {
            mSupportSameFeaturesForAllCams = DisplayDevice.getCustomizationReader("Camera").readBoolean("support_same_features_for_all_cameras", false);
        }
        return mSupportSameFeaturesForAllCams;
    }

	/**
	 * Parses the Camera customization string, default "2.5". A value of zero or below, such as
	 * "0", is replaced by 2.5, and a parse failure such as "abc" also gives 2.5 through the catch;
	 * "3.1" is kept as 3.1.
	 */
	public static float getGyroCutoff() {

		if (mGyroCutoff == null) {
			try {
				mGyroCutoff = Float.valueOf(DisplayDevice.getCustomizationReader("Camera").readString("gyro_cutoff","2.5"));
				LOG.V(TAG, "mGyroCutoff:", mGyroCutoff);
				if (mGyroCutoff <= 0.f) {
					LOG.V(TAG, "getGyroCutoff() - Set cutoff to default");
					mGyroCutoff = 2.5f;
				}
			} catch (Exception e) {
				LOG.E(TAG, "getGyroCutoff() - Cannot get gyro cutoff, set to default", e);
				mGyroCutoff = 2.5f;
			}
		}

		return mGyroCutoff.floatValue();
	}

    public static boolean isSupportZoeInVideoCapture() {
        if(mSupportZoeInVideoCapture == null) {
            // Copies canEnableZoe once; after that, later answers from canEnableZoe are not
            // re-read here.
            mSupportZoeInVideoCapture = canEnableZoe();
        }
        return mSupportZoeInVideoCapture.booleanValue();
    }

    public static boolean isNonZSLSensor() {
        if(mIsNonZSLSensor == null) {
            mIsNonZSLSensor = FeatureTable.current().getBoolean(FeatureTable.NON_ZSL_SENSOR, false);
            LOG.W(TAG, "isNonZSLSensor() - " + mIsNonZSLSensor);
        }
        return mIsNonZSLSensor.booleanValue();
    }

    /**
     * Small-RAM devices use the small-RAM flag (default false); others use the burst flag (default
     * true); both come from the feature table.
     */
    public static boolean isSupportContinuousBurstShot() {
        if (mSupportContinuousBurstShot == null) {

            //if small ram device
            if(DisplayDevice.isSmallRamDevice()) {
                mSupportContinuousBurstShot = FeatureTable.current().getBoolean(FeatureTable.ENABLE_BURST_WITH_SMALL_RAM, false);
            }
            //Check grant feature permission
            else {
                mSupportContinuousBurstShot = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_BURST, true);
            }
        }
        return mSupportContinuousBurstShot.booleanValue();
    }
    
    public static boolean isSupportChinaSenseFeature()
    {
        // Read from the System customization section; if the reader throws, the feature is treated
        // as off and that answer is cached.
        if (mSupportChinaSenseFeature == null)
		{
			try
			{
				mSupportChinaSenseFeature = DisplayDevice.getCustomizationReader("System").readBoolean("support_china_sense_feature", false);
				LOG.V(TAG, "mSupportChinaSenseFeature:", mSupportChinaSenseFeature);
				
			}
			catch (Exception e)
			{
				LOG.E(TAG, "mSupportChinaSenseFeature() - Cannot get mSupportChinaSenseFeature value", e);
				mSupportChinaSenseFeature = false;
			}
		}    
		
		return mSupportChinaSenseFeature.booleanValue();
    }

    /**
     * Reads two keys together and caches both, so the new-type flag is only ever filled through
     * this method. The method returns true if either key is true, and an exception sets both
     * caches to false.
     */
    public static boolean isSupportChinaSenseFeatureTypeB()
    {
        if (mSupportChinaSenseFeatureTypeB == null)
		{
			try
			{
			    HtcWrapCustomizationReader reader = DisplayDevice.getCustomizationReader("System");
				mSupportChinaSenseFeatureTypeB = reader.readBoolean("support_china_sense_typeb_feature", false);
				mSupportChinaSenseFeatureTypeB_new = reader.readBoolean("support_china_sense_typeb_new_feature", false);
				LOG.V(TAG, "mSupportChinaSenseFeature:", mSupportChinaSenseFeatureTypeB);
				
			}
			catch (Exception e)
			{
				LOG.E(TAG, "mSupportChinaSenseFeature() - Cannot get mSupportChinaSenseFeature value", e);
				mSupportChinaSenseFeatureTypeB = false;
				mSupportChinaSenseFeatureTypeB_new = false;
			}
		}    
		
		return mSupportChinaSenseFeatureTypeB.booleanValue() || mSupportChinaSenseFeatureTypeB_new.booleanValue();
    }
    
    /**
     * Because capture mode is UFocus without a sub camera, this works out to UFocus with a sub
     * camera. Example: UFocus true and sub camera true make capture mode false, so the button is
     * true.
     */
    public static boolean isDuoCameraSwitchButtonSupported() {
        
        if(mSupportDuoCameraSwitchButton == null) {        
            mSupportDuoCameraSwitchButton = isUFocusSupported() && !isUFocusCaptureModeSupported();        
            LOG.W(TAG, "mSupportDuoCameraSwitchButton:"+mSupportDuoCameraSwitchButton);
        }
        return mSupportDuoCameraSwitchButton.booleanValue();
        
    }

    /**
     * Parses the Camera customization string (default "0.5") and clamps it to 0.0 to 1.0: "1.7"
     * becomes 1.0 and "-0.2" becomes 0.0. When parsing fails, the fallback is 0.5 if
     * DisplayDevice.ishtcChina() is true and 0.0 otherwise.
     */
    public static float getSelfieSkinLevel() {
        if (mSelfieSkinLevel == null) {
            try {
                mSelfieSkinLevel = Float.valueOf(DisplayDevice.getCustomizationReader("Camera").readString("selfie_mode_skin_level","0.5"));
                if (mSelfieSkinLevel <= 0.0f) {
                    LOG.V(TAG, "getSelfieSkinLevel() - Set mSelfieSkinLevel to 0.0");
                    mSelfieSkinLevel = 0.0f;
                } else if (mSelfieSkinLevel > 1.0f) {
                    LOG.V(TAG, "getSelfieSkinLevel() - Set mSelfieSkinLevel to 1.0");
                    mSelfieSkinLevel = 1.0f;
                }
            } catch (Exception e) {
                LOG.E(TAG, "getSelfieSkinLevel() - Cannot get SelfieSkinLevel, set to default");
                if(DisplayDevice.ishtcChina()) {
                    mSelfieSkinLevel = 0.5f;
                } else {
                    mSelfieSkinLevel = 0.0f;
                }
            }
            LOG.V(TAG, "mSelfieSkinLevel:", mSelfieSkinLevel);
        }
        return mSelfieSkinLevel.floatValue();
    }
    
    /**
     * Same clamping as the selfie level with a default of "0.3"; when parsing fails, ishtcChina
     * devices get 0.3 and others get 0.0.
     */
    public static float getPhotoBoothSkinLevel() {
        if (mPhotoBoothSkinLevel == null) {
            try {
                mPhotoBoothSkinLevel = Float.valueOf(DisplayDevice.getCustomizationReader("Camera").readString("photo_booth_skin_level","0.3"));
                if (mPhotoBoothSkinLevel <= 0.0f) {
                    LOG.V(TAG, "getSelfieSkinLevel() - Set mPhotoBoothSkinLevel to 0.0");
                    mPhotoBoothSkinLevel = 0.0f;
                } else if (mPhotoBoothSkinLevel > 1.0f) {
                    LOG.V(TAG, "getSelfieSkinLevel() - Set mPhotoBoothSkinLevel to 1.0");
                    mPhotoBoothSkinLevel = 1.0f;
                }
            } catch (Exception e) {
                LOG.E(TAG, "getSelfieSkinLevel() - Cannot get PhotoBoothSkinLevel, set to default");
                if(DisplayDevice.ishtcChina()) {
                    mPhotoBoothSkinLevel = 0.3f;
                } else {
                    mPhotoBoothSkinLevel = 0.0f;
                }
            }
            LOG.V(TAG, "mPhotoBoothSkinLevel:", mPhotoBoothSkinLevel);
        }
        return mPhotoBoothSkinLevel.floatValue();
    }

    /**
     * Each of the four SKU checks compares the feature table's SKU id with one fixed number, reads
     * it only on the first call, and caches the answer.
     */
    public static boolean isCMCC() {
        if (mIsCMCC == null) {
            if(FeatureTable.current().getSkuId() == 26) {
                mIsCMCC = true;
            } else {
                mIsCMCC = false;
            }
        }
        return mIsCMCC.booleanValue();
    }

    public static boolean isSprint() {
        if (mIsSprint == null) {
            if(FeatureTable.current().getSkuId() == 10) {
                mIsSprint = true;
            } else {
                mIsSprint = false;
            }
        }
        return mIsSprint.booleanValue();
    }

    public static boolean isVerizon() {
        if (mIsVerizon == null) {
            if(FeatureTable.current().getSkuId() == 13) {
                mIsVerizon = true;
            } else {
                mIsVerizon = false;
            }
        }
        return mIsVerizon.booleanValue();
    }

    public static boolean isKDDI() {
        if (mIsKDDI == null) {
            if(FeatureTable.current().getSkuId() == 31) {
                mIsKDDI = true;
            } else {
                mIsKDDI = false;
            }
        }
        return mIsKDDI.booleanValue();
    }
	
	public static int getSensorSamplingRateInPan360(){
		// Not cached: the feature table is read on every call, and 0 is returned when the key is
		// absent.
		return FeatureTable.current().getInt(FeatureTable.SENSOR_SAMPLING_RATE_IN_PAN360,0);
	}


/**
 * Cache used by isSupportShoppingCaptureMode; it is filled only after both China sense checks
 * pass.
 */
private static Boolean mSupportShoppingCaptureMode      = null;
	
	public static boolean isSupportShoppingCaptureMode() {
		boolean isSupportShoppingCapture = false;
		// When either China sense check fails, the result is false and the feature table is not
		// read, so the cache stays null.
		if( FeatureConfig.isSupportChinaSenseFeature() &&  
			FeatureConfig.isSupportChinaSenseFeatureTypeB()
		)
		{
			if (mSupportShoppingCaptureMode == null) {
				mSupportShoppingCaptureMode = FeatureTable.current().getBoolean(FeatureTable.CAN_ENABLE_SHOPPING_CAPTURE_MODE, true);
			}
			isSupportShoppingCapture = mSupportShoppingCaptureMode;
		}
		
		return isSupportShoppingCapture;
	}

    /**
     * Cached in mIsSwitchZslAtApSide, which is declared further down the class; feature table
     * default false.
     */
    public static boolean IsSwitchZslAtApSide() {
        if (mIsSwitchZslAtApSide == null) {
            mIsSwitchZslAtApSide = FeatureTable.current().getBoolean(FeatureTable.SWITCH_ZSL_AT_AP_SIDE, false);
            LOG.W(TAG, "IsSwitchZslAtApSide() - " + mIsSwitchZslAtApSide);
        }
        return mIsSwitchZslAtApSide.booleanValue();
    }

	public static boolean isDefaultLockFocusInVideo() {
		if (mIsDefaultLockFocusInVideo == null) {
			// Feature table flag, default true, so focus is locked in video unless the table says
			// otherwise.
			mIsDefaultLockFocusInVideo = FeatureTable.current().getBoolean(FeatureTable.DEFAULT_LOCK_FOCUS_IN_VIDEO, true);
			LOG.W(TAG, "isDefaultLockFocusInVideo() - " + mIsDefaultLockFocusInVideo);
		}
		return mIsDefaultLockFocusInVideo;
	}
	
	private static Boolean mIsSwitchZslAtApSide = null;

	public static boolean isShowSensorFocusIndicator() {
        if (mIsShowSensorFocusIndicator == null) {
            // Feature table flag, default true; read once and cached.
            mIsShowSensorFocusIndicator = FeatureTable.current().getBoolean(FeatureTable.SHOW_SENSOR_FOCUS_INDICATOR, true);
            LOG.W(TAG, "isShowSensorFocusIndicator() - " + mIsShowSensorFocusIndicator);
        }
        return mIsShowSensorFocusIndicator;
    }

    /**
     * Clears the seven cached answers that depend on which cameras and sensors are present, so the
     * next call to each of their getters reads the hardware and tables again. Every other cache
     * and every bundle field keeps its current value.
     */
    public static void cleanSensorRelatedProperty() {
    	LOG.V(TAG, "setSensorChange()+");    

    	mCanEnableSplitCapture = null;
        mIsPhotoBoothSupported = null;
        mIsRawPhotoSupported   = null;
		mIsPanoramaSupported   = null;  
		mIsUFocusSupported	   = null;
		mIsUFocusCaptreModeSupported = null;
		mSupportPanoramaPlus = null;

    	LOG.V(TAG, "setSensorChange()-");
    }

}
