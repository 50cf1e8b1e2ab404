/*
 * Counts photos taken for each combination of camera settings, so usage can be reported per
 * setting combination. rebuildComposeKey joins about thirty setting codes into one colon-separated
 * key. The photo count for that key is read from a table stored under
 * "pref_bi_photo_mode_setting_snap_history". Each entry into the TakingPicture state adds one to
 * that count and stores it back. Scene, effect, dual-camera, split-capture and face/voice capture
 * events rebuild the key and reload its count. A capture failure on the camera thread is posted as
 * message 10001, which takes the count back down only while panorama plus is active.
 */
package com.htc.camera.bi;

import android.os.Message;

import com.htc.camera.CameraSettings;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IStableFace;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.MainPhotoCaptureMode;
import com.htc.camera.capturemode.PhotoBoothCaptureMode;
import com.htc.camera.capturemode.UFocusCaptureMode;
import com.htc.camera.dualcamera.DualCameraScene;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.BacklightScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EisScene;
import com.htc.camera.effect.FlowersScene;
import com.htc.camera.effect.HdrScene;
import com.htc.camera.effect.LandscapeEffect;
import com.htc.camera.effect.NightEffect;
import com.htc.camera.effect.PanoramaScene;
import com.htc.camera.effect.PortraitEffect;
import com.htc.camera.effect.SmartSceneDetectorScene;
import com.htc.camera.effect.WhiteboardEffect;
import com.htc.camera.effect.WhiteboardScene;
import com.htc.camera.effect.ZoeScene;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.panorama.PanoramaPlusScene;
import com.htc.camera.photopattern.FilmPhotoBoothPattern;
import com.htc.camera.photopattern.GridPhotoBoothPattern;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.photopattern.PhotoBoothPattern;
import com.htc.camera.photopattern.SquarePhotoBoothPattern;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.sina.GifModeScene;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.trigger.Trigger;

import java.util.Locale;

public class PhotoModeSnapStatisticController extends MediaStatisticController {
    /**
     * Static, so these flags are shared by every instance. They are set by the stable-face
     * capturing events and cleared by the matching captured events, and getAutoCaptureValue turns
     * them into the last key field.
     */
    static boolean mVoiceCaptured = false;
    static boolean mFaceCaptured = false;
    /**
     * Looked up once in initializeOverride and possibly null. getCaptureModeValue and
     * handleMessage null-check each of them before use.
     */
    IPanoramaPlusController mPanoramaPlusController;
    IDualCameraController mDualCameraController;
    ISplitPhotoController mSplitPhotoController;

    public PhotoModeSnapStatisticController(HTCCamera cameraActivity) {
        super("PhotoModeSnapStatisticController",true, cameraActivity, 0);
    }
    /**
     * Runs for messages this controller posts to itself. Message 10001 comes from the camera
     * thread's capture-failed handler registered in initializeOverride.
     */
    @Override
    protected void handleMessage(Message msg){
        switch(msg.what){
        // Capture failed
        case 10001:
        // Undoes the increment made when the TakingPicture state was entered, but only in panorama
        // plus. A failed capture in any other mode stays counted. With a count of 3, a panorama
        // plus failure stores 2 under the current key.
        if(mPanoramaPlusController!=null && mPanoramaPlusController.isPanoramaPlusActive.isTrue()){
            m_mediaTaken--;
            setMediaCountInComposeKeyTable(mComposeKey, m_mediaTaken);
        }
        break;
        default:
        break;
        }
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        mComposeKey = rebuildComposeKey();
        rebuildComposeKeyTable("pref_bi_photo_mode_setting_snap_history");
        m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
        mPanoramaPlusController = this.getUIComponent(IPanoramaPlusController.class);
        mDualCameraController = getUIComponent(IDualCameraController.class);
        mSplitPhotoController = getUIComponent(ISplitPhotoController.class);

        // Each transition into TakingPicture counts one photo against whatever key is current at
        // that moment. The new count is stored immediately, so it is kept even if no later event
        // refreshes the key.
        legacyTriggers.add(new Trigger(getCameraActivity().takingPictureState, TakingPictureState.TakingPicture) {
            @Override
            protected void onEnter() {
                m_mediaTaken++;
                setMediaCountInComposeKeyTable(mComposeKey, m_mediaTaken);
            }
        });


        // A scene or effect change alters the scene and effect fields of the key. The key is
        // rebuilt and m_mediaTaken is reloaded, so later increments go to the count of the new
        // combination.
        getCameraActivity().currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
            @Override
            public void onPropertyChanged(Property<EffectBase> property,PropertyChangedEventArgs<EffectBase> args) {
                mComposeKey = rebuildComposeKey();
                m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
            }
        });
        getCameraActivity().currentEffect.addChangedCallback(new PropertyChangedListener<EffectBase>() {
            @Override
            public void onPropertyChanged(Property<EffectBase> property,PropertyChangedEventArgs<EffectBase> args) {
                mComposeKey = rebuildComposeKey();
                m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
            }
        });

        // Split capture and dual camera refresh the key only when switched on (newValue true).
        // Switching them off leaves the old key in place until some other listener rebuilds it.
        if (mSplitPhotoController!=null) {
            mSplitPhotoController.isSplitCaptureActive.addChangedCallback(new PropertyChangedListener<Boolean>(){
                @Override
                public void onPropertyChanged(Property<Boolean> property,
                        PropertyChangedEventArgs<Boolean> args) {
                    if (args.newValue) {
                        mComposeKey = rebuildComposeKey();
                        m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
                    }
                }
            });
        }

        if (mDualCameraController!=null) {
            mDualCameraController.isDualCameraEnabled.addChangedCallback(new PropertyChangedListener<Boolean>(){
                @Override
                public void onPropertyChanged(Property<Boolean> property,
                        PropertyChangedEventArgs<Boolean> args) {
                    if (args.newValue) {
                        mComposeKey = rebuildComposeKey();
                        m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
                    }
                }
            });
        }

        // The handler is added from inside the camera thread. When a capture fails it only posts
        // message 10001 back to this controller, so the count itself is changed in handleMessage
        // and not on the camera thread.
        getCameraThread().invokeAsync(new Runnable() {
            @Override
            public void run() {
                getCameraThread().captureFailedEvent.addHandler(new EventHandler<CaptureEventArgs>() {

                    @Override
                    public void onEventReceived(Event<CaptureEventArgs> eventId,Object sender, CaptureEventArgs args) {
                        sendMessage(PhotoModeSnapStatisticController.this, 10001);
                    }
                });
            }
        });

        // Stable face may be absent. In that case the two static flags keep their current values
        // and the auto-capture field stays as they leave it.
        IStableFace stableface = getCameraActivity().getComponentManager().getComponent(IStableFace.class);
        if (stableface!=null) {
            stableface.voiceCapturingEvent.addHandler(new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Event<EventArgs> eventId,
                        Object sender, EventArgs args) {
                    // The flag is set before the key is rebuilt, so the rebuilt key already
                    // reports voice capture (field value "2", unless face capture is also active).
                    mVoiceCaptured = true;
                    mComposeKey = rebuildComposeKey();
                    m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
                }
            });

            stableface.voiceCapturedEvent.addHandler(new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Event<EventArgs> eventId,
                        Object sender, EventArgs args) {
                    mVoiceCaptured = false;
                    mComposeKey = rebuildComposeKey();
                    m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
                }
            });

            stableface.faceCapturingEvent.addHandler(new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Event<EventArgs> eventId,
                        Object sender, EventArgs args) {
                    mFaceCaptured = true;
                    mComposeKey = rebuildComposeKey();
                    m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
                }
            });

            stableface.faceCapturedEvent.addHandler(new EventHandler<EventArgs>() {
                @Override
                public void onEventReceived(Event<EventArgs> eventId,
                        Object sender, EventArgs args) {
                    mFaceCaptured = false;
                    mComposeKey = rebuildComposeKey();
                    m_mediaTaken = getMediaCountInComposeKeyTable(mComposeKey);
                }
            });
        }
    }

    /**
     * Maps the current scene to a numeric code. The instanceof checks run in order and the first
     * match wins. A null scene fails every check, and so does any unlisted type, so both fall
     * through to "0", the same code as AutoScene.
     */
    protected String getSceneKeyValue() {
        EffectBase effect = getCameraActivity().currentScene.getValue();
        String scene="0";
        if(effect instanceof AutoScene )
            scene="0";
        else if(effect instanceof HdrScene )
            scene="1";
        else if(effect instanceof PanoramaScene)
            scene="2";
        else if(effect instanceof PortraitEffect)
            scene="3";
        else if(effect instanceof LandscapeEffect)
            scene="5";
        else if(effect instanceof WhiteboardEffect)
            scene="6";
        else if(effect instanceof FlowersScene)
            scene="7";
        else if(effect instanceof NightEffect)
            scene="8";
        else if(effect instanceof WhiteboardScene)
            scene="9";
        else if(effect instanceof SmartSceneDetectorScene)
            scene="10";
        else if(effect instanceof BacklightScene)
            scene="11";
        else if(effect instanceof PanoramaPlusScene)
            scene="12";
        else if(effect instanceof DualCameraScene)
            scene="13";
        else if(effect instanceof EisScene)
            scene="14";
        else if(effect instanceof ZoeScene)
            scene="15";
        else if(effect instanceof GifModeScene)
            scene="16";
        else if(effect instanceof ManualCaptureScene)
            scene="17";
        else
            scene="0";
        return scene;
    }

    /**
     * Reports smile capture as "1" when enabled and "0" otherwise. The other boolean getters below
     * use the same 1/0 encoding.
     */
    protected String getAutoSmileCaptureKeyValue() {
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_SMILE_CAPTURE_ENABLED);
        if(value)
            return "1";
        return "0";
    }

    /**
     * Scales an adjustment value by value*4+5 and truncates it toward zero with intValue. For
     * example, 0 gives "5", 0.5 gives "7", -1 gives "1" and -0.3 gives 3.8, which becomes "3". A
     * name matching none of the four items gives "5".
     */
    @SuppressWarnings("unused")
    protected String getImageAdjustMentKeyValue(String settingItem) {
        Float value = Float.valueOf(2.0f);
        if (settingItem.equals("Brightness")){
            value = getSettings().getProperty(CameraSettings.PROPERTY_BRIGHTNESS) * 4 + 5;
        } else if (settingItem.equals("Contrast")){
            value = getSettings().contrast.getValue() * 4 + 5;
        } else if (settingItem.equals("Saturation")){
            value = getSettings().saturation.getValue() * 4 + 5;
        } else if (settingItem.equals("Sharpness")){
            value = getSettings().sharpness.getValue() * 4 + 5;
        } else{
            value = Float.valueOf(5.0f);
        }
        // Formatting with Locale.US keeps the digits ASCII whatever the device locale is, so keys
        // stay comparable across locales.
        return String.format(Locale.US, "%d", value.intValue());
    }

    /**
     * Returns the key name of the current photo resolution. It returns an empty string when the
     * manager is missing or no resolution is set, which leaves an empty field between two colons
     * in the compose key.
     */
    protected String getResolutionKeyValue() {
        String resolution = "";
        ICaptureResolutionManager mCaptureResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
        if (mCaptureResolutionManager != null) {
            resolution =mCaptureResolutionManager.photoResolution.isNull()?"":mCaptureResolutionManager.photoResolution.getValue().getKeyName();
        } else {
            LOG.E(TAG, "getResolutionKeyValue() - Cannot find ICaptureResolutionManager interface");
        }
        return resolution;
    }

    protected String getContinuousBurstEnabledKeyValue() {
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED);
        if(value)
            return "1";
        return "0";
    }
    protected String getContinuousBurstAutoReviewKeyValue() {
        boolean value = getSettings().isContinuousBurstAutoReview.getValue();
        if(value)
            return "1";
        return "0";
    }

    /**
     * The self-timer interval is reported in whole seconds, for example "10" for a ten-second
     * timer.
     */
    protected String getSelftimerKeyValue() {
        long value = getCameraActivity().getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds();
        return String.format(Locale.US, "%d", value);
    }

    protected String getGeoTagKeyValue() {
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);
        if(value)
            return "1";
        return "0";
    }

    /**
     * This field is always "0", whatever the settings are.
     */
    protected String getAutoUploadKeyValue() {
        return "0";
    }

    protected String getFaceDetectionValue(){
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_FACE_DETECTION_ENABLED);
        if(value)
            return "1";
        return "0";
    }

    /**
     * Takes the beautifier level of the main camera when the camera-type field is "0" and of the
     * front camera when it is "1". The level is multiplied by 10 and truncated, so 0.57 gives "5".
     * Any other camera type leaves 0, which gives "0".
     */
    protected String getFaceBeautifierValue(){
        float faceBeautifier=0.0f;
        String value="";
        if(getCameraTypeKeyValue().equals("0")){
            faceBeautifier=10*getSettings().getProperty(CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL);
        }
        if(getCameraTypeKeyValue().equals("1")){
            faceBeautifier=10*getSettings().getProperty(CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL);
        }
        value= String.format(Locale.US, "%d", (int)faceBeautifier);
        return value;
    }

    protected String getTapToCaptureValue(){
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED);
       if (value)
           return "1";
       else
           return "0";
     }

    protected String getShutterSoundValue(){
        boolean value = getSettings().isShutterSoundEnabled.getValue();
        if (value)
            return "1";
        else
            return "0";
    }

    protected String getGridValue(){
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_GRID_VISIBLE);
        if (value)
            return "1";
        else
            return "0";
    }

    /**
     * If the camera is neither main nor front, the value stays "auto" and the code is "0".
     */
    protected String getISOValue() {
        String value="auto";
        if(getCameraActivity().cameraType.getValue().isMainCamera())
            value = getSettings().getProperty(CameraSettings.PROPERTY_MAIN_ISO);
        if(getCameraActivity().cameraType.getValue().isFrontCamera())
            value = getSettings().getProperty(CameraSettings.PROPERTY_FRONT_ISO);
        if (value.equals("auto"))
            return "0";
        // Substring tests run in order, so a value such as "ISO100" also matches. "1600" contains
        // none of "100", "200", "400" or "800", so it reaches its own test and gives "5".
        // Unmatched values give "0".
        if (value.contains("100"))
            return "1";
        if(value.contains("200"))
            return "2";
        if(value.contains("400"))
            return "3";
        if(value.contains("800"))
            return "4";
        if(value.contains("1600"))
            return "5";
        return "0";
    }

    /**
     * White balance uses exact string matches, unlike the substring tests for ISO. Any other value
     * gives "0", the same code as auto.
     */
    protected String getWhiteBalanceValue() {
        String value="auto";
        if(getCameraTypeKeyValue().equals("0"))
            value = getSettings().getProperty(CameraSettings.PROPERTY_MAIN_WHITE_BALANCE);
        if(getCameraTypeKeyValue().equals("1"))
            value = getSettings().getProperty(CameraSettings.PROPERTY_FRONT_WHITE_BALANCE);
        if (value.equals("auto"))
            return "0";
        if (value.equals("incandescent"))
            return "1";
        if(value.equals("fluorescent"))
            return "2";
        if(value.equals("daylight"))
            return "3";
        if(value.equals("cloudy-daylight"))
            return "4";
        return "0";
    }

    /**
     * Gives "1" only when the storage type is EXTERNAL and "0" for every other storage type.
     */
    protected String getStorageValue(){
        int storageIndex=0;
        if (StorageUtils.getStorageType(getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE)) == StorageType.EXTERNAL) {
            storageIndex=1;
        }
        return String.valueOf(storageIndex);
    }

    /**
     * Auto, on and off give 0, 1 and 2. Any other flash mode, or null, also gives "0", the same
     * code as auto.
     */
    protected String getFlashLightValue(){
        FlashMode value=getSettings().flashMode.getValue();
        if (value==FlashMode.Auto)
            return "0";
        if (value==FlashMode.On)
            return "1";
        if (value==FlashMode.Off)
            return "2";
        return "0";
    }

    protected String getSaveMirrorImageValue(){
        boolean value = getSettings().isSaveMirrorImageEnabled.getValue();
        if (value)
            return "1";
        else
            return "0";
    }

    protected String getCaptureModeValue(){
        /**
         * 0, 1, 2, 3, 4, 5, 6, 7, 8
         * User defined, Main camera, Front camera, Dual camera, Panorama plus, Photo Booth, Split capture, Human joint, UFocus
         */
        ICaptureModeManager component = getCameraActivity().getComponentManager().getComponent(ICaptureModeManager.class);
        // The checks run from most to least specific. A user-defined mode wins over its concrete
        // type. In split capture mode, dual camera takes precedence over split capture. In every
        // other mode, active panorama plus takes precedence over the photo booth, human joint and
        // UFocus types.
        if (component != null) {
            CaptureMode captureMode = component.captureMode.getValue();
            if (captureMode.isPhotoModeSupported.getValue()) {
                if (captureMode.isUserDefined()) {
                    return "0";
                }
                if (captureMode instanceof MainPhotoCaptureMode) {
                    return "1";
                }
                if (captureMode instanceof FrontCameraCaptureMode) {
                    return "2";
                }
                // If split capture mode has neither dual camera nor split capture active, it falls
                // through to the default "1", the same code as the main camera.
                if (captureMode instanceof SplitCaptureMode) {
                    if (mDualCameraController != null
                            && mDualCameraController.isDualCameraEnabled.getValue()) {
                        return "3";
                    }
                    if (mSplitPhotoController != null
                            && mSplitPhotoController.isSplitCaptureActive.getValue()) {
                        return "6";
                    }
                } else {
                    if (mPanoramaPlusController != null
                            && mPanoramaPlusController.isPanoramaPlusActive.isTrue()) {
                        return "4";
                    }
                    if (captureMode instanceof PhotoBoothCaptureMode) {
                        return "5";
                    }
                    if (captureMode instanceof HumanJointCaptureMode) {
                        return "7";
                    }
                    if (captureMode instanceof UFocusCaptureMode) {
                        return "8";
                    }
                }
            }
        }
        // Also reached when the capture-mode manager is missing or photo mode is not supported.
        return "1";
    }

    /**
     * Calls getCaptureModeValue again. The pattern is reported only for photo booth mode ("5") and
     * is "0" otherwise. Film, grid and square give 1, 2 and 3, and a missing component, a null
     * pattern or any other pattern type gives "0".
     */
    protected String getPhotoBoothPattern() {
        String value = "0";
        if (!getCaptureModeValue().equals("5")){
            return value;
        }

        IPhotoBoothController component = getCameraActivity().getComponentManager().getComponent(IPhotoBoothController.class);
        if (component == null) {
            return value;
        }

        PhotoBoothPattern currentPattern = component.currentPattern.getValue();
        if (currentPattern != null) {
            if (currentPattern instanceof FilmPhotoBoothPattern) {
                value = "1";
            } else if (currentPattern instanceof GridPhotoBoothPattern) {
                value = "2";
            } else if (currentPattern instanceof SquarePhotoBoothPattern) {
                value = "3";
            }
        }
        return value;
    }

    protected String getVoiceCaptureValue(){
        boolean value = getSettings().getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED);
        if(value)
            return "1";
        return "0";
    }

    /**
     * When both flags are set, face capture wins and the result is "1"; voice capture alone gives
     * "2".
     */
    protected String getAutoCaptureValue() {
        /**
         * 0 : none
         * 1 : face capture
         * 2 : voice capture
         */
        String value="0";
        if(!mVoiceCaptured && !mFaceCaptured)
            return "0";
        else if(mFaceCaptured)
            return "1";
        else if(mVoiceCaptured)
            return "2";
        return value;
    }

    /**
     * Joins 29 fields with ':' in a fixed order. Because stored counts are looked up by this exact
     * string, reordering, adding or removing a field changes every key, and counts saved under the
     * old format are no longer found.
     */
    @Override
    protected String rebuildComposeKey(){
        // Returns null while mIsResetToDefault is set, so every caller then uses null as the
        // compose key.
        if(mIsResetToDefault)
            return null;
        // 57 is only the starting capacity of the buffer, which grows if the key is longer.
        StringBuffer compsoeKey = new StringBuffer(57);
        compsoeKey.append(getCameraTypeKeyValue())
                  .append(":")
                  .append(getSceneKeyValue())
                  .append(":")
                  .append(getEffectKeyValue())
                  .append(":")
                  .append(getAutoSmileCaptureKeyValue())
                  .append(":")
                  .append(getImageAdjustMentKeyValue("Brightness"))
                  .append(":")
                  .append(getImageAdjustMentKeyValue("Contrast"))
                  .append(":")
                  .append(getImageAdjustMentKeyValue("Saturation"))
                  .append(":")
                  .append(getImageAdjustMentKeyValue("Sharpness"))
                  .append(":")
                  .append(getResolutionKeyValue())
                  .append(":")
                  .append(getContinuousBurstEnabledKeyValue())
                  .append(":")
                  .append(getContinuousBurstAutoReviewKeyValue())
                  .append(":")
                  .append(getReviewDurationKeyValue())
                  .append(":")
                  .append(getSelftimerKeyValue())
                  .append(":")
                  .append(getGeoTagKeyValue())
                  .append(":")
                  .append(getAutoUploadKeyValue())
                  .append(":")
                  .append(getFaceDetectionValue())
                  .append(":")
                  .append(getFaceBeautifierValue())
                  .append(":")
                  .append(getTapToCaptureValue())
                  .append(":")
                  .append(getShutterSoundValue())
                  .append(":")
                  .append(getGridValue())
                  .append(":")
                  .append(getISOValue())
                  .append(":")
                  .append(getWhiteBalanceValue())
                  .append(":")
                  .append(getStorageValue())
                  .append(":")
                  .append(getFlashLightValue())
                  .append(":")
                  .append(getSaveMirrorImageValue())
                  .append(":")
                  .append(getCaptureModeValue())
                  .append(":")
                  .append(getPhotoBoothPattern())
                  .append(":")
                  .append(getVoiceCaptureValue())
                  .append(":")
                  .append(getAutoCaptureValue());
        return compsoeKey.toString();
    }

    /**
     * Stores the message under the same preference name that initializeOverride passes to
     * rebuildComposeKeyTable.
     */
    @Override
    protected void writeBehaviorData(String message) {
        getSettings().set("pref_bi_photo_mode_setting_snap_history", message);
    }

}
