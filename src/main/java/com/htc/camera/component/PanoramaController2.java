/*
 * Runs a sweep-panorama capture on the camera thread and feeds its frames to the native
 * PanoramaStitcher. Entering the mode installs the panorama resolution provider and clears
 * effects. takePicture locks the shared native buffer, initializes the stitcher, sizes the
 * thumbnail, locks AE/AWB and starts a burst. Each frame is posted as message 101 to the async
 * handler, which attaches it and answers with message 102; the main handler then updates the
 * thumbnail and either queues the newest frame or fetches the stitched JPEG. Finalization runs as
 * message 103 and is confirmed by message 104. m_CaptureState, m_IsStitcherAvailable,
 * m_NativeStitchBuffer and m_CaptureHandle are shared by both handlers and gate every step.
 */
package com.htc.camera.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Message;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraController;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraPreviewStartResult;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HardwarePlatform;
import com.htc.camera.IAudioManager;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.PanoramaStitcher;
import com.htc.camera.Resolution;
import com.htc.camera.burst.BurstCameraState;
import com.htc.camera.burst.IBurstCamera;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.debug.TimerControllerBase.TimerCallback;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.JpegEventArgs;
import com.htc.camera.imaging.RawImageEventArgs;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.widget.PanoramaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Frames reach this class in two ways: the legacy PictureCallback/ShutterCallback methods, and
 * burst-camera or preview-frame events. Both end in the same attach, thumbnail and completion
 * chain. The capture state starts as Unavailable, becomes Capturing in takePicture, may become
 * Stopping on cancel or timeout, and becomes Ready only when a stitch completes.
 */
public final class PanoramaController2 extends IPanoramaController implements CameraController.PictureCallback ,CameraController.ShutterCallback ,IPhotoCaptureHandler {
    // Sensor frame number that user can use to take panorama picture.
    public static final double MAX_FRAME_COUNT = DisplayDevice.isSmallRamDevice() ? 3.0 : 4.5;
    /**
     * Portrait counterpart of MAX_FRAME_COUNT, used whenever the capture rotation is not
     * landscape. Both values set how many frame lengths the thumbnail and the stitched image may
     * span. For example, 4.5 frames of a 1920-pixel-wide landscape resolution allow 8640 pixels.
     */
    public static final double MAX_FRAME_COUNT_PORTRAIT = DisplayDevice.isSmallRamDevice() ? 3.5 : 5.5;
    /**
     * Default shutter sound resource.
     */
    public static final int DEFAULT_SHUTTER_SOUND = CameraThread.DEFAULT_SHUTTER_SOUND;
    /**
     * Fraction of a frame's short side used as the narrowness threshold. It is 0.6 on one
     * HardwarePlatform value and 0.7 elsewhere. It also divides into the thumbnail long-side
     * formula in takePicture.
     */
    private final double NARROWNESS_THRESHOLD_RATIO  = (HardwarePlatform.CURRENT == HardwarePlatform.Broadcom) ? 0.6 : 0.7;
    /**
     * Recomputed before every attach as a frame side times NARROWNESS_THRESHOLD_RATIO, for example
     * 1080 × 0.7 = 756. It is always placed first in the thresholds array.
     */
    private int NARROWNESS_THRESHOLD;
    /**
     * This value and the two below follow NARROWNESS_THRESHOLD in the thresholds array that every
     * call site builds in the order narrowness, speed, backward, direction. Keep that order when
     * adding values.
     */
    private final int MOVING_SPEED_THRESHOLD = 800;
    private final int BACKWARD_MOVING_THRESHOLD = 300;
    private final int MOVING_DIRECTION_THRESHOLD = 150;
    /**
     * Static, so one value is shared by every instance. takePicture recomputes both sides at the
     * start of each capture and rounds them down to multiples of 4. Each StitchImageData copies
     * the values current when its frame was queued.
     */
    public static int THUMBNAIL_LONG_SIDE_LENGTH;
    public static int THUMBNAIL_SHORT_SIDE_LENGTH;
    /**
     * The destination frame ratio to scaled down thumbnail.
     */
    private static final double THUMBNAIL_FRAME_RATIO = 0.1;
    /**
     * Read by the legacy onPictureTaken to stop a per-JPEG timer, and cleared at each capture
     * start. An index with no entry is only logged.
     */
    private final ArrayList<Handle> m_JpegTimeoutTimerHandles = new ArrayList<Handle>();
    /**
     * Index of the next frame. In preview-frame mode it is set to 1 after the first JPEG, and
     * m_PreviewFrameEventHandler increments it for each wrapped preview frame.
     */
    int m_JpegIndex;
    /**
     * Only Capturing lets frames be queued for attaching. Stopping still forwards
     * already-requested legacy JPEGs, but attachImageInternal then reports failure, so the sweep
     * winds down.
     */
    private PanoramaController2.CaptureState m_CaptureState = PanoramaController2.CaptureState.Unavailable;
    /**
     * Counts legacy shutter callbacks. A JPEG whose index is not below this count is treated as
     * having no shutter and handled like a timeout.
     */
    private int m_ShutterIndex;
    /**
     * Highest JPEG index the legacy path accepts. It is reset to 0 per capture, so only JPEG 0
     * passes there.
     */
    private int m_TakePictureIndex;
    /**
     * Reset per capture. While it is false, the first legacy JPEG restarts preview.
     */
    private boolean m_IsSecondPictureTaken;
    private PanoramaUI2 m_PanoramaUI;
    /**
     * RGB_565 bitmap created per capture and refilled from m_ThumbnailRgbBuffer on each update.
     * The same instance is sent to the UI every time.
     */
    private Bitmap m_ThumbnailBitmap;
    private EffectServiceComponent m_EffectController;
    /**
     * Handle of the capture in progress. onStitchCompleted acts only when it is passed this same
     * handle, and it nulls the field when done.
     */
    CaptureHandle m_CaptureHandle;
    /**
     * Newest frame from the burst or preview source; attachImage always reads this field. A frame
     * arriving while the stitcher is busy replaces the previous one, and the next attach uses
     * whatever is stored here.
     */
    private JpegEventArgs m_CurrentJpegEventArgs;
    private Handle m_ResolutionProviderHandle;
    /**
     * These two lock handles are held from lock2A to unlock2A, which covers one whole sweep.
     */
    private Handle m_AwbLockHandle;
    private Handle m_AecLockHandle;
    /**
     * Address of the shared large native buffer, 0 when none is held. It is passed to
     * PanoramaStitcher.initialize. Each release path either checks m_IsStitcherAvailable or runs
     * after finalization.
     */
    private long m_NativeStitchBuffer;
    /**
     * EXIF tags copied from the first frame. A new table is made per capture, handed to the save
     * task, and the field is set to null afterward.
     */
    private Hashtable<String, String> m_ExifTags;
    /**
     * Direct buffer that the native stitcher fills with the RGB_565 thumbnail, sized long side ×
     * short side × 2 bytes.
     */
    private ByteBuffer m_ThumbnailRgbBuffer;
    private TimerControllerBase m_TimeoutController;
    private Handle m_CreatingThumbnailTimeoutHandle;
    /**
     * Non-null while an attach is in flight. m_BurstCameraStateListener uses it to postpone
     * completion until onImageAttached clears it.
     */
    Handle m_AttachImageTimeoutHandle;
    /**
     * Holds the stitched panorama, or after an attach initialization failure the raw frame that
     * failed.
     */
    byte[] m_StitchedJpegData;
    private Handle m_StitchingImageTimeoutHandle;
    private Handle m_FinalizingStitcherTimeoutHandle;
    /**
     * False from the moment the final image is fetched until message 104 arrives, and after an
     * attach initialization failure. While it is false, takePicture defers new captures and buffer
     * release is postponed. It is read in both the handleMessage and handleAsyncMessage paths.
     */
    private volatile boolean m_IsStitcherAvailable = true;
    /**
     * Capture that takePicture deferred while the stitcher was busy. reTakePicture starts it, or
     * onCancelCapture completes it as cancelled.
     */
    private CaptureHandle m_PendingCaptureHandle;
    private IAudioManager m_AudioManager;
    private Handle mShutterSoundHandle;
    /**
     * Becomes true once the UI accepts the direction message. Later frames then skip direction
     * decoding.
     */
    private volatile boolean m_IsDirectionLocked = false;
    SceneControllerBase m_SceneController;
    private ICaptureResolutionManager m_ResolutionManager;
    /**
     * onStitchCompleted proceeds without a cancel only when this is true. It is set after
     * getImage, or when the raw frame stands in for the result.
     */
    private boolean m_IsStitchedJpegDataReady ;
    private final boolean m_NeedSaveEachImage = false;

    /**
     * Set by message 100. Once it is true, createThumbnail reports no more room, so the next
     * attach ends the sweep.
     */
    private boolean m_IsThumbnailLenghtReached = false;
    /**
     * Preview size captured at the start of a preview-input capture. It is used only when
     * inputWithPreviewCallback is true.
     */
    private Size m_CurrentPreviewS;
    /**
     * Content URI of the latest saved panorama, written by the save task's media-store callback.
     */
    private Uri m_LatestContentUri;
    private final boolean isNewBurst = true;
    /**
     * Returns false for a null camera or in service mode; otherwise it returns FeatureConfig's
     * panorama flag.
     */
    public static final boolean isSupported(final HTCCamera camera) {
        final boolean isSupported;
        if ((camera == null) || camera.isServiceMode()) {
            isSupported = false;
        } else {
            isSupported = FeatureConfig.isPanoramaSupported();
        }
        return isSupported;
    }

    /**
     * Panorama capture offers no zoom, so this is false for every caller.
     */
    public static boolean isZoomingSupported() {
        return false;
    }
    private IBurstCamera m_BurstCamera;
    private UIRotation m_CaptureRotation;
    /**
     * True on one HardwarePlatform value or when frames come from preview. In that case a portrait
     * capture grows vertically: up/down directions are used, the thumbnail is tall, and the review
     * image and EXIF orientation are rotated from the capture rotation.
     */
    private boolean m_IsSourcelockedLandscape;
    private PanoramaResolutionProvider m_ResolutionProvider;
    /**
     * inputWithPreviewCallback is read from FeatureTable before m_IsSourcelockedLandscape is
     * derived from it. Swapping these two assignments would ignore the feature flag.
     */
    public PanoramaController2(final CameraThread cameraThread) {
        super("Panorama Controller2", true, cameraThread, true);
        this.m_ResolutionProvider = new PanoramaResolutionProvider(cameraThread.getCameraActivity());
        inputWithPreviewCallback = FeatureTable.current().getBoolean(FeatureTable.SWEEPPANORAMA_INPUT_WITH_PREVIEW_SOURCE, false);;
        m_IsSourcelockedLandscape = (HardwarePlatform.CURRENT == HardwarePlatform.Broadcom || inputWithPreviewCallback);
    }

    /**
     * Declared after the constructor, but like every field initializer it runs before the
     * constructor body. The FeatureTable value assigned there is therefore not overwritten by this
     * false.
     */
    private boolean inputWithPreviewCallback = false;
    @Override
    protected void deinitializeOverride() {
        if (this.m_NativeStitchBuffer != 0L && m_IsStitcherAvailable) {
            CameraApplication.current().unlockSharedLargeNativeBuffer(this.m_NativeStitchBuffer);
            this.m_NativeStitchBuffer = 0L;
        }

        super.deinitializeOverride();
    }

    @Override
    protected void handleAsyncMessage(final Message message) {

        // Handles native stitcher work posted with sendAsyncMessage. Message 101 attaches a frame,
        // with arg1 as the frame index and arg2 as options carried through to message 102. Message
        // 103 finalizes the stitcher after the final image was fetched.
        switch (message.what) {
            case 101: {
                this.attachImageInternal(
                    (StitchImageData) message.obj ,
                    message.arg1,
                    message.arg2);
                break;
            }

            case 103: {
                this.finalizeStitcher();
                break;
            }

            default: {
                super.handleAsyncMessage(message);
                break;
            }
        }

    }

    @Override
    protected void handleMessage(final Message message) {

        // Main-handler messages: 1 and 2 enter and exit the mode, 3 cancels, 100 marks the
        // thumbnail full, 102 carries an attach outcome, and 104 follows finalization.
        switch (message.what) {
            case 1: {

                // When another enter request is already queued, this one is skipped. A burst of
                // requests therefore runs onEnterPanoramaMode once, with the last request's
                // options. Exit requests (code 2) work the same way.
                if (this.hasMessages(1)) {
                    LOG.V(this.TAG, "handleMessage() - Enter sweep panorama scene later");
                } else {
                    this.onEnterPanoramaMode(message.arg1);
                }

                break;
            }

            case 2: {
                if (this.hasMessages(2)) {
                    LOG.V(this.TAG, "handleMessage() - Exit sweep panorama scene later");
                } else {
                    this.onExitPanoramaMode(message.arg1);
                }

                break;
            }

            case 3: {
                this.onCancelCapture();
                break;
            }

            case 100: {
                // Marks the thumbnail as full. createThumbnail then returns false, and
                // onImageAttached finishes the sweep instead of attaching the next frame.
                this.m_IsThumbnailLenghtReached = true;
                break;
            }

            case 102: {
                this.onImageAttached(
                    (Boolean) message.obj,
                    message.arg1,
                    message.arg2);
                break;
            }

            case 104: {
                // Reply from finalizeStitcher. It stops the 25-second finalize timer, marks the
                // stitcher usable, frees the shared buffer if still held, and starts any capture
                // that takePicture deferred meanwhile.
                if (m_TimeoutController != null) {
                    m_TimeoutController.stopTimer(this.m_FinalizingStitcherTimeoutHandle);
                    this.m_FinalizingStitcherTimeoutHandle = null;
                }
                this.m_IsStitcherAvailable = true ;
                if (this.m_NativeStitchBuffer != 0L) {
                    CameraApplication.current().unlockSharedLargeNativeBuffer(this.m_NativeStitchBuffer);
                    this.m_NativeStitchBuffer = 0L;
                }
                this.reTakePicture();

                break;
            }

            default: {
                super.handleMessage(message);
                break;
            }
        }

    }

    @Override
    protected void initializeOverride() {
        // Looks up the collaborating components once. It then registers two listeners that keep
        // camera settings in step with panorama mode.
        super.initializeOverride();

        this.m_EffectController = this.getCameraThreadComponent(EffectServiceComponent.class);
        this.m_SceneController = this.getCameraThreadComponent(SceneControllerBase.class);
        this.m_ResolutionManager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
        this.m_TimeoutController = this.getCameraThreadComponent(TimerControllerBase.class);
        this.m_AudioManager = this.getCameraThreadComponent(IAudioManager.class);
        this.m_BurstCamera = this.getCameraThreadComponent(IBurstCamera.class);

        final CameraThread cameraThread = this.getCameraThread();

        cameraThread.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {

            @Override
            public void onPropertyChanged(
                final Property<CameraType> property,
                final PropertyChangedEventArgs<CameraType> e) {
                // Switching away from the main camera hands resolution selection back to the
                // previous provider, with no extra options.
                if (e.newValue != CameraType.Main) {
                    restoreResolutionProvider(0);
                }
            }

        });

        cameraThread.preparingParamsBeforePreviewStartEvent.addHandler(new EventHandler<CameraParamsSetupEventArgs>() {

            @Override
            public void onEventReceived(
                final Event<CameraParamsSetupEventArgs> event,
                final Object sender,
                final CameraParamsSetupEventArgs e) {
                // Acts only while panorama is active. It switches the driver capture mode when
                // capture-mode-values is advertised, selects the panorama scene and disables the
                // embedded JPEG thumbnail. notifyParameterChanged then reports that parameters
                // were modified.
                if (isPanoramaActive.getValue()) {
                    if (e.cameraController.getStringCameraParameter("capture-mode-values") != null) {
                        e.cameraController.setCameraParameter("capture-mode", "panorama");
                    }

                    if (PanoramaController2.this.m_SceneController != null) {
                        PanoramaController2.this.m_SceneController.setScene("panorama", true);
                    }
                    // Set thumbnail's size to 0x0.
                    e.cameraController.setJpegThumbnailSize(0, 0);
                    e.notifyParameterChanged();
                }
            }

        });

    }

    /**
     * Sets capture-mode only when the driver lists capture-mode-values, but pushes parameters with
     * doSetCameraParameters whenever a controller exists. Without a controller it only logs.
     */
    private void setCaptureMode(String newMode){
        CameraController mCameraController = this.getCameraThread().getCameraController();
        if(mCameraController != null){
            if (mCameraController.getStringCameraParameter("capture-mode-values") != null) {
                mCameraController.setCameraParameter("capture-mode", newMode);
            }
            mCameraController.doSetCameraParameters();
        }else{
            LOG.E(TAG, "setCaptureMode() - No camera controller to set mode");
        }
    }

    /* package */void link(
        final PanoramaUI2 panoramaUI) {
        // Accepts the UI only while running, initializing or still NEW. In any other state the
        // previous reference stays.
        if (this.isRunningOrInitializing() || (this.getProperty(PROPERTY_STATE) == IComponent.State.NEW)) {
            this.m_PanoramaUI = panoramaUI;
        }
    }

    /**
     * Publishes isPanoramaActive, preloads the shutter sound once, clears color and GPU effects,
     * installs the panorama resolution provider if none is installed yet, and checks the shared
     * native buffer.
     */
    private void onEnterPanoramaMode(
        final int options) {
        this.isPanoramaActive.setValue(this.propertyOwnerKey, true);

        if (this.mShutterSoundHandle == null) {
            this.mShutterSoundHandle = this.m_AudioManager.loadSoundToMemory(PanoramaController2.DEFAULT_SHUTTER_SOUND);
        }

        if (this.m_EffectController != null) {
            this.m_EffectController.setColorEffect(null, false);
            this.m_EffectController.setGpuEffect(null);
        }

        if ((this.m_ResolutionProvider != null) && (this.m_ResolutionProviderHandle == null)) {
            final ICaptureResolutionManager manager = this.getCameraThreadComponent(ICaptureResolutionManager.class);

            // Criteria always include 1, and bit 1 of options adds 2. Options 1 gives criteria 3;
            // options 0 gives 1. restoreResolutionProvider maps the same bit on the way out.
            int extraResolutionSelectionCriteria = 1;
            if (manager != null) {
                if ((options & 1) != 0) {
                    extraResolutionSelectionCriteria |= 2;
                }

                this.m_ResolutionProviderHandle = manager.setPhotoResolutionProvider(this.m_ResolutionProvider, extraResolutionSelectionCriteria);
                if (this.m_ResolutionProviderHandle != null) {
                    LOG.V(this.TAG, "enterPanoramaMode() - Resolution provider changed");
                } else {
                    LOG.E(this.TAG, "enterPanoramaMode() - Cannot change resolution provider");
                }
            } else {
                LOG.E(this.TAG, "enterPanoramaMode() - No ICaptureResolutionManager interface");
            }
        }

        // Locks the shared buffer only to confirm it can be obtained, then releases it at once;
        // takePicture locks it again per capture. If the lock fails, the UI gets message 102 with
        // InitFailed.
        if (this.m_NativeStitchBuffer == 0L) {
            this.m_NativeStitchBuffer = CameraApplication.current().lockSharedLargeNativeBuffer();
            if (this.m_NativeStitchBuffer != 0L) {
                CameraApplication.current().unlockSharedLargeNativeBuffer(this.m_NativeStitchBuffer);
                this.m_NativeStitchBuffer = 0L;
            } else {
                LOG.E(this.TAG, "onEnterPanoramaMode() - Fail to lock stitch buffer");
                sendMessage(this.m_PanoramaUI, 102, 0, 0, ErrorType.InitFailed);
            }
        }

    }

    // Without the native stitcher library the stitcher fails to initialize, as with no buffer.
    private boolean initializeStitcher(final long buffer) {
        // Returns PanoramaStitcher.initialize's result for the given buffer and the fixed shared
        // size. A 0 buffer from a failed lock is passed through as is.
        try {
            return PanoramaStitcher.initialize(buffer, CameraApplication.SHARED_LARGE_NATIVE_BUFFER_SIZE);
        } catch (final LinkageError e) {
            LOG.E(this.TAG, "initializeStitcher() - No native stitcher", e);
            return false;
        }
    }

    /**
     * Finalizes the native stitcher and frees the buffer only when no finalization is already
     * running; otherwise message 104 frees the buffer. It then clears isPanoramaActive and
     * restores capture mode, scene and the resolution provider.
     */
    private void onExitPanoramaMode(
        final int options) {
        if (this.m_IsStitcherAvailable) {
            try {
                PanoramaStitcher.finalizeStitcher();
            } catch (final LinkageError e) {
                LOG.E(this.TAG, "onExitPanoramaMode() - No native stitcher", e);
            }
            if (this.m_NativeStitchBuffer != 0L) {
                CameraApplication.current().unlockSharedLargeNativeBuffer(this.m_NativeStitchBuffer);
                this.m_NativeStitchBuffer = 0L;
            }
        } else {
            LOG.W(this.TAG, "onExitPanoramaMode() - Finalizing stitcher, unlock stitch buffer later");
        }

        this.isPanoramaActive.setValue(this.propertyOwnerKey, false);

        final CameraThread cameraThread = this.getCameraThread();
        // One platform family detected by DisplayDevice returns to zsl capture mode; every other
        // platform returns to normal.
        if(DisplayDevice.isNvidiaPlatform()){
            this.setCaptureMode("zsl");
        }else{
            this.setCaptureMode("normal");
        }

        if (this.m_SceneController != null) {
            this.m_SceneController.setScene("auto", true);
        }
        this.restoreResolutionProvider(options);
        // When dual lens is disabled in panorama, exiting closes the camera.
        if (FeatureConfig.isDualLensDisabledInPanorama()) {
          LOG.V(this.TAG, "onExitPanoramaMode() - Reopen camera");
          cameraThread.closeCamera();
          LOG.V(this.TAG, "onExitPanoramaMode() - Reopen camera end");
        }
    }

    /**
     * Called when JPEG callback timeout.
     *
     * @param jpegIndex
     *            The JPEG index.
     */
    /* package */final void onJpegCallbackTimeout(
        final int jpegIndex) {
        LOG.E(this.TAG, "onJpegCallbackTimeout(" + jpegIndex + ")");

        // Only a capture still in Capturing reacts. It moves to Stopping and feeds a null frame
        // with options 2. The private onPictureTaken treats that as not capturing and posts
        // message 102 with false, so onImageAttached ends the sweep.
        if (this.m_CaptureState != PanoramaController2.CaptureState.Capturing) {
            LOG.W(this.TAG, "onJpegCallbackTimeout() - Capture state is " +
                this.m_CaptureState +
                ", ignore timeout");
        } else {
            this.setCaptureState(PanoramaController2.CaptureState.Stopping);
            this.onPictureTaken(jpegIndex, null, this.getCameraController(), 2);
        }
    }

    /**
     * Starts a deferred capture once one is pending and the state is back to Ready; it is called
     * from message 104 and at the end of onStitchCompleted. The pending handle is cleared before
     * the call, and takePicture stores it again if it must defer once more. A thrown error
     * completes that handle as cancelled with no data.
     */
    public void reTakePicture() {

        if ((this.m_PendingCaptureHandle != null) && (this.m_CaptureState == PanoramaController2.CaptureState.Ready)) {
            final CameraController cameraController = this.getCameraController();
            final CaptureHandle captureHandle = this.m_PendingCaptureHandle;
            this.m_PendingCaptureHandle = null;

            try {
                this.takePicture(captureHandle, cameraController);
            } catch (final Throwable e) {
                LOG.E(this.TAG, "reTakePicture() - fail to take picture", e);
                this.m_CaptureHandle = captureHandle;
                this.onStitchCompleted(captureHandle, null, true);
            }
        }

    }

    /**
     * Returns true when a capture was started or deferred, and false only when panorama mode is
     * inactive. If the native stitcher cannot be initialized, it notifies the UI and then throws
     * RuntimeException.
     */
    @Override
    public boolean takePicture(final CaptureHandle captureHandle, final CameraController cameraController) {
        boolean isTakingPicture = false;

        if (this.isPanoramaActive.getValue()) {
            // A finalization still running defers this capture. reTakePicture starts it after
            // message 104 or after onStitchCompleted.
            if(!this.m_IsStitcherAvailable){
                LOG.V(this.TAG, "takePicture() - m_IsStitcherAvailable is false. Return");
                this.m_PendingCaptureHandle = captureHandle;
                isTakingPicture = true;
            } else {
                this.m_PendingCaptureHandle = null;
                // The buffer is locked again here because onEnterPanoramaMode released it. If this
                // still yields 0, initializeStitcher is called with 0.
                if (this.m_NativeStitchBuffer == 0L) {
                    LOG.W(this.TAG, "takePicture() - Try to lock stitcher buffer again");
                    this.m_NativeStitchBuffer = CameraApplication.current().lockSharedLargeNativeBuffer();
                }
                // Initializing stitcher.
                if (!initializeStitcher(this.m_NativeStitchBuffer)) {
                    LOG.E(this.TAG, "takePicture() - Fail to initialize stitcher");
                    sendMessage(this.m_PanoramaUI, 102, 0, 0, ErrorType.InitFailed);
                    throw new RuntimeException("Fail to initialize stitcher");
                }

                // The rotation is fixed once per capture. Every frame, the thumbnail layout, the
                // review image and the EXIF orientation use this value.
                m_CaptureRotation = this.getCameraThread().captureRotation.getValue();
                this.m_IsStitcherAvailable = true;
                this.m_IsSecondPictureTaken = false;
                this.m_CaptureHandle = captureHandle;
                this.m_TakePictureIndex = 0;
                this.m_ShutterIndex = 0;
                this.m_JpegIndex = 0;
                this.m_IsDirectionLocked = false;
                this.m_IsThumbnailLenghtReached = false;
                // All per-capture counters and flags are reset before any callback can arrive,
                // because the burst is started only further down.
                this.setCaptureState(PanoramaController2.CaptureState.Capturing);
                this.m_JpegTimeoutTimerHandles.clear();
                this.m_ExifTags = new Hashtable<String, String>();

                if (!inputWithPreviewCallback) {
                    // Example for a landscape 1920×1080 resolution, non-small-RAM (4.5) and ratio
                    // 0.7: short = (int)(1080 × 0.1) = 108, already a multiple of 4. Long =
                    // (int)(108 × 8640 / 756) = 1234, rounded down to a multiple of 4 gives 1232.
                    final Resolution resolution = this.m_ResolutionManager.photoResolution.getValue();
                    if (resolution != null) {
                        if(this.getCameraThread().captureRotation.getValue().isLandscape()){
                            LOG.V(this.TAG, "resolution.getWidth() is " + resolution.getWidth() + ", resolution.getHeight is() " + resolution.getHeight());
                            THUMBNAIL_SHORT_SIDE_LENGTH = (int) (resolution.getHeight() * THUMBNAIL_FRAME_RATIO);
                            THUMBNAIL_SHORT_SIDE_LENGTH -= THUMBNAIL_SHORT_SIDE_LENGTH % 4;
                            THUMBNAIL_LONG_SIDE_LENGTH =  (int) ( THUMBNAIL_SHORT_SIDE_LENGTH * (resolution.getWidth() * MAX_FRAME_COUNT) / (resolution.getHeight() * NARROWNESS_THRESHOLD_RATIO));
                        }else{
                            LOG.V(this.TAG, "resolution.getWidth() is " + resolution.getWidth() + ", resolution.getHeight is() " + resolution.getHeight());
                            // Portrait uses the width as the short side and
                            // MAX_FRAME_COUNT_PORTRAIT. For width 1080 and height 1920: short =
                            // 108, and long = (int)(108 × 10560 / 756) = 1508, already a multiple
                            // of 4.
                            THUMBNAIL_SHORT_SIDE_LENGTH = (int) (resolution.getWidth() * THUMBNAIL_FRAME_RATIO);
                            THUMBNAIL_SHORT_SIDE_LENGTH -= THUMBNAIL_SHORT_SIDE_LENGTH % 4;
                            THUMBNAIL_LONG_SIDE_LENGTH =  (int) ( THUMBNAIL_SHORT_SIDE_LENGTH * (resolution.getHeight() * MAX_FRAME_COUNT_PORTRAIT) / (resolution.getWidth() * NARROWNESS_THRESHOLD_RATIO));
                        }
                        THUMBNAIL_LONG_SIDE_LENGTH = THUMBNAIL_LONG_SIDE_LENGTH - THUMBNAIL_LONG_SIDE_LENGTH % 4;
                    }
                }else{
                    // Same formulas, using the preview size instead of the photo resolution. The
                    // size is kept in m_CurrentPreviewS for the thresholds, frame sizes and
                    // stitched-length limits computed later.
                    final Size previewsize = this.getCameraThread().previewSize.getValue();
                    m_CurrentPreviewS = previewsize ;
                    if (previewsize != null) {
                        if(this.getCameraThread().captureRotation.getValue().isLandscape()){
                            LOG.V(this.TAG, "Preview Width is " + previewsize.width +", " + "Preview Height is " + previewsize.height);
                            THUMBNAIL_SHORT_SIDE_LENGTH = (int) (previewsize.height * THUMBNAIL_FRAME_RATIO);
                            THUMBNAIL_SHORT_SIDE_LENGTH -= THUMBNAIL_SHORT_SIDE_LENGTH % 4;
                            THUMBNAIL_LONG_SIDE_LENGTH =  (int) ( THUMBNAIL_SHORT_SIDE_LENGTH * (previewsize.width * MAX_FRAME_COUNT) / (previewsize.height * NARROWNESS_THRESHOLD_RATIO));
                        }else{
                            LOG.V(this.TAG, "Preview Width is " + previewsize.width  +", " + "Preview Height is " + previewsize.height);
                            THUMBNAIL_SHORT_SIDE_LENGTH = (int) (previewsize.width  * THUMBNAIL_FRAME_RATIO);
                            THUMBNAIL_SHORT_SIDE_LENGTH -= THUMBNAIL_SHORT_SIDE_LENGTH % 4;
                            THUMBNAIL_LONG_SIDE_LENGTH =  (int) ( THUMBNAIL_SHORT_SIDE_LENGTH * (previewsize.height * MAX_FRAME_COUNT_PORTRAIT) / (previewsize.width  * NARROWNESS_THRESHOLD_RATIO));
                        }
                        THUMBNAIL_LONG_SIDE_LENGTH = THUMBNAIL_LONG_SIDE_LENGTH - THUMBNAIL_LONG_SIDE_LENGTH % 4;
                    }
                }

                int thumnnailWidth;
                int thumbnailHeight;
                // A landscape-locked source in a non-landscape capture grows the panorama
                // vertically, so the bitmap is the short side wide and the long side tall. Only
                // width and height swap, so the buffer below fits either layout.
                if(m_IsSourcelockedLandscape && ( !m_CaptureRotation.isLandscape())) {
                    thumbnailHeight = THUMBNAIL_LONG_SIDE_LENGTH;
                    thumnnailWidth = THUMBNAIL_SHORT_SIDE_LENGTH;
                    LOG.V(this.TAG, " thumbnailHeight is " + thumbnailHeight + ", thumnnailWidth is() " + thumnnailWidth);
                    this.m_ThumbnailBitmap = Bitmap.createBitmap(thumnnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
                } else {
                    thumnnailWidth = THUMBNAIL_LONG_SIDE_LENGTH;
                    thumbnailHeight = THUMBNAIL_SHORT_SIDE_LENGTH;

                    LOG.V(this.TAG, " thumbnailHeight is " + thumbnailHeight + ", thumnnailWidth is() " + thumnnailWidth);
                    this.m_ThumbnailBitmap = Bitmap.createBitmap(thumnnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);

                }

                // RGB_565 uses 2 bytes per pixel. The landscape example needs 1232 × 108 × 2 =
                // 266112 bytes.
                this.m_ThumbnailRgbBuffer = ByteBuffer.allocateDirect(THUMBNAIL_LONG_SIDE_LENGTH * THUMBNAIL_SHORT_SIDE_LENGTH * 2);

                // AE and AWB stay locked for the whole sweep, until onStitchCompleted calls
                // unlock2A.
                this.lock2A();
                this.m_IsStitchedJpegDataReady = false ;

                // Callbacks are registered before reset and takeOneShot, so the first shutter and
                // JPEG events reach this class. If the shot fails to start, or there is no burst
                // camera, the capture completes at once as cancelled with no data, which raises
                // captureFailedEvent.
                if (this.m_BurstCamera != null) {
                    this.registerBurstCameraCallbacks();
                    this.m_BurstCamera.reset();
                    if (!this.m_BurstCamera.takeOneShot()) {
                        LOG.E(this.TAG, "takePicture() - Failed to startBurstShot");
                        this.onStitchCompleted(captureHandle, null, true);
                    }
                } else {
                    LOG.E(this.TAG, "takePicture() - m_BurstCamera is not existed");
                    this.onStitchCompleted(captureHandle, null, true);
                }
                isTakingPicture = true;

            }
        }

        return isTakingPicture;
    }

    /**
     * Legacy shutter callback. It plays the sound for index 0 and counts callbacks; the legacy
     * onPictureTaken compares that count with the JPEG index.
     */
    @Override
    public void onShutter() {
        this.onShutter(this.m_ShutterIndex);
        this.m_ShutterIndex++ ;
    }

    private void onShutter(final int shutterIndex) {
        LOG.V(this.TAG, "Shutter call-back [", shutterIndex, "]");

        if (this.getCameraThread().isShutterSoundNeeded() &&
            (shutterIndex == 0)) {
            this.playShutterSound();
        }
    }

    /**
     * Burst-camera shutter event. The first shutter plays the camera thread's shutter sound and,
     * unless frames come from preview, starts continuous burst shots after takePicture's single
     * shot.
     */
    private void onShutter(final OneValueEventArgs<Integer> e) {
        LOG.V(this.TAG, "Shutter call-back [", e.value, "]");
        if (e.value == 0) {
            if (this.getCameraThread().isShutterSoundNeeded()) {
                this.getCameraThread().playShutterSound();
            }
            if (this.m_BurstCamera != null) {
                // With preview frames as input, no burst shots are started.
                if(!inputWithPreviewCallback) {
                    this.m_BurstCamera.startBurstShots();
                }
            }
        }
    }

    /**
     * Queues m_CurrentJpegEventArgs for the stitcher. When the state is no longer Capturing or the
     * frame is empty, it instead posts a failed attach to itself as message 102, so
     * onImageAttached ends the sweep.
     */
    private void attachImage(){
        boolean isCapturing = this.m_CaptureState == PanoramaController2.CaptureState.Capturing;

        if ((m_CurrentJpegEventArgs.jpegRawData == null) || (m_CurrentJpegEventArgs.jpegRawData.length == 0)) {
            LOG.E(this.TAG, "attachImage() - jpegRawData has error.");
            isCapturing = false;
        }

        if (isCapturing) {
            LOG.V(this.TAG, " attachImage() - attach image [" + m_CurrentJpegEventArgs.index + "]");
            int imageWidth, imageHeight;
            final CameraThread cameraThread = this.getCameraThread();
            if (this.m_ResolutionManager != null) {
                final Resolution resolution = this.m_ResolutionManager.photoResolution.getValue();
                if (resolution != null) {

                    // Example with resolution 1920×1080. In landscape, imageHeight is 1920 and
                    // imageWidth is 1080, giving NARROWNESS_THRESHOLD 756; StitchImageData then
                    // receives them swapped, as 1920 wide and 1080 high. In a portrait capture
                    // without a locked source it receives 1080 wide and 1920 high.
                    if ((cameraThread.captureRotation.getValue().isPortrait()) && !( m_IsSourcelockedLandscape ) ) {
                        imageWidth = resolution.getWidth();
                        imageHeight = resolution.getHeight();

                    } else {
                        imageHeight = resolution.getWidth();
                        imageWidth = resolution.getHeight();
                    }
                    if(!inputWithPreviewCallback) {
                        NARROWNESS_THRESHOLD = (int) (imageWidth * NARROWNESS_THRESHOLD_RATIO);
                    }else {
                        // With preview input the threshold uses the preview's width in portrait
                        // and its height otherwise, both times the ratio.
                        NARROWNESS_THRESHOLD = cameraThread.captureRotation.getValue().isPortrait()?(int) (m_CurrentPreviewS.width * NARROWNESS_THRESHOLD_RATIO) :(int) (m_CurrentPreviewS.height * NARROWNESS_THRESHOLD_RATIO) ;
                    }

                } else {
                    imageWidth = imageHeight = 0;
                    LOG.E(this.TAG, "attachImage() - No photo resolution");
                }
            } else {
                imageWidth = imageHeight = 0;
                LOG.E(this.TAG, "attachImage() - No ICaptureResolutionManager interface");
            }

            // The first attach gets a 10-second limit and later ones 5 seconds. In preview mode
            // frame 0 starts no timer, because nothing is queued for it.
            if (this.m_TimeoutController != null) {
                if (m_CurrentJpegEventArgs.index == 0) {
                    if(!inputWithPreviewCallback) {
                        this.m_AttachImageTimeoutHandle =
                                this.m_TimeoutController.startTimer(
                                        "Attach image[" + m_CurrentJpegEventArgs.index + "]",
                                        10000,
                                        this.m_AttachingImageTimeoutCallback,
                                        this,
                                        0);
                    }
                } else {
                    this.m_AttachImageTimeoutHandle =
                            this.m_TimeoutController.startTimer(
                                    "Attach image[" + m_CurrentJpegEventArgs.index + "]",
                                    5000,
                                    this.m_AttachingImageTimeoutCallback,
                                    this,
                                    0);
                }
            }
            // Burst input queues every frame under its own index, with options 1.
            if(!inputWithPreviewCallback) {
            this.sendAsyncMessage(
                101,
                m_CurrentJpegEventArgs.index,
                1,
                new StitchImageData(
                    m_CurrentJpegEventArgs.jpegRawData,
                    imageHeight ,
                    imageWidth ,
                    m_CaptureRotation ,
                    THUMBNAIL_LONG_SIDE_LENGTH ,
                    THUMBNAIL_SHORT_SIDE_LENGTH,
                    new int[]{NARROWNESS_THRESHOLD,MOVING_SPEED_THRESHOLD,BACKWARD_MOVING_THRESHOLD,MOVING_DIRECTION_THRESHOLD})
            );
            }else{
                // Preview input queues nothing for index 0, the JPEG that started the capture.
                // Later frames are shifted down by one, so the stitcher sees indices starting at
                // 0.
                if(m_CurrentJpegEventArgs.index != 0) {
                    this.sendAsyncMessage(
                            101,
                            m_CurrentJpegEventArgs.index - 1,
                            1,
                            new StitchImageData(
                                    m_CurrentJpegEventArgs.jpegRawData,
                                    m_CurrentPreviewS.width ,
                                    m_CurrentPreviewS.height  ,
                                    m_CaptureRotation,
                                    THUMBNAIL_LONG_SIDE_LENGTH ,
                                    THUMBNAIL_SHORT_SIDE_LENGTH,
                                    new int[]{NARROWNESS_THRESHOLD, MOVING_SPEED_THRESHOLD, BACKWARD_MOVING_THRESHOLD, MOVING_DIRECTION_THRESHOLD})
                    );
                }
            }

        } else {

            LOG.W(this.TAG, "attachImage() - isCapturing is false.");
            // The failure travels through the main handler like any attach result, so timer stop
            // and sweep completion happen in one place.
            sendMessage(this, 102, m_CurrentJpegEventArgs.index, 1, isCapturing);

        }
    }
    /**
     * Attaches one frame on the async handler and decodes the returned bit flags. When 0x20000000
     * is set, bit 1 means no direction yet, and bits 2/4 or 8/0x10 give the sweep direction;
     * otherwise error bits choose an ErrorType for the UI. After the call returns, the outcome
     * goes back to the main handler as message 102.
     */
    private void attachImageInternal(final StitchImageData data  , final int jpegIndex,final int jpegCallbackTimeoutOptions){
        LOG.V(this.TAG, "attachImageInternal() - start");
        boolean isSuccess = true;

        // The next-to-last argument is true only for a portrait capture. Because
        // m_IsSourcelockedLandscape is already true whenever inputWithPreviewCallback is, the
        // condition reduces to a landscape-locked source in portrait. The last argument passes the
        // preview-input flag.
        final int result = PanoramaStitcher.attachImage(data.jpegRawData , data.imageWidth , data.imageHeight , data.captureRotation  , data.thumbnailLongSideLength  , data.thumbnailShortSideLength ,  data.thresholds ,
                                             m_IsSourcelockedLandscape && (data.captureRotation.isPortrait()) || inputWithPreviewCallback && (data.captureRotation.isPortrait())  ,
                                            inputWithPreviewCallback);
        // Check attach image process result.
        if ((result & 0x20000000) != 0) {
            if ((result & 1) != 0) {
                LOG.V(this.TAG, "The direction is NO");
            } else {
                // The direction is sent to the UI once per sweep as message 9: 1 left, 2 right, 3
                // up, 4 down, or 0 when none of the expected bits is set. A landscape-locked
                // source in a non-landscape capture reads the up/down bits; every other case reads
                // left/right. The lock is set only when the send succeeds.
                if (!this.m_IsDirectionLocked) {
                    int direction = 0;
                    if (m_IsSourcelockedLandscape && (!m_CaptureRotation.isLandscape())) {
                        if ((result & 8) != 0) {
                          // Move up.
                              LOG.V(this.TAG, "The direction is up");
                          direction = 3;
                        } else if ((result & 0x10) != 0) {
                          // Move down.
                              LOG.V(this.TAG, "The direction is down");
                          direction = 4;
                        } else {
                              // Wrong direction.
                              LOG.W(this.TAG, "The direction is wrong!");
                        }
                    } else {
                        if ((result & 2) != 0) {
                            // Move left.
                            LOG.V(this.TAG, "The direction is left");
                            direction = 1;
                        } else if ((result & 4) != 0) {
                            // Move right.
                            LOG.V(this.TAG, "The direction is right");
                            direction = 2;
                        } else {
                            // Wrong direction.
                            LOG.W(this.TAG, "The direction is wrong!");
                        }
                    }
                    final PanoramaUI2 panoramaUI = this.m_PanoramaUI;
                    if (panoramaUI != null) {
                        if (sendMessage(panoramaUI, 9, direction, 0, null)) {
                            this.m_IsDirectionLocked = true;
                        }
                    } else {
                        LOG.E(this.TAG, "No UI to notify onDirectionChanged");
                    }
                } else {
                    LOG.V(this.TAG, "Direction is already locked");
                }
            }
        } else {
            LOG.V(this.TAG, " attach result has error !");
            isSuccess = false;
            ErrorType error = ErrorType.Unknown;
            // Errors are checked in the order TooFast, Backward, TooNarrow, DetectFailed; a result
            // with none of those bits stays Unknown. Integer.MIN_VALUE, with only the top bit set,
            // is handled as an initialization failure. The frame's own JPEG becomes the result and
            // the stitcher is marked unavailable, so onImageAttached skips getImage.
            if ((result & 0x2000) != 0) {
                error = ErrorType.TooFast;
                LOG.V(this.TAG, "Too fast error");
            } else if ((result & 0x4000) != 0) {
                error = ErrorType.Backward;
                LOG.V(this.TAG, "Backward error");
            } else if ((result & 0x8000) != 0) {
                error = ErrorType.TooNarrow;
                LOG.V(this.TAG, "Too narrow error");
            } else if ((result & 0x10000) != 0) {
                error = ErrorType.DetectFailed;
                LOG.V(this.TAG, "Detection failed");
            } else if (result == Integer.MIN_VALUE) {
                // Use the input JPEG as the stitched output.
                error = ErrorType.InitFailed;
                this.m_IsStitchedJpegDataReady = true ;
                this.m_StitchedJpegData = data.jpegRawData;
                this.m_IsStitcherAvailable = false;
                LOG.E(this.TAG, "initalize stitcher failed");

            }
            final PanoramaUI2 panoramaUI = this.m_PanoramaUI;
            sendMessage(panoramaUI, 102, 0, 0, error);

        }
        // The success sent back needs both a good attach and a state still at Capturing. A cancel
        // that set Stopping while the stitcher worked therefore ends the sweep after this frame.
        this.sendMessage(this, 102, jpegIndex, jpegCallbackTimeoutOptions, (this.m_CaptureState == PanoramaController2.CaptureState.Capturing) && isSuccess);
        LOG.V(this.TAG, "attachImageInternal() - end");

    }

    /**
     * Main-handler continuation of each attach. It stops the attach timer, then either refreshes
     * the thumbnail and queues the newest frame, or finishes. Finishing fetches the stitched JPEG,
     * posts finalization as message 103, stops the burst and calls onStitchCompleted.
     */
    private void onImageAttached(final boolean isSuccess,  final int jpegIndex, final int jpegCallbackTimeoutOptions) {
        LOG.V(this.TAG, "onImageAttached() - start");

        if (this.m_TimeoutController != null) {
            // Clearing m_AttachImageTimeoutHandle lets m_BurstCameraStateListener complete the
            // stitch when the burst later stops.
            this.m_TimeoutController.stopTimer(this.m_AttachImageTimeoutHandle);
            this.m_AttachImageTimeoutHandle = null;
        }
        boolean isTrue = isSuccess ;
        // A successful attach continues only while createThumbnail reports room left. A failed
        // attach never refreshes the thumbnail.
        if (isSuccess) {
            isTrue = createThumbnail();
        }
        if (m_PanoramaUI != null) {
            sendMessage(m_PanoramaUI, 6, jpegIndex, 0, null);
        } else {
            LOG.E(this.TAG, "No UI to notify onIntermediateJpeg");
        }
        if ( isTrue ) {
            this.attachImage();
        } else {
            LOG.V(this.TAG, " onImageAttached() - get panorama image");
            // Message 10 with false tells the UI the final image is being produced.
            sendMessage(this.m_PanoramaUI, 10, 0, 0, false);
            if (this.m_TimeoutController != null) {
                this.m_StitchingImageTimeoutHandle =
                        this.m_TimeoutController.startTimer(
                                "Get stitched image",
                                30000,
                                this.m_StitchingImageTimeoutCallback,
                                this,
                                0);
            }

            // Get final stitched image.
            if(this.m_IsStitcherAvailable) {
                // The ready flag brackets getImage. Afterwards the stitcher counts as busy, and
                // takePicture defers, until finalizeStitcher's message 104 resets it. A 25-second
                // timer watches that finalization.
                this.m_IsStitchedJpegDataReady = false ;
                this.m_StitchedJpegData = PanoramaStitcher.getImage();
                this.m_IsStitchedJpegDataReady = true ;
                
                if (this.m_TimeoutController != null) {
                    this.m_FinalizingStitcherTimeoutHandle =
                            this.m_TimeoutController.startTimer(
                                    "finalize Stitcher",
                                    25000,
                                    this.m_FinalizingStitcherTimeoutCallback,
                                    this,
                                    0);
                }
                this.m_IsStitcherAvailable = false;
            } else {
                // Reached after an attach initialization failure, which already stored the raw
                // frame as the result. Resetting the flag makes finalizeStitcher only log and send
                // 104.
                this.m_IsStitcherAvailable = true ;
            }

            this.sendAsyncMessage(103, 0, 0, null);
            if (this.m_TimeoutController != null) {
                // Started before getImage and stopped here, the 30-second stitching timer covers
                // only the fetch above.
                this.m_TimeoutController.stopTimer(this.m_StitchingImageTimeoutHandle);
                this.m_StitchingImageTimeoutHandle = null;
            }
            if (m_StitchedJpegData!=null){
                LOG.V(this.TAG, " the length of stitched jpeg data is " + m_StitchedJpegData.length);
            }else{
                LOG.E(this.TAG, " stitched jpeg data is null");
            }

            if (this.m_BurstCamera != null) {
                // onStitchCompleted returns early while the burst is still stopping;
                // m_BurstCameraStateListener calls it again once the burst reaches Ready or
                // Unavailable.
                this.m_BurstCamera.stopBurstShots();
            }
            this.onStitchCompleted(this.m_CaptureHandle, this.m_StitchedJpegData);
        }
        LOG.V(this.TAG, "onImageAttached() - end");

    }

    /**
     * Legacy camera JPEG callback. It stops the JPEG's timer if one was recorded, treats a JPEG
     * without a prior shutter callback as a timeout, and otherwise forwards JPEGs up to
     * m_TakePictureIndex while Capturing or Stopping.
     */
    @Override
    public void onPictureTaken(
            final byte[] jpegRawData,
            final CameraController cameraController) {
        if (this.m_JpegIndex < this.m_JpegTimeoutTimerHandles.size()) {
            if (this.m_TimeoutController != null) {
                this.m_TimeoutController.stopTimer(this.m_JpegTimeoutTimerHandles.get(this.m_JpegIndex));
            }
        } else {
            LOG.E(this.TAG, "onPictureTaken() - JPEG index is " + this.m_JpegIndex + ", but there is no timeout timer");
        }

        // Stop capturing if shutter call-backs are missing.
        if (this.m_ShutterIndex <= this.m_JpegIndex) {
            LOG.E(this.TAG, "onPictureTaken() - Shutter call-back[" + this.m_JpegIndex + "] is missing");
            this.onJpegCallbackTimeout(this.m_JpegIndex);
        } else {
            switch (this.m_CaptureState) {
                case Capturing:
                    case Stopping:
                    // With m_TakePictureIndex reset to 0 in takePicture, only JPEG 0 is forwarded,
                    // and m_JpegIndex then becomes 1. A later JPEG with index 1 is dropped.
                    if (this.m_JpegIndex <= this.m_TakePictureIndex) {
                        this.onPictureTaken(this.m_JpegIndex, jpegRawData, cameraController, 1);
                        this.m_JpegIndex++;
                    } else
                        LOG.W(this.TAG, "onPictureTaken() - Current capture state is " + this.m_CaptureState + ", drop picture m_JpegIndex:"+this.m_JpegIndex+",m_TakePictureIndex:"+this.m_TakePictureIndex);
                    break;

                default:
                    LOG.W(this.TAG, "onPictureTaken() - Current capture state is " + this.m_CaptureState + ", drop picture");
                    break;
            }
        }
    }

    /**
     * Shared by the legacy callback and onJpegCallbackTimeout. It queues a frame for attaching,
     * restarts preview after the first frame, and copies selected EXIF tags of the first frame
     * into m_ExifTags.
     */
    private void onPictureTaken(final int jpegIndex,
                                final byte[] jpegRawData,
                                final CameraController cameraController,
                                int jpegCallbackTimeoutOptions) {
        LOG.V(this.TAG, "JPEG call-back [", jpegIndex, "]");

        final CameraThread cameraThread = this.getCameraThread();
        boolean isCapturing;

        if (this.m_CaptureState == PanoramaController2.CaptureState.Capturing) {
            isCapturing = true;
            // Empty data during Capturing stops the sweep; outside Capturing it is only logged.
            // Either way the else branch below posts a failed attach.
            if ((jpegRawData == null) || (jpegRawData.length == 0)) {
                LOG.W(this.TAG, "onPictureTaken() - No memory for JPEG RAW data, stop capturing");
                isCapturing = false;
            }
        } else {
            isCapturing = false;
            if ((jpegRawData == null) || (jpegRawData.length == 0)) {
                LOG.W(this.TAG, "onPictureTaken() - No memory for JPEG RAW data");
            }
        }

        if (isCapturing) {
            LOG.V(this.TAG, " attach image");
            int imageWidth , imageHeight;
            if (this.m_ResolutionManager != null) {
                final Resolution resolution = this.m_ResolutionManager.photoResolution.getValue();
                if (resolution != null) {
                    // This path always takes the threshold from the resolution height, whatever
                    // the rotation: 1080 × 0.7 = 756 for 1920×1080.
                    NARROWNESS_THRESHOLD = (int)(resolution.getHeight() * NARROWNESS_THRESHOLD_RATIO);
                        if (cameraThread.captureRotation.getValue().isPortrait()) {
                        imageWidth = resolution.getWidth();
                        imageHeight = resolution.getHeight();

                    } else {
                        imageHeight = resolution.getWidth();
                        imageWidth = resolution.getHeight();
                    }
                } else {
                    imageWidth = imageHeight = 0;
                    LOG.E(this.TAG, "takePicture() - No photo resolution");
                }
            } else {
                imageWidth = imageHeight = 0;
                LOG.E(this.TAG, "takePicture() - No ICaptureResolutionManager interface");
            }

            // Same limits as attachImage: 10 seconds for the first frame, 5 seconds after that.
            if (this.m_TimeoutController != null) {
                if (jpegIndex == 0) {
                    this.m_AttachImageTimeoutHandle =
                            this.m_TimeoutController.startTimer(
                                    "Attach image[" + jpegIndex + "]",
                                    10000,
                                    this.m_AttachingImageTimeoutCallback,
                                    this,
                                    0);
                } else {
                    this.m_AttachImageTimeoutHandle =
                            this.m_TimeoutController.startTimer(
                                    "Attach image[" + jpegIndex + "]",
                                    5000,
                                    this.m_AttachingImageTimeoutCallback,
                                    this,
                                    0);
                }
            }

            this.sendAsyncMessage(
                    101,
                    jpegIndex,
                    jpegCallbackTimeoutOptions,
                    new StitchImageData(jpegRawData,
                            imageHeight, imageWidth,
                            m_CaptureRotation,
                            THUMBNAIL_LONG_SIDE_LENGTH, THUMBNAIL_SHORT_SIDE_LENGTH,
                            new int[]{NARROWNESS_THRESHOLD, MOVING_SPEED_THRESHOLD, BACKWARD_MOVING_THRESHOLD, MOVING_DIRECTION_THRESHOLD})
            );

        } else {
            LOG.W(this.TAG, "onPictureTaken() - isCapturing is false.");
            this.sendMessage(this, 102, jpegIndex, jpegCallbackTimeoutOptions, isCapturing);
        }

        // Preview restarts after frame 0 unless a second picture was already taken. If the restart
        // fails, the EXIF copy below is skipped, although frame 0 has already been queued.
        if (isCapturing && (jpegIndex == 0)) {
            if (!this.m_IsSecondPictureTaken) {
                LOG.V(this.TAG, "onPictureTaken() - Start preview");

                if (cameraThread.startPreviewSilently() != CameraPreviewStartResult.Successful) {
                    LOG.E(this.TAG, "onPictureTaken() - Cannot start preview");
                    isCapturing = false;
                }
            }
        }

        // Save JPEG EXIF of the first frame.
        if ((jpegIndex == 0) && isCapturing) {
            // ExifInterface is given a file path here, so the JPEG bytes go to a temporary file
            // first; finally deletes it whether or not reading worked. Any failure only loses the
            // copied tags.
            File tempFile = null;
            FileOutputStream stream = null;
            try {
                tempFile = File.createTempFile(".camera_temp", null);

                // Save JPEG data to temporary file.
                stream = new FileOutputStream(tempFile);
                stream.write(jpegRawData);

                // Extract EXIF from temporary file.
                final ExifInterface exifInterface = new ExifInterface(tempFile.getAbsolutePath());
                // Orientation is not copied in this path, unlike the event path below, so
                // onSaveMediaToFile finds no orientation entry to rewrite.
                final String[] attributes = new String[]{
                        ExifInterface.TAG_DATETIME,
                        ExifInterface.TAG_FOCAL_LENGTH,
                        ExifInterface.TAG_GPS_ALTITUDE,
                        ExifInterface.TAG_GPS_ALTITUDE_REF,
                        ExifInterface.TAG_GPS_LATITUDE,
                        ExifInterface.TAG_GPS_LATITUDE_REF,
                        ExifInterface.TAG_GPS_LONGITUDE,
                        ExifInterface.TAG_GPS_LONGITUDE_REF,
                        ExifInterface.TAG_GPS_PROCESSING_METHOD,
                        ExifInterface.TAG_GPS_DATESTAMP,
                        ExifInterface.TAG_GPS_TIMESTAMP,
                        ExifInterface.TAG_MAKE,
                        ExifInterface.TAG_MODEL,
                        ExifInterface.TAG_WHITE_BALANCE,
                };
                for (final String attribute : attributes) {
                    final String value = exifInterface.getAttribute(attribute);
                    if (value != null) {
                        this.m_ExifTags.put(attribute, value);
                    }
                }
            } catch (final Throwable e) {
                LOG.E(this.TAG, "Cannot extract EXIF from first frame", e);
            } finally {
                FileUtility.closeSilently(stream);
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        }
    }

    /* package */final void onPictureTaken(final JpegEventArgs jpegArg) {
        // Entry point for burst JPEG events and for wrapped preview frames. Frame 0 starts
        // attaching, restarts preview and collects EXIF. Later frames only refresh
        // m_CurrentJpegEventArgs, except the first preview frame.
        if (jpegArg != null) {
            LOG.V(this.TAG, "JPEG call-back [", jpegArg.index, "]");
        } else {
            LOG.W(this.TAG, "onPictureTaken() - jpeg event args is null");
        }

        // Stored before any check, so attachImage, called here or from onImageAttached, always
        // works on the newest frame.
        this.m_CurrentJpegEventArgs = jpegArg;
        if (jpegArg != null && jpegArg.index == 0) {
            // With preview input, frames come from previewFrameRetrievedEvent after the first
            // JPEG. m_JpegIndex starts at 1, so wrapped preview frames get indices 1, 2, 3 and so
            // on.
            if(inputWithPreviewCallback){
                this.m_JpegIndex = 1;
                this.getCameraThread().previewFrameRetrievedEvent.addHandler(this.m_PreviewFrameEventHandler);
            }

            if (this.m_CaptureState == PanoramaController2.CaptureState.Capturing) {
                this.attachImage();
            }

            final CameraThread cameraThread = this.getCameraThread();

            LOG.V(this.TAG, "onPictureTaken() - Start preview");
            // On this path preview restarts after frame 0 on every capture; a failure is only
            // logged.
            if (cameraThread.startPreviewSilently() != CameraPreviewStartResult.Successful) {
                LOG.E(this.TAG, "onPictureTaken() - Cannot start preview");

            }
            // Save JPEG RAW data to temporary file.
            File tempFile = null;
            FileOutputStream stream = null;
            try {
                tempFile = File.createTempFile(".camera_temp", null);

                stream = new FileOutputStream(tempFile);
                stream.write(jpegArg.jpegRawData);

                // Extract EXIF from temporary file.
                final ExifInterface exifInterface = new ExifInterface(tempFile.getAbsolutePath());
                // Same tags as the legacy path plus TAG_ORIENTATION, which onSaveMediaToFile may
                // rewrite for a landscape-locked source.
                final String[] attributes = new String[]{
                    ExifInterface.TAG_DATETIME,
                    ExifInterface.TAG_FOCAL_LENGTH,
                    ExifInterface.TAG_GPS_ALTITUDE,
                    ExifInterface.TAG_GPS_ALTITUDE_REF,
                    ExifInterface.TAG_GPS_LATITUDE,
                    ExifInterface.TAG_GPS_LATITUDE_REF,
                    ExifInterface.TAG_GPS_LONGITUDE,
                    ExifInterface.TAG_GPS_LONGITUDE_REF,
                    ExifInterface.TAG_GPS_PROCESSING_METHOD,
                    ExifInterface.TAG_GPS_DATESTAMP,
                    ExifInterface.TAG_GPS_TIMESTAMP,
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.TAG_MAKE,
                    ExifInterface.TAG_MODEL,
                    ExifInterface.TAG_WHITE_BALANCE,
                };
                for (final String attribute : attributes) {
                    final String value = exifInterface.getAttribute(attribute);
                    if (value != null) {
                        this.m_ExifTags.put(attribute, value);
                    }
                }
            } catch (final Throwable e) {
                LOG.E(this.TAG, "Cannot extract EXIF from first frame", e);
            } finally {
                FileUtility.closeSilently(stream);
                if (tempFile != null) {
                    tempFile.delete();
                }
            }
        } else {
            // After frame 0, only the preview frame with index 1 starts attaching directly. Every
            // later frame, preview or burst, is picked up from m_CurrentJpegEventArgs when
            // onImageAttached calls attachImage.
            if(inputWithPreviewCallback && jpegArg.index == 1 && (this.m_CaptureState == PanoramaController2.CaptureState.Capturing)){
                this.attachImage();
            }
        }
    }

    /**
     * Refreshes the progress thumbnail from the native stitcher and sends it to the UI. Returns
     * true while the sweep may continue: the shown length is still shorter than the bitmap's long
     * side and message 100 has not arrived. A native failure returns false.
     */
    private boolean createThumbnail() {
        boolean isOverWidth = false;

        LOG.V(this.TAG, "createThumbnail () - start.");
        // The 5-second timer starts only when a UI is linked; its callback throws.
        if ((this.m_TimeoutController != null) && (this.m_PanoramaUI != null)) {
            this.m_CreatingThumbnailTimeoutHandle =
                    this.m_TimeoutController.startTimer(
                            "Create thumbnail",
                            5000,
                            this.m_CreatingThumbnailTimeoutCallback,
                            this.m_PanoramaUI,
                            0);
        }

        final PanoramaObject panoramaObject = new PanoramaObject();
        final boolean isCreated = PanoramaStitcher.getThumbnailImage(this.m_ThumbnailRgbBuffer, panoramaObject);
        if (!isCreated) {
            LOG.E(this.TAG, "createThumbnail () - Failed to get thumbnail image.");
        } else {
            try {

                // copyPixelsFromBuffer reads from the buffer's current position and advances it.
                // The reused buffer is therefore rewound before every copy.
                this.m_ThumbnailRgbBuffer.position(0);

                this.m_ThumbnailBitmap.copyPixelsFromBuffer(this.m_ThumbnailRgbBuffer);
            } catch (final Throwable e) {
                LOG.E(this.TAG, "createThumbnail() - Fail to copy bitmap", e);
            }
            int shownThumbnailLength;

            if(m_IsSourcelockedLandscape && ( !m_CaptureRotation.isLandscape())) {
                LOG.V(this.TAG, " m_ThumbnailBitmap.getHeight() is " + m_ThumbnailBitmap.getHeight());
                LOG.V(this.TAG, " m_ThumbnailBitmap.getWidth() is " + m_ThumbnailBitmap.getWidth());
                // Vertical layout: the stitched height-to-width ratio scaled to the short side. A
                // clipping rectangle 1000 wide and 3000 high with short side 108 shows 324 of the
                // bitmap's height.
                shownThumbnailLength = (int) (((double)panoramaObject.clippingRectHeight / (double)panoramaObject.clippingRectWidth) * THUMBNAIL_SHORT_SIDE_LENGTH);
                panoramaObject.availableThumbnailLength = shownThumbnailLength;
                LOG.V(this.TAG, " shownThumbnailLength is " + shownThumbnailLength);
                isOverWidth = (shownThumbnailLength < m_ThumbnailBitmap.getHeight())&&!m_IsThumbnailLenghtReached?true:false;
            } else {
                LOG.V(this.TAG, " m_ThumbnailBitmap.getHeight() is " + m_ThumbnailBitmap.getHeight());
                LOG.V(this.TAG, " m_ThumbnailBitmap.getWidth() is " + m_ThumbnailBitmap.getWidth());
                // Example: a clipping rectangle 3000 × 1000 with short side 108 gives (3000 /
                // 1000) × 108 = 324. That is below the 1232-pixel bitmap width, so the sweep
                // continues.
                shownThumbnailLength = (int) (((double)panoramaObject.clippingRectWidth / (double)panoramaObject.clippingRectHeight) * THUMBNAIL_SHORT_SIDE_LENGTH);
                panoramaObject.availableThumbnailLength = shownThumbnailLength;
                LOG.V(this.TAG, " shownThumbnailLength is " + shownThumbnailLength);
                isOverWidth = (shownThumbnailLength < m_ThumbnailBitmap.getWidth())&&!m_IsThumbnailLenghtReached?true:false;
            }

            // The limit matches the thumbnail formula: 1920 × 4.5 = 8640 in landscape. With no
            // resolution it is left unset.
            final Resolution resolution = this.m_ResolutionManager.photoResolution.getValue();
            if (resolution != null) {
                    if(this.getCameraThread().captureRotation.getValue().isLandscape()){
                        if(!inputWithPreviewCallback) {
                            panoramaObject.maxStitchedImageLength = (int) (resolution.getWidth() * MAX_FRAME_COUNT);
                        }else {
                            panoramaObject.maxStitchedImageLength = (int) (m_CurrentPreviewS.width   * MAX_FRAME_COUNT);
                        }
                    }else{
                        if(!inputWithPreviewCallback) {
                            panoramaObject.maxStitchedImageLength = (int) (resolution.getHeight() * MAX_FRAME_COUNT_PORTRAIT);
                        }else {
                            panoramaObject.maxStitchedImageLength = (int) (m_CurrentPreviewS.height  * MAX_FRAME_COUNT_PORTRAIT);
                        }
                        LOG.V(this.TAG, " maxStitchedImageLength is " + panoramaObject.maxStitchedImageLength);

                    }

            }
            // Message 14 carries the shared bitmap and the object; the next update overwrites the
            // same bitmap.
            this.sendMessage(this.m_PanoramaUI, 14, 0, 0, new Object[]{this.m_ThumbnailBitmap, panoramaObject});
        }
        if (this.m_TimeoutController != null) {
            this.m_TimeoutController.stopTimer(this.m_CreatingThumbnailTimeoutHandle);
            this.m_CreatingThumbnailTimeoutHandle = null;
        }
        LOG.V(this.TAG, "createThumbnail () - end.");
        return isOverWidth;
    }

    /**
     * Call when stitch completed.
     *
     * @param captureHandle
     *            The capture handle.
     */
    final void onStitchCompleted(final CaptureHandle captureHandle , final byte[] jpegData ) {
        // A normal completion, not a cancel, so it proceeds only once m_IsStitchedJpegDataReady is
        // true.
        this.onStitchCompleted(captureHandle, jpegData ,false);
    }

    /**
     * Completes a capture for the current handle only, once the burst is Ready or Unavailable and
     * either data is ready or the call is a cancel. It saves the JPEG with the first frame's EXIF,
     * ends the picture and resets per-capture state. It then restores panorama capture mode,
     * unlocks AE/AWB, sends the review image and completion to the UI, and starts any deferred
     * capture.
     */
    private void onStitchCompleted(final CaptureHandle captureHandle , final byte[] jpegData ,final  boolean cancelCapture) {
        LOG.V(this.TAG, "onStitchCompleted() - start");

        if ((this.m_CaptureHandle != null) && (this.m_CaptureHandle == captureHandle)) {
            if (this.m_BurstCamera != null ) {
                BurstCameraState state = this.m_BurstCamera.burstCameraState.getValue();
                // A burst still running causes a return with nothing changed. The state listener
                // calls back when the burst leaves StoppingBurstShots.
                switch (state) {
                    case Ready:
                        case Unavailable:
                        break;
                    default:
                        LOG.E(this.TAG, "onStitchCompleted() - m_BurstCamera.burstCameraState is " + this.m_BurstCamera.burstCameraState);
                        return;
                }
            }

            if (this.m_IsStitchedJpegDataReady || cancelCapture) {
                this.unRegisterBurstCameraCallbacks();
                final CameraThread cameraThread = this.getCameraThread();
                boolean needActionScreen = false;

                LOG.V(this.TAG, "onStitchCompleted() - jpegData is " + jpegData);
                if (jpegData != null) {
                    // The task receives the current EXIF table before the field is nulled below.
                    // Since the field is only reassigned, the task keeps its entries.
                    final SavePanoramaImageTask task = new SavePanoramaImageTask(this.m_CaptureHandle,jpegData,this.m_ExifTags,this.m_CaptureRotation);
                    task.dcfInfo = DCFInfo.DEFAULT;
                    cameraThread.saveImage(task);

                    needActionScreen = true;
                } else {
                    LOG.E(this.TAG, "onStitchCompleted() - No JPEG data");
                    // No data, as after a cancel or failed start, raises captureFailedEvent with
                    // reason Unknown and saves nothing.
                    cameraThread.captureFailedEvent.raise(this, new CaptureEventArgs(captureHandle, CaptureFailedReason.Unknown));
                }

                cameraThread.endTakePicture(this.m_CaptureHandle);

                this.m_CurrentJpegEventArgs = null;
                this.m_StitchedJpegData = null;
                this.m_ExifTags = null;
                this.m_CaptureHandle = null;
                //reset capture state of takingpicture
                this.setCaptureState(PanoramaController2.CaptureState.Ready);

                this.setCaptureMode("panorama");

                this.unlock2A();

                // A review image is built only when the activity wants an action screen and a JPEG
                // was saved. With no UI the bitmap is recycled here.
                if (this.getCameraActivity().needsActionScreen() &&
                    needActionScreen) {
                    final Bitmap bitmap = this.createReviewImage(jpegData, m_CaptureRotation);

                    if (this.m_PanoramaUI != null) {
                        sendMessage(this.m_PanoramaUI, 13, 0, 0, bitmap);
                    } else {
                        LOG.E(this.TAG, "No UI to send review image");

                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                }

                if (this.m_PanoramaUI != null) {
                    this.sendMessage(this.m_PanoramaUI, 11, 0, 0, captureHandle);
                } else {
                    LOG.E(this.TAG, "No UI to notify STITCH_COMPLETED");
                }
                this.reTakePicture();
                LOG.V(this.TAG, "onStitchCompleted() - end");
            } else {
                LOG.W(this.TAG, "onStitchCompleted() - m_IsStitchedJpegDataReady is false. Return");
            }
        } else {
            LOG.E(this.TAG, "onStitchCompleted() - Invalid capture handle");
        }

    }

    /**
     * Cancels only the current capture and only while Capturing; it returns true just in that
     * case.
     */
    @Override
    public boolean cancelTakingPicture(final CaptureHandle captureHandle, final CameraController cameraController) {
        boolean isCanceled = false;

        if (captureHandle != null) {
            if (captureHandle != this.m_CaptureHandle) {
                LOG.E(this.TAG, "handle is not equal , handle = " + captureHandle.name);
            } else {
                if (this.m_CaptureState != PanoramaController2.CaptureState.Capturing) {
                    LOG.W(this.TAG, "cancelTakingPicture() - Capture state is " + this.m_CaptureState);
                } else {
                    this.onCancelCapture();
                    isCanceled = true;
                }
            }
        }

        return isCanceled;
    }

    /**
     * Called on cancel capture.
     */
    private void onCancelCapture() {
        // Reached from message 3 and from cancelTakingPicture. During finalization, a deferred
        // capture is dropped by completing its handle as cancelled with no data. Otherwise the
        // state becomes Stopping, and the next attach result ends the sweep.
        if(!this.m_IsStitcherAvailable){
            if(m_PendingCaptureHandle != null) {
                this.m_CaptureHandle = this.m_PendingCaptureHandle;
                this.m_PendingCaptureHandle = null;
                this.onStitchCompleted(this.m_CaptureHandle, null, true);
            }else{
                LOG.W(this.TAG, "onCancelCapture() - Stopping capture, ignore this cancel");
            }
        }else{
            this.setCaptureState(PanoramaController2.CaptureState.Stopping);
        }
    }

    /**
     * Forces the sound when FeatureConfig requires it.
     */
    public final void playShutterSound() {
        if (FeatureConfig.forceSutterSound()) {
            this.playShutterSound(true);
        } else {
            this.playShutterSound(false);
        }
    }

    /**
     * Plays the sound preloaded in onEnterPanoramaMode. Without that handle or an audio manager it
     * only logs.
     */
    public final void playShutterSound(boolean force) {
        if (this.m_AudioManager != null) {
            if (this.mShutterSoundHandle != null) {
                this.m_AudioManager.playInMemorySound(this.mShutterSoundHandle, 0, force);
            } else {
                LOG.E(TAG, "playShutterSound() - No shutter sound ID");
            }
        } else {
            LOG.E(this.TAG, "playShutterSound() - No IAudioManager interface");
        }
    }

    /**
     * Postview data is only logged, with its length.
     */
    public final void onPostviewCallback(final byte[] yuvData) {
        LOG.V(this.TAG, "onPostviewCallback() - start");
        if (yuvData == null) {
            LOG.V(this.TAG, "onPostviewCallback() - yuvData is null");
        } else {
            LOG.V(this.TAG, "onPostviewCallback() - yuvData.length is " + yuvData.length);
        }

        LOG.V(this.TAG, "onPostviewCallback() - end");
    }

    /**
     * Routes postview JPEG callbacks to onPostviewCallback.
     */
    private final CameraController.PictureCallback  mPostviewCallback = new CameraController.PictureCallback() {

        @Override public void onPictureTaken(final byte[] data, final CameraController cameraController) {
            PanoramaController2.this.onPostviewCallback( data);

        }

    };

    /**
     * Set capture state of taking picture or not.
     *
     * @param state
     *            The capture state.
     */
    private void setCaptureState(final PanoramaController2.CaptureState state) {
        // Every transition is logged, so the capture flow can be followed in the log.
        LOG.V(this.TAG, "setCaptureState(", state, ")");
        this.m_CaptureState = state;
    }

    /**
     * Create review image.
     *
     * @param jpegRawData
     *            The JPEG RAW data.
     * @param captureRotation
     *            The UIRotation when capture
     * @return Return review image or null.
     */
    private Bitmap createReviewImage(final byte[] jpegRawData, final UIRotation captureRotation) {
        // Builds a screen-sized preview of the saved panorama. It decodes only the bounds,
        // subsamples, rotates for a landscape-locked source, then scales to fit the screen. Any
        // exception yields null.
        LOG.V(this.TAG, "createReviewImage() - start");
        Bitmap bitmap = null;
        try {
            // Decode the bound to reduce memory usage.
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegRawData, 0, jpegRawData.length, bounds);

            // Calculate the sample size.
            final double toScreenWidthRatio;
            final double toScreenHeightRatio;
            int actualScreenWidth = DisplayDevice.SCREEN_RESOLUTION.actualWidth;
            if (captureRotation.isLandscape()) {
                toScreenWidthRatio = bounds.outWidth / (double) actualScreenWidth;
                toScreenHeightRatio = bounds.outHeight / (double) DisplayDevice.SCREEN_HEIGHT;
            } else {
                toScreenWidthRatio = bounds.outWidth / (double) DisplayDevice.SCREEN_HEIGHT;
                toScreenHeightRatio = bounds.outHeight / (double) actualScreenWidth;
            }
            // Example: bounds 8640×1080 in landscape, with actualWidth 1920 and SCREEN_HEIGHT
            // 1080, give ratios 4.5 and 1.0. That makes (int)1.0 − 1 = 0, and BitmapFactory treats
            // sample sizes of 1 or less as 1.
            int sampleSize = (int) Math.min(toScreenWidthRatio, toScreenHeightRatio) - 1;

            // Decode the bounded image.
            bounds.inJustDecodeBounds = false;
            bounds.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeByteArray(jpegRawData, 0, jpegRawData.length, bounds);

            // Rotate the image when the source is locked to landscape.
            if(m_IsSourcelockedLandscape) {
                Matrix m = new Matrix();
                // Portrait turns 90°, InversePortrait −90° and InverseLandscape 180°; Landscape
                // keeps an identity matrix.
                if (captureRotation.equals(UIRotation.Portrait)) {
                    m.postRotate(90);
                }else if (captureRotation.equals(UIRotation.InversePortrait)) {
                    m.postRotate(-90);
                }else if (captureRotation.equals(UIRotation.InverseLandscape)) {
                    m.postRotate(180);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
            if (bitmap != null) {
                // Scale to screen.
                final double toScreenWidthRatio2;
                final double toScreenHeightRatio2;

                if (captureRotation.isLandscape()) {
                    toScreenWidthRatio2 = actualScreenWidth / (double) bitmap.getWidth();
                    toScreenHeightRatio2 = DisplayDevice.SCREEN_HEIGHT / (double) bitmap.getHeight();
                } else {
                    toScreenWidthRatio2 = DisplayDevice.SCREEN_HEIGHT / (double) bitmap.getWidth();
                    toScreenHeightRatio2 = actualScreenWidth / (double) bitmap.getHeight();
                }
                final Matrix matrix = new Matrix();
                // Continuing the example: min(1920 / 8640, 1080 / 1080) ≈ 0.222, so the review
                // bitmap becomes about 1920×240.
                final float toScreenRatio = (float) Math.min(toScreenWidthRatio2, toScreenHeightRatio2);

                LOG.V(this.TAG, "toScreenRatio is " + toScreenRatio);
                matrix.setScale(toScreenRatio, toScreenRatio);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                LOG.V(this.TAG, "createReviewImage() - end");
            } else {
                LOG.V(this.TAG, "createReviewImage() - dstBitmap is null");
            }
        } catch (final Throwable e) {
            LOG.E(this.TAG, "createReviewImage() - Cannot create review image", e);
            return null;
        }
        return bitmap;
    }

    /**
     * Task of saving panorama image to storage.
     */
    private class SavePanoramaImageTask extends SaveImageTask {

        /**
         * The exif tags.
         */
        private final Hashtable<String, String> exifTags;

        /**
         * The UI rotation at capture time.
         */
        private final UIRotation uiRotation;
        /**
         * Initialize instance of SavePanoramaImageTask.
         *
         * @param captureHandle
         *            The capture handle.
         * @param jpegRawData
         *            The JPEG raw data.
         * @param exifTags
         *            The EXIF tags.
         * @param captureRotation
         *            The UI rotation at capture time.
         */
        public SavePanoramaImageTask(final CaptureHandle captureHandle, final byte[] jpegRawData, final Hashtable<String, String> exifTags, final UIRotation captureRotation) {
            // Keeps the caller's EXIF table and the capture rotation for onSaveMediaToFile.
            super(PanoramaController2.this.getCameraThread(), captureHandle, jpegRawData);
            this.exifTags = exifTags;
            this.uiRotation = captureRotation;
        }

        @Override protected void onMediaStoreDataInserted(final boolean isSucceeded, final MediaInfo mediaInfo) {
            // Records the content URI of every insert, whatever isSucceeded says.
            PanoramaController2.this.m_LatestContentUri = mediaInfo.contentUri;
        }

        /**
         * Writes the JPEG bytes, then reopens the file to add the stored EXIF tags. A write
         * failure returns false; an EXIF failure is only logged, and the file still counts as
         * saved.
         */
        @Override protected boolean onSaveMediaToFile(final Path path) {
            boolean isSaved = false;

            // Save JPEG RAW data to path.
            final byte[] jpegRawData = this.getJpegRawData(true);
            if (jpegRawData != null) {
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(path.getFullPath());
                    stream.write(jpegRawData);
                } catch (final Throwable e) {
                    LOG.E(TAG, "Cannot save panorama image", e);
                    return isSaved;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (final Throwable e) {
                            LOG.E(TAG, "Cannot close stream", e);
                        }
                    }
                }

                // Insert EXIF information.
                try {
                    final ExifInterface exifInterface = new ExifInterface(path.getFullPath());
                    for (final Map.Entry<String, String> entry : exifTags.entrySet()) {
                        // Set Orientation for display photos
                        if (entry.getKey().equals(ExifInterface.TAG_ORIENTATION) &&
                            PanoramaController2.this.m_IsSourcelockedLandscape) {
                            // For a landscape-locked source, the copied orientation value is
                            // replaced by one derived from the capture rotation. Portrait gives
                            // 90, InverseLandscape 180, InversePortrait 270, anything else normal;
                            // the same angle in degrees is stored in orientation.
                            if (entry.getValue() != null) {
                                int exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                                if (uiRotation.equals(UIRotation.Portrait)) {
                                    orientation = 90;
                                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                                } else if (uiRotation.equals(UIRotation.InverseLandscape)) {
                                    orientation = 180;
                                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                                } else if (uiRotation.equals(UIRotation.InversePortrait)) {
                                    orientation = 270;
                                    exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                                } else {
                                    orientation = 0;
                                }
                                LOG.E(TAG, "onSaveMediaToFile --- " + orientation);
                                exifInterface.setAttribute(entry.getKey(), Integer.toString(exifOrientation));
                            }
                        } else {
                            exifInterface.setAttribute(entry.getKey(), entry.getValue());
                        }
                    }

                    // Writes all tags set above back into the saved file.
                    exifInterface.saveAttributes();
                } catch (final IOException e) {
                    LOG.E(TAG, "Cannot insert EXIF tag", e);
                }
                isSaved = true;
            } else {
                LOG.E(TAG, "No JPEG data");
            }
            return isSaved;
        }
    }

    /**
     * An enumeration of capture state.
     */
    enum CaptureState {
        /**
         * Unavailable.
         */
        Unavailable,
        /**
         * Ready for capturing.
         */
        Ready,
        /**
         * Capturing.
         */
        Capturing,
        /**
         * Stopping.
         */
        Stopping;
    }

    /**
     * Reasons sent to the UI with message 102. TooFast, Backward, TooNarrow and DetectFailed come
     * from attach error bits; Unknown is used when none is set, and InitFailed when the buffer,
     * the stitcher or an attach fails to initialize.
     */
    public enum ErrorType {
        Unknown,
        TooFast,
        TooNarrow,
        Backward,
        DetectFailed,
        InitFailed,
    }

    /**
     * Data of an image to be attached to the stitcher.
     */
    private static class StitchImageData {

        /**
         * Set only by the constructor and read by attachImageInternal. Each frame gets its own
         * thresholds array.
         */
        private byte[] jpegRawData;
        private int[] thresholds;
        private UIRotation captureRotation;
        private int imageWidth;
        private int imageHeight;
        private int thumbnailLongSideLength;
        private int thumbnailShortSideLength;

        /**
         * Parameters are width then height; callers choose which side goes where, as traced in
         * attachImage.
         */
        public StitchImageData(final byte[] jpegRawData ,
                               final int imageWidth ,
                               final int imageHeight ,
                               final UIRotation m_CaptureRotation  ,
                               final int thumbnailLongSideLength  ,
                               final int thumbnailShortSideLength ,
                               final int[] thresholds) {
            this.jpegRawData = jpegRawData;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.captureRotation = m_CaptureRotation;
            this.thumbnailLongSideLength = thumbnailLongSideLength;
            this.thumbnailShortSideLength = thumbnailShortSideLength;
            this.thresholds = thresholds;
        }
    }

    /**
     * Unlocks with whatever handles are stored, then clears them. lock2A calls this first, so a
     * repeated lock does not leave earlier handles held.
     */
    private void unlock2A() {
        LOG.V(this.TAG, "unlock2A()");
        final IImageSettingsController controller = this.getCameraThreadComponent(IImageSettingsController.class);
        if (controller != null) {
            controller.unlockAutoExposure(this.m_AecLockHandle);
            controller.unlockAutoWhiteBalance(this.m_AwbLockHandle);
        }
        this.m_AecLockHandle = null;
        this.m_AwbLockHandle = null;
    }

    /**
     * Both locks are tagged "Panorama". Without an IImageSettingsController the handles stay null
     * and nothing is locked.
     */
    private void lock2A() {
        this.unlock2A();
        LOG.V(this.TAG, "lock2A()");
        final IImageSettingsController controller = this.getCameraThreadComponent(IImageSettingsController.class);
        if (controller != null) {
            this.m_AecLockHandle = controller.lockAutoExposure("Panorama");
            this.m_AwbLockHandle = controller.lockAutoWhiteBalance("Panorama");
        }
    }

    /**
     * Undoes onEnterPanoramaMode's provider change and does nothing when no handle is held. Exit
     * and the camera-type listener together therefore restore it once. The handle is cleared even
     * when the manager is missing.
     */
    final void restoreResolutionProvider(final int options) {
        if (this.m_ResolutionProviderHandle != null) {
            final ICaptureResolutionManager manager = this.getCameraThreadComponent(ICaptureResolutionManager.class);
            if (manager != null) {
                int option = 0;
                if ((options & 1) != 0) {
                    option |= 2;
                }

                manager.restorePhotoResolutionProvider(this.m_ResolutionProviderHandle, option);
                LOG.V(this.TAG, "exitPanoramaMode() - Resolution provider restored");
            } else {
                LOG.E(this.TAG, "exitPanoramaMode() - No ICaptureResolutionManager interface");
            }

            this.m_ResolutionProviderHandle = null;
        }
    }

    /**
     * Runs on the async handler for message 103. It finalizes the native stitcher only when
     * onImageAttached marked it busy, and frees the buffer too if the activity is paused. It
     * always answers with message 104, whose handler frees a buffer still held, marks the stitcher
     * available and retries a deferred capture.
     */
    private void finalizeStitcher(){
        if(!this.m_IsStitcherAvailable) {
            PanoramaStitcher.finalizeStitcher();
            if (this.getCameraActivity().isActivityPaused.getValue()) {
                //unlock buffer in activity onPause
                if (this.m_NativeStitchBuffer != 0L) {
                    CameraApplication.current().unlockSharedLargeNativeBuffer(this.m_NativeStitchBuffer);
                    this.m_NativeStitchBuffer = 0L;
                }
            }
        } else {
            LOG.W(this.TAG, "finalizeStitcher() - m_IsStitcherAvailable is true");
        }
        sendMessage(this, 104, 0, 0, null);

    }

    /**
     * Registered per capture in takePicture and removed in onStitchCompleted, so events outside a
     * sweep do not reach this class.
     */
    private void registerBurstCameraCallbacks() {
        if (this.m_BurstCamera != null) {
            LOG.V(this.TAG, "registerBurstCameraCallbacks()");
            this.m_BurstCamera.jpegReceivedEvent.addHandler(this.m_JpegHandler);
            this.m_BurstCamera.shutterReceivedEvent.addHandler(this.m_ShutterHandler);
            this.m_BurstCamera.burstCameraState.addChangedCallback(this.m_BurstCameraStateListener);
        } else {
            LOG.W(this.TAG, "registerBurstCameraCallbacks() - m_BurstCamera is null");
        }
    }

    private void unRegisterBurstCameraCallbacks() {
        if (this.m_BurstCamera != null) {
            LOG.V(this.TAG, "unRegisterBurstCameraCallbacks()");
            this.m_BurstCamera.jpegReceivedEvent.removeHandler(this.m_JpegHandler);
            this.m_BurstCamera.shutterReceivedEvent.removeHandler(this.m_ShutterHandler);
            this.m_BurstCamera.burstCameraState.removeChangedCallback(this.m_BurstCameraStateListener);
            // The preview-frame handler is added only in onPictureTaken with preview input, and it
            // is removed here with the burst callbacks.
            if (inputWithPreviewCallback) {
                LOG.V(this.TAG, "unRegister Camera PreviewFrameRetrievedEvent  --- ");
                this.getCameraThread().previewFrameRetrievedEvent.removeHandler(this.m_PreviewFrameEventHandler);
            }
        } else {
            LOG.W(this.TAG, "unRegisterBurstCameraCallbacks() - m_BurstCamera is null");
        }
    }

    /**
     * Called when create thumbnail timeout.
     */
    private final TimerCallback m_CreatingThumbnailTimeoutCallback = new TimerCallback() {

        @Override public void onTimeout(
            final Handle handle,
            final String name,
            final long intervalMillis,
            final long triggerCount,
            final Object state) {
            // A thumbnail refresh that overruns is not recovered: the callback throws.
            throw new RuntimeException("Creating thumbnail timeout");
        }

    }  ;

    /**
     * Called when JPEG callback timeout.
     */
    private final TimerCallback m_JpegCallbackTimeoutCallback = new TimerCallback() {

        @Override public void onTimeout(
            final Handle handle,
            final String name,
            final long intervalMillis,
            final long triggerCount,
            final Object state) {
            // Expects the timer state to be the JPEG index as an Integer.
            PanoramaController2.this.onJpegCallbackTimeout((Integer) state);
        }

    }  ;

    /**
     * Called when attachImageInternal timeout.
     */
    private final TimerCallback m_AttachingImageTimeoutCallback = new TimerCallback() {

        @Override public void onTimeout(
            final Handle handle,
            final String name,
            final long intervalMillis,
            final long triggerCount,
            final Object state) {
            // An attach still unanswered after its 5- or 10-second limit throws instead of
            // retrying.
            throw new RuntimeException("Attaching image timeout");
        }

    }  ;

    /**
     * Called when getting the stitched image timeout.
     */
    private final TimerCallback m_StitchingImageTimeoutCallback = new TimerCallback() {

        @Override public void onTimeout(
            final Handle handle,
            final String name,
            final long intervalMillis,
            final long triggerCount,
            final Object state) {
            // A getImage call that overruns 30 seconds throws.
            throw new RuntimeException("Image stitching timeout");
        }

    }  ;

    /**
     * Called when finalizing stitcher timeout.
     */
    private final TimerCallback m_FinalizingStitcherTimeoutCallback = new TimerCallback() {

        @Override public void onTimeout(
            final Handle handle,
            final String name,
            final long intervalMillis,
            final long triggerCount,
            final Object state) {
            // A finalization that takes longer than 25 seconds throws.
            throw new RuntimeException("Finalize stitcher timeout");
        }

    }  ;

    private final EventHandler<JpegEventArgs> m_JpegHandler = new EventHandler<JpegEventArgs>() {
        @Override
        public void onEventReceived(
                final Event<JpegEventArgs> event,
                final Object sender,
                final JpegEventArgs e) {
            // Burst JPEGs go to the event-based onPictureTaken, not the legacy byte-array path.
            PanoramaController2.this.onPictureTaken(e);
        }
    };

    private final EventHandler<OneValueEventArgs<Integer>> m_ShutterHandler = new EventHandler<OneValueEventArgs<Integer>>() {
        @Override
        public void onEventReceived(
                final Event<OneValueEventArgs<Integer>> event,
                final Object sender,
                final OneValueEventArgs<Integer> e) {
            // Burst shutter events use the event overload, which starts continuous shots on the
            // first shutter.
            PanoramaController2.this.onShutter(e);
        }
    };

    // Completes the stitch once the burst camera has stopped, unless an image is still being attached.
    private final PropertyChangedListener<BurstCameraState> m_BurstCameraStateListener = new PropertyChangedListener<BurstCameraState>() {
        @Override
        public void onPropertyChanged(
                final Property<BurstCameraState> property,
                final PropertyChangedEventArgs<BurstCameraState> e) {
            // Acts only during a capture, and only on a transition from StoppingBurstShots to
            // Ready or Unavailable. If an attach is still pending it waits, because
            // onImageAttached calls onStitchCompleted itself.
            if (PanoramaController2.this.m_CaptureHandle != null) {
                switch (e.newValue) {
                    case Ready:
                    case Unavailable:
                        if (e.oldValue == BurstCameraState.StoppingBurstShots) {
                            if (PanoramaController2.this.m_AttachImageTimeoutHandle != null) {
                                LOG.W(PanoramaController2.this.TAG, "onStitchCompleted later");
                                break;
                            }
                            PanoramaController2.this.onStitchCompleted(PanoramaController2.this.m_CaptureHandle, PanoramaController2.this.m_StitchedJpegData);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private final EventHandler<RawImageEventArgs> m_PreviewFrameEventHandler = new EventHandler<RawImageEventArgs>(){
        @Override
        public void onEventReceived(
                final Event<RawImageEventArgs> event,
                final Object sender,
                final RawImageEventArgs e) {
            // Wraps each raw preview frame as a JpegEventArgs carrying the current m_JpegIndex,
            // then increments it. Frames therefore continue the numbering from 1 that
            // onPictureTaken set.
            JpegEventArgs m_jpegEventArgs = new JpegEventArgs(m_JpegIndex, e.rawImage);
            PanoramaController2.this.onPictureTaken(m_jpegEventArgs);
            m_JpegIndex++;
        }
    };

}
