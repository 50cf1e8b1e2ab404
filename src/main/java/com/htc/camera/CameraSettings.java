/*
 * Holds the camera's user settings as static PropertyKey definitions and per-instance Property
 * fields, each tied to a named preference key, with static tables of default values and private
 * preference keys held in the inherited Settings state. The constructor runs the base setup, then
 * bindPreferences wires keys and Properties to their preferences, registers a new-intent handler
 * and clears the per-launch preferences. Each later new intent clears those preferences again
 * through the same handler. release unbinds the PreferenceBinder objects and removes the handler
 * before the base release runs. resetToDefault passes every key in the shared default table to
 * remove while holding that table's lock.
 */
package com.htc.camera;

import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.data.BindingManager;
import com.htc.camera.data.BindingMode;
import com.htc.camera.data.BooleanPreferenceBinding;
import com.htc.camera.data.DurationPreferenceBinding;
import com.htc.camera.data.EnumPreferenceBinding;
import com.htc.camera.data.FloatPreferenceBinding;
import com.htc.camera.data.PropertyBinding;
import com.htc.camera.data.StringPreferenceBinding;
import com.htc.camera.dualcamera.HumanJointMaskType;
import com.htc.camera.preferences.BooleanPreferenceBinder;
import com.htc.camera.preferences.DurationPreferenceBinder;
import com.htc.camera.preferences.EnumPreferenceBinder;
import com.htc.camera.preferences.FlashModePreferenceBinder;
import com.htc.camera.preferences.FloatPreferenceBinder;
import com.htc.camera.preferences.IntegerPreferenceBinder;
import com.htc.camera.preferences.PreferenceBinder;
import com.htc.camera.preferences.StringPreferenceBinder;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyBindingMode;

import java.util.ArrayList;
import java.util.List;

/**
 * All settings state is set up in the constructor, so an instance is fully bound once construction
 * returns. Callers must call release when done to detach binders and the event handler.
 */
public class CameraSettings extends Settings
{
    /**
     * Rewrites only the geo-tagging entry of the shared default table with the current
     * FeatureConfig result, because the static block reads that value once at class load. Call it
     * when that config can have changed since then.
     */
    protected static void updateGlobalDefaultValue()
    {
        // Locks on the same map object as the static initializer and resetToDefault, so a put here
        // never overlaps their reads or writes of the table.
        synchronized(GLOBAL_DEFALUT_VALUES)
        {
            GLOBAL_DEFALUT_VALUES.put("pref_camera_geo_tagging", FeatureConfig.enableGeoTagByDefault());
        }
    }

    /**
     * Convenience form that takes the service-mode flag from the camera context itself.
     */
    public CameraSettings(HTCCamera context, String name)
    {
        this(context, name, context.isServiceMode());
    }

    /**
     * Here serviceMode is given explicitly rather than read from the context; it is passed
     * straight to the base constructor.
     */
    public CameraSettings(HTCCamera context, String name, boolean serviceMode)
    {
        // Java runs this class's field initializers right after this call returns, so the Property
        // fields, m_PropertyOwnerKey and m_NewIntentHandler all exist before the statements below
        // use them.
        super(context, name, serviceMode);

        // Enables logging for the geo-tagging property before its preference binding is created in
        // bindPreferences.
        this.enablePropertyLogs(PROPERTY_IS_GEO_TAGGING_ENABLED, 1);

        // Must run before the handler registration and the reset below, since it creates the
        // bindings and fills m_PreferenceBinders, which release later walks.
        this.bindPreferences();

        // The same handler object is removed in release; registering it here means every new
        // intent clears the per-launch preferences again.
        context.addEventHandler(HTCCamera.EVENT_NEW_INTENT, m_NewIntentHandler);

        // Clears the per-launch preferences once for this first launch; later launches are handled
        // by m_NewIntentHandler.
        this.resetPreferencesAfterLaunch();
    }

    /**
     * Gets a value that indicates whether automatic face capture of the front camera is enabled.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_FRONT_FACE_AUTO_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsFrontAutoFaceCaptureEnabled", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Gets a value that indicates whether automatic face capture of the main camera is enabled.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_MAIN_FACE_AUTO_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsMainAutoFaceCaptureEnabled", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Gets a value that indicates whether smile capture is enabled.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_SMILE_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsSmileCaptureEnabled", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Gets current image brightness level.
     */
    public static final PropertyKey<Float> PROPERTY_BRIGHTNESS = new PropertyKey<Float> ("Brightness", Float.class, CameraSettings.class, 1, 0.0f);

    /**
     * Gets or sets whether to enable continuous-burst camera shutter.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_CONTINUOUS_BURST_ENABLED = new PropertyKey<Boolean>("IsContinuousBurstEnabled", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Gets or sets a value that indicate continuous-burst limit.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_CONTINUOUS_BURST_LIMITED = new PropertyKey<Boolean>("IsContinuousBurstLimited", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Face-detection switch, bound in bindPreferences to pref_face_detection, whose default-table
     * entry is true.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_FACE_DETECTION_ENABLED = new PropertyKey<Boolean>("IsFaceDetectionEnabled", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Geo-tagging switch bound to pref_camera_geo_tagging; its table default comes from
     * FeatureConfig and can be refreshed by updateGlobalDefaultValue, and the constructor turns on
     * property logs for it.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_GEO_TAGGING_ENABLED = new PropertyKey<Boolean>("IsGeoTaggingEnabled", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Define the visibility of camera grid.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_GRID_VISIBLE = new PropertyKey<Boolean>("IsGridVisible", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Tracks whether the hardware-key hint was shown; bound to pref_camera_hwkey_hint, default
     * false in the table.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_HWKEY_HINT_SHOWN = new PropertyKey<Boolean>("IsCameraHwKeyHintShown", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Enum setting bound to pref_human_joint_mask_type through an EnumPreferenceBinding that is
     * given HumanJointMaskType.class to convert stored values.
     */
    public static final PropertyKey<HumanJointMaskType> PROPERTY_HUMAN_JOINT_MASK_TYPE = new PropertyKey<HumanJointMaskType>("HumanJointMaskType", HumanJointMaskType.class, CameraSettings.class, 1, HumanJointMaskType.ORIGINAL);

    /**
     * Live-beauty switch bound to pref_live_face_beautifier, default false both here and in the
     * table.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_LIVE_BEAUTY_ENABLED = new PropertyKey<Boolean>("IsLiveBeautyEnabled", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Self-timer interval of the front camera.
     */
    public static final PropertyKey<Duration> PROPERTY_FRONT_SELF_TIMER_INTERVAL = new PropertyKey<Duration>("FrontSelfTimerInterval", Duration.class, CameraSettings.class, 1, Duration.ZERO);

    /**
     * Hardware-key control type, bound as an enum to pref_camera_hwkey_control; the table also
     * defaults that key to SELFIE.
     */
    public static final PropertyKey<CameraHwKeyType> PROPERTY_CAMERA_HWKEY_CONTROLTYPE = new PropertyKey<CameraHwKeyType>("CameraHwKeyControlType", CameraHwKeyType.class, CameraSettings.class, 1, CameraHwKeyType.SELFIE);

    /**
     * Front skin-beautifier level bound to pref_front_camera_skin_beautifier_level; the table
     * default for that key comes from FeatureConfig.getSelfieSkinLevel, while this key's own
     * default is 0.
     */
    public static final PropertyKey<Float> PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL = new PropertyKey<Float>("FrontFaceBeautifierLevel", Float.class, CameraSettings.class, 1, 0.0f);

    /**
     * Front-camera ISO, stored under pref_camera_iso_2nd; the _2nd suffix marks the front-camera
     * variant of each main-camera key in this class.
     */
    public static final PropertyKey<String> PROPERTY_FRONT_ISO = new PropertyKey<String>("FrontIso", String.class, CameraSettings.class, 1, "auto");

    /**
     * Front-camera white balance, stored under pref_camera_white_balance_2nd; bindPreferences may
     * tie it two-way to PROPERTY_MAIN_WHITE_BALANCE.
     */
    public static final PropertyKey<String> PROPERTY_FRONT_WHITE_BALANCE = new PropertyKey<String>("FrontWhiteBalance", String.class, CameraSettings.class, 1, "auto");

    /**
     * Determines whether to enable auto focus when taking photo.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_AUTO_FOCUS_ENABLED = new PropertyKey<Boolean>("IsAutoFocusEnabled", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Determines if voice capture is enabled or not.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_VOICE_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsVoiceCaptureEnabled", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Flag bound to pref_photo_lab_setting_shown, default false here and in the table.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_PHOTO_LAB_SETTING_SHOWN = new PropertyKey<Boolean>("IsPhotoLabSettingShown", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Front tap-to-capture switch bound to pref_camera_tap_capture_front; this key defaults to
     * true while the table entry for that preference is false.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_FRONT_TAP_TO_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsFrontTapToCaptureEnabled", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Main camera skin beautifier level
     */
    public static final PropertyKey<Float> PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL = new PropertyKey<Float>("MainFaceBeautifierLevel", Float.class, CameraSettings.class, 1, 0.0f);

    /**
     * Main-camera ISO bound to pref_camera_iso, default "auto" as in the table.
     */
    public static final PropertyKey<String> PROPERTY_MAIN_ISO = new PropertyKey<String>("MainIso", String.class, CameraSettings.class, 1, "auto");

    /**
     * Main-camera white balance bound to pref_camera_white_balance; when FeatureConfig does not
     * ask for separate settings it stays in sync two-way with PROPERTY_FRONT_WHITE_BALANCE.
     */
    public static final PropertyKey<String> PROPERTY_MAIN_WHITE_BALANCE = new PropertyKey<String>("MainWhiteBalance", String.class, CameraSettings.class, 1, "auto");

    /**
     * Main self-timer interval bound to pref_camera_self_timer_main, the one key
     * resetPreferencesAfterLaunch clears on every launch and new intent.
     */
    public static final PropertyKey<Duration> PROPERTY_MAIN_SELF_TIMER_INTERVAL = new PropertyKey<Duration>("MainSelfTimerInterval", Duration.class, CameraSettings.class, 1, Duration.ZERO);

    /**
     * Main tap-to-capture switch bound to pref_camera_tap_capture; unlike the front key, it
     * defaults to false.
     */
    public static final PropertyKey<Boolean> PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED = new PropertyKey<Boolean>("IsMainTapToCaptureEnabled", Boolean.class, CameraSettings.class, 1, false);

    /**
     * Photo size mode bound to pref_photo_size_mode; this key defaults to Regular while the table
     * entry for that preference is Wide.
     */
    public static final PropertyKey<PhotoSizeMode> PROPERTY_PHOTO_SIZE_MODE = new PropertyKey<PhotoSizeMode>("PhotoSizeMode", PhotoSizeMode.class, CameraSettings.class, 1, PhotoSizeMode.Regular);

    /**
     * Audio-recording switch bound to pref_camera_record_with_audio, default true in both places.
     */
    public static final PropertyKey<Boolean> PROPERTY_RECORD_WITH_AUDIO = new PropertyKey<Boolean>("RecordWithAudio", Boolean.class, CameraSettings.class, 1, true);

    /**
     * Fills the shared default table at class load, keyed by preference name, with values of the
     * type each binding expects: Boolean, Float, String, Integer, Duration or enum.
     */
    static
    {
        // Locks the shared map so these puts cannot interleave with updateGlobalDefaultValue or
        // resetToDefault.
        synchronized (GLOBAL_DEFALUT_VALUES)
        {
            GLOBAL_DEFALUT_VALUES.put("pref_auto_5_shots", true);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_autoface_capture_front", false);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_auto_focus", true);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_brightness", 0.0f);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_hwkey_control", CameraHwKeyType.SELFIE);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_contrast", 0.0f);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_iso", "auto");
            GLOBAL_DEFALUT_VALUES.put("pref_camera_iso_2nd", "auto");
            GLOBAL_DEFALUT_VALUES.put("pref_camera_saturation", 0.0f);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_shaprness", 0.0f);
            GLOBAL_DEFALUT_VALUES.put("pref_smile_capture", false);
            GLOBAL_DEFALUT_VALUES.put("pref_continuous_burst", true);
            GLOBAL_DEFALUT_VALUES.put("pref_continuous_burst_auto_review", true);
            GLOBAL_DEFALUT_VALUES.put("pref_continuous_burst_limit", true);
            GLOBAL_DEFALUT_VALUES.put("pref_face_beautifier_front", true);
            GLOBAL_DEFALUT_VALUES.put("pref_face_detection", true);
            // Stores FlashMode.Auto.value rather than the enum itself; the flash key is bound with
            // a dedicated FlashModePreferenceBinder instead of the generic enum binder.
            GLOBAL_DEFALUT_VALUES.put("pref_camera_flash_mode", FlashMode.Auto.value);
            // FeatureConfig values here and at the geo-tagging and lock-focus entries are read
            // once, when the class is initialised.
            GLOBAL_DEFALUT_VALUES.put("pref_front_camera_skin_beautifier_level", FeatureConfig.getSelfieSkinLevel());
            GLOBAL_DEFALUT_VALUES.put("pref_camera_geo_tagging", FeatureConfig.enableGeoTagByDefault());
            GLOBAL_DEFALUT_VALUES.put("pref_grid", false);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_hwkey_hint", false);
            GLOBAL_DEFALUT_VALUES.put("pref_human_joint_mask_type", HumanJointMaskType.ORIGINAL);

            // Default true for the wide-ratio preference, although the isWideRatioPhoto Property
            // starts out false.
            GLOBAL_DEFALUT_VALUES.put("pref_camera_image_ratio", true);

            GLOBAL_DEFALUT_VALUES.put("pref_live_face_beautifier", false);
            GLOBAL_DEFALUT_VALUES.put("pref_lock_focus_in_video", FeatureConfig.isDefaultLockFocusInVideo());

            GLOBAL_DEFALUT_VALUES.put("pref_main_camera_skin_beautifier_level", 0f);
            // The five manual-control progress keys default to -1, matching the initial value of
            // each manualXxxProgress Property.
            GLOBAL_DEFALUT_VALUES.put("pref_exposure_progress", -1);
            GLOBAL_DEFALUT_VALUES.put("pref_focus_progress", -1);
            GLOBAL_DEFALUT_VALUES.put("pref_iso_progress", -1);
            GLOBAL_DEFALUT_VALUES.put("pref_shutter_progress", -1);
            GLOBAL_DEFALUT_VALUES.put("pref_wb_progress", -1);
            GLOBAL_DEFALUT_VALUES.put("pref_object_tracking", false);
            // Resolution keys map to null, matching the null initial value of the resolution-key
            // Properties; the entries still exist, so resetToDefault includes these keys.
            GLOBAL_DEFALUT_VALUES.put("pref_capture_resolution_photo_2nd", null);
            GLOBAL_DEFALUT_VALUES.put("pref_capture_resolution_photo_3D", null);
            GLOBAL_DEFALUT_VALUES.put("pref_capture_resolution_photo_main", null);
            GLOBAL_DEFALUT_VALUES.put("pref_photo_size_mode", PhotoSizeMode.Wide);
            GLOBAL_DEFALUT_VALUES.put("pref_play_shutter_sound", true);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_record_with_audio", true);
            GLOBAL_DEFALUT_VALUES.put("pref_capture_resolution_video_2nd", null);
            GLOBAL_DEFALUT_VALUES.put("pref_capture_resolution_video_3D", null);
            GLOBAL_DEFALUT_VALUES.put("pref_capture_resolution_video_main", null);
            // The front review duration defaults to 5 seconds and the main one to zero; the
            // frontReviewDuration Property itself starts at Duration.ZERO.
            GLOBAL_DEFALUT_VALUES.put("pref_camera_review_duration_front", Duration.fromSeconds(5L));
            GLOBAL_DEFALUT_VALUES.put("pref_camera_review_duration_main", Duration.ZERO);
            GLOBAL_DEFALUT_VALUES.put("pref_save_mirror_image", false);
            // The front self-timer preference defaults to 2 seconds, while
            // PROPERTY_FRONT_SELF_TIMER_INTERVAL has a default of Duration.ZERO.
            GLOBAL_DEFALUT_VALUES.put("pref_camera_self_timer_front", Duration.fromSeconds(2L));
            GLOBAL_DEFALUT_VALUES.put("pref_camera_self_timer_main", Duration.ZERO);
            GLOBAL_DEFALUT_VALUES.put("pref_stereo_recording", true);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_tap_capture", false);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_tap_capture_front", false);
            GLOBAL_DEFALUT_VALUES.put("pref_video_stabilization", false);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_voice_capture", false);
            // VolumeKeyType.None matches the initial value of volumeKeyControlType, which is bound
            // with an enum binder.
            GLOBAL_DEFALUT_VALUES.put("pref_volumekey_control", VolumeKeyType.None);
            GLOBAL_DEFALUT_VALUES.put("pref_volumekey_hint", false);
            GLOBAL_DEFALUT_VALUES.put("pref_camera_white_balance", "auto");
            GLOBAL_DEFALUT_VALUES.put("pref_camera_white_balance_2nd", "auto");

            GLOBAL_DEFALUT_VALUES.put("pref_zoe_enable", false);
            // Zoe capture defaults to 3 seconds here, while the zoeCaptureDuration Property starts
            // at Duration.ZERO.
            GLOBAL_DEFALUT_VALUES.put("pref_zoe_capture_duration", Duration.fromSeconds(3L));
            GLOBAL_DEFALUT_VALUES.put("pref_photo_lab_setting_shown", false);
        }
    }

    /**
     * Adds preference keys to the inherited PRIVATE_PREFERENCE_KEYS collection under its own lock,
     * separately from the default table.
     */
    static
    {
        // Locks the collection itself, matching how the default table is guarded above.
        synchronized (PRIVATE_PREFERENCE_KEYS)
        {
            // This key and pref_video_scene have no entry in the default table, so resetToDefault
            // never passes them to remove.
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_autoface_capture_main");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_autoface_capture_front");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_brightness");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_contrast");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_iso");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_iso_2nd");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_saturation");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_shaprness");
            PRIVATE_PREFERENCE_KEYS.add("pref_smile_capture");
            PRIVATE_PREFERENCE_KEYS.add("pref_continuous_burst");
            PRIVATE_PREFERENCE_KEYS.add("pref_continuous_burst_auto_review");
            PRIVATE_PREFERENCE_KEYS.add("pref_continuous_burst_limit");
            PRIVATE_PREFERENCE_KEYS.add("pref_face_detection");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_flash_mode");
            PRIVATE_PREFERENCE_KEYS.add("pref_front_camera_skin_beautifier_level");
            PRIVATE_PREFERENCE_KEYS.add("pref_human_joint_mask_type");
            PRIVATE_PREFERENCE_KEYS.add("pref_live_face_beautifier");
            PRIVATE_PREFERENCE_KEYS.add("pref_lock_focus_in_video");
            PRIVATE_PREFERENCE_KEYS.add("pref_main_camera_skin_beautifier_level");
            PRIVATE_PREFERENCE_KEYS.add("pref_exposure_progress");
            PRIVATE_PREFERENCE_KEYS.add("pref_focus_progress");
            PRIVATE_PREFERENCE_KEYS.add("pref_iso_progress");
            PRIVATE_PREFERENCE_KEYS.add("pref_shutter_progress");
            PRIVATE_PREFERENCE_KEYS.add("pref_wb_progress");
            PRIVATE_PREFERENCE_KEYS.add("pref_photo_size_mode");
            PRIVATE_PREFERENCE_KEYS.add("pref_capture_resolution_photo_2nd");
            PRIVATE_PREFERENCE_KEYS.add("pref_capture_resolution_photo_3D");
            PRIVATE_PREFERENCE_KEYS.add("pref_capture_resolution_photo_main");
            PRIVATE_PREFERENCE_KEYS.add("pref_capture_resolution_video_2nd");
            PRIVATE_PREFERENCE_KEYS.add("pref_capture_resolution_video_3D");
            PRIVATE_PREFERENCE_KEYS.add("pref_capture_resolution_video_main");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_review_duration_front");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_review_duration_main");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_self_timer_front");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_self_timer_main");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_tap_capture");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_tap_capture_front");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_voice_capture");
            PRIVATE_PREFERENCE_KEYS.add("pref_video_scene");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_white_balance");
            PRIVATE_PREFERENCE_KEYS.add("pref_camera_white_balance_2nd");
        }
    }

    /**
     * Owner token shared by every Property.create, every PreferenceBinder and the review-duration
     * bind call below, so all of them refer to the same owner object.
     */
    private final Object m_PropertyOwnerKey = new Object();
    /**
     * Anonymous handler kept in a field so the identical instance can be removed in release; each
     * EVENT_NEW_INTENT runs resetPreferencesAfterLaunch again.
     */
    private final EventHandler<IntentEventArgs> m_NewIntentHandler = new EventHandler<IntentEventArgs>()
    {
        @Override
        public void onEventReceived(Object sender, EventKey<IntentEventArgs> key, IntentEventArgs e)
        {
            resetPreferencesAfterLaunch();
        }
    };

    /**
     * Filled once by bindPreferences during construction and walked by release to unbind each
     * entry.
     */
    private PreferenceBinder<?>[] m_PreferenceBinders;

    /**
     * Each Property below is bound to a preference key in bindPreferences. Its initial value here
     * can differ from that key's table default: isAutoFiveShotsEnabled starts false while
     * pref_auto_5_shots maps to true.
     */
    public final Property<Float> contrast = Property.create("Settings.Contrast", 2, m_PropertyOwnerKey, 0.0f);
    public final Property<FlashMode> flashMode = Property.create("Settings.FlashMode", 2, m_PropertyOwnerKey, FlashMode.Auto);
    /**
     * Resolution keys start as null, the same as their entries in the default table.
     */
    public final Property<String> frontPhotoResolutionKey = Property.create("Settings.FrontPhotoResolutionKey", 0, m_PropertyOwnerKey, null);
    public final Property<Duration> frontReviewDuration = Property.create("Settings.FrontReviewDuration", 2, m_PropertyOwnerKey, Duration.ZERO);
    public final Property<String> frontVideoResolutionKey = Property.create("Settings.FrontVideoResolutionKey", 0, m_PropertyOwnerKey, null);
    public final Property<Boolean> isAutoFiveShotsEnabled = Property.create("Settings.IsAutoFiveShotsEnabled", 2, m_PropertyOwnerKey, false);
    public final Property<Boolean> isContinuousBurstAutoReview = Property.create("Settings.IsContinuousBurstAutoReview", 2, m_PropertyOwnerKey, true);
    public final Property<Boolean> isFrontFaceBeautifierEnabled = Property.create("Settings.IsFrontFaceBeautifierEnabled", 2, m_PropertyOwnerKey, true);
    public final Property<Boolean> isObjectTrackingEnabled = Property.create("Settings.IsObjectTrackingEnabled", 2, m_PropertyOwnerKey, false);
    public final Property<Boolean> isSaveMirrorImageEnabled = Property.create("Settings.IsSaveMirrorImageEnabled", 2, m_PropertyOwnerKey, false);
    public final Property<Boolean> isShutterSoundEnabled = Property.create("Settings.IsShutterSoundEnabled", 2, m_PropertyOwnerKey, true);
    public final Property<Boolean> isStereoRecordingEnabled = Property.create("Settings.IsStereoRecordingEnabled", 2, m_PropertyOwnerKey, true);
    public final Property<Boolean> isVideoStabilizationEnabled = Property.create("Settings.IsVideoStabilizationEnabled", 2, m_PropertyOwnerKey, false);
    public final Property<Boolean> isVolumeKeyHintShown = Property.create("Settings.isVolumeKeyHintShown", 2, m_PropertyOwnerKey, false);
    public final Property<Boolean> isWideRatioPhoto = Property.create("Settings.IsWideRatioPhoto", 2, m_PropertyOwnerKey, false);
    /**
     * Starts as true; its preference default in the table comes from
     * FeatureConfig.isDefaultLockFocusInVideo.
     */
    public final Property<Boolean> lockFocusInVideo = Property.create("Settings.LockFocusInVideo", 2, m_PropertyOwnerKey, true);
    public final Property<String> main3DPhotoResolutionKey = Property.create("Settings.Main3DPhotoResolutionKey", 0, m_PropertyOwnerKey, null);
    public final Property<String> main3DVideoResolutionKey = Property.create("Settings.Main3DVideoResolutionKey", 0, m_PropertyOwnerKey, null);
    public final Property<String> mainPhotoResolutionKey = Property.create("Settings.MainPhotoResolutionKey", 0, m_PropertyOwnerKey, null);
    public final Property<Duration> mainReviewDuration = Property.create("Settings.MainReviewDuration", 2, m_PropertyOwnerKey, Duration.ZERO);
    public final Property<String> mainVideoResolutionKey = Property.create("Settings.MainVideoResolutionKey", 0, m_PropertyOwnerKey, null);
    /**
     * The manual progress values start at -1, the same value the default table holds for each of
     * their preference keys.
     */
    public final Property<Integer> manualExposureProgress = Property.create("Settings.ManualExposureProgress", 2, m_PropertyOwnerKey, -1);
    public final Property<Integer> manualFocusProgress = Property.create("Settings.ManualFocusProgress", 2, m_PropertyOwnerKey, -1);
    public final Property<Integer> manualISOProgress = Property.create("Settings.ManualISOProgress", 2, m_PropertyOwnerKey, -1);
    public final Property<Integer> manualShutterProgress = Property.create("Settings.ManualShutterProgress", 2, m_PropertyOwnerKey, -1);
    public final Property<Integer> manualWhiteBalanceProgress = Property.create("Settings.ManualWhiteBalanceProgress", 2, m_PropertyOwnerKey, -1);
    public final Property<Float> saturation = Property.create("Settings.Saturation", 2, m_PropertyOwnerKey, 0f);
    public final Property<Float> sharpness = Property.create("Settings.Sharpness", 2, m_PropertyOwnerKey, 0f);
    public final Property<VolumeKeyType> volumeKeyControlType = Property.create("Settings.VolumeKeyControlType", 2, m_PropertyOwnerKey, VolumeKeyType.None);

    /**
     * Starts at zero; bound to pref_zoe_capture_duration, whose table default is 3 seconds.
     */
    public final Property<Duration> zoeCaptureDuration = Property.create("Settings.ZoeCaptureDuration", 2, m_PropertyOwnerKey, Duration.ZERO);

    /**
     * Uses two mechanisms: BindingManager.addBinding links a preference key to a static
     * PropertyKey on this object, while PreferenceBinder objects link a preference to an instance
     * Property and are kept in m_PreferenceBinders so release can unbind them. The two conditional
     * bindings at the end run only after both sides of each pair are bound to their preferences.
     */
    private final void bindPreferences()
    {
        //Float preference bindings.
        BindingManager.addBinding(new FloatPreferenceBinding(this, "pref_camera_brightness", this, CameraSettings.PROPERTY_BRIGHTNESS));

        //Enum and float preference bindings.
        BindingManager.addBinding(new EnumPreferenceBinding<CameraHwKeyType>(this, "pref_camera_hwkey_control", CameraHwKeyType.class, this, CameraSettings.PROPERTY_CAMERA_HWKEY_CONTROLTYPE));
        // Float binding for the front skin-beautifier level, grouped with the enum binding under
        // the comment above.
        BindingManager.addBinding(new FloatPreferenceBinding(this, "pref_front_camera_skin_beautifier_level", this, CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL));

        //String preference bindings.
        BindingManager.addBinding(new StringPreferenceBinding(this, "pref_camera_iso_2nd", this, CameraSettings.PROPERTY_FRONT_ISO));

        //Duration preference bindings.
        BindingManager.addBinding(new DurationPreferenceBinding(this, "pref_camera_self_timer_front", this, CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL));

        //String preference bindings.
        BindingManager.addBinding(new StringPreferenceBinding(this, "pref_camera_white_balance_2nd", this, CameraSettings.PROPERTY_FRONT_WHITE_BALANCE));

        //Enum preference bindings.
        BindingManager.addBinding(new EnumPreferenceBinding<HumanJointMaskType>(this, "pref_human_joint_mask_type", HumanJointMaskType.class, this, CameraSettings.PROPERTY_HUMAN_JOINT_MASK_TYPE));

        //Boolean preference bindings.
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_auto_focus", this, CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED));
        // Burst enable and burst limit use separate preference keys, so each can change on its
        // own.
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_continuous_burst", this, CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_continuous_burst_limit", this, CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_LIMITED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_face_detection", this, CameraSettings.PROPERTY_IS_FACE_DETECTION_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_hwkey_hint", this, CameraSettings.PROPERTY_IS_CAMERA_HWKEY_HINT_SHOWN));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_autoface_capture_front", this, CameraSettings.PROPERTY_IS_FRONT_FACE_AUTO_CAPTURE_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_voice_capture", this, CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_photo_lab_setting_shown", this, CameraSettings.PROPERTY_IS_PHOTO_LAB_SETTING_SHOWN));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_tap_capture_front", this, CameraSettings.PROPERTY_IS_FRONT_TAP_TO_CAPTURE_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_live_face_beautifier", this, CameraSettings.PROPERTY_IS_LIVE_BEAUTY_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_geo_tagging", this, CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_grid", this, CameraSettings.PROPERTY_IS_GRID_VISIBLE));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_autoface_capture_main", this, CameraSettings.PROPERTY_IS_MAIN_FACE_AUTO_CAPTURE_ENABLED));
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_smile_capture", this, CameraSettings.PROPERTY_IS_SMILE_CAPTURE_ENABLED));
        // A float binding placed among the boolean ones; it links the main skin-beautifier level
        // to its own preference key.
        BindingManager.addBinding(new FloatPreferenceBinding(this, "pref_main_camera_skin_beautifier_level", this, CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL));

        //String preference binding.
        BindingManager.addBinding(new StringPreferenceBinding(this, "pref_camera_iso", this, CameraSettings.PROPERTY_MAIN_ISO));

        //Duration preference binding.
        BindingManager.addBinding(new DurationPreferenceBinding(this, "pref_camera_self_timer_main", this, CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL));

        //Boolean and string preference bindings.
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_tap_capture", this, CameraSettings.PROPERTY_IS_MAIN_TAP_TO_CAPTURE_ENABLED));
        // Main white balance binding; it is the counterpart of the _2nd binding above, and both
        // may be linked further at the end of this method.
        BindingManager.addBinding(new StringPreferenceBinding(this, "pref_camera_white_balance", this, CameraSettings.PROPERTY_MAIN_WHITE_BALANCE));

        //Enum preference bindings.
        BindingManager.addBinding(new EnumPreferenceBinding<PhotoSizeMode>(this, "pref_photo_size_mode", PhotoSizeMode.class, this, CameraSettings.PROPERTY_PHOTO_SIZE_MODE));

        //Boolean preference bindings.
        BindingManager.addBinding(new BooleanPreferenceBinding(this, "pref_camera_record_with_audio", this, CameraSettings.PROPERTY_RECORD_WITH_AUDIO));

        //others.
        m_PreferenceBinders = new PreferenceBinder<?>[] {

        new FloatPreferenceBinder(this, "pref_camera_contrast", contrast, m_PropertyOwnerKey),
        new FlashModePreferenceBinder(this, "pref_camera_flash_mode", flashMode, m_PropertyOwnerKey),
        new StringPreferenceBinder(this, "pref_capture_resolution_photo_2nd", frontPhotoResolutionKey, m_PropertyOwnerKey),
        new DurationPreferenceBinder(this, "pref_camera_review_duration_front", frontReviewDuration, m_PropertyOwnerKey),
        new StringPreferenceBinder(this, "pref_capture_resolution_video_2nd", frontVideoResolutionKey, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_auto_5_shots", isAutoFiveShotsEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_continuous_burst_auto_review", isContinuousBurstAutoReview, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_face_beautifier_front", isFrontFaceBeautifierEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_object_tracking", isObjectTrackingEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_save_mirror_image", isSaveMirrorImageEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_play_shutter_sound", isShutterSoundEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_stereo_recording", isStereoRecordingEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_video_stabilization", isVideoStabilizationEnabled, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_volumekey_hint", isVolumeKeyHintShown, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_camera_image_ratio", isWideRatioPhoto, m_PropertyOwnerKey),
        new BooleanPreferenceBinder(this, "pref_lock_focus_in_video", lockFocusInVideo, m_PropertyOwnerKey),
        new StringPreferenceBinder(this, "pref_capture_resolution_photo_3D", main3DPhotoResolutionKey, m_PropertyOwnerKey),
        new StringPreferenceBinder(this, "pref_capture_resolution_video_3D", main3DVideoResolutionKey, m_PropertyOwnerKey),
        new DurationPreferenceBinder(this, "pref_camera_review_duration_main", mainReviewDuration, m_PropertyOwnerKey),
        new StringPreferenceBinder(this, "pref_capture_resolution_photo_main", mainPhotoResolutionKey, m_PropertyOwnerKey),
        new StringPreferenceBinder(this, "pref_capture_resolution_video_main", mainVideoResolutionKey, m_PropertyOwnerKey),
        new IntegerPreferenceBinder(this, "pref_exposure_progress", manualExposureProgress, m_PropertyOwnerKey),
        new IntegerPreferenceBinder(this, "pref_focus_progress", manualFocusProgress, m_PropertyOwnerKey),
        new IntegerPreferenceBinder(this, "pref_iso_progress", manualISOProgress, m_PropertyOwnerKey),
        new IntegerPreferenceBinder(this, "pref_shutter_progress", manualShutterProgress, m_PropertyOwnerKey),
        new IntegerPreferenceBinder(this, "pref_wb_progress", manualWhiteBalanceProgress, m_PropertyOwnerKey),
        new FloatPreferenceBinder(this, "pref_camera_saturation", saturation, m_PropertyOwnerKey),
        new FloatPreferenceBinder(this, "pref_camera_shaprness", sharpness, m_PropertyOwnerKey),
        new EnumPreferenceBinder<VolumeKeyType>(this, "pref_volumekey_control", this.volumeKeyControlType, m_PropertyOwnerKey, VolumeKeyType.class),

        new DurationPreferenceBinder(this, "pref_zoe_capture_duration", zoeCaptureDuration, m_PropertyOwnerKey),
        };

        // When FeatureConfig does not ask for separate white-balance settings, the main and front
        // values are kept in step; otherwise each follows only its own preference key.
        if (!FeatureConfig.useSeparateWhiteBalanceSettings())
        {
            // TWO_WAY makes a change on either key flow to the other, so a change on either camera
            // shows on both.
            BindingManager.addBinding(new PropertyBinding<String>(this, PROPERTY_MAIN_WHITE_BALANCE, this, PROPERTY_FRONT_WHITE_BALANCE, BindingMode.TWO_WAY));
        }

        // Only on configurations that sync review durations are the front and main Properties
        // linked.
        if (FeatureConfig.isFrontCamMainCamReviewDurationSync())
        {
            // Both owner arguments are m_PropertyOwnerKey, the token these two Properties were
            // created with; TwoWay keeps each side updated from the other.
            this.frontReviewDuration.bind(this.mainReviewDuration, m_PropertyOwnerKey, m_PropertyOwnerKey, PropertyBindingMode.TwoWay);
        }
    }

    /**
     * Override point for subclasses that receives the keys to clear after each launch. A null or
     * empty list does nothing; otherwise the list is copied into an array of the exact size and
     * passed to remove in one call. Example: the list ["pref_camera_self_timer_main"] gives
     * clearKeySize 1 and a one-element array.
     */
    protected void  onResetPreferencesAfterLaunch(List<String> clearKeys)
    {
        // Treats a null list like an empty one, so the size check below covers both.
        int clearKeySize = clearKeys != null ? clearKeys.size() : 0;
        if(clearKeySize > 0)
        {
            this.remove(clearKeys.toArray(new String[clearKeySize]));
        }
    }

    /**
     * Unbinds every PreferenceBinder and removes the new-intent handler before the base release,
     * so neither can act on a released object. m_PreferenceBinders is always set, since the
     * constructor calls bindPreferences.
     */
    @Override
    public void release()
    {
        for(PreferenceBinder<?> binder : m_PreferenceBinders)
        {
            binder.unbind();
        }

        ((HTCCamera)this.getContext()).removeEventHandler(HTCCamera.EVENT_NEW_INTENT, m_NewIntentHandler);

        // Runs last, after this class has detached its own binders and handler.
        super.release();
    }

    /**
     * Passes every key currently in the shared default table to remove. Keys that are only in
     * PRIVATE_PREFERENCE_KEYS, such as pref_video_scene, are not included.
     */
    public final void resetToDefault()
    {
        synchronized (GLOBAL_DEFALUT_VALUES)
        {
            // The array is sized and filled while holding the lock, so a concurrent put cannot
            // change the key count between these two steps.
            String[] keys = new String[GLOBAL_DEFALUT_VALUES.size()];
            // Because the array length equals the set size, toArray fills this array in place
            // rather than allocating a new one.
            GLOBAL_DEFALUT_VALUES.keySet().toArray(keys);

            // remove is called while still holding the table lock, so updateGlobalDefaultValue
            // waits until the reset is done.
            this.remove(keys);
        }
    }

    /**
     * Runs from the constructor and from m_NewIntentHandler, so the main self-timer preference is
     * cleared on each launch. The front self-timer preference is not in this list and persists
     * across launches.
     */
    final void resetPreferencesAfterLaunch()
    {
        ArrayList<String> clearKeys = new ArrayList<String>();
        clearKeys.add("pref_camera_self_timer_main");
        // Goes through the protected hook, so a subclass override decides how the list is applied.
        this.onResetPreferencesAfterLaunch(clearKeys);
    }
}
