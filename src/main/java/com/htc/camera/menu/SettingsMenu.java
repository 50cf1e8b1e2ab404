/*
 * Builds and maintains the camera activity's settings menu: a root list of menu items, some with
 * sub-item lists, handed to the MenuListView base through setItems. initializeMenuItems creates
 * the items once for a given settings object, camera mode and camera type. The camera-specific
 * items are built only when the menu is not global, and the global items (grid, geo tag, sounds,
 * keys, storage, help, reset) are marked with setIsGlobalSettings. updateItemContents then
 * recomputes each item's visibility, enabled state and summary from the current capture mode,
 * effect, scene and active controllers, and finally hides every item whose global flag differs
 * from m_IsGlobal. Clicks arrive in onMenuItemClicked keyed by the ids set during initialization.
 * The geo tag items go through permission actions, confirmation dialogs and shared flags that
 * connect the permission callbacks with later calls to showPermissionDialog.
 */
package com.htc.camera.menu;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraType;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.FlashMode;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IFlashController;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.IVoiceHfmClient;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.Resolution;
import com.htc.camera.ScreenResolution;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.AutoFaceCaptureController;
import com.htc.camera.component.ContinuousBurstController;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.SmartSceneDetectorScene;
import com.htc.camera.effect.NegativeEffect;
import com.htc.camera.effect.NoneEffect;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.location.ILocationManager;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.permission.PermissionUtil;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.rawphoto.IPhotoLabUI;
import com.htc.camera.rawphoto.IRawPhotoController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.IShoppingCameraController;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ui.SettingsPanelController;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Initial main menu.
 */
public class SettingsMenu extends MenuListView {
    /**
     * The hosting activity; the constructor rejects any other context, and every method below
     * reads settings, components, properties and dialogs through it.
     */
    HTCCamera m_CameraActivity;

    // Scene item instance
    private ArrayList<MenuItem> m_PhotoSceneItems = new ArrayList<MenuItem>();
    /**
     * Not referenced by the methods shown here; the scene handling below works through the header
     * item and the last-scene fields instead.
     */
    private ArrayList<MenuItem> m_ManualSceneItems = new ArrayList<MenuItem>();

    /**
     * Guards the scene work in onMenuItemClicked: while it is null, ids 52 and 54 skip applying or
     * refreshing scenes, and id 54 still refreshes disabled items.
     */
    private SceneMenuItem m_ExpendedPhotoSceneHeaderMenuItem;
    /**
     * Remembered scene for the front camera; applyLastPhotoScene picks this or the main-camera
     * field by the current camera type, and falls back to the first entry of the scene list when
     * the chosen field is null.
     */
    private EffectBase m_LastFrontCameraPhotoScene = null;
    /**
     * Main-camera counterpart of m_LastFrontCameraPhotoScene, read by applyLastPhotoScene when the
     * current camera type is the main camera.
     */
    private EffectBase m_LastMainCameraPhotoScene = null;

    private EffectBase m_LastVideoScene = null;
    /**
     * When non-null, updateDisabledItems re-enables this header on every pass, whatever the other
     * state is.
     */
    private MenuItem m_ExpendedVideoSceneHeaderMenuItem;
    private ArrayList<MenuItem> m_VideoSceneItems = new ArrayList<MenuItem>();
    
    /**
     * Static, so the value is shared by every SettingsMenu instance. Set true on a geo tag click
     * (id 36) so that GeoTagItemPressedAction.onPermissionGranted inverts the stored setting
     * instead of re-applying it, and cleared right after that use.
     */
    private static boolean mGeoTagClicked = false;
    /**
     * Written by GeoTagItemPressedAction.shouldShowRequestPermissionRationale each time
     * permissions are checked, and read by showPermissionDialog to choose between simply turning
     * geo tagging off and toggling it plus opening the settings dialog.
     */
    private boolean mShouldShowRequestPermissionRationale = true;
    /**
     * Set when location permission is denied while the activity is paused; showPermissionDialog
     * does its work only while this is true, then clears it so the deferred handling runs at most
     * once.
     */
    private boolean mShouldShowRequestPermissionRationaleLater = false;
    /**
     * Created once in the constructor and passed to triggerPermissionsCheck on every geo tag
     * click, so its state lives across clicks.
     */
    private GeoTagItemPressedAction mGeoTagItemPressedAction;
    /**
     * Permission action for the geo tag off item (id 37); it is also created once and reused.
     */
    private GeoTagOffItemPressedAction mGeoTagOffItemPressedAction;
    boolean mCheckGeoTagAgain = false;
    UIRotation mPrevRotation;

    // Menu item
    private ArrayList<MenuItem> m_Items;

    private MenuItem m_TipsHelpItem;
    private MenuItem m_CameraHwKeyItem;
    private MenuItem m_VolumeKeyItem;
    private MenuItem m_StorageItem;
    private MenuItem m_GridMenuItem;
    private MenuItem m_GeoTagMenuItem;
    private MenuItem m_GeoTagOffMenuItem;
    /**
     * Chooses the branch the geo tag confirmation dialog takes: true means the dialog confirms
     * turning geo tagging off. onGeoTagIdOffPressed sets it true, enabling through
     * onGeoTagItemPressed sets it false, and a dismissal without the positive button resets it to
     * false.
     */
    boolean m_IsGeotaoOff;
    /**
     * Fetched lazily in initializeMenuItems; updateDisabledItems and the geo tag handlers
     * dereference it whenever the geo tag items exist.
     */
    ILocationManager m_LocationManager;
    private MenuItem m_ShutterSoundItem;
    private MenuItem m_AddCameraMenuItem;
    private MenuItem m_ResetToDefaultItem;
    private MenuItem m_ShowGlobalSettingsItem;
    private MenuItem m_CameraTypeItem;
    /**
     * Typed as SelfTimerMenuItem; created only when the start mode supports photos and the current
     * camera is not the front camera.
     */
    private SelfTimerMenuItem m_SelfTimerItem;
    
    private MenuItem m_PhotoResolutionMenuItem;
    private MenuItem m_VideoResolutionMenuItem;

    private MenuItem m_CaptureModeItem;
    private MenuItem m_AutoFocusItem;
    private MenuItem m_ContinuousBurstItem;
    private MenuItem m_ContinuousBurstLimitedItem;
    private MenuItem m_AutoFiveShotsItem;
    private MenuItem m_IsoItem;
    private MenuItem m_MainWhiteBalanceItem;
    private MenuItem m_FrontWhiteBalanceItem;
    private MenuItem m_FaceDetectionItem;
    private MenuItem m_ObjectTrackingItem;
    private MenuItem m_ContinuousBurstAutoReviewItem;
    private MenuItem m_TapToCaptureItem;
    private MenuItem m_TapToCaptureFrontItem;
    private MenuItem m_AutoCaptureItem;
    private MenuItem m_SmileCaptureItem;
    private MenuItem m_VoiceCaptureItem;
    private MenuItem m_FrontFaceBeautifierMenuItem;
    private MenuItem m_FaceBeautifyMenuItem;
    private MenuItem m_SlowMotionMenuItem;
    private MenuItem m_ZoeMenuItem;
    private MenuItem m_SaveMirrorImageItem;
    private MenuItem m_ImageAdjustmentItem;

    // Photo and video item
    private MakeUpMenuItem m_MakeUpItem;

    private MenuItem m_CaptureOptionsMenuitem;
    /**
     * Two optional slots; case 33 in onMenuItemClicked refreshes the content of whichever slots
     * are non-null.
     */
    private MenuItem[] m_ContinuousAutoFocusItems = new MenuItem[2];
    private MenuItem m_SlowMotionItem;
    private MenuItem m_MainVideoDISMenuItem;

    /**
     * Created only when the start mode supports photos and continuous auto focus is reported;
     * shown only for the main camera while video is supported.
     */
    private MenuItem m_LockAFInVideoMenuItem;


    /**
     * Reference snapshot of the settings object used for the last build; initializeMenuItems
     * compares it with == to decide whether a rebuild is needed.
     */
    private CameraSettings m_TargetSettings;
    /**
     * Camera mode used for the last build, compared by identity together with the settings and
     * camera type.
     */
    private CameraMode m_TargetCameraMode;
    /**
     * Camera type used for the last build; a change forces the items to be rebuilt.
     */
    private CameraType m_TargetCameraType;
    /**
     * True once items are built; reset to false when no camera controller is available, so the
     * next call tries the full build again.
     */
    private boolean m_IsItemInitialized;
    /**
     * Which half of the menu is active: updateDisabledItems hides any visible item whose
     * global-settings flag differs from this value, so global and per-camera items never show
     * together.
     */
    private boolean m_IsGlobal;
    /**
     * Cached from the active capture mode at the start of updateItemContents, and false when there
     * is none; the update helpers read these flags, so they are only current after
     * updateItemContents has run.
     */
    boolean m_isPhotoModeSupported;
    boolean m_isVideoModeSupported;
    boolean m_isZoeMode;

    private MenuItem m_PhotoSizeModeMenuItem;
    /**
     * Looked up lazily on the activity's component manager; it provides the active capture mode
     * and the capture mode list used by the update helpers.
     */
    private ICaptureModeManager m_CaptureModeManager;
    /**
     * Looked up lazily on the camera thread's component manager rather than the activity's; it
     * supplies the photo size modes and photo and video resolution lists.
     */
    private ICaptureResolutionManager m_ResolutionManager;
    /**
     * Resolved once in the constructor; when it is null, every effect and scene read by the update
     * helpers stays null.
     */
    private IEffectManager m_EffectManager;
    /**
     * Looked up on each full build; when present it drives the voice capture item's visibility,
     * enabled state and summary.
     */
    private IVoiceHfmClient mVoiceHfmClient;

    /**
     * Held in a field for the life of the menu; its callback clears the selfie geo tag dialog flag
     * whenever geo tagging becomes disabled.
     */
    private DynamicPropertyChangedListener<Boolean> m_GeoTagDynamicPropertyChangedListner;
    /**
     * Created only when the voice client exists; it forwards each voice client status change to
     * updateVoiceCaptureItem.
     */
    private DynamicPropertyChangedListener<IVoiceHfmClient.VoiceClientState>
            m_VoiceClientStateDynamicListner;

    /**
     * Only when this is non-null can the storage item be built, which lets updateStorgeItem use it
     * without a null check.
     */
    private IStorageManager m_StorageManager;
    private IRawPhotoController m_RawPhotoController;
    private IShoppingCameraController m_ShoppingCameraController;

    /**
     * One review-duration item per camera facing; updateDisabledItems shows the front one only for
     * the front camera and the main one only for the main camera.
     */
    private MenuItem m_FrontReviewDurationItem;
    private MenuItem m_MainReviewDurationItem;
    /**
     * Looked up lazily by updateContinuousCaptureItem; null is treated as U-focus being inactive.
     */
    private IUFocusController m_UFocusController;

    public SettingsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every method relies on the context being the camera activity, so any other context is
        // rejected here with IllegalArgumentException.
        if (!(context instanceof HTCCamera))
            throw new IllegalArgumentException();
        m_CameraActivity = (HTCCamera)context;
        // Resolved once; later calls do not retry the lookup, so a null result keeps
        // effect-dependent items in their "no effect" state.
        m_EffectManager = m_CameraActivity.getComponentManager().getComponent(IEffectManager.class);
        // Both permission actions are built up front because the click handler hands them to
        // triggerPermissionsCheck directly.
        mGeoTagItemPressedAction = new GeoTagItemPressedAction(m_CameraActivity);
        mGeoTagOffItemPressedAction = new GeoTagOffItemPressedAction(m_CameraActivity);

        // Registers listener objects built around this menu for the activity's pausing and
        // resuming events, and for changes to whether preview has started.
        m_CameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, new SettingsMenuRotationListener(this));

        m_CameraActivity.addEventHandler(HTCCamera.EVENT_RESUMING, new CheckGeoTagAgainListener(this));

        m_CameraActivity.isPreviewStarted.addChangedCallback(new LandscapePermissionDialogListener(this));

        // The rotation callback is registered only when a rotation manager component exists;
        // without one, rotation changes are not observed here.
        IUIRotationManager rotationManager = m_CameraActivity.getComponentManager().getComponent(IUIRotationManager.class);
        if (rotationManager != null) {
            rotationManager.rotation.addChangedCallback(new PreviewPermissionDialogListener(this));

        }

    }

    /**
     * Initialize main menu items.
     */
    public boolean initializeMenuItems(boolean isGlobal) {
        // Builds the menu once per settings object, camera mode and camera type, and returns true
        // when items are ready. It returns false only when a non-global build finds no camera
        // controller.
        CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        CameraMode cameraMode = m_CameraActivity.cameraMode.getValue();
        CameraType cameraType = m_CameraActivity.cameraType.getValue();

        if (m_IsItemInitialized) {
            // Reuse path. For example, a second call with the same settings object, mode and type
            // only records the new isGlobal value and returns true; items built earlier stay as
            // they are.
            if (m_TargetSettings == settings && m_TargetCameraMode == cameraMode
                    && m_TargetCameraType == cameraType) {
                // All matched, so they don't need to be re-initialized
                this.m_IsGlobal = isGlobal;
                return true;
            }
            // Any difference in settings, mode or type falls through to a full rebuild, which
            // replaces the root item list.
            LOG.W("SettingsMenu", "initializeMenuItems() - "
                    + "Settings, camera or mode has been changed, re-initialize items");
        }

        int fid;

        // Flags and targets are recorded before the controller check; if that check fails,
        // m_IsItemInitialized is reset so the next call rebuilds.
        m_IsItemInitialized = true;
        this.m_IsGlobal = isGlobal;
        m_TargetSettings = settings;
        m_TargetCameraMode = cameraMode;
        m_TargetCameraType = cameraType;
        // Each component is looked up only while its field is null, so a component found once is
        // kept across rebuilds.
        if (m_CaptureModeManager == null) {
            m_CaptureModeManager = m_CameraActivity.getComponentManager().getComponent(
                    ICaptureModeManager.class);
        }

        if (m_ResolutionManager == null) {
            m_ResolutionManager = m_CameraActivity.getCameraThread().getComponentManager()
                    .getComponent(ICaptureResolutionManager.class);
        }

        if (m_LocationManager == null) {
            m_LocationManager = m_CameraActivity.getComponentManager().getComponent(ILocationManager.class);
        }

        if (m_RawPhotoController == null) {
            m_RawPhotoController = m_CameraActivity.getComponentManager().getComponent(
                    IRawPhotoController.class);
        }

        if (m_ShoppingCameraController == null) {
            m_ShoppingCameraController = m_CameraActivity.getComponentManager().getComponent(
                    IShoppingCameraController.class);
        }

        if (m_StorageManager == null) {
            m_StorageManager = m_CameraActivity.getComponentManager().getComponent(
                    IStorageManager.class);
        }

        // Stays null on the global path; only the non-global block needs the controller, to query
        // live face beauty support.
        CameraController controller = null;
        CameraStartMode cameralstartMode = m_CameraActivity.getStartMode();
        // A new self-timer listener is added on each build that reaches this point; whenever the
        // self-timer flag changes, it reruns updateDisabledItems.
        m_CameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_HAS_SELF_TIMER,
                new PropertyChangedListener<Boolean>() {
                    @Override
                    public void onPropertyChanged(Object sender, PropertyKey<Boolean> key,
                            PropertyChangeEventArgs<Boolean> e) {
                        updateDisabledItems();
                    }
                });

        // update storage items.
        if (m_StorageManager != null) {
            // Keeps the storage item's visibility and enabled state in step with the storage list
            // whenever it changes.
            m_StorageManager.addPropertyChangedCallback(IStorageManager.PROPERTY_STORAGE_LIST,
                    new PropertyChangedListener<List<IStorage>>() {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<List<IStorage>> key,
                                PropertyChangeEventArgs<List<IStorage>> e) {
                            updateStorgeItem();
                        }
                    });
        }

        MenuItem shotItem;
        ArrayList<MenuItem> subMenuItems;
        // A fresh root list for each build, while subMenuItems is one list that is cleared and
        // refilled for each parent item.
        ArrayList<MenuItem> rootMenuItems = new ArrayList<MenuItem>();
        subMenuItems = new ArrayList<MenuItem>();

        // Camera-specific items are created only for the non-global menu; the global items after
        // this block are built in both cases.
        if (!m_IsGlobal) {
            controller = m_CameraActivity.getCameraThread().getCameraController();
            // Without a camera controller the per-camera items cannot be configured, so the build
            // is abandoned and reported as not initialized.
            if (controller == null) {
                LOG.E("SettingsMenu", "No camera controller");
                m_IsItemInitialized = false;
                return false;
            }

            // Save-as-camera is omitted in service mode; its id 59 routes clicks to
            // createUserCaptureMode.
            if (!m_CameraActivity.isServiceMode()) {

                m_AddCameraMenuItem = new MenuItem(m_CameraActivity, R.string.settings_save_as_camera, 0);
                m_AddCameraMenuItem.setId(59);
                rootMenuItems.add(m_AddCameraMenuItem);

            }

            // photo size mode
            if (cameralstartMode.supportsPhotoMode) {
                m_PhotoSizeModeMenuItem = new PhotoSizeModeMenuItem(m_CameraActivity,
                        R.string.settings_photo_size_mode, m_CameraActivity.cameraType.getValue());
                rootMenuItems.add(m_PhotoSizeModeMenuItem);
            }

            // Exactly one face styling item is created in photo start modes: the make-up level
            // item when live face beauty is unsupported, otherwise the live beautify checkbox.
            boolean isLiveFaceBeautySupported = controller.isLiveFaceBeautySupported();

            // This branch does not check the photo start mode, so the make-up item is also built
            // for other start modes; its visibility is then decided in updateDisabledItems.
            if (!isLiveFaceBeautySupported) {
                m_MakeUpItem = new MakeUpMenuItem(m_CameraActivity, R.string.settings_make_up_level);
                rootMenuItems.add(m_MakeUpItem);
            }
            // live face beautify menu
            if (cameralstartMode.supportsPhotoMode && isLiveFaceBeautySupported) {
                m_FaceBeautifyMenuItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_live_face_beautifier",
                        R.string.settings_live_facebeautify);
                rootMenuItems.add(m_FaceBeautifyMenuItem);
            }

            // Menu item for capture options
            m_CaptureOptionsMenuitem = new MenuItem(m_CameraActivity, R.string.settings_camera_settings, 0);
            rootMenuItems.add(m_CaptureOptionsMenuitem);

            // Cleared so the capture options get only the items added from here on.
            subMenuItems.clear();

            // Menu item for auto focus
            if (cameralstartMode.supportsPhotoMode
                    && !m_CameraActivity.isContinuousAFSupported.getValue().booleanValue()
                    && m_CameraActivity.hasAutoFocus.getValue().booleanValue()) {
                m_AutoFocusItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_camera_auto_focus"
                                , R.string.auto_focus);
                m_AutoFocusItem.setId(51);
                subMenuItems.add(m_AutoFocusItem);
            }

            // Menu item for face detection
            if (cameralstartMode.supportsPhotoMode) {
                // Id 31 makes a click restart the preview and refresh the smile capture item,
                // which is enabled only while this item exists.
                m_FaceDetectionItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_face_detection",
                        R.string.settings_face_detection);
                m_FaceDetectionItem.setId(31);
                subMenuItems.add(m_FaceDetectionItem);
            }

            // Menu item for retouch face
            if (cameralstartMode.supportsPhotoMode && FeatureConfig.isFrontCameraFaceBeautifierSupported()) {
                m_FrontFaceBeautifierMenuItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_face_beautifier_front",
                        R.string.settings_auto_retouch);
                subMenuItems.add(m_FrontFaceBeautifierMenuItem);
            }

            // for smile capture
            if (cameralstartMode.supportsPhotoMode && DisplayDevice.isHtcDevice()) {
                // Smile capture requires a photo start mode and the DisplayDevice device check; id
                // 32 identifies it.
                m_SmileCaptureItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_smile_capture",
                        R.string.settings_smile_capture);
                m_SmileCaptureItem.setId(32);
                subMenuItems.add(m_SmileCaptureItem);
            }
            // for autoface capture.
            if (cameralstartMode.supportsPhotoMode && AutoFaceCaptureController.isSupported(m_CameraActivity)) {
                m_AutoCaptureItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_camera_autoface_capture_front",
                        R.string.auto_capture);
                m_AutoCaptureItem.setId(56);
                subMenuItems.add(m_AutoCaptureItem);
            }

            // for voice capture
            int stringId = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED) ? R.string.on_capital : R.string.off_capital;
            // Always built on the non-global path; updateDisabledItems hides it unless the voice
            // client reports voice capture support.
            m_VoiceCaptureItem = new CheckBoxMenuItem(m_CameraActivity, R.string.voice_capture_item, stringId);
            m_VoiceCaptureItem.setId(57);
            subMenuItems.add(m_VoiceCaptureItem);


            // Menu item for tap to capture
            if (cameralstartMode.supportsPhotoMode) {
                // The two tap-to-capture items share one title but use separate preferences;
                // updateDisabledItems shows the main one for the main camera and the front one
                // otherwise.
                m_TapToCaptureItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_camera_tap_capture",
                        R.string.tap_capture);
                m_TapToCaptureItem.setId(48);
                subMenuItems.add(m_TapToCaptureItem);

                // Menu item for tap to capture front
                m_TapToCaptureFrontItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_camera_tap_capture_front",
                        R.string.tap_capture);
                m_TapToCaptureFrontItem.setId(49);
                subMenuItems.add(m_TapToCaptureFrontItem);
            }
            // Menu item for Save Mirror Image
            if (cameralstartMode.supportsPhotoMode && DisplayDevice.supportSaveMirrorImage()) {
                // Mirror-image saving is offered only when the display device supports it, and is
                // shown only for the front camera.
                m_SaveMirrorImageItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_save_mirror_image",
                        R.string.settings_save_mirror_image);
                subMenuItems.add(m_SaveMirrorImageItem);
            }

            // Menu item for stabilization (video) only support video mode
            if (cameralstartMode.supportsVideoMode) {

                // Video stabilization is built for video start modes; updateDisabledItems enables
                // it only within a video width range.
                m_MainVideoDISMenuItem = new ToggleCheckBoxMenuItem(m_CameraActivity,
                        "pref_video_stabilization",
                       R.string.video_stabilization);
                subMenuItems.add(m_MainVideoDISMenuItem);

            }

            // Menu item mode RecordingFixFocus(Lock AF) for video
            if (cameralstartMode.supportsPhotoMode
                    && m_CameraActivity.isContinuousAFSupported.getValue().booleanValue()) {
                // Conditions are the photo start mode plus continuous auto focus support.
                m_LockAFInVideoMenuItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_lock_focus_in_video",
                        R.string.lock_focus_in_video);
                subMenuItems.add(m_LockAFInVideoMenuItem);

            }

            // The capture options parent receives the sub-items gathered since the last clear.
            m_CaptureOptionsMenuitem.setItems(subMenuItems);

            // Burst items exist only when ContinuousBurstController reports support; the parent
            // summary shows the burst setting as on or off.
            if (ContinuousBurstController.isSupported(m_CameraActivity)) {
                //Menu item for continuous burst
                m_ContinuousBurstItem = new MenuItem(m_CameraActivity, R.string.settings_continuous_burst,0);
                rootMenuItems.add(m_ContinuousBurstItem);
                subMenuItems.clear();
                fid = R.string.settings_continuous_burst;
                // Id 47 makes a click rerun updateContinuousCaptureItem, so the limited and
                // auto-review children follow the new burst state at once.
                shotItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_continuous_burst",
                        fid);
                shotItem.setId(47);
                subMenuItems.add(shotItem);
                // auto continuous burst limit
                fid = R.string.settings_continuous_burst_limited;
                shotItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_continuous_burst_limit", fid);
                // Kept in fields so updateContinuousCaptureItem can enable these children only
                // while continuous burst is on.
                m_ContinuousBurstLimitedItem = shotItem;
                subMenuItems.add(m_ContinuousBurstLimitedItem);
                // continuous burst auto review
                fid = R.string.settings_continuous_burst_auto_review;
                shotItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                        "pref_continuous_burst_auto_review", fid);
                m_ContinuousBurstAutoReviewItem = shotItem;
                subMenuItems.add(m_ContinuousBurstAutoReviewItem);
                m_ContinuousBurstItem.setItems(subMenuItems);

            }


            // Review duration items are skipped in service start modes; their default values are
            // "0s" for the main camera and "5s" for the front camera.
            if (!cameralstartMode.isServiceMode) {
                // Menu item for review duration
                m_MainReviewDurationItem = new ListPreferenceMenuItem(m_CameraActivity,
                        "pref_camera_review_duration_main", R.string.review_duration, R.array.key_pref_camera_review_duration_entries_main_camera, R.array.key_pref_camera_review_duration_values, "0s");
                m_FrontReviewDurationItem = new ListPreferenceMenuItem(m_CameraActivity,
                        "pref_camera_review_duration_front", R.string.review_duration, R.array.key_pref_camera_review_duration_entries_front_camera, R.array.key_pref_camera_review_duration_values, "5s");
                rootMenuItems.add(m_MainReviewDurationItem);
                rootMenuItems.add(m_FrontReviewDurationItem);
            }

            // Menu item for self timer (photo)
            if (cameralstartMode.supportsPhotoMode
                    && !m_CameraActivity.cameraType.getValue().isFrontCamera()) {
                // Added only when photo mode is supported and the camera is not the front one;
                // updateDisabledItems also disables it when self timer is disabled or Zoe is
                // active.
                m_SelfTimerItem = new SelfTimerMenuItem(m_CameraActivity,
                        R.string.settings_self_timer);
                rootMenuItems.add(m_SelfTimerItem);
            }

            // Menu item for resoltuion (photo)
            if (cameralstartMode.supportsPhotoMode) {
                // Photo resolution item; it is shown only when more than one photo resolution is
                // listed.
                m_PhotoResolutionMenuItem = new ResolutionMenuItem(m_CameraActivity, com.htc.camera.CameraMode.Photo, R.string.resolution);
                rootMenuItems.add(m_PhotoResolutionMenuItem);
            }

            // Menu item for image adjustments
            m_ImageAdjustmentItem = new ImageAdjustmentMenuItem(m_CameraActivity,
                    R.string.settings_image_adjustments);
            rootMenuItems.add(m_ImageAdjustmentItem);

            // Menu item for resolution
            if (cameralstartMode.supportsVideoMode) {
                // Video resolution is shown whenever video is supported, but disabled while the
                // current video scene fixes the resolution.
                m_VideoResolutionMenuItem = new ResolutionMenuItem(m_CameraActivity, com.htc.camera.CameraMode.Video, R.string.settings_video_resolution);
                rootMenuItems.add(m_VideoResolutionMenuItem);
            }

            // Menu item for 'Show Global Settings'
            m_ShowGlobalSettingsItem = new MenuItem(m_CameraActivity,
                    R.string.settings_show_global_settings,0);
            m_ShowGlobalSettingsItem.setId(70);
            rootMenuItems.add(m_ShowGlobalSettingsItem);
        }

        // Menu item for grid display, is global settings
        if (cameralstartMode != CameraStartMode.ContactsPhoto
                && cameralstartMode != CameraStartMode.SquarePhoto
                && cameralstartMode.supportsPhotoMode) {
            m_GridMenuItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                    "pref_grid",
                    R.string.settings_grid);
            m_GridMenuItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_GridMenuItem);
        }

        // Menu item for geo tag, is global settings
        if (cameralstartMode.supportsPhotoMode) {
            // fid is reused here to hold the summary string: on or off according to the stored geo
            // tagging setting.
            fid = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED) ? R.string.on_capital : R.string.off_capital;
            m_GeoTagMenuItem = new CheckBoxMenuItem(m_CameraActivity,
                    R.string.settings_geo_tags, fid);
            // Id 36 routes clicks through the geo tag permission action.
            m_GeoTagMenuItem.setId(36);
            m_GeoTagMenuItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_GeoTagMenuItem);
            // The listener is bound to the activity's "Settings.IsGeoTaggingEnabled" property; a
            // change to false clears the selfie geo tag dialog-shown flag.
            m_GeoTagDynamicPropertyChangedListner = new DynamicPropertyChangedListener<Boolean>(
                    m_CameraActivity, "Settings.IsGeoTaggingEnabled") {
                        @Override
                        protected void onPropertyChanged(PropertyKey<Boolean> key,
                                PropertyChangeEventArgs<Boolean> e) {
                            if (e.newValue == false) {
                                CameraApplication.current().setIsGeoTagDialogShownForSelfie(false);
                            }
                        }

                    };

        }

        if (cameralstartMode.supportsPhotoMode) {
            // The geo tag off item carries a multi-line summary; id 37 routes clicks through its
            // own permission action, and updateDisabledItems shows it only when the location
            // settings check fails.
            m_GeoTagOffMenuItem = new MenuItem(m_CameraActivity, R.string.geo_tagging_off,R.string.geo_tagging_summary);
            m_GeoTagOffMenuItem.setId(37);
            m_GeoTagOffMenuItem.setSingleLine(false);
            m_GeoTagOffMenuItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_GeoTagOffMenuItem);
        }

        // Menu item for shutter sounds, is global settings
        if (!FeatureConfig.forceSutterSound()) {
            m_ShutterSoundItem = new CheckBoxPreferenceMenuItem(m_CameraActivity,
                    "pref_play_shutter_sound",
                    R.string.settings_shutter_sound);
            m_ShutterSoundItem.setId(40);
            m_ShutterSoundItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_ShutterSoundItem);
        }

        // Menu item for HW key, is global settings
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_CAMERA)) {
            m_CameraHwKeyItem = new ListPreferenceMenuItem(m_CameraActivity,
                    "pref_camera_hwkey_control", R.string.settings_camera_control_mode,
                    R.array.key_pref_camera_control_mode_entries,
                    R.array.key_pref_camera_control_mode_values, CameraSettings.getGlobalDefaultValue("pref_camera_hwkey_control").toString(), false);
            m_CameraHwKeyItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_CameraHwKeyItem);
        }

        // Menu item for volume key control, is global settings
        m_VolumeKeyItem = new ListPreferenceMenuItem(m_CameraActivity,
                "pref_volumekey_control",
                R.string.settings_volume_control_mode,
                R.array.key_pref_volume_control_mode_entries,
                R.array.key_pref_volume_control_mode_values,
                CameraSettings.getGlobalDefaultValue("pref_volumekey_control").toString(),
                false);
        m_VolumeKeyItem.setIsGlobalSettings(true);
        rootMenuItems.add(m_VolumeKeyItem);

        // Menu item for storage
        if (!m_CameraActivity.isStorageSlotLocked() &&
                m_StorageManager != null) {
            m_StorageItem = new StorageMenuItem(m_CameraActivity);
            m_StorageItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_StorageItem);
        }

        // Menu item for Tips & Help, is global settings
        if (isHelpAvailable()) {
            m_TipsHelpItem = new MenuItem(m_CameraActivity, R.string.settings_tips_and_help,0);
            m_TipsHelpItem.setId(55);
            m_TipsHelpItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_TipsHelpItem);
        }

        // Reset to default is offered only outside service mode; id 60 opens a confirmation
        // dialog.
        if (!m_CameraActivity.isServiceMode()) {
            // Menu item for reset to default
            m_ResetToDefaultItem = new MenuItem(m_CameraActivity, R.string.settings_reset_to_default, 0);
            m_ResetToDefaultItem.setId(60);
            m_ResetToDefaultItem.setIsGlobalSettings(true);
            rootMenuItems.add(m_ResetToDefaultItem);
        }

        // The new list replaces the previous one entirely; updateItemContents and
        // updateDisabledItems iterate it, so they must not run before a successful build.
        m_Items = rootMenuItems;
        setItems(m_Items);

        // initialize voice manager
        mVoiceHfmClient = m_CameraActivity.getComponentManager().getComponent(IVoiceHfmClient.class);
        if (mVoiceHfmClient != null) {
            m_VoiceClientStateDynamicListner = new DynamicPropertyChangedListener<IVoiceHfmClient.VoiceClientState>(mVoiceHfmClient
                    , "VoiceClientStatus") {
                @Override
                protected void onPropertyChanged(PropertyKey<IVoiceHfmClient.VoiceClientState> key, PropertyChangeEventArgs<IVoiceHfmClient.VoiceClientState> e) {
                    updateVoiceCaptureItem(e.newValue);
                }
            };
        }
        return true;
    }

    /**
     * Runs the menu-specific reaction for each item id assigned in initializeMenuItems, then
     * always forwards the click to the base class, including for ids without a case.
     */
    @Override
    protected void onMenuItemClicked(MenuItem item, int index, int menuId) {
        CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        switch (menuId) {
            // Auto focus toggle: refreshes face detection and smile capture, which depend on the
            // auto focus state.
            case 51:
                updateAutoFocusRelatedItem();
                break;
            // Burst toggle: refreshes the burst parent and its children from the newly stored
            // setting.
            case 47:
                updateContinuousCaptureItem();
                break;
            case 52:
                // Reapplies the remembered scene only when a scene header item is present.
                if (m_ExpendedPhotoSceneHeaderMenuItem != null)
                    applyLastPhotoScene();
                break;
            case 54:
                // Scene items are refreshed only with a header item present, but disabled items
                // are refreshed in every case.
                if (m_ExpendedPhotoSceneHeaderMenuItem != null) {
                    updatePhotoSceneItem();
                    updateVideoSceneItem();
                }

                updateDisabledItems();

                break;
            case 45:
            case 46:
                updateDisabledItems();
                break;
            case 33:
                // Each slot is checked separately because either one may be missing.
                if (m_ContinuousAutoFocusItems[0] != null) {
                    m_ContinuousAutoFocusItems[0].updateContent();
                }
                if (m_ContinuousAutoFocusItems[1] != null) {
                    m_ContinuousAutoFocusItems[1].updateContent();
                }
                break;
            case 30:
                // The preview is restarted first; the auto-five-shots item then follows the object
                // tracking setting.
                m_CameraActivity.restartPreview();
                if (m_AutoFiveShotsItem != null)
                    m_AutoFiveShotsItem.setEnabled(settings.isObjectTrackingEnabled.getValue().booleanValue());
                break;
            case 31:
                // After the preview restart, smile capture is refreshed, since its enabled state
                // depends on the face detection item.
                m_CameraActivity.restartPreview();
                updateSmileCaptureItem();
                break;
            case 36:
                // The flag is set before the permission check so that onPermissionGranted inverts
                // the current geo tag setting.
                mGeoTagClicked = true;
                m_CameraActivity.triggerPermissionsCheck(mGeoTagItemPressedAction);
                break;
            case 37:
                // The geo tag off click goes through its own permission action; both grant and
                // denial end in onGeoTagIdOffPressed.
                m_CameraActivity.triggerPermissionsCheck(mGeoTagOffItemPressedAction);
                break;
            case 40:
                // Refreshes the shutter sound item's displayed content.
                if (m_ShutterSoundItem != null) {
                    m_ShutterSoundItem.updateContent();
                }
                break;
            case 55:
                // An explicit component intent for the guide search screen, with "camera" as the
                // subject extra.
                Intent intentGuide = new Intent(Intent.ACTION_VIEW);
                intentGuide.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
                intentGuide.putExtra(Intent.EXTRA_SUBJECT,"camera");
               
                try{
                    LOG.V("SettingsMenu", "Launch guide");
                    // If no activity handles the intent, ActivityNotFoundException is only logged
                    // and the menu stays open.
                    m_CameraActivity.startActivity(intentGuide);
                }catch (ActivityNotFoundException e){
                    LOG.E("SettingsMenu", "ActivityNotFoundException: " + e);
                }
               
                break;
            case 60:
                // Menu item for reset to default
                resetToDefault();
                break;
            case 57:
                if (m_VoiceCaptureItem != null) {
                    ((HTCCamera)getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).set("pref_camera_voice_capture", m_VoiceCaptureItem.isChecked());
                } else {
                    LOG.E("SettingsMenu", "onMenuItemClicked() - m_VoiceCaptureItem null !!!");
                }

                if (mVoiceHfmClient != null) {
                    // The client's status can override the item: for example, a NotInstall status
                    // turns it unchecked with an off summary even right after it was checked.
                    updateVoiceCaptureItem(mVoiceHfmClient.getProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS));
                }
                break;
            case 59:
                // Save-as-camera asks the capture mode manager to create a user capture mode, then
                // refreshes the shutter sound item.
                ICaptureModeManager captureModeManager = m_CameraActivity.getComponentManager().getComponent(ICaptureModeManager.class);
                if (captureModeManager != null) {
                    captureModeManager.createUserCaptureMode();
                } else {
                    LOG.E("SettingsMenu", "onMenuItemClicked() - No ICaptureModeManager interface");
                }
                if (m_ShutterSoundItem != null) {
                    m_ShutterSoundItem.updateContent();
                }

                break;
        }

        super.onMenuItemClicked(item, index,menuId);
    }

    private void resetToDefault() {
        // Only the positive button acts: it resets the settings, restores the default flash mode
        // and then runs the geo tag reset listener with the same dialog arguments.
        DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A reset also puts the flash back to its default mode, so the flash icon matches
                // the defaulted settings.
                CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
                settings.resetToDefault();

                LOG.V("SettingsMenu", "set flash back to default");
                IFlashController flashController = m_CameraActivity.getComponentManager().getComponent(IFlashController.class);
                if (flashController != null)
                    flashController.setFlashMode(FlashMode.fromValue((String) settings.getDefaultValue("pref_camera_flash_mode")));
                // The geo tag reset listener runs after the settings reset, so it sees the default
                // values.
                new GeoTagResetClickListener(SettingsMenu.this).onClick(dialog, which);
            }
        };

        DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        };

        HtcAlertDialog dialog =
                new HtcAlertDialog.Builder(m_CameraActivity)
                        .setTitle(R.string.set_default)
                        .setMessage(R.string.reset_preference)
                        .setPositiveButton(R.string.yes, onOkClick)
                        .setNegativeButton(R.string.no, onCancelClick)
                        .create();

        // Dialogs are shown through the rotate dialog manager; if it is absent, the error is
        // logged and no dialog appears.
        IRotateDialogManager rotateDialogMgr = m_CameraActivity.getComponentManager().getComponent(IRotateDialogManager.class);
        if (rotateDialogMgr != null) {
            rotateDialogMgr.showDialog(dialog);
        } else {
            LOG.E("SettingsMenu", "resetToDefault() - Cannot find IRotateDialogManager interface");
        }
    }

    /**
     * Null-safe: it does nothing when the capture mode item has not been created.
     */
    public final void setCaptureModeItemVisibility(boolean isVisible) {
        if(m_CaptureModeItem != null)
            m_CaptureModeItem.setVisibility(isVisible);
    }

    /**
     * Null-safe in the same way; it affects only an existing slow motion item.
     */
    public final void setSlowMotionItemVisibility(boolean isVisible) {
        if(m_SlowMotionItem != null)
            m_SlowMotionItem.setVisibility(isVisible);
    }

    /**
     * Sets the camera type summary for the Main and Front types; any other type returns early and
     * leaves the summary unchanged.
     */
    private final void updateCameraTypeItem() {
        if(m_CameraTypeItem == null) {
            return;
        }
        int stringId;
        switch (m_CameraActivity.cameraType.getValue()) {
            case Main:
                stringId = R.string.settings_camera_type_main;
                break;
            case Front:
                stringId = R.string.settings_camera_type_front;
                break;
            default:
                return;
        }
        m_CameraTypeItem.setSummary(stringId);
    }

    /**
     * Refreshes the continuous burst parent and its two children from the current effect, scene,
     * capture mode and active controllers.
     */
    private void updateContinuousCaptureItem() {
        EffectBase effect = null;
        EffectBase sceneItem = null;
        if(m_EffectManager != null){
            effect = m_EffectManager.currentEffect.getValue();
            sceneItem = m_EffectManager.currentScene.getValue();
        }
        // A null effect (for example, with no effect manager) is not a NoneEffect, so burst is
        // disabled in that case.
        boolean isNoneEffect = effect instanceof NoneEffect;
        // A missing scene counts as automatic, like AutoScene and SmartSceneDetectorScene.
        boolean isAutoScene = sceneItem == null || sceneItem instanceof AutoScene || sceneItem instanceof SmartSceneDetectorScene;
        IDualCameraController dcc = m_CameraActivity.getComponentManager().getComponent(IDualCameraController.class);
        boolean isDualCameraSupported = (dcc != null && dcc.isDualCameraEnabled.getValue());
        // U-focus is looked up lazily and kept in its field; a null result counts as U-focus not
        // active.
        if (m_UFocusController == null) {
            m_UFocusController = m_CameraActivity.getComponentManager().getComponent(IUFocusController.class);
        }

        // Raw photo counts as off when there is no raw photo controller.
        boolean isRawPhotoEnabled = (m_RawPhotoController != null) ?
                m_RawPhotoController.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED) : false;
        CaptureMode captureMode = m_CaptureModeManager != null ?
                m_CaptureModeManager.captureMode.getValue() : null;

        if (m_ContinuousBurstItem != null) {
            // Enabled only with no effect, an automatic scene and no self timer; for example, an
            // active self timer disables burst even with no effect set.
            m_ContinuousBurstItem.setEnabled(isNoneEffect && isAutoScene && !m_CameraActivity.getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER));
            // Visible only on the main camera in a photo-capable, non-Zoe mode with raw photo,
            // dual camera, panorama, split capture and U-focus all off; a null capture mode passes
            // the three capture-mode checks.
            m_ContinuousBurstItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera()
                     && m_isPhotoModeSupported && !isRawPhotoEnabled && !m_isZoeMode && !isDualCameraSupported
                     && (captureMode == null || captureMode.panoramaType.getValue() == PanoramaType.None)
                     && (captureMode == null || captureMode.splitCaptureType.isNull())
                     && (captureMode == null || captureMode.ufocusType.isNull())
                     && ((m_UFocusController == null)
                      || (m_UFocusController != null && !m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE)))
                    );
            // The summary shows on or off from the stored burst setting, whatever the item's
            // visibility.
            int iconId = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED).booleanValue() ? R.string.on_capital : R.string.off_capital;
            m_ContinuousBurstItem.setSummary(iconId);
        }

        if (m_ContinuousBurstLimitedItem != null) {
            // The burst limit child can be changed only while continuous burst is on.
            m_ContinuousBurstLimitedItem.setEnabled(m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED).booleanValue());
            // The limit child is visible unless FeatureConfig.getBurstContinueousShotCount()
            // returns exactly 20.
            m_ContinuousBurstLimitedItem.setVisibility(FeatureConfig.getBurstContinueousShotCount() != 20);
        }

        if (m_ContinuousBurstAutoReviewItem != null) {
            // Auto review follows the same rule as the limit child: enabled only while continuous
            // burst is enabled.
            m_ContinuousBurstAutoReviewItem.setEnabled(m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_CONTINUOUS_BURST_ENABLED).booleanValue());
        }

    }

    /**
     * Recomputes visibility and enabled state for most items. Every controller is looked up on
     * each call, and a missing one counts as inactive.
     */
    private void updateDisabledItems() {
        ISplitPhotoController splitPhotoController = m_CameraActivity
                .getComponentManager().getComponent(ISplitPhotoController.class);
        ISplitVideoController splitVideoController = m_CameraActivity
                .getComponentManager().getComponent(ISplitVideoController.class);
        IPhotoBoothController photoBoothController = m_CameraActivity
                .getComponentManager().getComponent(IPhotoBoothController.class);
        IUFocusController uFocusController = m_CameraActivity
                .getComponentManager().getComponent(IUFocusController.class);
        IZoeController zoeController = m_CameraActivity
                .getComponentManager().getComponent(IZoeController.class);
        IDualCameraController dualCameraController = m_CameraActivity
                .getComponentManager().getComponent(IDualCameraController.class);
        IPanoramaController panoramaController = m_CameraActivity
                .getComponentManager().getComponent(IPanoramaController.class);
        IPanoramaPlusController panoramaPlusController = m_CameraActivity
                .getComponentManager().getComponent(IPanoramaPlusController.class);
        IPhotoLabUI photoLabUI = m_CameraActivity
                .getComponentManager().getComponent(IPhotoLabUI.class);

        // Each activity flag defaults to false when its controller is absent, so a missing
        // component never hides or disables items by itself.
        boolean zoeActivated = (zoeController != null) ?
                zoeController.isZoeActive.getValue() : false;
        boolean dualCameraActivated = (dualCameraController != null) ?
                dualCameraController.isDualCameraEnabled.getValue() : false;
        boolean splitVideoEnabled = (splitVideoController != null) ?
                splitVideoController.isSplitCaptureActive.getValue() : false;
        boolean splitPhotoEnabled = (splitPhotoController != null) ?
                splitPhotoController.isSplitCaptureActive.getValue() : false;
        boolean uFocusEnabled = (uFocusController != null) ?
                uFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE) : false;
        boolean panoramaActivated = (panoramaController != null) ?
                panoramaController.isPanoramaActive.getValue() : false;
        boolean panoramaPlusActivated = (panoramaPlusController != null) ?
                panoramaPlusController.isPanoramaPlusActive.getValue() : false;
        boolean rawPhotoEnabled =  (m_RawPhotoController != null) ?
                m_RawPhotoController.getProperty(IRawPhotoController.PROPERTY_IS_RAW_PHOTO_ENABLED) : false;

        boolean shoppingCameraActivated =  (m_ShoppingCameraController != null) ?
                m_ShoppingCameraController.isShoppingCameraActive.getValue() : false;

        // The settings object is also written below when location permission is missing.
        CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        EffectBase currentEffect = null;
        EffectBase currentScene = null;
        EffectBase currentVideoScene = null;
        if(m_EffectManager != null) {
            currentEffect = m_EffectManager.currentEffect.getValue();
            currentScene = m_EffectManager.currentScene.getValue();
            currentVideoScene = m_EffectManager.currentVideoScene.getValue();
        }

        // A non-auto scene takes precedence over the effect as the source of disabled image
        // settings. For example, with a null scene the effect's mask is used, and with both null
        // the mask is 0 and nothing is disabled.
        EffectBase imageSettingsEffect = (currentScene != null && !(currentScene instanceof AutoScene))
                ? currentScene : currentEffect;
        int disabledImageSettings = imageSettingsEffect != null ?
                imageSettingsEffect.getDisabledImageSettings() : 0;

        // Photo size mode is locked when Zoe is active or when the current scene or effect fixes
        // the resolution.
        boolean isSceneFixedResolution = zoeActivated
                || (currentScene != null && currentScene.isFixedResolution())
                || (currentEffect != null && currentEffect.isFixedResolution());

        // Only the current video scene decides whether the video resolution item is disabled.
        boolean isBeautifyModeFixedResolution = currentVideoScene != null && currentVideoScene.isFixedResolution();

        if (m_ExpendedVideoSceneHeaderMenuItem != null)
            m_ExpendedVideoSceneHeaderMenuItem.setEnabled(true);

        boolean isMainCameraType = m_CameraActivity.cameraType.getValue().isMainCamera();

        if (m_PhotoSizeModeMenuItem != null) {
            // Photo size mode is visible only with more than one mode. For example, a list of one
            // mode hides it, and a missing resolution manager or non-photo mode also hides it.
            if (m_ResolutionManager != null && m_isPhotoModeSupported) {
                List<PhotoSizeMode> photoSizeModes = m_ResolutionManager.photoSizeModes.getValue();
                m_PhotoSizeModeMenuItem.setVisibility(photoSizeModes != null && photoSizeModes.size() > 1);
                m_PhotoSizeModeMenuItem.setEnabled(!isSceneFixedResolution);
            } else {
                m_PhotoSizeModeMenuItem.setVisibility(false);
            }
        }

        if (m_PhotoResolutionMenuItem != null) {

            // Hidden by default, so a missing resolution manager or list keeps the photo
            // resolution item out of view.
            boolean menuItemVisible = false;
            if(m_ResolutionManager != null){
                List<Resolution> targetPhotoResolutionList =
                    m_ResolutionManager.photoResolutionList.getValue();
                // Visible only for photo-capable modes with at least two resolutions to choose
                // from.
                menuItemVisible = (targetPhotoResolutionList != null
                    && targetPhotoResolutionList.size() > 1 && m_isPhotoModeSupported);
            }

            m_PhotoResolutionMenuItem.setVisibility(menuItemVisible);
        }

        if (m_VideoResolutionMenuItem != null) {
            m_VideoResolutionMenuItem.setVisibility(m_isVideoModeSupported);
            m_VideoResolutionMenuItem.setEnabled(!isBeautifyModeFixedResolution);

        }

        if (m_GeoTagMenuItem != null) {
            // The geo tag item is shown only when the location manager's settings check passes.
            m_GeoTagMenuItem.setVisibility(m_LocationManager.checkLocationSettings() ? true : false );
            // Without location permission the stored setting is forced to false, so the checkbox
            // cannot show geo tagging as on.
            if (m_LocationManager.hasPermission()) {
               m_GeoTagMenuItem.setChecked(m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED).booleanValue());
            }
            else {
               // without location permission, geo tagging is turned off
               settings.setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED, false);
               m_GeoTagMenuItem.setChecked(false);
            }
            // The geo tag item is disabled while the shopping camera is active.
            m_GeoTagMenuItem.setEnabled(!shoppingCameraActivated);
        }

        if (m_GeoTagOffMenuItem != null) {
            // The off item is the exact complement of the geo tag item's visibility, so at most
            // one of the two is shown before the global filter.
            m_GeoTagOffMenuItem.setVisibility(m_LocationManager.checkLocationSettings() ? false : true);
        }

        if (m_AutoFiveShotsItem != null) {
            // The auto-five-shots item follows the object tracking setting and is shown only for
            // the main camera.
            m_AutoFiveShotsItem.setEnabled(settings.isObjectTrackingEnabled.getValue().booleanValue());
            m_AutoFiveShotsItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera());
        }

        if (m_IsoItem != null) {
            // ISO is disabled when bit value 4 is set in the disabled-image-settings mask, and
            // shown only when CameraIsoMenuItem reports ISO for the current camera type.
            m_IsoItem.setEnabled((disabledImageSettings & 4) == 0);
            m_IsoItem.setVisibility(CameraIsoMenuItem.isIsoAvailable(m_CameraActivity.cameraType.getValue()));
        }

        updateStorgeItem();

        if (m_MainWhiteBalanceItem != null) {
            // Both white balance items use mask bit 0x20 for their enabled state; the camera
            // facing decides which one is visible.
            m_MainWhiteBalanceItem.setEnabled((disabledImageSettings & 0x20) == 0);
            m_MainWhiteBalanceItem.setVisibility(isMainCameraType);
        }

        if (m_FrontWhiteBalanceItem != null) {
            m_FrontWhiteBalanceItem.setEnabled((disabledImageSettings & 0x20) == 0);
            m_FrontWhiteBalanceItem.setVisibility(!isMainCameraType);
        }

        if (m_TapToCaptureItem != null) {
            // Tap-to-capture for the main camera is also hidden while panorama plus is active.
            m_TapToCaptureItem.setVisibility(isMainCameraType && m_isPhotoModeSupported && !panoramaPlusActivated);
        }

        if (m_TapToCaptureFrontItem != null) {
            m_TapToCaptureFrontItem.setVisibility(!isMainCameraType);
        }

        if (m_AutoCaptureItem != null) {
            // Auto capture is shown only for the front camera in photo mode with split photo, dual
            // camera, photo booth and both panoramas all inactive. A negative effect disables it.
            m_AutoCaptureItem.setVisibility(!isMainCameraType && m_isPhotoModeSupported && !splitPhotoEnabled &&
                        !dualCameraActivated && (photoBoothController == null || !photoBoothController.isPhotoBoothActive.getValue()) &&
                        !panoramaActivated && !panoramaPlusActivated);
            m_AutoCaptureItem.setEnabled(!(currentEffect instanceof NegativeEffect));
        }
        // voice capture item
        if (m_VoiceCaptureItem != null) {
            // Hidden without a voice client; otherwise it follows the client's support flag, and
            // the client status is applied after the stored preference.
            m_VoiceCaptureItem.setVisibility(mVoiceHfmClient != null ? mVoiceHfmClient.getProperty(IVoiceHfmClient.PROPERTY_IS_VOICE_CAPTURE_SUPPORTED) : false);
            m_VoiceCaptureItem.setChecked(m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED));
            if (mVoiceHfmClient != null) {
                updateVoiceCaptureItem(mVoiceHfmClient.getProperty(IVoiceHfmClient.PROPERTY_VOICE_CLIENT_STATUS));
            }
        }
        // Smile capture is refreshed here as part of every disabled-items pass.
        updateSmileCaptureItem();

        if (m_FrontFaceBeautifierMenuItem != null) {
            // The front face beautifier is shown only for the front camera and not on the MTK
            // platform.
            m_FrontFaceBeautifierMenuItem.setVisibility(!isMainCameraType && !DisplayDevice.isMTKPlatform());
        }

        if (m_MakeUpItem != null) {
            // With dual camera active, make-up stays visible only off the MTK platform and when
            // the capture style is not HumanJoint; dualCameraController is non-null whenever
            // dualCameraActivated is true.
            m_MakeUpItem.setVisibility(m_isPhotoModeSupported && (!dualCameraActivated
                    || (!DisplayDevice.isMTKPlatform()
                            && !dualCameraController.captureStyle.equals(IDualCameraController.CaptureStyle.HumanJoint)
                    ))&&
                    !splitVideoEnabled && !panoramaActivated && !panoramaPlusActivated && !uFocusEnabled && !rawPhotoEnabled);
            // Make-up is enabled only with no effect (or NoneEffect) and no scene (or AutoScene).
            boolean enable = (currentEffect == null || currentEffect instanceof NoneEffect)
                     && (currentScene == null || currentScene instanceof AutoScene);
            m_MakeUpItem.setEnabled(enable);
        }
        // live face beautify menu
        if (m_FaceBeautifyMenuItem != null) {
            // Under the same no-effect and auto-scene rule, the live beautify item is both checked
            // and enabled, and otherwise unchecked and disabled.
            boolean faceBeautifyEnabled = ((currentEffect == null || currentEffect instanceof NoneEffect)
           && (currentScene == null || currentScene instanceof AutoScene));
            m_FaceBeautifyMenuItem.setVisibility(!splitVideoEnabled && !dualCameraActivated && !rawPhotoEnabled);
            m_FaceBeautifyMenuItem.setChecked(faceBeautifyEnabled);
            m_FaceBeautifyMenuItem.setEnabled(faceBeautifyEnabled);
        }

        if (m_ImageAdjustmentItem != null) {
            // Disabled when any SETTING_IMAGE_PROPERTIES bit is set in the mask or when panorama
            // plus is active; hidden while raw photo is enabled.
            m_ImageAdjustmentItem.setEnabled(
                    (ImageSettings.SETTING_IMAGE_PROPERTIES & disabledImageSettings) == 0 &&
                    !panoramaPlusActivated);
            m_ImageAdjustmentItem.setVisibility(!rawPhotoEnabled);
        }

        if (m_ObjectTrackingItem != null) {
            m_ObjectTrackingItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera());
        }

        if (m_SelfTimerItem != null) {
            m_SelfTimerItem.setVisibility(m_isPhotoModeSupported);
            // Self timer is disabled by the activity's isSelfTimerDisabled flag or by an active
            // Zoe.
            m_SelfTimerItem.setEnabled(!m_CameraActivity.isSelfTimerDisabled.getValue() && !zoeActivated);
        }

        if (m_FrontReviewDurationItem != null) {
            m_FrontReviewDurationItem.setVisibility(m_CameraActivity.cameraType.getValue().isFrontCamera());
            // Both review duration items are enabled only when the activity reports its action
            // screen as enabled.
            m_FrontReviewDurationItem.setEnabled(m_CameraActivity.isActionScreenEnabled());
        }

        if (m_MainReviewDurationItem != null) {
            m_MainReviewDurationItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera());
            m_MainReviewDurationItem.setEnabled(m_CameraActivity.isActionScreenEnabled());
        }

        if (m_SaveMirrorImageItem != null) {
            boolean isFrontCameraType = m_CameraActivity.cameraType.getValue().isFrontCamera();
            // Mirror-image saving is shown only for the front camera with dual camera and both
            // split capture modes off.
            m_SaveMirrorImageItem.setVisibility(isFrontCameraType
                    && !dualCameraActivated && !splitPhotoEnabled && !splitVideoEnabled);
        }

        if (m_SlowMotionMenuItem != null) {
            m_SlowMotionMenuItem.setEnabled(!zoeActivated);
        }

        if (m_ZoeMenuItem  != null) {
            m_ZoeMenuItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera());
        }

        if (m_MainVideoDISMenuItem != null) {
            // Stabilization is shown for the main camera in video-capable modes without dual or
            // split capture, and only when FeatureConfig allows selecting it.
            m_MainVideoDISMenuItem.setVisibility(isMainCameraType && m_isVideoModeSupported
                    && !dualCameraActivated && !splitVideoEnabled && !splitPhotoEnabled && FeatureConfig.canSelectVideoStabilization());
            // Enabled when the video width is at least the smaller of the screen's actual width
            // and the 720p width, and below the 3840x2160 width. If the screen is narrower than
            // 720p, its width becomes the lower bound.
            m_MainVideoDISMenuItem.setEnabled(m_ResolutionManager.videoResolution.getValue().getWidth()
                        >= Math.min(ScreenResolution.CURRENT.actualWidth, Resolution.Video_720p.getWidth())
                        && m_ResolutionManager.videoResolution.getValue().getWidth() < Resolution.Video_3840x2160.getWidth());
        }

        if (m_LockAFInVideoMenuItem != null) {
            m_LockAFInVideoMenuItem.setVisibility(isMainCameraType && m_isVideoModeSupported);
        }

        if (m_AddCameraMenuItem != null && m_CaptureModeManager != null) {
            // Save-as-camera is disabled when the capture mode list holds exactly 17 entries.
            m_AddCameraMenuItem.setEnabled(17 != m_CaptureModeManager.captureModeList.getValue().size());
        }

        if(m_CaptureOptionsMenuitem != null){
            // This must run after the child items' visibility has been set above, because the
            // parent's visibility is derived from hasVisibleItems.
            if(m_CaptureOptionsMenuitem.hasVisibleItems()){
                m_CaptureOptionsMenuitem.setVisibility(true);
            }else{
                m_CaptureOptionsMenuitem.setVisibility(false);
            }

        }

        // Set visibility to items according to global setting
        for (MenuItem item : m_Items) {
            // If it's not visible previously, let's keep it invisible.
            if (item.isVisible() && item.isGlobalSettings() != m_IsGlobal) {
                item.setVisibility(false);
            }
        }

    }

    /**
     * Refreshes the items whose state depends on the auto focus setting, then refreshes smile
     * capture.
     */
    final void updateAutoFocusRelatedItem() {
        CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);

        if (m_AutoFocusItem != null) {
            m_AutoFocusItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera());
        }

        if (m_FaceDetectionItem != null) {
            boolean autoFocusEnabled = settings.getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED).booleanValue();
            m_FaceDetectionItem.setEnabled(autoFocusEnabled);
            // The face detection item's enabled state follows the auto focus setting, but the item
            // is hidden whenever this method runs.
            m_FaceDetectionItem.setVisibility(false);
        }
        updateSmileCaptureItem();

    }

    @Override
    public void updateItemContents() {
        // The refresh is bracketed by beginUpdate and endUpdate; the visibility reset below must
        // come before the helpers, which only hide items.
        beginUpdate();

        // A missing capture mode manager leaves this null, so the photo, video and Zoe flags below
        // all become false.
        CaptureMode activedItem = null;
        if(m_CaptureModeManager != null){
            activedItem = m_CaptureModeManager.captureMode.getValue();
        }

        m_isPhotoModeSupported = activedItem != null ? activedItem.isPhotoModeSupported.getValue().booleanValue() : false;
        m_isVideoModeSupported = activedItem != null ? activedItem.isVideoModeSupported.getValue().booleanValue() : false;
        m_isZoeMode = activedItem != null ? activedItem.isZoeMode.getValue().booleanValue() : false;


        // Reset the visibility of all items before update, since the visibility of these items may be changed
        for (MenuItem item : m_Items) {
            item.setVisibility(true);
        }

        // updateDisabledItems runs after the burst and auto focus helpers, so its global filter is
        // applied last of all the visibility changes.
        updateAutoFocusRelatedItem();
        updateCameraTypeItem();
        updatePhotoSceneItem();
        updateVideoSceneItem();
        updateContinuousCaptureItem();
        updateDisabledItems();
        super.updateItemContents();

        // for voice capture item
        if (m_VoiceCaptureItem != null) {
            // The voice item's title switches between the voice capture and voice selfie wording
            // by camera facing.
            m_VoiceCaptureItem.setTitle(m_CameraActivity.cameraType.getValue().isMainCamera() ? R.string.voice_capture_item : R.string.voice_selfie_item);
        }
        endUpdate();
    }

    private void updatePhotoSceneItem() {
    }

    /**
     * Recomputes the smile capture item from the self timer, effect and active controllers; it
     * does nothing when the item was not built.
     */
    private void updateSmileCaptureItem() {
        if (m_SmileCaptureItem != null) {
            EffectBase currentScene = null;
            EffectBase effect = null;
            if(m_EffectManager != null){
                currentScene =  m_EffectManager.currentScene.getValue();
                effect =  m_EffectManager.currentEffect.getValue();
            }
            IZoeController zoeController = m_CameraActivity.getComponentManager().getComponent(IZoeController.class);
            boolean zoeActivated = (zoeController != null) ?
                    zoeController.isZoeActive.getValue() : false;

            IDualCameraController dualCameraController = m_CameraActivity.getComponentManager().getComponent(IDualCameraController.class);
            boolean dualCameraActivated = (dualCameraController != null) ?
                    dualCameraController.isDualCameraEnabled.getValue() : false;

            ISplitPhotoController splitPhotoController = m_CameraActivity
                    .getComponentManager().getComponent(ISplitPhotoController.class);
            boolean splitPhotoEnabled = (splitPhotoController != null) ?
                    splitPhotoController.isSplitCaptureActive.getValue() : false;

            IPanoramaController panoramaController = m_CameraActivity
                    .getComponentManager().getComponent(IPanoramaController.class);
            IPanoramaPlusController panoramaPlusController = m_CameraActivity
                    .getComponentManager().getComponent(IPanoramaPlusController.class);

            boolean panoramaActivated = (panoramaController != null) ?
                    panoramaController.isPanoramaActive.getValue() : false;
            boolean panoramaPlusActivated = (panoramaPlusController != null) ?
                    panoramaPlusController.isPanoramaPlusActive.getValue(): false;

            // The item stays disabled whenever the face detection item does not exist, whatever
            // the other conditions are.
            boolean isEnabled = false;
            if(m_FaceDetectionItem != null){
                isEnabled = !(m_CameraActivity.getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER))
                        && !(effect instanceof NegativeEffect) && !zoeActivated &&
                        !dualCameraActivated && !panoramaActivated && !panoramaPlusActivated;
            }
            m_SmileCaptureItem.setEnabled(isEnabled);
            // Visible only for the main camera in photo-capable modes with dual camera, both
            // panoramas and split photo inactive.
            m_SmileCaptureItem.setVisibility(m_CameraActivity.cameraType.getValue().isMainCamera()
                    && m_isPhotoModeSupported && !dualCameraActivated && !panoramaActivated  && !panoramaPlusActivated && !splitPhotoEnabled);
        }
    }

    private void updateVideoSceneItem() {
    }

    /**
     * Dereferences m_GeoTagMenuItem without a null check, so callers rely on the photo start mode
     * build having created it.
     */
    final void updateGeoTagMenuItem(boolean geoTagOn) {
        LOG.V("SettingsMenu", "updateGeoTagMenuItem !!");
        final boolean isChecked = geoTagOn;
        m_GeoTagMenuItem.setChecked(isChecked);
        m_GeoTagMenuItem.setSummary(isChecked ? R.string.on_capital : R.string.off_capital);
        LOG.V("SettingsMenu", "updateGeoTagMenuItem() - " + "isChecked:" + isChecked);
    }

    /**
     * Maps the voice client status onto the item. While Downloading, the item is disabled and
     * mirrors the stored flag; NotInstall and RejectDownload force it unchecked with an off
     * summary; any other status mirrors the stored flag in both the checkbox and the summary.
     */
    final void updateVoiceCaptureItem(IVoiceHfmClient.VoiceClientState voiceClientState) {
       if (m_VoiceCaptureItem == null) {
           LOG.W("SettingsMenu", "updateVoiceCaptureItem() - VoiceCaptureItem is null");
           return;
       }
        // The checked state is read before the switch changes it; it is used only in the log line
        // at the end.
        final boolean isChecked = m_VoiceCaptureItem.isChecked();
        final boolean isPropertyEnalbed = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_VOICE_CAPTURE_ENABLED).booleanValue();
        switch (voiceClientState) {
            case Downloading:
                m_VoiceCaptureItem.setEnabled(false);
                m_VoiceCaptureItem.setChecked(isPropertyEnalbed);
                m_VoiceCaptureItem.setSummary(R.string.voice_downloading_language);
                break;
            case NotInstall:
                m_VoiceCaptureItem.setEnabled(true);
                m_VoiceCaptureItem.setChecked(false);
                m_VoiceCaptureItem.setSummary(R.string.off_capital);
                break;
            case RejectDownload:
                m_VoiceCaptureItem.setEnabled(true);
                m_VoiceCaptureItem.setChecked(false);
                m_VoiceCaptureItem.setSummary(R.string.off_capital);
                break;
            default:
                m_VoiceCaptureItem.setEnabled(true);
                m_VoiceCaptureItem.setChecked(isPropertyEnalbed);
                m_VoiceCaptureItem.setSummary(isPropertyEnalbed ? R.string.on_capital : R.string.off_capital);
                break;
        }
        LOG.V("SettingsMenu", "updateVoiceCaptureItem() - " + "voiceClientState:", voiceClientState, " isChecked:", isChecked, " isPropertyEnalbed:", isPropertyEnalbed);
    }


    /**
     * The storage item is visible with one or more storages and enabled only with two or more. For
     * example, a single storage shows the item but disabled, and a null list hides it.
     */
    final void updateStorgeItem() {
        if (m_StorageItem != null) {
            List<IStorage> storageList = m_StorageManager.getProperty(IStorageManager.PROPERTY_STORAGE_LIST);
            m_StorageItem.setVisibility(storageList != null && storageList.size() >= 1);
            m_StorageItem.setEnabled(storageList != null && storageList.size() >= 2);
        }
    }

    /**
     * Reapplies the remembered scene by its class. With none remembered, it applies the first
     * entry of the effect manager's scene list, and only when that list value is not null.
     */
    private void applyLastPhotoScene() {

        EffectBase sceneItem = m_CameraActivity.cameraType.getValue().isMainCamera() ?
                m_LastMainCameraPhotoScene :
                m_LastFrontCameraPhotoScene;
        IEffectManager effectManager = m_CameraActivity.getComponentManager().getComponent(IEffectManager.class);
        if (effectManager != null) {
            if (sceneItem != null) {
                effectManager.setCurrentScene(sceneItem.getClass());
            } else {
                if (! effectManager.sceneList.isNull() ){
                    effectManager.setCurrentScene(effectManager.sceneList.getValue().get(0).getClass());
                }
            }
        }
    }

    /**
     * Shows the geo tag confirmation dialog. The m_IsGeotaoOff value at click time decides whether
     * the positive button turns geo tagging off or turns it on and opens the location settings.
     */
    private void showGeoTagDialog() {
        // A small holder object, because the anonymous listeners can only capture final locals yet
        // must share a flag that changes.
        final class GeoTagHandler {
            public boolean mAfterDialogDismissed = false;
        }

        final GeoTagHandler geoTagHandler = new GeoTagHandler();
        final DialogInterface.OnClickListener onPositiveListener = new DialogInterface.OnClickListener(){
                @Override
            public void onClick(DialogInterface dialog, int which) {

                // Off flow: stores false and updates the item, then marks the dialog as shown for
                // the current camera facing (selfie flag for non-main cameras).
                if (m_IsGeotaoOff) {
                    m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED,false);
                    updateGeoTagMenuItem(false);
                    if (!m_CameraActivity.cameraType.getValue().isMainCamera()) {
                        CameraApplication.current().setIsGeoTagDialogShownForSelfie(true);
                    } else {
                        CameraApplication.current().setIsGeoTagDialogShown(true);
                    }
                } else {
                    // On flow: enables location settings, stores true, updates the item, marks the
                    // dialog as shown and then opens the location settings screen.
                    m_LocationManager.setLocationSettings(true);
                    m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED,true);
                    updateGeoTagMenuItem(true);
                    if (!m_CameraActivity.cameraType.getValue().isMainCamera()) {
                        CameraApplication.current().setIsGeoTagDialogShownForSelfie(true);
                    } else {
                        CameraApplication.current().setIsGeoTagDialogShown(true);
                    }
                    m_LocationManager.startLocationSettings();
                }
                // Marks the dialog as answered positively so the dismiss listener leaves
                // m_IsGeotaoOff unchanged.
                geoTagHandler.mAfterDialogDismissed = true;
            }
        };

        final DialogInterface.OnClickListener onNegativeListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // The negative button changes nothing in the on flow; in the off flow it only
                // records that the dialog was shown for the current facing.
                if (m_IsGeotaoOff) {
                    if (!m_CameraActivity.cameraType.getValue().isMainCamera()) {
                        CameraApplication.current().setIsGeoTagDialogShownForSelfie(true);
                    } else {
                        CameraApplication.current().setIsGeoTagDialogShown(true);
                    }
                }
            }
        };

        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener(){
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal without the positive button, including after the negative button,
                // resets m_IsGeotaoOff to false.
                if (!geoTagHandler.mAfterDialogDismissed) {
                    m_IsGeotaoOff = false;
                    geoTagHandler.mAfterDialogDismissed = true;
                }
            }
        };


        HtcAlertDialog dialog =
                new HtcAlertDialog.Builder(m_CameraActivity)
                        .setTitle(R.string.txt_title_turn_on_geo_tag_photo)
                        .setMessage(R.string.txt_content_turn_on_geo_tag_photo)
                        .setPositiveButton(R.string.yes, onPositiveListener)
                        .setNegativeButton(R.string.no, onNegativeListener)
                        .create();

        IRotateDialogManager rotateDialogMgr = m_CameraActivity.getComponentManager().getComponent(IRotateDialogManager.class);
        if (rotateDialogMgr != null) {
            // Unlike the other dialogs, this one is shown with its dismiss listener and a true
            // flag.
            rotateDialogMgr.showDialog(dialog,onDismissListener,true);
        } else {
            LOG.E("SettingsMenu", "showGeoTagDialog() - Cannot find IRotateDialogManager interface");
        }

    }


    private boolean isHelpAvailable() {

        // Resolves the explicit guide component through the package manager instead of launching
        // it, so the Tips & Help item is built only when a matching activity exists.
        PackageManager pm = m_CameraActivity.getPackageManager();

        Intent intentGuide = new Intent(Intent.ACTION_VIEW);
        intentGuide.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        List<ResolveInfo> intentActivities = pm.queryIntentActivities(intentGuide,
                PackageManager.GET_ACTIVITIES);

        // Any non-empty resolution result counts as available; a null or empty list does not.
        if (intentActivities != null && intentActivities.size() > 0) {
            LOG.V("SettingsMenu", "Tips & Help application exists.");
            return true;
        } else {
            LOG.W("SettingsMenu", "Tips & Help application does not exist.");
            return false;
        }
    }

    /**
     * Permission action for the geo tag item: it checks and requests the location permissions,
     * then applies the geo tag change or defers the denial handling.
     */
    private final class GeoTagItemPressedAction extends HTCCamera.PermissionAction {

        GeoTagItemPressedAction(HTCCamera activity) {
            super(activity);
        }

        @Override
        protected String[] checkPermissions() {
           // Returns only the location permissions that are still missing.
           return PermissionUtil.getLostPermissions(mActivity, PermissionUtil.LOCATION_PERMISSIONS_LIST);
        }

        @Override
        protected boolean shouldShowRequestPermissionRationale(String[] permissions) {
            // Records whether the platform suggests showing a rationale, for showPermissionDialog
            // to use later, but always reports true to the caller.
            mShouldShowRequestPermissionRationale= PermissionUtil.shouldShowRequestPermissionRationale(mActivity, permissions);
            return true;
        }

        @Override
        protected void requestPermissionImp(String[] permissions){
            // Requests the full location permission list with request code 2, whatever subset is
            // passed in.
            mActivity.requestPermissions(PermissionUtil.LOCATION_PERMISSIONS_LIST, 2);
        }

        @Override
        public void onPermissionGranted() {
            CameraSettings settings = mActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
            // A click inverts the stored value, while other triggers re-apply it. For example,
            // with geo tagging stored as true, a click passes false to onGeoTagItemPressed.
            boolean isGeoTagEnabled = mGeoTagClicked ?
                 !settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED)
                 : settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);
            onGeoTagItemPressed(isGeoTagEnabled);
            mGeoTagClicked = false;
        }

        @Override
        public void onPermissionDenied() {
            // While the activity is running, the permission dialog path runs now; while it is
            // paused, handling is deferred by setting the later flag.
            if(!mActivity.isActivityPaused.getValue()) {
                showPermissionDialog();
            } else {
                mShouldShowRequestPermissionRationaleLater = true;
            }
        }

        @Override
        public boolean isMandatoryPermission() {
           return false;
        }
    }

    /**
     * The branch depends on the DisplayDevice region check. In that region, enabling asks for
     * confirmation through the dialog unless geo tagging is already on, and disabling applies at
     * once. Elsewhere, the value is stored and shown immediately.
     */
    final private void onGeoTagItemPressed(boolean enabled) {
        CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        if (DisplayDevice.ishtcChina()) {
            if (enabled) {
                // Clearing the off flag makes the confirmation dialog's positive button take the
                // enabling branch.
                m_IsGeotaoOff = false;
                if (settings.getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED)) {
                    LOG.V("SettingsMenu", "geo tag is enabled, do not show dialog again");
                } else
                    showGeoTagDialog();
            } else {
                settings.setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED,enabled);
                updateGeoTagMenuItem(enabled);
            }
        } else {
            settings.setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED,enabled);
            updateGeoTagMenuItem(enabled);
        }
    }

    /**
     * Permission action for the geo tag off item; granting and denying both lead to
     * onGeoTagIdOffPressed, so the item works even without location permission.
     */
    private final class GeoTagOffItemPressedAction extends HTCCamera.PermissionAction {

        GeoTagOffItemPressedAction(HTCCamera activity) {
            super(activity);
        }

        @Override
        protected String[] checkPermissions() {
            return PermissionUtil.getLostPermissions(mActivity, PermissionUtil.LOCATION_PERMISSIONS_LIST);
        }

        @Override
        protected boolean shouldShowRequestPermissionRationale(String[] permissions) {
            // Always reports true, without querying the platform.
            return true;
        }

        @Override
        protected void requestPermissionImp(String[] permissions) {
            mActivity.requestPermissions(PermissionUtil.LOCATION_PERMISSIONS_LIST, 2);
        }

        @Override
        public void onPermissionGranted() {
            onGeoTagIdOffPressed();
        }

        @Override
        public void onPermissionDenied() {
            onGeoTagIdOffPressed();
        }

        @Override
        public boolean isMandatoryPermission() {
            return false;
        }
    }

    /**
     * In the region checked by DisplayDevice, it raises the off flag and shows the confirmation
     * dialog. Elsewhere it enables geo tagging, marks the main-camera dialog as shown and opens
     * the location settings.
     */
    final private void onGeoTagIdOffPressed() {
        CameraSettings settings = m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS);
        if (DisplayDevice.ishtcChina()) {
            m_IsGeotaoOff = true;
            showGeoTagDialog();
        } else {
            settings.setProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED,true);
            CameraApplication.current().setIsGeoTagDialogShown(true);
            m_LocationManager.startLocationSettings();
        }
    }

    /**
     * Builds the permission dialog whose buttons lead to settings or close it; like the other
     * dialogs, it is shown only through the rotate dialog manager.
     */
    private void buildPermissionDialog() {
        HtcAlertDialog dialog =
                new HtcAlertDialog.Builder(m_CameraActivity)
                        .setTitle(R.string.Permission_dlg_app_title)
                        .setMessage(R.string.Permission_dlg_service_message)
                        .setPositiveButton(
                                R.string.Permission_dlg_settings,
                                new GeoTagSettingsClickListener(this))
                        .setNegativeButton(
                                R.string.Permission_dlg_close,
                                new SettingsMenuCancelClickListener(this))
                        .create();

        IRotateDialogManager rotateDialogMgr = m_CameraActivity.getComponentManager().getComponent(IRotateDialogManager.class);
        if (rotateDialogMgr != null) {
            rotateDialogMgr.showDialog(dialog);
        } else {
            LOG.E("SettingsMenu", "resetToDefault() - Cannot find IRotateDialogManager interface");
        }
    }

    /**
     * Acts only when a denial was deferred, and clears that deferral first. If a rationale could
     * be shown, it turns geo tagging off; otherwise it toggles the stored value, closes the
     * settings panel and shows the permission dialog. Called from onPermissionDenied while the
     * activity runs, it does nothing unless the deferral flag was already set.
     */
    public void showPermissionDialog() {

        if (mShouldShowRequestPermissionRationaleLater) {
            mShouldShowRequestPermissionRationaleLater = false;

            if (mShouldShowRequestPermissionRationale) {
                onGeoTagItemPressed(false);
            } else {
                // The inverted stored value is passed on. For example, with geo tagging stored as
                // false, true is passed, which in the DisplayDevice region may open the
                // confirmation dialog.
                boolean settingChecked= !m_CameraActivity.getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_IS_GEO_TAGGING_ENABLED);
                onGeoTagItemPressed(settingChecked);

                SettingsPanelController settingsPanelController =
                    m_CameraActivity.getComponentManager().getComponent(SettingsPanelController.class);
                // The settings panel is closed only when its controller component exists, before
                // the permission dialog is shown.
                if(settingsPanelController != null ) {
                    settingsPanelController.closeSettingsPanel();
                }

                buildPermissionDialog();
            }
        }
    }
}
