package com.htc.camera;

import android.os.Message;
import android.os.SystemClock;
import android.os.Trace;
import android.view.SurfaceHolder;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.component.CameraThreadComponentFactory;
import com.htc.camera.component.CameraThreadComponentManager;
import com.htc.camera.component.ComponentCategory;
import com.htc.camera.component.ComponentOwner;
import com.htc.camera.debug.Profiler;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.io.StorageState;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.ISurfaceHolderViewfinder;
import com.htc.camera.ui.IViewfinder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class CameraThread extends Thread implements IBaseObject, ComponentOwner, EventHandler, CameraActivityHost {
    /**
     * The sound is chosen once, when the class loads, from the feature configuration.
     */
    public static final int DEFAULT_SHUTTER_SOUND = FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound() ? R.raw.camera_shutter_2 : R.raw.camera_shutter_1;
    private static final String TAG = "CameraThread";
    private static final int MSG_SETUP_PREVIEW_CALLBACK = 10003;
    private static final int MSG_START_PREVIEW = 10002;
    public Property<CameraType> cameraType;
    public Event<CameraPreviewEventArgs> firstPreviewFrameReceivedEvent;
    public Property<Boolean> isPreviewStarted;
    public Property<CameraMode> mode;
    public Event<CameraParamsSetupEventArgs> preparingParamsAfterPreviewStartEvent;
    public Property<Object> previewOutputTarget;
    public Event<CameraPreviewEventArgs> previewStartFailedEvent;
    public Event<CameraPreviewEventArgs> previewStartedEvent;
    public Event<CameraPreviewEventArgs> previewStartingEvent;
    public Property<RecordingState> recordingState;
    public Property<StorageState> storageState;
    public Property<TakingPictureState> takingPictureState;
    private final Object mPropertyOwnerKey = new Object();
    private boolean mIsFirstTimeToStartPreview = true;
    private boolean mIsFirstPreviewStartAfterOpeningCamera = true;
    private MainHandler mCameraHandler;
    HTCCamera mCameraActivity = null;
    private CameraController mCamController;
    private IViewfinder mViewfinder;
    private boolean mCanStartPreview = true;
    private boolean mIsParamsPrepared;
    private boolean mCanSetPreviewCallback;
    private int mPreviewCallbackDisableCounter;
    private volatile Handle mStartPreviewEndProfTimer;
    private volatile Handle mStartPreviewStartProfTimer;
    private volatile Handle mOpenCameraEndProfTimer;
    Handle mPreviewCallbackTimerHandle;
    TimerControllerBase mTimeoutController;
    private final TimerControllerBase.TimeoutCallback mStartPreviewCallbackTimeoutCallback;
    private CameraThreadComponentFactory mComponentFactory;
    private CameraThreadComponentManager mComponentManager;
    private IAudioManager mAudioManager;
    private Handle mShutterSoundHandle;
    private final ArrayList<Handle> mEnable3DPreviewHandles;
    private CameraOpenFailedReason mLastCameraOpenFailedReason;

    public interface PreviewFrameListener {
        void onPreviewFrameReceived(CameraThread cameraThread,
                Handle handle,
                byte[] data);
    }

    /**
     * Starts the preview on the camera thread, opening the camera first if needed.
     */
    final CameraPreviewStartResult startPreviewInternal(final Handle handle, CameraType cameraType) {
        LOG.V(TAG, "startPreviewInternal() - Start");
        CameraPreviewStartResult startResult;
        LOG.V(TAG, "startPreviewInternal() - Handle : ", handle);
        // If preview is already running, the started event is raised again for this handle so the
        // caller still receives its notifications.
        if (this.isPreviewStarted.getValue()) {
            LOG.V(TAG, "startPreviewInternal() - Preview is already started");
            this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
            // A null timer handle means no first-frame wait is pending. The first-frame event is
            // raised immediately so callers waiting on this handle still get it.
            if (mPreviewCallbackTimerHandle == null) {
                this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
            }
            startResult = CameraPreviewStartResult.Successful;
        } else {
            // A Full storage state is reset to OK whenever a preview start is attempted.
            StorageState storageState = this.storageState.getValue();
            if (storageState == StorageState.Full) {
                this.storageState.setValue(mPropertyOwnerKey, StorageState.OK);
            }
            // A null cameraType means keep the current camera.
            if (cameraType == null) {
                cameraType = this.cameraType.getValue();
            } else if (cameraType != this.cameraType.getValue()) {
                LOG.W(TAG, "Start preview with different camera, close previous camera first");
                closeCamera();
            }
            if (mCamController == null) {
                openCamera(cameraType);
                // Opening can leave no controller, or a controller whose type differs from the one
                // asked for. Both cases fail, and the reason recorded by openCamera picks the
                // result.
                if (mCamController == null || !this.cameraType.isValueEquals(cameraType)) {
                    LOG.W(TAG, "startPreviewInternal mLastCameraOpenFailedReason:" + mLastCameraOpenFailedReason);
                    switch (mLastCameraOpenFailedReason) {
                        case CameraHWOpenFail: {
                            LOG.E(TAG, "startPreviewInternal() - CameraHWOpenFail");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraHWOpenFail));
                            startResult = CameraPreviewStartResult.CameraHWOpenFail;
                            return startResult;
                        }
                        case CameraPolicyDisabled: {
                            LOG.E(TAG, "startPreviewInternal() - CameraPolicyDisabled");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraPolicyDisabled));
                            startResult = CameraPreviewStartResult.CameraPolicyDisabled;
                            return startResult;
                        }
                        case CameraInNoMem: {
                            LOG.E(TAG, "startPreviewInternal() - CameraInNoMem");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraInNoMem));
                            startResult = CameraPreviewStartResult.CameraInNoMem;
                            return startResult;
                        }
                        case CameraResourceOccupy: {
                            LOG.E(TAG, "startPreviewInternal() - CameraResourceOccupy");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraResourceOccupy));
                            startResult = CameraPreviewStartResult.CameraResourceOccupy;
                            return startResult;
                        }
                        case LowPowerDualModeCalling: {
                            LOG.E(TAG, "startPreviewInternal() - LowPowerDualModeCalling");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.LowPowerDualModeCalling));
                            startResult = CameraPreviewStartResult.LowPowerDualModeCalling;
                            return startResult;
                        }
                        case LowPowerRestrict3D: {
                            LOG.E(TAG, "startPreviewInternal() - LowPowerRestrict3D");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.LowPowerRestrict3D));
                            startResult = CameraPreviewStartResult.LowPowerRestrict3D;
                            return startResult;
                        }
                        case NoToken: {
                            LOG.E(TAG, "startPreviewInternal() - Cannot get camera token");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.NoCameraToken));
                            startResult = CameraPreviewStartResult.NoCameraToken;
                            return startResult;
                        }
                        // Any unlisted reason is reported as CameraOpenFailed.
                        default:{
                            LOG.E(TAG, "startPreviewInternal() - Cannot open camera");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.CameraOpenFailed));
                            startResult = CameraPreviewStartResult.CameraOpenFailed;
                            return startResult;
                        }
                    }
                }
            }
            // The viewfinder is looked up once and kept for later starts.
            if (mViewfinder == null) {
                mViewfinder = (IViewfinder) this.mCameraActivity.getComponentManager().getComponent(IViewfinder.class);
                if (mViewfinder == null) {
                    LOG.E(TAG, "startPreviewInternal() - No IViewfinder interface");
                    this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
                    startResult = CameraPreviewStartResult.InvalidState;
                    return startResult;
                }
            }
            // mIsParamsPrepared is a one-shot flag. When set, setup is skipped once and the flag
            // is cleared, so the next start sets parameters again.
            if (!this.mIsParamsPrepared) {
                setupParamsBeforeStartingPreview(handle);
            } else {
                LOG.V(TAG, "startPreviewInternal() - No need to setup parameters");
                this.mIsParamsPrepared = false;
            }
            // The preview resource lock is held from the readiness check through binding the
            // output target. This keeps the resource from being released between the check and the
            // bind.
            synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                if (this.mCameraActivity.isPreviewResourceReady()) {
                    try {
                        // Map the sensor orientation to the display rotation. Example: a back
                        // sensor at 90 with deviceOrientation 0 gives 90 - 360 = -270, then +360 =
                        // 90. A front sensor at 270 with deviceOrientation 0 gives 270 - 360 + 180
                        // = 90.
                        int degrees = cameraType.orientation - (360 - UIRotation.SCREEN_ROTATION.deviceOrientation);
                        // Front cameras get an extra half turn on top of the sensor and device
                        // terms.
                        if (cameraType.isFrontCamera()) {
                            degrees += 180;
                        }
                        // One +360 is enough for negatives: the smallest case is orientation 0 and
                        // deviceOrientation 0, which gives -360 + 360 = 0.
                        if (degrees < 0) {
                            degrees += 360;
                        } else {
                            degrees %= 360;
                        }
                        mCamController.setDisplayOrientation(degrees);
                        ExternalOESTexture finalPreviewTexture = null;
                        // Texture output is tried only while at least one 3D preview handle is
                        // registered and the viewfinder is OpenGL based.
                        if (this.mEnable3DPreviewHandles.size() > 0
                                && this.mViewfinder instanceof IOpenGLViewfinder) {
                            long startTime = System.nanoTime();
                            // Spin with yield until a texture is available or 100 ms pass. A
                            // texture that exists but is not yet available after the deadline is
                            // still used below. SurfaceHolder is the fallback only when no texture
                            // exists at all.
                            while (true) {
                                finalPreviewTexture = ((IOpenGLViewfinder) this.mViewfinder).getProperty(IOpenGLViewfinder.PROPERTY_PREVIEW_TEXTURE);
                                if ((finalPreviewTexture != null && finalPreviewTexture.isAvailable())
                                        || System.nanoTime() - startTime >= TimeUnit.MILLISECONDS.toNanos(100)) {
                                    break;
                                }
                                Thread.yield();
                            }
                            if (finalPreviewTexture == null) {
                                LOG.W(TAG, "startPreviewInternal() - Cannot get preview texture in 100 ms, use SurfaceHolder");
                            }
                        }
                        LOG.V(TAG, "startPreviewInternal() - Set preview display");
                        if (finalPreviewTexture != null) {
                            LOG.V(TAG, "startPreviewInternal() - Use SurfaceTexture");
                            mCamController.setPreviewTexture(finalPreviewTexture);
                            // The chosen target is stored so startPreviewDirectlyInternal can
                            // check it is still usable.
                            this.previewOutputTarget.setValue(mPropertyOwnerKey, finalPreviewTexture);
                        } else if (this.mViewfinder instanceof ISurfaceHolderViewfinder) {
                            LOG.V(TAG, "startPreviewInternal() - Use SurfaceHolder");
                            SurfaceHolder holder = ((ISurfaceHolderViewfinder) this.mViewfinder).getProperty(ISurfaceHolderViewfinder.PROPERTY_PREVIEW_SURFACE_HOLDER);
                            mCamController.setPreviewDisplay(holder);
                            this.previewOutputTarget.setValue(mPropertyOwnerKey, holder);
                        } else {
                            LOG.E(TAG, "startPreviewInternal() - No preview target");
                            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
                            startResult = CameraPreviewStartResult.InvalidState;
                            return startResult;
                        }
                    } catch (Throwable e) {
                        LOG.E(TAG, "startPreviewInternal() - Cannot setup preview parameters", e);
                        this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.UnknownError));
                        startResult = CameraPreviewStartResult.UnknownError;
                        return startResult;
                    }
                } else {
                    LOG.E(TAG, "startPreviewInternal() - Preview resource is unavailable");
                    this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
                    startResult = CameraPreviewStartResult.InvalidState;
                    return startResult;
                }
            }
            // Parameters are pushed only after a successful start. Listeners get a chance to
            // adjust them first through preparingParamsAfterPreviewStartEvent.
            startResult = startPreviewDirectlyInternal(handle);
            if (startResult == CameraPreviewStartResult.Successful) {
                this.preparingParamsAfterPreviewStartEvent.raise(this,new CameraParamsSetupEventArgs(handle,this.mCamController));
                this.mCamController.doSetCameraParameters();
            } else {
                LOG.E(TAG, "startPreviewInternal() - Cannot start preview, no need to set parameters");
            }
            LOG.V(TAG, "startPreviewInternal() - End");
        }
        return startResult;
    }

    /**
     * Starts preview with the current camera and settings, without opening a camera or setting up
     * parameters.
     */
    public final Handle startPreviewDirectly() {
        SessionHandle handle = new SessionHandle("StartPreview");
        LOG.V(TAG, "startPreviewDirectly() - Create handle : ", handle);
        // On the camera thread, the preview starts synchronously and the result is dropped. From
        // other threads, the request is posted. Either way the caller follows progress through
        // events carrying the returned handle.
        if (Thread.currentThread() == this) {
            startPreviewDirectlyInternal(handle);
        } else {
            LOG.V(TAG, "startPreviewDirectly() - Called from another thread");
            if (this.mCameraHandler != null) {
                Message.obtain(this.mCameraHandler, MSG_START_PREVIEW, handle).sendToTarget();
            } else {
                LOG.E(TAG, "startPreviewDirectly() - No camera handler");
            }
        }
        return handle;
    }

    /**
     * Runs on the camera thread. It raises exactly one of previewStartedEvent or
     * previewStartFailedEvent for the handle and returns the matching result.
     */
    private CameraPreviewStartResult startPreviewDirectlyInternal(final Handle handle) {
        boolean timeout = false;
        LOG.V(TAG, "startPreviewDirectlyInternal() - start");
        CameraPreviewStartResult previewStartResult;
        LOG.V(TAG, "startPreviewDirectlyInternal() - Handle : ", handle);
        // This can be reached directly through startPreviewDirectly, so a missing controller is
        // reported instead of opening one.
        if (mCamController == null) {
            LOG.E(TAG, "startPreviewDirectlyInternal() - No camera");
            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
            previewStartResult = CameraPreviewStartResult.InvalidState;
        } else if (this.mCanStartPreview) {
            if (this.isPreviewStarted.getValue()) {
                LOG.V(TAG, "startPreviewDirectlyInternal() - Already previewing");
                this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                // Same rule as in startPreviewInternal: with no pending first-frame timer, the
                // first-frame event is raised here.
                if (mPreviewCallbackTimerHandle == null) {
                    this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                }
                previewStartResult = CameraPreviewStartResult.Successful;
            } else {
                StorageState storageState = this.storageState.getValue();
                if (storageState == StorageState.Full) {
                    this.storageState.setValue(mPropertyOwnerKey, StorageState.OK);
                }
                this.previewStartingEvent.raise(this, new CameraPreviewEventArgs(handle, null));
                // previewStartingEvent listeners may start the preview themselves, so the started
                // state is checked again before touching the driver.
                if (this.isPreviewStarted.getValue()) {
                    LOG.V(TAG, "startPreviewDirectlyInternal() - Already previewing in previewStarting event");
                    this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                    if (mPreviewCallbackTimerHandle == null) {
                        this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                    }
                    previewStartResult = CameraPreviewStartResult.Successful;
                } else {
                    // This stays UnknownError if anything below throws before a result is
                    // assigned.
                    previewStartResult = CameraPreviewStartResult.UnknownError;
                    try {
                        synchronized (this.mCameraActivity.getPreviewResourceLock()) {
                            boolean canAddCallbackTimeoutMsg;
                            boolean previewTargetAvailable = true;
                            Object previewOutputTarget = this.previewOutputTarget.getValue();
                            // A texture target is checked once with no waiting. Only a
                            // SurfaceHolder target is polled.
                            if (previewOutputTarget instanceof ExternalOESTexture) {
                                previewTargetAvailable = ((ExternalOESTexture) previewOutputTarget).isAvailable();
                            } else if (previewOutputTarget instanceof SurfaceHolder) {
                                SurfaceHolder holder = (SurfaceHolder) previewOutputTarget;
                                long startTime = SystemClock.elapsedRealtime();
                                previewTargetAvailable = holder.getSurface().isValid();
                                // Poll the surface every 10 ms for up to 5 seconds. Interrupts are
                                // ignored, and the loop keeps waiting until the deadline.
                                while (!previewTargetAvailable) {
                                    if (SystemClock.elapsedRealtime() - startTime < TimeUnit.SECONDS.toMillis(5)) {
                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                        }
                                        previewTargetAvailable = holder.getSurface().isValid();
                                    } else {
                                        LOG.E(TAG, "startPreviewDirectlyInternal() - SurfaceHolder is not ready in 5 secs");
                                        // After the deadline, InvalidState replaces UnknownError,
                                        // and the resource check below fails because
                                        // previewTargetAvailable is false.
                                        previewStartResult = CameraPreviewStartResult.InvalidState;
                                        break;
                                    }
                                }
                            }
                            if (this.mCameraActivity.isPreviewResourceReady() && previewTargetAvailable) {
                                Trace.beginSection("CameraThread.StartPreview");
                                this.mStartPreviewStartProfTimer = Profiler.startTimer("CameraThread.StartPreview.Start");
                                // Profiling intervals from activity creation are measured only on
                                // the very first preview start. Intervals from camera open are
                                // measured only on the first start after each open.
                                if (this.mIsFirstTimeToStartPreview) {
                                    Profiler.checkInterval(this.mCameraActivity.getOnCreateProfTimer(), this.mStartPreviewStartProfTimer);
                                }
                                if (this.mIsFirstPreviewStartAfterOpeningCamera) {
                                    this.mIsFirstPreviewStartAfterOpeningCamera = false;
                                    Profiler.checkInterval(this.mOpenCameraEndProfTimer, this.mStartPreviewStartProfTimer);
                                    Profiler.checkInterval(this.mCameraActivity.getOnPreviewSurfaceCreatedProfTimer(), this.mStartPreviewStartProfTimer);
                                }
                                // The flag is inverted. It is false only when the driver has not
                                // started preview on an HTC non-MTK device with a timeout
                                // controller. In that case a 5 second timer waits for the first
                                // driver frame. Otherwise no timer runs and the first-frame event
                                // is raised right after preview starts.
                                if (this.mTimeoutController != null
                                        && !mCamController.isDriverPreviewStarted()
                                        && DisplayDevice.isHtcDevice()
                                        && !DisplayDevice.isMTKPlatform()) {
                                    canAddCallbackTimeoutMsg = false;
                                } else {
                                    canAddCallbackTimeoutMsg = true;
                                }
                                if (!canAddCallbackTimeoutMsg) {
                                    this.mPreviewCallbackTimerHandle = this.mTimeoutController.startTimer("startPreview driver callback", TimeUnit.SECONDS.toMillis(5), this.mStartPreviewCallbackTimeoutCallback, this, handle);
                                }
                                LOG.V(TAG, "startPreviewDirectlyInternal() - mCameraDevice.startPreview() - start");
                                this.mCamController.startPreview();
                                LOG.V(TAG, "startPreviewDirectlyInternal() - mCameraDevice.startPreview() - end");
                                this.mStartPreviewEndProfTimer = Profiler.startTimer("CameraThread.StartPreview.End");
                                Trace.endSection();
                                Profiler.checkInterval(this.mStartPreviewStartProfTimer, this.mStartPreviewEndProfTimer);
                                this.isPreviewStarted.setValue(mPropertyOwnerKey, true);
                                previewStartResult = CameraPreviewStartResult.Successful;
                                // timeout is true only when no first-frame timer was started. It
                                // tells the code below to raise firstPreviewFrameReceivedEvent at
                                // once, because nothing else will.
                                timeout = canAddCallbackTimeoutMsg;
                            } else {
                                LOG.E(TAG, "startPreviewDirectlyInternal() - Preview resource is unavailable");
                                previewStartResult = CameraPreviewStartResult.InvalidState;
                                timeout = false;
                            }
                        }
                    } catch (Throwable e2) {
                        LOG.E(TAG, "startPreviewDirectlyInternal() - Start preview failed", e2);
                        previewStartResult = CameraPreviewStartResult.UnknownError;
                        // Stop any first-frame timer started before the throw so it cannot fire
                        // for a preview that never started.
                        if (this.mPreviewCallbackTimerHandle != null) {
                            this.mTimeoutController.stopTimer(this.mPreviewCallbackTimerHandle);
                        }
                        this.mPreviewCallbackTimerHandle = null;
                    }
                    // Normal components are created once, after the first start attempt, whether
                    // it succeeded or not. Auto initialization is off during the batch and turned
                    // back on afterwards.
                    if (this.mIsFirstTimeToStartPreview) {
                        this.mIsFirstTimeToStartPreview = false;
                        this.mComponentManager.enableAutoInitialization(false);
                        this.mComponentFactory.createComponents(ComponentCategory.Normal);
                        this.mComponentManager.enableAutoInitialization(true);
                        linkToOptionalServiceComponents();
                    }
                    if (this.isPreviewStarted.getValue()) {
                        this.previewStartedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                        if (timeout) {
                            this.firstPreviewFrameReceivedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.Successful));
                        }
                        // Picture state becomes Ready on every successful start. Recording state
                        // becomes Ready only in Video mode.
                        this.takingPictureState.setValue(mPropertyOwnerKey, TakingPictureState.Ready);
                        if (this.mode.isValueEquals(CameraMode.Video)) {
                            this.recordingState.setValue(mPropertyOwnerKey, RecordingState.Ready);
                        }
                    } else {
                        this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, previewStartResult));
                    }
                    // The preview callback is set up only if no setup message is already queued.
                    // It is also skipped while mPreviewCallbackDisableCounter is above zero, but
                    // mCanSetPreviewCallback still records that it may be set up later.
                    if (this.isPreviewStarted.getValue() && !this.mCameraHandler.hasMessages(MSG_SETUP_PREVIEW_CALLBACK)) {
                        this.mCanSetPreviewCallback = true;
                        if (this.mPreviewCallbackDisableCounter <= 0) {
                            setupPreviewCallback();
                        }
                    }
                    // The shutter sound is loaded into memory once and the handle is reused
                    // afterwards.
                    if (this.mShutterSoundHandle == null
                            && this.mAudioManager != null) {
                        this.mShutterSoundHandle = this.mAudioManager.loadSoundToMemory(DEFAULT_SHUTTER_SOUND);
                    }
                    // Any mode other than Photo is logged as camcorder preview.
                    if (this.mode.getValue() == CameraMode.Photo) {
                        LOG.I("[ANALYTIC_com.htc.camera]", "[camera_preview]complete");
                    } else {
                        LOG.I("[ANALYTIC_com.htc.camera]", "[camcorder_preview]complete");
                    }
                    LOG.V(TAG, "startPreviewDirectlyInternal() - end");
                }
            }
        } else {
            LOG.E(TAG, "startPreviewDirectlyInternal() - Cannot start preview, CanStartPreview = False");
            this.previewStartFailedEvent.raise(this, new CameraPreviewEventArgs(handle, CameraPreviewStartResult.InvalidState));
            previewStartResult = CameraPreviewStartResult.InvalidState;
        }
        return previewStartResult;
    }

    public final CameraPreviewStartResult startPreviewSilently() {
        return this.startPreviewSilently(false);
    }

}
