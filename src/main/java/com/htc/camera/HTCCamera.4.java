package com.htc.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.component.IBatteryTemperatureManager;
import com.htc.camera.component.ICountDownTimer;
import com.htc.camera.component.UIComponentManager;
import com.htc.camera.component.ComponentHost;
import com.htc.camera.data.BindingManager;
import com.htc.camera.data.PropertyBinding;
import com.htc.camera.data.PropertySetter;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectControlUI;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.event.Event;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.IStorageManager;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.zoe.IZoeController;

public abstract class HTCCamera extends Activity
    implements IBaseObject, com.htc.camera.base.PropertyChangedListener, ComponentHost, CameraActivityHost, com.htc.camera.property.PropertyChangedListener {

    public static final PropertyKey<CameraPreviewState> PROPERTY_CAMERA_PREVIEW_STATE = new PropertyKey<CameraPreviewState>("CameraPreviewState", CameraPreviewState.class, HTCCamera.class, CameraPreviewState.STOPPED);
    public static final PropertyKey<Boolean> PROPERTY_IS_CAMERA_THREAD_RUNNING = new PropertyKey<Boolean>("IsCameraThreadRunning", Boolean.class,HTCCamera.class, false);
    public static final PropertyKey<IStorage> PROPERTY_STORAGE = new PropertyKey<IStorage>("Storage", IStorage.class, HTCCamera.class, IStorage.INVALID);

    private static final String TAG = "HTCCamera";


    private ICameraMenuUI mCameraMenuUI;



    private boolean mHTCCameraHasAllPermission = false;
    private boolean mCheckingPermission = false;
    boolean mCheckingPermissionAgain = false;
    private boolean mReceiveNewIntent = false;

    private CameraStartMode mStartMode;
    IAudioManager mAudioManager;
    private Thread mMainThread;
    UIComponentManager mComponentManager;
    private IViewfinder mViewfinder;
    private boolean mStart;
   final public Event<OneValueEventArgs<CameraType>> switchingCameraEvent;
   final public Property<Boolean> isSwitchingCamera;
   @Deprecated
   public final Property<Boolean> isPreviewStarted;
   public final Property<TakingPictureState> takingPictureState;
   public final Property<RecordingState> recordingState;
    public final Property<CameraType> cameraType;
    public final Property<CameraMode> cameraMode;
    public final Property<EffectBase> currentEffect;
    public final Property<EffectBase> currentScene;
    public final Property<Integer> deviceOrientation;
    public final Property<Boolean> hasDialog;
    public final Property<Boolean> isPhotoCaptureButtonPressed;
    public final Property<Boolean> isVideoCaptureButtonPressed;
    public final Property<Boolean> isRotationLocked;
    public final Property<Boolean> isSelfTimerStarted;
    public final Property<UIRotation> rotation;
    public final Property<Boolean> isCaptureUIBlocked;

    /**
     * Reports success without storing anything, which makes the bound storage property read-only
     * from outside.
     */
    private final PropertySetter<?> mReadOnlyPropertySetter = new PropertySetter<Object>() {
        @Override
        public <TValue> boolean setValue(Object owner, TValue value, PropertyKey<TValue> key) {
            return true;
        }
    };

    /**
     * Owner token for properties this activity writes or binds.
     */
    final Object mPropertyOwnerKey = new Object();

    CameraThread mCameraThread = null;
    CaptureUIBlockManager mCaptureUIBlockManager;
    IUIRotationManager mRotationManager;
    private IEffectControlUI mEffectControlUI;
    private IEffectManager mEffectManager;
    private IRotateDialogManager mRotateDialogManager;
    private Handle mSwitchingModeBlockHandle;
    private IObjectTracker mObjectTracker;
    private IAutoFocusController mAutoFocusController;
    private TaskQueueComponent mSharedBackgroundWorker;
    private IPanoramaPlusController mPanoramaPlusController;
    private IUFocusController mUFocusController;
    private IZoeController mZoeController;
    private com.htc.camera.media.ThumbnailImageProvider mThumbnailImagePool;
    private SlidingControlComponent mSwitchCameraSlidingUI;
    private ICaptureModeManager mCaptureModeManager;
    private IManualCaptureController mManualCaptureController;
    private IBatteryTemperatureManager mBatteryTempManager;
    private ICountDownTimer mCountDownTimer;
    private IStorageManager mStorageManager;
    public int mFocusingState;
    private Object mPermissionCheckLock = new Object();

    /**
     * Returns false at the first missing required component. The viewfinder callback is registered
     * before the storage check, so it stays registered even when the storage manager is missing.
     */
    private boolean linkToRequiredServiceComponents() {
        mCaptureUIBlockManager = mComponentManager.getComponent(CaptureUIBlockManager.class);
        if (mCaptureUIBlockManager == null) {
            LOG.E(TAG, "linkToRequiredServiceComponents() - No ICaptureUIBlockManager interface");
            return false;
        }
        mViewfinder = mComponentManager.getComponent(IViewfinder.class);
        if (mViewfinder == null) {
            LOG.E(TAG, "linkToRequiredServiceComponents() - No IViewfinder interface");
            return false;
        }
        // Clears isSwitchingCamera once preview resources are ready and the current camera type
        // agrees with the built-in front camera setting; a null owner counts as not ready. The
        // capture UI block always follows readiness.
        mViewfinder.addPropertyChangedCallback(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, new PropertyChangedCallback<Boolean>() {
            @Override
            public void invoke(Object owner, Boolean oldValue, PropertyKey<Boolean> key) {
                IViewfinder viewFinder = (IViewfinder) owner;
                boolean isReady = viewFinder == null ? false : viewFinder.getProperty(IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY);
                if (isReady && (CaptureConfig.isBuiltInFrontCameraDisabled() != (cameraType.getValue() != CameraType.MainCamera))) {
                    isSwitchingCamera.setValue(mPropertyOwnerKey, false);
                }
                adjustCaptureUIBlock(isReady);
            }
        });
        mStorageManager = mComponentManager.getComponent(IStorageManager.class);
        if(mStorageManager!=null){
            // Storage is mirrored one way from the storage manager; mReadOnlyPropertySetter
            // returns true without storing, so outside writes to PROPERTY_STORAGE have no effect.
            BindingManager.addBinding(new PropertyBinding<IStorage>(mStorageManager, IStorageManager.PROPERTY_STORAGE, this, PROPERTY_STORAGE, mReadOnlyPropertySetter));
        }else{
            LOG.E(TAG, "linkToRequiredServiceComponents() - No IStorageManager interface");
            return false;
        }
        return true;
    }

    /**
     * Every component here is optional; a missing one is only logged, and its fields and bound
     * properties are left as they were, so later code must handle null.
     */
    private void linkToOptionalServiceComponents() {
        mAudioManager = mComponentManager.getComponent(IAudioManager.class);
        if (mAudioManager == null) {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IAudioManager interface");
        }
        updateSelfTimerInterval();
        mAutoFocusController = mComponentManager.getComponent(IAutoFocusController.class);
        if (mAutoFocusController != null) {
            mAutoFocusController.autoFocusCanceledEvent.addHandler(new EventHandler() {
                @Override
                public void invoke(Object sender, EventArgs e) {
                    mFocusingState = 3;
                    unlock2A();
                }
            });
            mAutoFocusController.autoFocusFinishedEvent.addHandler(new EventHandler() {
                @Override
                public void invoke(Object sender, EventArgs e) {
                    mFocusingState = 2;
                    unlock2A();
                }
            });
            mAutoFocusController.autoFocusStartingEvent.addHandler(new EventHandler() {
                @Override
                public void invoke(Object sender, EventArgs e) {
                    mFocusingState = 1;
                }
            });
        }else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IAutoFocusController interface");
        }
        final ICaptureBar captureBar = mComponentManager.getComponent(ICaptureBar.class);
        if (captureBar != null) {
            isPhotoCaptureButtonPressed.bind(captureBar.isPhotoCaptureButtonPressed, mPropertyOwnerKey);
            isVideoCaptureButtonPressed.bind(captureBar.isVideoCaptureButtonPressed, mPropertyOwnerKey);
        }else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ICaptureBar interface");
        }
        mEffectControlUI = mComponentManager.getComponent(IEffectControlUI.class);
        if (mEffectControlUI == null) {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IEffectControlUI interface");
        }
        mEffectManager = mComponentManager.getComponent(IEffectManager.class);
        if (mEffectManager != null) {
            currentEffect.bind(mEffectManager.currentEffect, mPropertyOwnerKey);
            currentScene.bind(mEffectManager.currentScene, mPropertyOwnerKey);
        }else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IEffectManager interface");
        }
        mRotateDialogManager = mComponentManager.getComponent(IRotateDialogManager.class);
        if (mRotateDialogManager != null) {
            hasDialog.bind(mRotateDialogManager.hasDialog,mPropertyOwnerKey);
        }
        else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IRotateDialogManager interface");
        }
        // The object tracker is looked up only if none is held yet, so an earlier instance is kept
        // across repeated linking.
        if (mObjectTracker == null) {
            mObjectTracker = mComponentManager.getComponent(IObjectTracker.class);
            if (mObjectTracker == null) {
                LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IObjectTracker interface");
            }
        }
        mRotationManager = mComponentManager.getComponent(IUIRotationManager.class);
        if (mRotationManager != null) {
            // The callback reads this.rotation rather than the manager's value, so it relies on
            // the binding set up just below.
            mRotationManager.rotation.addChangedCallback(new PropertyChangedCallback<UIRotation>() {
                @Override
                public void invoke(Object owner, UIRotation oldValue, PropertyKey<UIRotation> key) {
                    onRotationChanged(rotation.getValue());
                }
            });
            deviceOrientation.bind(mRotationManager.deviceOrientation, mPropertyOwnerKey);
            isRotationLocked.bind(mRotationManager.isRotationLocked,mPropertyOwnerKey);
            rotation.bind(mRotationManager.rotation, mPropertyOwnerKey);
        }
        else
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IUIRotationManager interface");
        }
        mSharedBackgroundWorker = mComponentManager.getComponent(TaskQueueComponent.class);
        if(mSharedBackgroundWorker == null){
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ISharedBackgroundWorker interface");
        }
        mPanoramaPlusController = mComponentManager.getComponent(IPanoramaPlusController.class);
        if(mPanoramaPlusController == null){
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IPanoramaPlusController interface");
        }
        mUFocusController = mComponentManager.getComponent(IUFocusController.class);
        if(mUFocusController == null)
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IUFocusController interface");
        }
        mZoeController = mComponentManager.getComponent(IZoeController.class);
        if(mZoeController == null)
        {
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find IZoeController interface");
        }

        mSwitchCameraSlidingUI = mComponentManager.getComponent(SlidingControlComponent.class);
        if(mSwitchCameraSlidingUI == null)
        {
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find ISwitchCameraSlidingUI interface");
        }
        mCaptureModeManager = mComponentManager.getComponent(ICaptureModeManager.class);
        if(mCaptureModeManager == null)
        {
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find ICaptureModeManager interface");
        }else
        {
            mCaptureModeManager.captureMode.addChangedCallback(new PropertyChangedCallback<CaptureMode>() {
                @Override
                public void invoke(Object owner, CaptureMode oldValue, PropertyKey<CaptureMode> key) {
                    onCaptureModeChanged();
                }
            });
        }

        mManualCaptureController = mComponentManager.getComponent(IManualCaptureController.class);
        if(mManualCaptureController == null)
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find IManualCaptureController interface");
        }
        mBatteryTempManager = mComponentManager.getComponent(IBatteryTemperatureManager.class);
        if (mBatteryTempManager == null){
            LOG.W(TAG,"linkToOptionalServiceComponents() - Cannot find IVideo4K2KTemperatureManager interface");
        }else {
            mBatteryTempManager.addPropertyChangedCallback(IBatteryTemperatureManager.PROPERTY_BATTERY_ISOVERHEAT_INVIDEO4K, new PropertyChangedCallback<Boolean>() {
                @Override
                public void invoke(Object owner, Boolean oldValue, PropertyKey<Boolean> key) {
                    callbackBatteryIsOverHeat();
                }
            });
            mBatteryTempManager.addPropertyChangedCallback(IBatteryTemperatureManager.PROPERTY_BATTERY_ISOVERHEAT_INVIDEOFULLHD, new PropertyChangedCallback<Boolean>() {
                @Override
                public void invoke(Object owner, Boolean oldValue, PropertyKey<Boolean> key) {
                    callbackBatteryIsOverHeat();
                }
            });
        }


            mCountDownTimer = mComponentManager.getComponent(ICountDownTimer.class);
            if(mCountDownTimer==null)
            {
                LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ICountDownTimer interface");
            }else
            {
                isSelfTimerStarted.bind(mCountDownTimer.isSelfTimerStarted,mPropertyOwnerKey);
                mCountDownTimer.timerTickEvent.addHandler(new EventHandler() {
                    @Override
                    public void invoke(Object sender, EventArgs e) {
                        onSelfTimerTick();
                    }
                });
                mCountDownTimer.timerFinishedEvent.addHandler(new EventHandler() {
                    @Override
                    public void invoke(Object sender, EventArgs e) {
                        onSelfTimerFinished();
                    }
                });
                mCountDownTimer.timerCanceledEvent.addHandler(new EventHandler() {
                    @Override
                    public void invoke(Object sender, EventArgs e) {
                        onTimerCanceled();
                    }
                });
            }

        mThumbnailImagePool = mComponentManager.getComponent(com.htc.camera.media.ThumbnailImageProvider.class);
        mCameraMenuUI = mComponentManager.getComponent(ICameraMenuUI.class);
        if(mCameraMenuUI==null)
        {
            LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find mCameraMenuUI interface");
        }
    }

    /**
     * The activity's own entry class gives the default mode. A "RequestedFrom" extra overrides it;
     * for mms, notes and WatchCompanion, only the camera service entry gives the photo variant,
     * and any other entry gives the video variant. An unknown requester keeps the default.
     */
    private void checkStartMode(Intent intent) {
        if (this instanceof CameraServiceEntry) {
            mStartMode = CameraStartMode.GenericServiceCamera;
        } else if (this instanceof VideoServiceEntry) {
            mStartMode = CameraStartMode.GenericServiceCamcorder;
        } else {
            mStartMode = CameraStartMode.Generic;
        }
        String str = intent.getStringExtra("RequestedFrom");
        if (str != null) {
            if (str.equals("album")) {
                mStartMode = CameraStartMode.Album;
            } else if (str.equals("captureSquare")) {
                mStartMode = CameraStartMode.SquarePhoto;
            } else if (str.equals("contacts")) {
                mStartMode = CameraStartMode.ContactsPhoto;
            } else if (str.equals("mms")) {
                if (mStartMode == CameraStartMode.GenericServiceCamera) {
                    mStartMode = CameraStartMode.MmsPhoto;
                } else {
                    mStartMode = CameraStartMode.MmsVideo;
                }
            } else if (str.equals("notes")) {
                if (mStartMode == CameraStartMode.GenericServiceCamera) {
                    mStartMode = CameraStartMode.NotesPhoto;
                } else {
                    mStartMode = CameraStartMode.NotesVideo;
                }
            } else if (str.equals("WatchCompanion")){
                if(mStartMode == CameraStartMode.GenericServiceCamera) {
                    mStartMode = CameraStartMode.WatchCompanionPhoto;
                }else{
                    mStartMode = CameraStartMode.WatchCompanionVideo;
                }
            } else {
                LOG.W(TAG, "checkStartMode() - Unknown service requester : " + str);
            }
        }
        LOG.V(TAG, "checkStartMode() - Start mode is " + this.mStartMode);
    }

    public final CameraStartMode getStartMode() {
        return this.mStartMode;
    }

    public final boolean switchMode(CameraMode cameraMode) {
        // Without a camera thread this returns false without logging; the other overloads go on to
        // the full method, which logs the missing thread.
        return mCameraThread != null ? this.switchMode(this.cameraType.getValue(), cameraMode, true) : false;
    }

    public final boolean switchMode(CameraType cameraType, CameraMode cameraMode) {
        return this.switchMode(cameraType, cameraMode, true);
    }

    public final boolean switchMode(CameraType cameraType, CameraMode cameraMode, boolean openCamera) {
        // This overload always passes reset as true, so only the four-argument form can open the
        // new camera while keeping its settings.
        return this.switchMode(cameraType, cameraMode, true, openCamera);
    }

    public final boolean switchMode(CameraType cameraType, CameraMode cameraMode, boolean reset, boolean openCamera) {
        LOG.V(TAG, "switchMode(", cameraType, ", ", cameraMode, ", ", reset, ", ", openCamera, ")");

        // 1: auto focus in progress
        if(mFocusingState == 1) {
            if(!DisplayDevice.canCancelFocus()){
                LOG.W(TAG,"switchMode() - change camera mode when focusing, but device can't cancel focus");
                return false;
            }
            LOG.W(TAG,"switchMode() - change camera mode when focusing, cancel focus");
            this.cancelAutoFocus();
            LOG.W(TAG,"switchMode() - UnBlock Capture UI - change camera mode and cancel focus");
        }

        boolean isSuccess = false;
        if (this.mCameraThread == null) {
            LOG.E(TAG, "switchMode() - No camera thread");
        } else {
            // A switch is allowed only while no picture is being taken (Preparing or Ready) and no
            // recording is active; both checks return false before any state is touched, so a
            // refused call leaves camera type and mode unchanged.
            switch (this.takingPictureState.getValue()) {
                case Preparing:
                case Ready:
                    switch (this.recordingState.getValue()) {
                        case Preparing:
                        case Ready:
                            break;
                        case Starting:
                            // A recording that is still Starting does not block the switch only
                            // when mFocusingState is 4; in every other case control falls through
                            // to the default branch and the switch is refused.
                            if (this.mFocusingState == 4) {
                                break;
                            }
                        default:
                            LOG.E(TAG, "switchMode() - Recording");
                            return false;
                    }
                    boolean changeCamera;
                    // A null cameraType or cameraMode means "keep the current one", so a call with
                    // both null changes nothing but still returns true.
                    if (cameraType == null) {
                        cameraType = this.cameraType.getValue();
                        changeCamera = false;
                    } else if (cameraType.isSupported) {
                        changeCamera = this.cameraType.getValue() != cameraType;
                    } else {
                        LOG.E(TAG, "switchMode() - Camera '" + cameraType + "' is not supported");
                        return false;
                    }
                    boolean changeMode;
                    if (cameraMode == null) {
                        cameraMode = this.cameraMode.getValue();
                        changeMode = false;
                    } else {
                        changeMode = cameraMode != this.cameraMode.getValue();
                    }
                    // Preview state is sampled before anything is closed, so restartPreview
                    // reflects whether preview was running before the switch began.
                    if (changeCamera || changeMode) {
                        boolean restartPreview;
                        switch (this.getProperty(PROPERTY_CAMERA_PREVIEW_STATE)) {
                            case STARTING:
                            case STARTED:
                                restartPreview = true;
                                break;
                            default:
                                restartPreview = false;
                                break;
                        }
                        // The check must come before blockCaptureUI below; once this method takes
                        // its own block, isCaptureUIBlocked would read true.
                        if (this.isCaptureUIBlocked.getValue()) {
                            LOG.E(TAG, "switchMode() - Capture UI is blocked");
                            return false;
                        }
                        if (this.mCaptureUIBlockManager != null) {
                            // The capture UI stays blocked for the whole switch and is released at
                            // the end of this branch; the early returns above happen before the
                            // block is taken, so none of them can leak the handle.
                            this.mSwitchingModeBlockHandle = this.mCaptureUIBlockManager.blockCaptureUI("Switching camera mode", 0);
                        }
                        if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                            this.leaveQuickLaunchState();
                        }
                        this.resetFocusMode();
                        // On a camera change, listeners are told before the old camera is closed,
                        // and isSwitchingCamera stays true until the viewfinder reports its
                        // preview resource ready for the new camera type.
                        if (changeCamera) {
                            LOG.printPerformanceStartLog(
                                    cameraType.isMainCamera() ?
                                            "SWITCH_TO_MAIN_CAMERA" : "SWITCH_TO_FRONT_CAMERA");
                            this.isSwitchingCamera.setValue(mPropertyOwnerKey, true);
                            this.switchingCameraEvent.raise(this, new OneValueEventArgs<>(cameraType));
                            this.resetPreviewState();
                            this.isPreviewStarted.setValue(mPropertyOwnerKey, false);
                            if (this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                                this.mCameraThread.closeCamera();
                            }
                            // Zoom is reset even when the camera thread is not running, so the new
                            // camera never starts with the old camera's zoom.
                            this.mCameraThread.resetZoom(true);

                        }
                        // cameraType is written before the mode change so that changetoCameraMode
                        // and changetoVideoMode see the new camera.
                        this.cameraType.setValue(mPropertyOwnerKey, cameraType);
                        if (changeMode) {
                            switch (cameraMode) {
                                case Photo:
                                    this.changetoCameraMode(false, openCamera);
                                    break;
                                case Video:
                                    this.changetoVideoMode(false, openCamera);
                                    break;
                                default:
                                    LOG.E(TAG, "switchMode() - Try switching to unknown mode : " + cameraMode);
                                    // For an unrecognized mode no mode change is made, but a
                                    // camera that was just closed is restarted with preview so the
                                    // switch does not leave it without preview.
                                    if (changeCamera && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                                        this.startPreview(cameraType);
                                    }
                                    break;
                            }
                            unlock2A();
                            // When openCamera is false, the mode-change helpers were asked not to
                            // open the camera, so the new camera is opened here to avoid leaving
                            // it closed after a camera change.
                            if (changeCamera && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING) && !openCamera) {
                                LOG.V(TAG, "switchMode() - Switch mode and camera without restarting preview, open camera first");
                                this.mCameraThread.openCamera(cameraType);
                            }
                        } else if (changeCamera && this.getProperty(PROPERTY_IS_CAMERA_THREAD_RUNNING)) {
                            LOG.V(TAG, "switchMode() - Open new camera");
                            // Passing !reset means that with reset false the new camera is opened
                            // keeping its settings; preview restarts if it was running before or
                            // if the caller asked to open the camera.
                            this.mCameraThread.openCamera(cameraType, !reset);
                            if (restartPreview || openCamera) {
                                LOG.V(TAG, "switchMode() - Start preview for camera change");
                                this.startPreview(cameraType);
                            }
                        }
                        this.updateSelfTimerInterval();
                        this.checkCameraFocusType();

                        if (this.mCaptureUIBlockManager != null) {
                            this.mCaptureUIBlockManager.unblockCaptureUI(mSwitchingModeBlockHandle);
                            mSwitchingModeBlockHandle = null;
                        }

                    }
                    isSuccess = true;
                    break;
                default:
                    LOG.E(TAG, "switchMode() - Taking picture");
                    return false;
            }
        }
        return isSuccess;
    }

    final void onRotationChanged(UIRotation rotation) {}

    @Override
    public void onStart() {
        // Without every permission, only the framework's onStart runs, and mStart and the bypass
        // check are skipped.
        if(!mHTCCameraHasAllPermission) {
            LOG.W(TAG, "onStart() - no permission granted!");
            super.onStart();
            return;
        }
        super.onStart();
        LOG.W(TAG, "onStart() - start");
        mStart = true;
        checkByPassState();
        LOG.W(TAG, "onStart() - end");
    }



    @Override
    public void onRestart() {
        LOG.W(TAG, "onRestart() - start");
        super.onRestart();
        // Permissions are checked again on restart only if a recheck was requested and no new
        // intent arrived in the meantime; the new-intent flag is cleared on every restart.
        if (mCheckingPermissionAgain && !mReceiveNewIntent) {
            mCheckingPermissionAgain = false;
            checkPermissions();
        }
        mReceiveNewIntent = false;
        LOG.W(TAG, "onRestart() - end");
    }

    @Override
    @SuppressLint("HtcSynchronizedInUI")
    public void onResume() {
        // mMainThread still null is taken to mean permissions were never granted, so only the
        // framework's onResume runs.
        if(mMainThread==null) {
            LOG.W(TAG, "onResume() - no permission granted!");
            super.onResume();
            return;
        }
        super.onResume();
        // The lock keeps a permission check that is in progress from racing with the resume work;
        // onResume_l is skipped while a check runs.
        synchronized(mPermissionCheckLock) {
            if (!mCheckingPermission) {
                onResume_l();
            }
        }
    }

}
