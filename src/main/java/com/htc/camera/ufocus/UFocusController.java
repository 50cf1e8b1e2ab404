/*
 * Runs a focus-bracketed capture on the camera thread and saves the result. In single-lens mode it
 * takes a JPEG at the current focus and, when the focus distance (or step) is within its
 * threshold, a second JPEG at infinity focus. Both are handed, with optional YUV copies,
 * accelerometer snapshots and the autofocus rectangle, to a native routine whose output is saved.
 * In the MTK dual-lens mode it collects one JPEG plus JPS and mask buffers, which arrive through
 * reflected stereo callbacks, and writes them into one file. PROPERTY_CAPTURE_STATE sequences the
 * work: takePicture moves READY to CAPTURING_1ST_PHOTO, the JPEG callback advances to a CAPTURED
 * state and then to the next CAPTURING state or PROCESSING, and onCaptureStateChanged acts on each
 * new value. resetState zeroes the shutter, raw and JPEG counters and releases buffers, locks and
 * focus changes before returning to READY.
 */
package com.htc.camera.ufocus;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Message;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusComponent;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraApplication;
import com.htc.camera.CameraController;
import com.htc.camera.CameraDeviceEventArgs;
import com.htc.camera.CameraNativeLibrary;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureFailedReason;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FocusAreasEventArgs;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.PictureQuality;
import com.htc.camera.Rational;
import com.htc.camera.Reference;
import com.htc.camera.RemainingEstimator;
import com.htc.camera.Resolution;
import com.htc.camera.ScreenResolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.Component;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.imaging.ThumbnailUtility;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.Path;
import com.htc.camera.io.SaveImageTask;
import com.htc.camera.manualcapture.IManualModeInterface;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rotate.UIRotation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the picture, shutter, capture-handler, autofocus-component and storage-estimate
 * interfaces itself, so one instance receives every callback of a capture sequence.
 */
public class UFocusController extends IUFocusController implements CameraController.PictureCallback,
                                                                   CameraController.ShutterCallback,
                                                                   IPhotoCaptureHandler,
                                                                   AutoFocusComponent,
                                                                   RemainingEstimator {
    static final String NAME = "UFocus Controller";

    private static final boolean IS_TAKING_TWO_PHOTOS = true;
    private static final boolean IS_SAVE_EACH_PHOTO = false;

    /**
     * Delay passed when posting MSG_TAKE_NEXT_PICUTRE once the preview has restarted and the
     * infinity focus mode is applied.
     */
    private static final int TAKING_PICUTRE_DELAY = 300;

    /**
     * Normalized centre square spanning 0.375 to 0.625 on both axes, a quarter of each side; it is
     * used whenever no focus area is supplied.
     */
    private static final RectF DEFAULT_AUTO_FOCUS_AREA = new RectF(0.375F, 0.375F, 0.625F, 0.625F);
    /**
     * A focus step at or below 13 counts as in range, but only while
     * BLOCK_CAPTURE_USING_FOCUS_STEPS is true.
     */
    private static int OBJECT_TOO_FAR_STEP_THRESHOLD = 13;
    /**
     * A focus distance at or below 0.6 counts as in range, so 0.61 does not; this applies while
     * BLOCK_CAPTURE_USING_FOCUS_STEPS is false.
     */
    private static float OBJECT_TOO_FAR_DISTANCE_THRESHOLD = 0.6F;
    /**
     * Chooses the measure. With the initial false the distance checks run; with true the step
     * checks run. The native call also receives the step, or the distance in hundredths, to match.
     */
    private static boolean BLOCK_CAPTURE_USING_FOCUS_STEPS = false;

    /* Message */
    static final int MSG_LINK = 10001;
    /**
     * These values are dispatched by this controller's handleMessage. Some of the same numbers are
     * also sent to m_UI, for example MSG_RESET_STATE carrying review-image data; those sends go to
     * the UI object's own handler, not to this switch.
     */
    private static final int MSG_ENTERED = 10002;
    private static final int MSG_EXIT = 10003;
    private static final int MSG_TAKE_NEXT_PICUTRE = 10004;
    private static final int MSG_RESET_STATE = 10005;
    static final int MSG_SET_NEED_ACTION_SCREEN = 10006;
    static final int MSG_ACCELEROMETER_VALUE_CHANGED = 10007;
    static final int MSG_FACE_OBJECT_INFO_CHANGED = 10008;
    static final int MSG_CHECK_TARGET_IN_RANGE = 10009;
    private static final int MSG_CHECK_PROCEED_PROCESSING_IMAGE = 10010;
    /**
     * Posted with MTK_TAKING_PICTURE_TIMEOUT as its delay when an MTK dual-lens shot starts, and
     * removed once all the data is in. If it fires, the stereo callbacks are cleared and the
     * capture fails.
     */
    private static final int MSG_MTK_TAKE_PICTURE_TIMEOUT = 10011;

    /**
     * Passed to Thread.sleep after exposure and white balance are locked, so the first shot waits
     * 200 ms.
     */
    private static final int LOCK_AE_AWB_DELAY = 200;

    /**
     * Read for the focus step and distance; while it is null, isTargetInRange reports out of
     * range.
     */
    IAutoFocusController m_AutoFocusController;
    /**
     * Set from the MSG_LINK parameters; every UI notification is a message sent to it.
     */
    UFocusUI m_UI;

    /**
     * Resolution providers, one per mode. Each is created on first use and installed on
     * MSG_ENTERED.
     */
    private WidePhotoResolutionProvider m_DualLensPhotoResolutionProvider;
    private SingleLensPhotoResolutionProvider m_SingleLenPhotoResolutionProvider;
    private UFocusMTKDualLensPhotoResolutionProvider m_MTKDualLensPhotoResolutionProvider;
    private IManualModeInterface m_ManualModeController;

    /**
     * Counts the JPEG callbacks accepted in the current sequence, which also makes it the capture
     * index of the next one.
     */
    private int m_JpegIndex = 0;
    /**
     * Counts the raw (YUV) callbacks; m_RawPictureCallback advances it after storing a buffer.
     */
    int m_RawIndex = 0;
    /**
     * Counts the shutter callbacks. A JPEG is accepted only while this is greater than
     * m_JpegIndex, meaning its shutter came first.
     */
    private int m_ShutterIndex = 0;
    /**
     * Index of the last shot issued or stored; MSG_TAKE_NEXT_PICUTRE takes the shot after it.
     */
    private int m_TakePictureIndex = 0;
    /**
     * Handle of the capture in progress, or null outside a capture. It is passed to
     * endTakePicture, to failure events and to the save task.
     */
    CaptureHandle m_CaptureHandle;
    private Hashtable<String, String> m_ExifTags;
    private SaveImageTask m_SaveImageTask;
    /**
     * Capture rotation saved at the first single-lens shot and given to the save task.
     */
    private UIRotation m_CaptureRotation;
    /**
     * Photo dimensions, with width and height swapped in portrait. They size the YUV buffers and
     * are passed to the native routine and the thumbnail code.
     */
    private Size m_PhotoSize;
    private ICaptureResolutionManager m_ResolutionManager;
    /**
     * Token from setPhotoResolutionProvider; exitInternal needs it to restore the previous
     * provider.
     */
    private Handle m_SetPhotoResolutionHandle;
    /**
     * Native result code mapped to the enum; it goes back to NO_ERROR on every reset.
     */
    private UFocusEngineErrorCode m_ProcessResultCode;
    private IImageSettingsController m_ImageSettingsController;

    /**
     * JPEG bytes by capture index. enter pads the list to three null slots so List.set(index)
     * stays in bounds.
     */
    private final ArrayList<byte[]> m_InputPhotoRawData = new ArrayList<>(3);
    /**
     * YUV bytes from the raw callbacks, by index. enter pads it to two null slots, for indexes 0
     * and 1.
     */
    private final ArrayList<byte[]> m_InputPhotoYUVRawData = new ArrayList<>(2);

    /**
     * Static, so a successful native load is shared by every instance and happens once per
     * process.
     */
    private static boolean m_IsSingleLensUFocusLibraryLoaded;
    /**
     * Buffer handed to the camera for the next raw callback; onRawPictureTaken logs when the
     * delivered array is a different one.
     */
    private byte[] m_RawPictureDataBuffer;
    /**
     * Accelerometer snapshot taken at the first single-lens shot.
     */
    private float[] m_AFAccelerometerValues;
    /**
     * Accelerometer snapshot taken when takeNextPicture issues the infinity shot.
     */
    private float[] m_InfAccelerometerValues;
    /**
     * Latest values from MSG_ACCELEROMETER_VALUE_CHANGED. They are cloned into the snapshots so
     * later readings leave a snapshot unchanged.
     */
    private float[] m_LastAccelerometerValues;
    /**
     * JPS bytes from the stereo callback, null until it arrives; isDualLensDataReceived checks it.
     */
    private byte[] m_DualLensJpsData;
    /**
     * Mask bytes from the stereo callback, null until it arrives.
     */
    private byte[] m_DualLensMaskData;

    /**
     * Lock handles from IImageSettingsController. They are non-null while a lock is held, and
     * unlockAEAWB clears them.
     */
    private Handle m_AELockHandle;
    private Handle m_AWBLockHandle;
    /**
     * Timer that watches for the JPEG callback; onPictureTaken stops it on arrival.
     */
    private Handle m_JpegTimeoutTimerHandle;
    /**
     * At most one handle is held: disablePrecaptureFocus returns any earlier one before taking a
     * new one.
     */
    private Handle m_DisablePrecaptureFocusHandle;
    private TimerControllerBase m_TimeoutController;
    /**
     * Set through MSG_SET_NEED_ACTION_SCREEN. When true, a review bitmap is built from the result
     * before saving.
     */
    private boolean m_NeedActionScreen;
    /**
     * Mode of the last finished or cancelled autofocus. When it is Touch, face bounds do not
     * replace the focus areas.
     */
    private AutoFocusMode m_LastAutoFocusMode;

    // original setting
    private String m_OriginalFocusMode;

    // UFocus parameter
    private Rational m_InfinityFocusStep;
    private Rational m_MacroFocusStep;
    /**
     * Focus step and distance read at capture time; the native call receives one of them, chosen
     * by BLOCK_CAPTURE_USING_FOCUS_STEPS.
     */
    private int m_CurrentAFStep;
    private float m_CurrentAFDistance;
    /**
     * Normalized rectangle of the last autofocus, or a copy of the default area.
     */
    private RectF m_LastNormalizedAFBounds;
    /**
     * The same rectangle in photo pixels, rotated for the capture. processUFocusImages computes it
     * from the default area when it is still null.
     */
    private AFRectangle m_AFBounds;
    /**
     * Latest normalized face bounds from MSG_FACE_OBJECT_INFO_CHANGED; null means no face is
     * known.
     */
    private RectF m_LargestFaceBounds;
    /**
     * Face bounds enlarged by calculateNewFaceFocusBounds and used as the pre-capture focus area.
     */
    private RectF m_FaceNormalizedAFBounds;

    /**
     * Set when infinity or macro focus is applied; resetState restores the saved focus mode only
     * when this is true.
     */
    private boolean m_IsFocusModeChanged = false;
    /**
     * True once the MTK app-mode property is applied for the current camera. onCameraClosed clears
     * it so the next open applies it again.
     */
    private boolean m_IsDualLensPropertySet = false;
    /**
     * Decides the single-lens sequence: true gives two shots plus native processing, false gives
     * one shot and no processing. It returns to true on every reset.
     */
    private boolean m_IsTargetInRangeWhileTakingPicture = true;
    /**
     * True once the dual-lens parameter is set on the open camera; onCameraClosed clears it.
     */
    private boolean m_IsDualLensParamSet = false;
    /**
     * Updated by the stereo warning callbacks: it becomes true after type 0 or 2 and false after
     * type 3.
     */
    private boolean m_IsDualLensCovered = false;

    /**
     * Covered state frozen at takePicture. It selects single-lens saving and lets processing go
     * ahead without JPS and mask data.
     */
    private boolean m_IsDualLensCoveredBeforeTakePicture = false;

    /**
     * Delay for MSG_MTK_TAKE_PICTURE_TIMEOUT.
     */
    private static int MTK_TAKING_PICTURE_TIMEOUT = 10000;
    /**
     * Passed to Thread.sleep after switching to auto focus mode, so preCaptureAutoFocus waits 150
     * ms.
     */
    private static int SET_AUTO_FOCUS_AUTO_MODE_DELAY_TIME = 150;
    /**
     * Fixed JPS size used only by the storage estimate: 4352 x 1152 = 5,013,504 pixels.
     */
    private static final Size JPS_PHOTO_SIZE = new Size(4352, 1152);

    UFocusController(CameraThread cameraThread) {
        super(NAME, true, cameraThread, false);
    }

    /**
     * Resolved by reflection in getMTKCallbackMethods. Any of them stays null when the lookup
     * fails, and each user checks it before invoking.
     */
    private Class<?> StereoCameraJpsCallback;
    private Class<?> StereoCameraMaskCallback;
    private Class<?> StereoCameraWarningCallback;
    private Method setMTKCameraProperty;
    private Method setMTKRefocusMode;
    private Method setMTKRefocusJpsFileName;
    private Method setStereoCameraJpsCallback;
    private Method setStereoCameraMaskCallback;
    private Method setStereoCameraWarningCallback;

    /**
     * Timer callback passed with every JPEG timer this controller starts.
     */
    private final TimerControllerBase.TimerCallback m_JpegCallbackTimeoutCallback = new UFocusController$1(this);

    /**
     * Forwards each raw callback with the current m_RawIndex and then advances it, so raw buffers
     * are indexed in arrival order.
     */
    private final CameraController.PictureCallback m_RawPictureCallback = new CameraController.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, CameraController controller) {
            onRawPictureTaken(m_RawIndex, data, controller);
            m_RawIndex++;
        }
    };

    /**
     * Native entry that loads the processing library from a full path and reports whether it
     * succeeded.
     */
    private static native boolean loadUFocusLibrary(String ufocusLibraryFileName);
    /**
     * Native merge of the shots. The returned int goes to UFocusEngineErrorCode.findMatchingCode,
     * and the output bytes are written into outData.target.
     */
    private static native int processUFocusImages(byte[] jpegRawData0,
                                                  byte[] jpegRawData1,
                                                  byte[] jpegRawData2,
                                                  byte[] yuvRawData0,
                                                  byte[] yuvRawData1,
                                                  int imageWidth,
                                                  int imageHeight,
                                                  int currentFocusStep,
                                                  float[] af_accelerometer,
                                                  float[] inf_accelerometer,
                                                  int af_bounds_x,
                                                  int af_bounds_y,
                                                  int af_bounds_width,
                                                  int af_bounds_height,
                                                  Reference<byte[]> outData);

    private void disableManualMode() {
    }

    private void enableManualMode() {
    }

    /**
     * Re-enables any earlier disable first, so only one disable handle is ever outstanding.
     */
    private void disablePrecaptureFocus() {
        LOG.V(TAG, "disablePrecaptureFocus()");
        if (m_DisablePrecaptureFocusHandle != null) {
            enablePrecaptureFocus();
        }
        m_DisablePrecaptureFocusHandle = getCameraThread().disablePreCaptureAutoFocus();
    }

    /**
     * Does nothing when nothing is disabled. Otherwise it returns the handle and clears it, so a
     * second call is harmless.
     */
    private void enablePrecaptureFocus() {
        if (m_DisablePrecaptureFocusHandle == null) {
            LOG.V(TAG, "enablePrecaptureFocus() - handle is null, skip process");
            return;
        }

        LOG.V(TAG, "enablePrecaptureFocus()");
        getCameraThread().enablePreCaptureAutoFocus(m_DisablePrecaptureFocusHandle);
        m_DisablePrecaptureFocusHandle = null;
    }

    /**
     * Sets the enable-dual-lens parameter once per opened camera; m_IsDualLensParamSet blocks
     * repeats until onCameraClosed clears it. With setParametersNow false, the value waits for the
     * controller's next doSetCameraParameters. A null controller falls back to the current one; if
     * that is also null, nothing is set and the flag stays false.
     */
    final void enableDualLens(CameraController controller, boolean setParametersNow) {
        if (m_IsDualLensParamSet) {
            LOG.W(TAG, "enableDualLens() - already been set, skip the process");
            return;
        }

        if (controller == null) {
            controller = getCameraController();
        }
        if (controller == null) {
            LOG.E(TAG, "enableDualLens() - CameraControleld is null, skip the process");
            return;
        }

        LOG.V(TAG, "Enable dual-lens");
        controller.setCameraParameter(PARAM_ENABLE_DUAL_LENS, "true");
        if (setParametersNow) {
            LOG.V(TAG, "Do set parameters directly");
            controller.doSetCameraParameters();
        }
        m_IsDualLensParamSet = true;
    }

    /**
     * Posts MSG_ENTERED so the mode setup runs in handleMessage, then pads the buffer lists; it
     * returns true every time.
     */
    @Override
    public boolean enter(int flags) {
        LOG.V(TAG, "enter()");
        linkToComponents();
        sendMessage(this, MSG_ENTERED);

        // Padding with nulls lets the callbacks call set(index) directly, because set on a shorter
        // list throws IndexOutOfBoundsException.
        m_InputPhotoRawData.clear();
        while (m_InputPhotoRawData.size() < 3) {
            m_InputPhotoRawData.add(null);
        }

        m_InputPhotoYUVRawData.clear();
        while (m_InputPhotoYUVRawData.size() < 2) {
            m_InputPhotoYUVRawData.add(null);
        }
        return true;
    }

    /**
     * Defers to exitInternal through MSG_EXIT, with the flags carried in arg1.
     */
    @Override
    public void exit(int flags) {
        sendMessage(this, MSG_EXIT, flags, 0, null);
    }

    /**
     * Drops the buffers, restores the photo resolution provider and closes the camera, then marks
     * UFocus inactive and UNAVAILABLE.
     */
    private void exitInternal(int flags) {
        LOG.V(TAG, "exitInternal() - start");
        disableManualMode();

        // Slots are nulled rather than removed, so the lists keep their sizes for a later enter.
        for (int i = 0; i < m_InputPhotoRawData.size(); i++) {
            m_InputPhotoRawData.set(i, null);
        }

        for (int i = 0; i < m_InputPhotoYUVRawData.size(); i++) {
            m_InputPhotoYUVRawData.set(i, null);
        }

        // The handle is cleared after the restore, so a second exit does not restore again.
        if (m_ResolutionManager != null) {
            if (m_SetPhotoResolutionHandle != null) {
                m_ResolutionManager.restorePhotoResolutionProvider(m_SetPhotoResolutionHandle, 0);
                m_SetPhotoResolutionHandle = null;
            }
        } else {
            LOG.E(TAG, "exitInternal() - unable to restore photo resolution provider, because cannot find ICaptureResolutionManager");
        }

        CameraThread thread = getCameraThread();
        // Closing the camera stops preview, so when it was running startPreview is called straight
        // after the close.
        if (thread.isPreviewStarted.getValue()) {
            LOG.W(TAG, "exitInternal() - Preview is started, would start preview after camera closed");
            thread.closeCamera();
            thread.startPreview();
        } else {
            thread.closeCamera();
        }

        setReadOnlyProperty(PROPERTY_IS_UFOCUS_ACTIVE, false);
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.UNAVAILABLE);
        LOG.V(TAG, "exitInternal() - end");
    }

    private void linkToComponents() {
        LOG.V(TAG, "linkToComponents() - start");
        LOG.V(TAG, "linkToComponents() - end");
    }

    /**
     * Takes the first IManualModeInterface that appears and stops monitoring for more. If
     * single-lens UFocus is already active, manual mode is enabled at once.
     */
    @Override
    protected void onMonitoredComponentAdded(Component component) {
        super.onMonitoredComponentAdded(component);
        if (component instanceof IManualModeInterface) {
            m_ManualModeController = (IManualModeInterface) component;
            stopMonitoringComponent(IManualModeInterface.class);
            if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE) && getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
                enableManualMode();
            }
        }
    }

    /**
     * Acts only while steps are the chosen measure. Out of range, it sends the UI 10007. In range,
     * it sends 10008 unless a shot is starting or being taken.
     */
    private void checkFocusStep(int step) {
        if (!BLOCK_CAPTURE_USING_FOCUS_STEPS) {
            return;
        }

        LOG.V(TAG, "checkFocusStep() - step = " + step + ", BlockBySteps = " + BLOCK_CAPTURE_USING_FOCUS_STEPS);
        boolean inRange = checkFocusStepInRange(step);
        if (!inRange) {
            sendMessage(m_UI, 10007);

        } else {
            TakingPictureState state = getCameraThread().takingPictureState.getValue();
            if (state != TakingPictureState.Starting && state != TakingPictureState.TakingPicture) {
                sendMessage(m_UI, 10008);
            }
        }
    }

    /**
     * In range when step <= OBJECT_TOO_FAR_STEP_THRESHOLD, so 13 passes and 14 fails.
     */
    private boolean checkFocusStepInRange(int step) {
        return (step <= OBJECT_TOO_FAR_STEP_THRESHOLD) ? true : false;
    }

    /**
     * Counterpart of checkFocusStep for distance, sending the same UI messages. It runs only while
     * BLOCK_CAPTURE_USING_FOCUS_STEPS is false, so for any setting exactly one of the two checks
     * acts.
     */
    private void checkFocusDistance(float distance) {
        if (BLOCK_CAPTURE_USING_FOCUS_STEPS) {
            return;
        }

        LOG.V(TAG, "checkFocusDistance() - distance = " + distance + ", BlockBySteps = " + BLOCK_CAPTURE_USING_FOCUS_STEPS);
        boolean inRange = checkFocusDistanceInRange(distance);
        if (!inRange) {
            sendMessage(m_UI, 10007);

        } else {
            TakingPictureState state = getCameraThread().takingPictureState.getValue();
            if (state != TakingPictureState.Starting && state != TakingPictureState.TakingPicture) {
                sendMessage(m_UI, 10008);
            }
        }
    }

    /**
     * In range when distance <= 0.6; for example 0.45 passes and 0.7 fails.
     */
    private boolean checkFocusDistanceInRange(float distance) {
        return (distance > OBJECT_TOO_FAR_DISTANCE_THRESHOLD) ? false : true;
    }

    /**
     * Refreshes m_CurrentAFStep and m_CurrentAFDistance as a side effect, then tests the measure
     * selected by BLOCK_CAPTURE_USING_FOCUS_STEPS. The distance comes from the camera controller
     * when one exists, otherwise from the autofocus property. Without an autofocus controller it
     * reports out of range.
     */
    private boolean isTargetInRange() {
        if (m_AutoFocusController == null) {
            LOG.E(TAG, "isTargetInRange() - m_AutoFocusController is null, cannot get current focus distance/step");
            return false;
        }

        boolean ret = true;
        m_CurrentAFStep = m_AutoFocusController.getProperty(IAutoFocusController.PROPERTY_FOCUS_STEP);
        m_CurrentAFDistance = (getCameraController() != null) ? getCameraController().getFocusDistance() : m_AutoFocusController.getProperty(IAutoFocusController.PROPERTY_FOCUS_DISTANCE);
        if (!BLOCK_CAPTURE_USING_FOCUS_STEPS) {
            ret = checkFocusDistanceInRange(m_CurrentAFDistance);
            LOG.V(TAG, "isTargetInRange() - distance = " + m_CurrentAFDistance + ", inRange = " + ret);

        } else {
            ret = checkFocusStepInRange(m_CurrentAFStep);
            LOG.V(TAG, "isTargetInRange() - step = " + m_CurrentAFStep + ", inRange = " + ret);
        }

        return ret;
    }

    /**
     * Dispatches this controller's own messages; any other value goes to the base class.
     */
    @Override
    protected void handleMessage(Message msg) {
        CameraThread thread = getCameraThread();
        switch (msg.what) {
        // params[0] must be the UI and params[1] the UFocus type; any other layout fails the
        // casts.
        case MSG_LINK: {
            Object[] params = (Object[]) msg.obj;
            m_UI = (UFocusUI) params[0];
            setProperty(PROPERTY_UFOCUS_TYPE, (UFocusType) params[1]);

            break;
        }
        // Sets up whichever mode MSG_LINK chose: single lens, MTK dual lens, or the other dual
        // lens.
        case MSG_ENTERED: {
            // The range check runs once here, so the UI reflects the current focus before any
            // change event arrives.
            if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
                enableManualMode();
                if (m_AutoFocusController != null) {
                    float distance = m_AutoFocusController.getProperty(IAutoFocusController.PROPERTY_FOCUS_DISTANCE);
                    checkFocusDistance(distance);
                    int step = m_AutoFocusController.getProperty(IAutoFocusController.PROPERTY_FOCUS_STEP);
                    checkFocusStep(step);
                }

                // keep original focus mode
                CameraController controller = getCameraController();
                // Saved so that restoreFocusMode can return to it after the infinity shot.
                m_OriginalFocusMode = (controller != null) ? controller.getFocusMode() : null;

                if (m_SingleLenPhotoResolutionProvider == null) {
                    m_SingleLenPhotoResolutionProvider = new SingleLensPhotoResolutionProvider(getCameraActivity());
                }

                // Installs the single-lens provider; the returned handle lets exitInternal restore
                // the previous provider.
                m_SetPhotoResolutionHandle = m_ResolutionManager.setPhotoResolutionProvider(m_SingleLenPhotoResolutionProvider, 2);
            }

            // Set before the reopen below, because onCameraOpening and onCameraOpened act for MTK
            // dual lens only while this flag is true.
            setReadOnlyProperty(PROPERTY_IS_UFOCUS_ACTIVE, true);

            // The camera is reopened only when the MTK property is not already applied, giving
            // onCameraOpening the chance to apply it.
            if (isDualLensMTK()) {
                if (!m_IsDualLensPropertySet) {
                    if (thread.getCameraController() != null) {
                        LOG.V(TAG, "Re-open camera for MTK Dual-Lens");
                        thread.closeCamera();
                        // Cleared before the reopen; warning callbacks on the new camera set it
                        // again.
                        m_IsDualLensCovered = false;
                        thread.openCamera(CameraType.Main);
                        LOG.V(TAG, "set MTK stereo warning call-back");
                        // The warning callback is registered on a Camera object, so it must be set
                        // again on the newly opened one.
                        setMTKStereoWarningCallback();
                    }
                }
                if (m_MTKDualLensPhotoResolutionProvider == null) {
                    m_MTKDualLensPhotoResolutionProvider = new UFocusMTKDualLensPhotoResolutionProvider(getCameraActivity());
                }

                m_SetPhotoResolutionHandle = m_ResolutionManager.setPhotoResolutionProvider(m_MTKDualLensPhotoResolutionProvider, 2);

            } else if (isDualLensOrignal()) {
                // Unlike the MTK branch there is no flag check here: any open camera is reopened.
                if (thread.getCameraController() != null) {
                    LOG.V(TAG, "Re-open camera for original Dual-Lens");
                    thread.closeCamera();
                    thread.openCamera(CameraType.Main);
                }
                if (m_DualLensPhotoResolutionProvider == null) {
                    m_DualLensPhotoResolutionProvider = new WidePhotoResolutionProvider(getCameraActivity());
                }

                m_SetPhotoResolutionHandle = m_ResolutionManager.setPhotoResolutionProvider(m_DualLensPhotoResolutionProvider, 2);
            }

            // READY is the state takePicture requires before it starts a sequence.
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.READY);
            break;
        }
        case MSG_EXIT: {
            exitInternal(msg.arg1);
            break;
        }
        // Takes the shot after the last stored index, for example index 1 after the first shot.
        case MSG_TAKE_NEXT_PICUTRE: {
            takeNextPicture(m_TakePictureIndex + 1);
            break;
        }
        case MSG_RESET_STATE: {
            resetState();
            break;
        }
        case MSG_SET_NEED_ACTION_SCREEN: {
            m_NeedActionScreen = (Boolean) msg.obj;
            LOG.V(TAG, "NeedActionScreen = " + m_NeedActionScreen);
            break;
        }
        case MSG_ACCELEROMETER_VALUE_CHANGED: {
            m_LastAccelerometerValues = (float[]) msg.obj;
            break;
        }
        case MSG_FACE_OBJECT_INFO_CHANGED: {
            m_LargestFaceBounds = (RectF) msg.obj;
            break;
        }
        // Only the out-of-range case notifies the UI here.
        case MSG_CHECK_TARGET_IN_RANGE: {
            boolean inRange = isTargetInRange();
            if (!inRange) {
                sendMessage(m_UI, 10007);
            }
            break;
        }
        // Each JPS and mask callback posts this message. Processing starts when either this
        // message or the PROCESSING state finds all the parts present, so arrival order does not
        // matter.
        case MSG_CHECK_PROCEED_PROCESSING_IMAGE: {
            if (isDualLensDataReceived()) {
                // Removes the pending timeout, so it cannot fail a capture that has already
                // completed.
                if (isDualLensMTK()) {
                    removeMessages(MSG_MTK_TAKE_PICTURE_TIMEOUT);
                }
                onEnteringProcessingState();
            }
            break;
        }
        // Unregisters the stereo callbacks and drops any pending proceed check before failing, so
        // late data cannot start processing.
        case MSG_MTK_TAKE_PICTURE_TIMEOUT: {
            removeMessages(MSG_CHECK_PROCEED_PROCESSING_IMAGE);
            resetMTKStereoJpsCallback();
            resetMTKStereoMaskCallback();
            onTakingPictureFailed(m_CaptureHandle);
            break;
        }
        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Looks up the companion components and registers handlers. The handlers cover the
     * capture-state property, the taking-picture state, focus-before-capture, and the camera
     * close, open, opening and parameter-preparation events. It then resolves the reflected MTK
     * methods.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        CameraThread thread = getCameraThread();

        // Start to monitor for some components
        startMonitoringComponent(IManualModeInterface.class);

        // Get attached components
        m_ResolutionManager = getCameraThreadComponent(ICaptureResolutionManager.class);
        m_TimeoutController = getCameraThreadComponent(TimerControllerBase.class);
        m_ManualModeController = getCameraThreadComponent(IManualModeInterface.class);
        m_ImageSettingsController = getCameraThreadComponent(IImageSettingsController.class);
        // Subscribe some events
        // The autofocus handlers are registered only once that component is available, which may
        // be after initialisation.
        getComponent(IAutoFocusController.class, new UFocusController$3(this));

        enablePropertyLogs(PROPERTY_CAPTURE_STATE, 1);
        enablePropertyLogs(PROPERTY_IS_UFOCUS_ACTIVE, 1);
        enablePropertyLogs(PROPERTY_UFOCUS_TYPE, 1);

        addPropertyChangedCallback(PROPERTY_CAPTURE_STATE, new UFocusController$4(this));

        thread.takingPictureState.addChangedCallback(new UFocusController$5(this));

        thread.addEventHandler(CameraThread.EVENT_FOCUS_BEFORE_CAPTURING, new UFocusController$6(this));
        getMTKCallbackMethods();

        thread.cameraClosedEvent.addHandler(new UFocusController$7(this));

        thread.cameraOpenEvent.addHandler(new UFocusController$8(this));

        thread.cameraOpeningEvent.addHandler(new UFocusController$9(this));

        thread.preparingParamsBeforePreviewStartEvent.addHandler(new UFocusController$10(this));
    }

    /**
     * Looks up vendor callback interfaces of android.hardware.Camera, and setters on Camera and
     * Camera.Parameters, by name. Fields are assigned in order, so on the first missing class or
     * method the earlier fields stay set and the later ones stay null, and the method returns
     * false.
     */
    private boolean getMTKCallbackMethods() {
        LOG.V(TAG, "getMTKCallbackMethods() - start");
        try {
            StereoCameraJpsCallback = Class.forName("android.hardware.Camera$StereoCameraJpsCallback");
            StereoCameraMaskCallback = Class.forName("android.hardware.Camera$StereoCameraMaskCallback");
            StereoCameraWarningCallback = Class.forName("android.hardware.Camera$StereoCameraWarningCallback");
            setStereoCameraJpsCallback = Camera.class.getMethod("setStereoCameraJpsCallback", StereoCameraJpsCallback);
            setStereoCameraMaskCallback = Camera.class.getMethod("setStereoCameraMaskCallback", StereoCameraMaskCallback);
            setStereoCameraWarningCallback = Camera.class.getMethod("setStereoCameraWarningCallback", StereoCameraWarningCallback);
            // Looked up with two String parameters. setMTKDualLensProperty later invokes it with a
            // null receiver, which Method.invoke accepts only for a static method.
            setMTKCameraProperty = Camera.class.getMethod("setProperty", new Class[]{ String.class, String.class });
            setMTKRefocusMode = Camera.Parameters.class.getMethod("setRefocusMode", new Class[]{ boolean.class });
            setMTKRefocusJpsFileName = Camera.Parameters.class.getMethod("setRefocusJpsFileName", new Class[]{ String.class });

        } catch (ClassNotFoundException | NoSuchMethodException e) {
            LOG.E(TAG, "getMTKCallbackMethods() failed", e);
            return false;
        }
        LOG.V(TAG, "getMTKCallbackMethods() - end");
        return true;
    }

    /**
     * Applies the app-mode property through the reflected setProperty. m_IsDualLensPropertySet
     * becomes true only when the call returns without an exception.
     */
    private void setMTKDualLensProperty() {
        LOG.W(TAG, "setMTKDualLensProperty()");
        if (setMTKCameraProperty != null) {
            try {
                LOG.W(TAG, "setMTKDualLensProperty() - set property");
                Object[] param = new Object[] { ROPERTY_KEY_CLIENT_APPMODE,  APP_MODE_NAME_MTK_DUAL_CAMERA};
                setMTKCameraProperty.invoke(null, param);
                m_IsDualLensPropertySet = true;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                LOG.E(TAG, "setMTKDualLensProperty() - Error occurred : ", e);
            }
        } else {
            LOG.E(TAG, "setMTKDualLensProperty() - cannot find reflection method");
        }
    }

    /**
     * Invokes the reflected setter with true on the Parameters object returned by getParameters().
     * Any failure is logged, including a missing controller.
     */
    private void setMTKRefocusMode() {
        LOG.W(TAG, "setMTKRefocusMode()");
        if (setMTKRefocusMode != null) {
            try {
                Object[] param = new Object[] { true };
                Camera.Parameters params = getCameraController().getCamera().getParameters();
                setMTKRefocusMode.invoke(params, param);
            } catch (Exception e) {
                LOG.E(TAG, "setMTKRefocusMode() - Error occurred : ", e);
            }
        }
    }

    /**
     * Same pattern as setMTKRefocusMode, passing REFOCUS_TAG as the file-name argument.
     */
    private void setMTKRefocusJpsFileName() {
        LOG.W(TAG, "setMTKRefocusJpsFileName()");
        if (setMTKRefocusJpsFileName != null) {
            try {
                Object[] param = new Object[] { REFOCUS_TAG  };
                Camera.Parameters params = getCameraController().getCamera().getParameters();
                setMTKRefocusJpsFileName.invoke(params, param);
            } catch (Exception e) {
                LOG.E(TAG, "setMTKRefocusMode() - Error occurred : ", e);
            }
        }
    }

    /**
     * Wraps onMTKStereoJpsCallbackReceived in a dynamic proxy that implements the reflected
     * callback interface, and registers the proxy on the current Camera. The handler treats
     * args[0] as the JPS bytes for whichever method is called on the proxy.
     */
    private void setMTKStereoJpsCallback() {
        LOG.W(TAG, "setMTKStereoJpsCallback()");
        CameraThread thread = getCameraThread();
        if (this.StereoCameraJpsCallback != null) {
            Object proxy = Proxy.newProxyInstance(this.StereoCameraJpsCallback.getClassLoader(), new Class<?>[] { this.StereoCameraJpsCallback }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    byte[] jpsImage = (byte[]) args[0];
                    LOG.W(TAG, "onStereoCameraJpsCallback - length = " + ((jpsImage == null) ? "null" : jpsImage.length));
                    onMTKStereoJpsCallbackReceived(jpsImage);
                    return null;
                }
            });
            if (this.setStereoCameraJpsCallback != null) {
                try {
                    this.setStereoCameraJpsCallback.invoke(thread.getCameraController().getCamera(), new Object[] { proxy });
                } catch (Exception e) {
                    LOG.E(TAG, "setMTKStereoJpsCallback() - Error occurred : ", e);
                }
            } else {
                LOG.E(TAG, "setMTKStereoJpsCallback() - cannot find reflection method");
            }
        } else {
            LOG.E(TAG, "setMTKStereoJpsCallback() - cannot find reflection class");
        }
    }

    /**
     * Same setup as the JPS callback, routing the mask buffer to onMTKStereoMaskCallbackReceived.
     */
    private void setMTKStereoMaskCallback() {
        LOG.W(TAG, "setMTKStereoMaskCallback()");
        CameraThread thread = getCameraThread();
        if (this.StereoCameraMaskCallback != null) {
            Object proxy = Proxy.newProxyInstance(StereoCameraMaskCallback.getClassLoader(), new Class<?>[] { this.StereoCameraMaskCallback }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    byte[] maskImage = (byte[]) args[0];
                    LOG.W(TAG, "onStereoCameraMaskCallback() - length = " + ((maskImage == null) ? "null" : maskImage.length));
                    onMTKStereoMaskCallbackReceived(maskImage);
                    return null;
                }
            });
            if (this.setStereoCameraMaskCallback != null) {
                try {
                    this.setStereoCameraMaskCallback.invoke(thread.getCameraController().getCamera(), new Object[] { proxy });
                } catch (Exception e) {
                    LOG.E(TAG, "setMTKStereoMaskCallback() - Error occurred : ", e);
                }
            } else {
                LOG.E(TAG, "setMTKStereoMaskCallback() - cannot find reflection method");
            }
        } else {
            LOG.E(TAG, "setMTKStereoMaskCallback() - cannot find reflection class");
        }
    }

    /**
     * Same proxy pattern as the JPS callback, except that args[0] is read as an Integer warning
     * type.
     */
    private void setMTKStereoWarningCallback() {
        LOG.W(TAG, "setMTKStereoWarningCallback()");
        CameraThread thread = getCameraThread();
        if (this.StereoCameraWarningCallback != null) {
            Object proxy = Proxy.newProxyInstance(StereoCameraWarningCallback.getClassLoader(), new Class<?>[] { this.StereoCameraWarningCallback }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    Integer warningType = (Integer) args[0];
                    LOG.W(TAG, "onStereoCameraWarningCallback() - warning type = " + ((warningType == null) ? "null" : warningType.intValue()));
                    onMTKStereoWarningCallbackReceived(warningType);
                    return null;
                }
            });
            if (this.setStereoCameraWarningCallback != null) {
                try {
                    this.setStereoCameraWarningCallback.invoke(thread.getCameraController().getCamera(), new Object[] { proxy });
                } catch (Exception e) {
                    LOG.E(TAG, "setMTKStereoWarningCallback() - Error occurred : ", e);
                }
            } else {
                LOG.E(TAG, "setMTKStereoWarningCallback() - cannot find reflection method");
            }
        } else {
            LOG.E(TAG, "setMTKStereoWarningCallback() - cannot find reflection class");
        }
    }

    /**
     * Registers null in place of the mask callback. The timeout and covered-lens paths call this.
     */
    private void resetMTKStereoMaskCallback() {
        LOG.W(TAG, "resetMTKStereoMaskCallback()");
        if (setStereoCameraMaskCallback != null) {
            try {
                setStereoCameraMaskCallback.invoke(getCameraThread().getCameraController().getCamera(), new Object[] { null });
            } catch (Exception e) {
                LOG.E(TAG, "resetMTKStereoMaskCallback() - Error occurred : ", e);
            }
        } else {
            LOG.E(TAG, "resetMTKStereoMaskCallback() - cannot find reflection method");
        }
    }

    /**
     * Registers null in place of the JPS callback.
     */
    private void resetMTKStereoJpsCallback() {
        LOG.W(TAG, "resetMTKStereoJpsCallback()");
        if (setStereoCameraJpsCallback != null) {
            try {
                setStereoCameraJpsCallback.invoke(getCameraThread().getCameraController().getCamera(), new Object[] { null });
            } catch (Exception e) {
                LOG.E(TAG, "resetMTKStereoJpsCallback() - Error occurred : ", e);
            }
        } else {
            LOG.E(TAG, "resetMTKStereoJpsCallback() - cannot find reflection method");
        }
    }

    /**
     * Acts only on the new state value. The CAPTURED states, READY and UNAVAILABLE need no work
     * here, because the JPEG callback moves the state on.
     */
    final void onCaptureStateChanged(Object sender, PropertyKey<UFocusCaptureState> key, PropertyChangeEventArgs<UFocusCaptureState> args) {
        LOG.V(TAG, "onCaptureStateChanged() - start");
        CameraController controller = getCameraController();

        switch (args.newValue) {
        case CAPTURING_1ST_PHOTO: {
            break;
        }
        case CAPTURED_1ST_PHOTO: {
            break;
        }
        // If the target is out of range at this point, the current mode is saved again before
        // infinity focus replaces it.
        case CAPTURING_2ND_PHOTO: {
            if (!isTargetInRange()) {
                // back up focus mode when target is out of range
                if (controller != null) {
                    m_OriginalFocusMode = controller.getFocusMode();
                } else {
                    LOG.E(TAG, "onCaptureStateChanged() - cannot get current focus mode since no camera controller");
                }
            }

            // prepare next capture
            startPreviewBeforeTakingPicture();
            prepareTakingInfinityPhoto();
            // The shot is posted rather than taken here, so takeNextPicture(m_TakePictureIndex +
            // 1) runs from handleMessage after the delay.
            sendMessage(this, MSG_TAKE_NEXT_PICUTRE, TAKING_PICUTRE_DELAY, true);
            break;
        }
        case CAPTURED_2ND_PHOTO: {
            break;
        }
        case CAPTURING_3RD_PHOTO: {
            // prepare next capture
            startPreviewBeforeTakingPicture();
            prepareTakingMacroPhoto();
            sendMessage(this, MSG_TAKE_NEXT_PICUTRE, TAKING_PICUTRE_DELAY, true);
            break;
        }
        case CAPTURED_3RD_PHOTO: {
            break;
        }
        // The non-MTK dual lens has nothing to process and goes straight back to READY.
        case PROCESSING: {
            if (isDualLensOrignal()) {
                sendMessage(this, MSG_RESET_STATE);
                break;
            }
            sendMessage(m_UI, 10003);
            // Single lens has its JPEGs by now. MTK dual lens may still be waiting for JPS and
            // mask, and MSG_CHECK_PROCEED_PROCESSING_IMAGE then finishes the job.
            if ((getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens)
                    || (isDualLensMTK() && isDualLensDataReceived())) {
                if (isDualLensMTK()) {
                    removeMessages(MSG_MTK_TAKE_PICTURE_TIMEOUT);
                }
                onEnteringProcessingState();
            }
            break;
        }
        // Ends the capture with the thread and clears the handle before posting the reset.
        case ABORTING: {
            sendMessage(m_UI, MSG_SET_NEED_ACTION_SCREEN, 0, 0, m_CaptureHandle);
            getCameraThread().endTakePicture(m_CaptureHandle);
            m_CaptureHandle = null;
            sendMessage(this, MSG_RESET_STATE);

            break;
        }
        case UNAVAILABLE: {
            break;
        }
        case READY: {
            break;
        }
        }

        LOG.V(TAG, "onCaptureStateChanged() - end");
    }

    /**
     * Clearing the flags makes the next open apply the MTK property, or the dual-lens parameter,
     * again.
     */
    final void onCameraClosed(Event<EventArgs> e, Object sender, EventArgs args) {
        LOG.V(TAG, "onCameraClosed()");
        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
            if (isDualLensMTK()) {
                LOG.W(TAG, "Reset m_IsDualLensPropertySet");
                m_IsDualLensPropertySet = false;
            } else if (isDualLensOrignal()) {
                LOG.W(TAG, "Reset m_IsDualLensParamSet");
                m_IsDualLensParamSet = false;
            }
        }
    }

    /**
     * Records the focus mode only when none is saved, so a reopen in the middle of a session keeps
     * the earlier value. For MTK dual lens the warning callback is registered again on the new
     * Camera.
     */
    final void onCameraOpened(Event<CameraDeviceEventArgs> e, Object sender, CameraDeviceEventArgs args) {
        LOG.V(TAG, "onCameraOpened()");
        CameraController controller = getCameraController();
        if (controller == null) {
            LOG.E(TAG, "onCameraOpened() - cannot find camera controller, skip process");
            return;
        }

        if (m_OriginalFocusMode == null) {
            // backup value
            m_OriginalFocusMode = controller.getFocusMode();
        }

        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE) && isDualLensMTK()) {
            LOG.V(TAG, "onCameraOpened() - set MTK stereo warning call-back");
            setMTKStereoWarningCallback();
        }
    }

    /**
     * Applies the MTK app-mode property while the camera is opening, but only when UFocus is
     * active.
     */
    final void onCameraOpening(Event<CameraDeviceEventArgs> e, Object sender, CameraDeviceEventArgs args) {
        LOG.V(TAG, "onCameraOpening()");
        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE) && isDualLensMTK()) {
            setMTKDualLensProperty();
        }
    }

    /**
     * For single lens, replaces the pre-capture focus area with enlarged face bounds when a face
     * is known and the last autofocus was not Touch, then marks the event handled. Otherwise the
     * args are left unchanged.
     */
    final void onFocusBeforeCapturing(Object sender, EventKey<FocusAreasEventArgs> key, FocusAreasEventArgs args) {
        LOG.V(TAG, "onFocusBeforeCapturing() - start");
        CameraController controller = getCameraController();

        if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
            if (m_OriginalFocusMode == null) {
                if (controller != null) {
                    m_OriginalFocusMode = controller.getFocusMode();
                } else {
                    LOG.E(TAG, "onFocusBeforeCapturing() - cannot get current focus mode since no camera controller");
                }
            }
            if ((m_LargestFaceBounds != null) && (m_LastAutoFocusMode != AutoFocusMode.Touch)) {
                LOG.V(TAG, "onFocusBeforeCapturing() - largest face bounds found");
                CameraThread thread = getCameraThread();
                m_FaceNormalizedAFBounds = calculateNewFaceFocusBounds(m_LargestFaceBounds, thread.captureRotation.getValue());
                List<RectF> faceAreas = new ArrayList<>();
                faceAreas.add(m_FaceNormalizedAFBounds);
                args.focusAreas = faceAreas;
                args.setHandled();
            } else {
                LOG.V(TAG, "onFocusBeforeCapturing() - skip modifying focus area, because "
                        + ((m_LargestFaceBounds != null) ? "has largest face bounds" : "don't have largest face bounds")
                        + ((m_LastAutoFocusMode == AutoFocusMode.Touch) ? " and last autofocus mode is Touch" : ""));
            }
        }

        LOG.V(TAG, "onFocusBeforeCapturing() - end");
    }

    /**
     * Single lens only: caches the new distance and reruns the distance check, which acts only
     * while distance is the chosen measure.
     */
    final void onFocusDistanceChanged(Object sender, PropertyKey<Float> key, PropertyChangeEventArgs<Float> args) {
        if (getProperty(PROPERTY_UFOCUS_TYPE) != UFocusType.SingleLens) {
            return;
        }

        m_CurrentAFDistance = args.newValue;
        LOG.V(TAG, "onFocusDistanceChanged() - current focus distance = " + m_CurrentAFDistance);
        checkFocusDistance(m_CurrentAFDistance);
    }

    /**
     * Single lens only: caches the new step and reruns the step check, which acts only while steps
     * are the chosen measure.
     */
    final void onFocusStepChanged(Object sender, PropertyKey<Integer> key, PropertyChangeEventArgs<Integer> args) {

        if (getProperty(PROPERTY_UFOCUS_TYPE) != UFocusType.SingleLens) {
            return;
        }

        m_CurrentAFStep = args.newValue;
        LOG.V(TAG, "onFocusStepChanged() - current focus steps = " + m_CurrentAFStep);
        checkFocusStep(m_CurrentAFStep);
    }

    @Override
    public boolean cancelTakingPicture(CaptureHandle handle, CameraController controller) {
        return false;
    }

    /**
     * Gives an estimate only while UFocus is active on MTK dual lens, and returns -1 otherwise,
     * including when no resolution is known.
     */
    @Override
    public long estimateRemainingPhotoCount(IStorage storage, long availableSpace) {
        // rough size of JPEG, JPS and mask data of an MTK dual-lens photo
        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE) && isDualLensMTK()) {
            LOG.W(TAG, "estimateRemainingPhotoCount() - measure remaining photo count for dual-lens photos");
            if (m_ResolutionManager == null) {
                LOG.E(TAG, "estimateRemainingPhotoCount() - cannot find m_ResolutionManager");
                return -1;
            }

            Resolution photoResolution = m_ResolutionManager.photoResolution.getValue();
            if (photoResolution == null) {
                LOG.E(TAG, "estimateRemainingPhotoCount() - No photo resolution");
                return -1;
            }

            // The JPS term is 5,013,504 × 0.2 = 1,002,700 and the mask term is 2176 × 1152 =
            // 2,506,752, adding 3,509,452 bytes to the Super-quality JPEG estimate. For example, a
            // 6,490,548-byte JPEG estimate gives a total of 10,000,000.
            long totalSize = 0L;

            // add rough JPEG size
            totalSize += photoResolution.getEncodedPictureSize(PictureQuality.Super);
            // add rough JPS and mask sizes
            totalSize += (long) (JPS_PHOTO_SIZE.width * JPS_PHOTO_SIZE.height * 0.2f)
                    + (long) (JPS_PHOTO_SIZE.width * 0.5f * JPS_PHOTO_SIZE.height);

            LOG.V(TAG, "estimateRemainingPhotoCount() - total = " + totalSize);
            // Integer division rounds down: 100,000,000 free bytes at 10,000,000 per photo gives
            // 10. totalSize is at least 3,509,452, so it is never zero.
            long freeSpaceNum = availableSpace / totalSize;
            LOG.V(TAG, "estimateRemainingPhotoCount() - free space = " + freeSpaceNum + ", freeBytes = " + availableSpace);

            return freeSpaceNum;
        }

        return -1;
    }

    @Override
    public long estimateRemainingRecordingSeconds(IStorage storage, long availableSpace) {
        return -1;
    }

    /**
     * Takes over pre-capture focus only for active single lens with the target out of range, and
     * then returns true. In every other case it returns false without touching the camera.
     */
    @Override
    public boolean preCaptureAutoFocus(List<RectF> focusAreas, AutoFocusCallback listener, int timeoutInMilliseconds) {
        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE) && (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens)) {
            if (!isTargetInRange()) {
                CameraController controller = getCameraController();
                // Switches to single-shot auto focus; restoreFocusMode in
                // onEnteringProcessingState puts the saved mode back.
                controller.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // wait for the auto focus mode to be applied
                try{
                    Thread.sleep(SET_AUTO_FOCUS_AUTO_MODE_DELAY_TIME);
                } catch (InterruptedException e) {
                }

                // Null or empty areas become the centre default.
                if ((focusAreas == null) || focusAreas.isEmpty()) {
                    focusAreas = new ArrayList<>();
                    focusAreas.add(DEFAULT_AUTO_FOCUS_AREA);
                }
                controller.setFocusAreas(convertToCameraAreas(focusAreas));
                controller.doSetCameraParameters();
                RectF[] object = null;
                // Face bounds go to the UI only when the face path would have set them: a face is
                // known and the last mode was not Touch.
                if (m_LargestFaceBounds != null && m_LastAutoFocusMode != AutoFocusMode.Touch) {
                    object = new RectF[] { m_FaceNormalizedAFBounds };
                }
                sendMessage(m_UI, 10016, 0, 0, object);

                // The caller's listener is wrapped and handed to autoFocus, so the result arrives
                // asynchronously after this returns true.
                controller.autoFocus(new UFocusController$11(this, listener));
                return true;
            }
        }

        return false;
    }

    /**
     * Single lens only. Records the mode and recomputes the pixel AF rectangle from the first
     * focus area, or from the default area when there is none. Without a resolution manager or a
     * resolution, the previous bounds are kept.
     */
    final void onAutoFocusCancelled(Event<AutoFocusEventArgs> key, Object sender, AutoFocusEventArgs args) {
        if (getProperty(PROPERTY_UFOCUS_TYPE) != UFocusType.SingleLens) {
            return;
        }

        m_LastAutoFocusMode = args.focusMode;
        CameraThread thread = getCameraThread();
        UIRotation rotation = thread.captureRotation.getValue();
        Resolution resolution = null;
        if (m_ResolutionManager != null) {
            resolution = m_ResolutionManager.photoResolution.getValue();
        } else {
            LOG.E(TAG, "onAutoFocusCancelled() - m_ResolutionManager is null, skip calculating AF bounds process");
        }
        if (resolution != null) {
            if ((args.focusAreas != null) && (args.focusAreas.length > 0)) {
                m_LastNormalizedAFBounds = new RectF(args.focusAreas[0]);

            } else {
                m_LastNormalizedAFBounds = new RectF(DEFAULT_AUTO_FOCUS_AREA);
            }
            Size photoSize = new Size(resolution.getWidth(), resolution.getHeight());
            m_AFBounds = calculatePhotoBasedAFBounds(m_LastNormalizedAFBounds, photoSize, rotation);
        }
    }

    /**
     * Same computation as onAutoFocusCancelled, applied to a completed autofocus.
     */
    final void onAutoFocusFinished(Event<AutoFocusEventArgs> key, Object sender, AutoFocusEventArgs args) {
        if (getProperty(PROPERTY_UFOCUS_TYPE) != UFocusType.SingleLens) {
            return;
        }

        m_LastAutoFocusMode = args.focusMode;

        CameraThread thread = getCameraThread();
        UIRotation rotation = thread.captureRotation.getValue();
        Resolution resolution = null;
        if (m_ResolutionManager != null) {
            resolution = m_ResolutionManager.photoResolution.getValue();
        } else {
            LOG.E(TAG, "onAutoFocusFinished() - m_ResolutionManager is null, skip calculating AF bounds process");
        }
        if (resolution != null) {
            if ((args.focusAreas != null) && (args.focusAreas.length > 0)) {
                m_LastNormalizedAFBounds = new RectF(args.focusAreas[0]);

            } else {
                m_LastNormalizedAFBounds = new RectF(DEFAULT_AUTO_FOCUS_AREA);
            }
            Size photoSize = new Size(resolution.getWidth(), resolution.getHeight());
            m_AFBounds = calculatePhotoBasedAFBounds(m_LastNormalizedAFBounds, photoSize, rotation);
        }
    }

    /**
     * Camera.Area takes a rectangle in the -1000..1000 driver space and a weight from 1 to 1000.
     * Every area here gets weight 1, so all count equally. An empty list gives an empty result.
     */
    ArrayList<Camera.Area> convertToCameraAreas(List<RectF> areas) {
        ArrayList<Camera.Area> cameraAreas = new ArrayList<>();
        for (int i = 0; i < areas.size(); i++) {
            cameraAreas.add(new Camera.Area(ImageUtility.mapToCameraArea(areas.get(i)), 1));
        }
        return cameraAreas;
    }

    /**
     * Returns false when UFocus is inactive, when the state is not READY, or on the non-MTK dual
     * lens; it returns true once a capture has started.
     */
    @Override
    public boolean takePicture(CaptureHandle captureHandle, CameraController controller) throws InterruptedException {
        if (!getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
            return false;
        }
        LOG.V(TAG, "takePicture()");
        switch (getProperty(PROPERTY_UFOCUS_TYPE)) {
        case SingleLens: {
            // Range is decided once per sequence here. It fixes whether a second shot follows,
            // whether the shutter sound waits for it, and whether native processing runs.
            m_IsTargetInRangeWhileTakingPicture = isTargetInRange();
            if (m_IsTargetInRangeWhileTakingPicture) {
                sendMessage(m_UI, 10011);
            }

            // A call arriving mid-sequence continues with the next index. For example, after one
            // JPEG m_JpegIndex is 1, so takeNextPicture(1) runs.
            if (m_JpegIndex != 0) {
                return takeNextPicture(m_JpegIndex);
            }

            CameraThread thread = getCameraThread();
            UFocusCaptureState captureState = getProperty(PROPERTY_CAPTURE_STATE);
            if (captureState != UFocusCaptureState.READY) {
                LOG.E(TAG, "takePicture() - unexpected capture state : " + captureState.toString() + ", skip taking picture process");
                return false;
            }

            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.CAPTURING_1ST_PHOTO);

            this.m_CaptureHandle = captureHandle;
            this.m_CaptureRotation = thread.captureRotation.getValue();

            // update photo size
            updatePhotoSize();

            // start timer
            if (m_TimeoutController != null) {
                // Timer for shot 0; the JPEG callback stops it.
                m_JpegTimeoutTimerHandle = m_TimeoutController.startTimer("JPEG [" + 0 + "]", 10000L, m_JpegCallbackTimeoutCallback, this, 0);
            }

            LOG.V(TAG, "Take picture [" + 0 + "]");
            try {
                // Exposure and white balance stay locked until resetState, so every shot of the
                // sequence uses the same settings.
                lockAEAWB();
                Thread.sleep(LOCK_AE_AWB_DELAY);
                // Allows 1.5 bytes per pixel, so a 4000 x 3000 photo gets an 18,000,000-byte
                // buffer. The pixel count is multiplied in int before the scaling.
                int imageSize = (int) (m_PhotoSize.width  * m_PhotoSize.height * 1.5f);
                m_RawPictureDataBuffer = new byte[imageSize];
                LOG.V(TAG, "takePicture() - raw picture buffer size = " + imageSize);
                controller.addRawImageCallbackBuffer(m_RawPictureDataBuffer);
                m_CurrentAFStep = m_AutoFocusController.getProperty(IAutoFocusController.PROPERTY_FOCUS_STEP);
                m_CurrentAFDistance = controller.getFocusDistance();

                // The values are cloned, so later sensor messages leave the snapshot unchanged.
                // When no reading has arrived yet, three zeros are used.
                m_AFAccelerometerValues = (m_LastAccelerometerValues != null) ? m_LastAccelerometerValues.clone() : new float[3];

                // This object receives the shutter and JPEG callbacks, and m_RawPictureCallback
                // receives the raw one.
                controller.takePicture(this, m_RawPictureCallback, null, this);
                sendMessage(m_UI, 10001);

            } catch (Throwable e) {
                // On any failure the timer stops, the UI is told, the state resets to READY, and
                // the error is rethrown to the caller.
                if (m_TimeoutController != null) {
                    m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandle);
                    m_JpegTimeoutTimerHandle = null;
                }

                removeMessages(m_UI, 10001);
                sendMessage(m_UI, 10002);
                resetState();
                throw e;
            }

            break;
        }
        case DualLens: {
            if (isDualLensMTK()) {
                LOG.V(TAG, "Take picture [" + 0 + "] for MTK dual-lens");
                // A covered lens gives a plain photo: the stereo callbacks are removed, and the
                // covered flag is frozen for processing and saving.
                if (m_IsDualLensCovered) {
                    LOG.W(TAG, "Lens is covered, take normal photo");
                    m_IsDualLensCoveredBeforeTakePicture = true;
                    resetMTKStereoJpsCallback();
                    resetMTKStereoMaskCallback();
                } else {
                    LOG.W(TAG, "Lens isn't covered, take stereo photo");
                    setMTKStereoJpsCallback();
                    setMTKStereoMaskCallback();
                    setMTKRefocusJpsFileName();
                }
                controller.doSetCameraParameters();
                // update photo size
                updatePhotoSize();

                UFocusCaptureState captureState = getProperty(PROPERTY_CAPTURE_STATE);
                if (captureState != UFocusCaptureState.READY) {
                    LOG.E(TAG, "takePicture() - unexpected capture state : " + captureState.toString() + ", skip taking picture process");
                    return false;
                }

                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.CAPTURING_1ST_PHOTO);

                this.m_CaptureHandle = captureHandle;
                try {
                    // The timeout is posted before the shot, so a missing JPS or mask ends the
                    // capture instead of leaving it waiting in PROCESSING.
                    sendMessage(this, MSG_MTK_TAKE_PICTURE_TIMEOUT, MTK_TAKING_PICTURE_TIMEOUT, true);
                    controller.takePicture(this, null, null, this);

                } catch (Throwable e) {
                    removeMessages(MSG_MTK_TAKE_PICTURE_TIMEOUT);
                    resetState();
                    throw e;
                }

            } else if (isDualLensOrignal()) {
                // The non-MTK dual lens takes no picture here and returns false.
                LOG.V(TAG, "Take picture [" + 0 + "] for dual-lens");
                return false;
            }
            break;
        }
        }

        return true;
    }

    /**
     * Stores the buffer and posts a proceed check. That check, not this callback, decides whether
     * all the data is in.
     */
    final void onMTKStereoJpsCallbackReceived(byte[] jpsData) {
        LOG.W(TAG, "onMTKStereoJpsCallback() - length = " + ((jpsData != null) ? jpsData.length : "null"));
        m_DualLensJpsData = jpsData;

        sendMessage(this, MSG_CHECK_PROCEED_PROCESSING_IMAGE, true);
    }

    /**
     * Same as the JPS callback, for the mask buffer.
     */
    final void onMTKStereoMaskCallbackReceived(byte[] maskData) {
        LOG.W(TAG, "onMTKStereoMaskCallback() - length = " + ((maskData != null) ? maskData.length : "null"));
        m_DualLensMaskData = maskData;

        sendMessage(this, MSG_CHECK_PROCEED_PROCESSING_IMAGE, true);
    }

    /**
     * Types 0 and 2 match DUAL_CAMERA_LENS_COVERED and DUAL_CAMERA_TOO_CLOSE. They mark the lens
     * covered and send the UI the matching warning type. Type 3, DUAL_CAMERA_READY, clears the
     * flag; type 1 and any other value change nothing.
     */
    final void onMTKStereoWarningCallbackReceived(int type) {
        LOG.W(TAG, "onMTKStereoWarningCallback() - type = " + type);
        if ((2 == type) || (0 == type)) {
            m_IsDualLensCovered = true;
            sendMessage(m_UI, 10012, 0, 0, (type == 2) ? DuoLensWarningType.TOO_CLOSE : DuoLensWarningType.COVERED);
        } else if (3 == type) {
            m_IsDualLensCovered = false;
            sendMessage(m_UI, 10013);
        }
    }

    /**
     * Warning type values; onMTKStereoWarningCallbackReceived compares the same numbers as
     * literals.
     */
    private static final int DUAL_CAMERA_LENS_COVERED = 0;
    private static final int DUAL_CAMERA_LOW_LIGHT = 1;
    private static final int DUAL_CAMERA_TOO_CLOSE = 2;
    private static final int DUAL_CAMERA_READY = 3;

    /**
     * A timeout that fires outside a capturing state is ignored; only a capturing state fails the
     * capture.
     */
    final void onJpegCallbackTimeout(int index) {
        LOG.E(TAG, "onJpegCallbackTimeout(" + index + ")");
        if (!isCapturing()) {
            LOG.W(TAG, "onJpegCallbackTimeout() - Capture state is " + getProperty(PROPERTY_CAPTURE_STATE) + ", ignore timeout");
            return;
        }

        onTakingPictureFailed(m_CaptureHandle);
    }

    final void onTakingPictureStateChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> event) {
        LOG.V(TAG, "onTakingPictureStateChanged() - from " + event.oldValue.toString() + " to " + event.newValue.toString()+ " - start");
        LOG.V(TAG, "onTakingPictureStateChanged() - end");
    }

    /**
     * Restores focus and stops preview, processes the shots, saves the result, notifies the UI,
     * ends the capture, and posts the reset. resetState nulls only the list slots, so the arrays
     * already handed to the save task are not affected.
     */
    private void onEnteringProcessingState() {
        LOG.V(TAG, "onEnteringProcessingState() - start");

        CameraController controller = getCameraController();

        restoreFocusMode();
        if (controller != null) {
            controller.stopPreview();
        } else {
            LOG.E(TAG, "onEnteringProcessingState() - cannot stop preview since no camera controller");
        }

        byte[] jpegData = processPhotos();

        // The review bitmap is built from the final JPEG and sent to the UI together with its
        // on-screen bounds.
        if (m_NeedActionScreen) {
            ReviewImage reviewImage = createReviewImage(jpegData);
            sendMessage(m_UI, MSG_RESET_STATE, 0, 0, new Object[] { reviewImage.bitmap, reviewImage.bounds });
        }

        CameraThread thread = getCameraThread();

        // Single lens and a lens covered at capture save only the JPEG. An uncovered MTK dual lens
        // also writes the JPS and mask.
        if ((getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) || m_IsDualLensCoveredBeforeTakePicture) {
            m_SaveImageTask = new SaveUFocusSingleLensImageTask(this.m_CaptureHandle, jpegData, this.m_ExifTags, m_CaptureRotation);

        } else if (isDualLensMTK()) {
            m_SaveImageTask = new SaveUFocusDualLensImageTask(this.m_CaptureHandle, jpegData, m_DualLensJpsData, m_DualLensMaskData);
        }
        thread.saveImage(m_SaveImageTask);

        sendMessage(m_UI, MSG_TAKE_NEXT_PICUTRE, 0, 0, this.m_CaptureHandle);
        thread.endTakePicture(m_CaptureHandle);

        sendMessage(this, MSG_RESET_STATE);

        LOG.V(TAG, "onEnteringProcessingState() - end");
    }

    /**
     * Covers the six capturing and captured states; READY, PROCESSING, ABORTING and UNAVAILABLE
     * count as not capturing.
     */
    private boolean isCapturing() {
        UFocusCaptureState state = getProperty(PROPERTY_CAPTURE_STATE);
        return (state == UFocusCaptureState.CAPTURING_1ST_PHOTO)
                 || (state == UFocusCaptureState.CAPTURED_1ST_PHOTO)
                 || (state == UFocusCaptureState.CAPTURING_2ND_PHOTO)
                 || (state == UFocusCaptureState.CAPTURED_2ND_PHOTO)
                 || (state == UFocusCaptureState.CAPTURING_3RD_PHOTO)
                 || (state == UFocusCaptureState.CAPTURED_3RD_PHOTO);
    }

    /**
     * The two dual-lens branches split on DisplayDevice.isMTKPlatform(), and single lens matches
     * neither.
     */
    final boolean isDualLensMTK() {
        return ((getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens) && DisplayDevice.isMTKPlatform());
    }

    final boolean isDualLensOrignal() {
        return ((getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens) && !DisplayDevice.isMTKPlatform());
    }

    /**
     * Complete when the JPEG, JPS and mask are all present, or when the lens was covered at
     * capture and the JPEG is present. && binds tighter than ||, so the grouping is as written.
     */
    private boolean isDualLensDataReceived() {
        return (m_InputPhotoRawData.get(0) != null) && (m_DualLensJpsData != null) && (m_DualLensMaskData != null) || (m_IsDualLensCoveredBeforeTakePicture && (m_InputPhotoRawData.get(0) != null));
    }

    /**
     * Stores the YUV buffer at its index even when it is not the buffer last handed out; only a
     * log marks that case.
     */
    final void onRawPictureTaken(int index, byte[] data, CameraController controller) {
        LOG.V(TAG, "Raw call-back [", index, "], length = " + ((data != null) ? data.length : "null"));

        if (m_RawPictureDataBuffer != data) {
            LOG.E(TAG, "onPictureTaken() - Unknown RAW data buffer");
        }

        m_InputPhotoYUVRawData.set(index, data);
    }

    /**
     * First moves CAPTURING_N to CAPTURED_N, dropping the frame in any other state. A null or
     * empty JPEG is not stored, but the state still advances.
     */
    private void onPictureTaken(int index, byte[] data, CameraController controller) {
            LOG.W(TAG, "JPEG call-back [" + index + "], length = " + ((data != null) ? data.length : "null"));
    
            // change capture state
            UFocusCaptureState captureState = getProperty(PROPERTY_CAPTURE_STATE);
            switch (captureState) {
            case CAPTURING_1ST_PHOTO:
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.CAPTURED_1ST_PHOTO);
                break;
    
            case CAPTURING_2ND_PHOTO:
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.CAPTURED_2ND_PHOTO);
                break;
    
            case CAPTURING_3RD_PHOTO:
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.CAPTURED_3RD_PHOTO);
                break;
    
            default:
                LOG.E(TAG, "takePicture() - unexpected capture state : " + getProperty(PROPERTY_CAPTURE_STATE).toString() + ", so dropping it");
                return;
            }
    
            CameraThread thread = getCameraThread();
            boolean isCapturing = true;
    
            if ((data == null) || (data.length == 0)) {
                LOG.W(TAG, "onPictureTaken() - No memory for JPEG RAW data, stop capturing");
                isCapturing = false;
            }
    
            if (isCapturing) {
                m_InputPhotoRawData.set(index, data);
                // Records the stored index; MSG_TAKE_NEXT_PICUTRE adds one to it.
                m_TakePictureIndex = index;
            } else {
                LOG.W(TAG, "onPictureTaken() - isCapturing is false.");
            }
    
            switch (getProperty(PROPERTY_CAPTURE_STATE)) {
            // Single lens in range goes on to the infinity shot. Single lens out of range, and
            // dual lens, go straight to processing with one JPEG.
            case CAPTURED_1ST_PHOTO: {
                if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
                    if (m_IsTargetInRangeWhileTakingPicture) {
                        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.CAPTURING_2ND_PHOTO);
                    } else {
                        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.PROCESSING);
                    }
                } else if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens) {
                    setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.PROCESSING);
                }
                break;
            }
        
            case CAPTURED_2ND_PHOTO: {
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.PROCESSING);
                break;
            }
        
            case CAPTURED_3RD_PHOTO: {
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.PROCESSING);
                break;
            }
            default:
                break;
            }
    
    }

    /**
     * Releases any locks still held before locking again, so no handle is overwritten while it is
     * held.
     */
    private void lockAEAWB() {
        if (m_ImageSettingsController == null) {
            LOG.E(TAG, "lockAEAWB() - cannot find interface IImageSettingsController");
            return;
        }

        LOG.V(TAG, "lockAEAWB() - start");
        if ((m_AELockHandle != null) || (m_AWBLockHandle != null)) {
            unlockAEAWB();
        }

        m_AELockHandle = m_ImageSettingsController.lockAutoExposure(getName());
        m_AWBLockHandle = m_ImageSettingsController.lockAutoWhiteBalance(getName());
        LOG.V(TAG, "lockAEAWB() - end");
    }

    /**
     * Returns each held lock and clears both handles; when none is held it only logs.
     */
    private void unlockAEAWB() {
        if (m_ImageSettingsController == null) {
            LOG.E(TAG, "unlockAEAWB() - cannot find interface IImageSettingsController");
            return;
        }

        if ((m_AELockHandle == null) && (m_AWBLockHandle == null)) {
            LOG.E(TAG, "unlockAEAWB() - no handle exist, no need to unlock");
            return;
        }

        LOG.V(TAG, "unlockAEAWB() - start");
        if (m_AELockHandle != null) {
            m_ImageSettingsController.unlockAutoExposure(m_AELockHandle);
        }
        if (m_AWBLockHandle != null) {
            m_ImageSettingsController.unlockAutoWhiteBalance(m_AWBLockHandle);
        }
        m_AELockHandle = null;
        m_AWBLockHandle = null;
        LOG.V(TAG, "unlockAEAWB() - end");
    }

    /**
     * Stops the JPEG timer, then checks order. A JPEG without an earlier shutter fails the capture
     * through onJpegCallbackTimeout, while a missing raw callback only logs. On the first shot,
     * one shutter makes m_ShutterIndex 1, which is greater than m_JpegIndex 0, so the JPEG passes.
     */
    @Override
    public void onPictureTaken(byte[] data, CameraController controller) {
        if (m_TimeoutController != null) {
            m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandle);
        }

        if (m_ShutterIndex <= m_JpegIndex) {
            LOG.E(TAG, "onPictureTaken() - Shutter call-back[" + m_JpegIndex + "] is missing");
            onJpegCallbackTimeout(m_JpegIndex);
            return;
        }

        if ((m_RawIndex <= m_JpegIndex) && (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens)) {
            LOG.W(TAG, "onPictureTaken() - Raw call-back[" + m_JpegIndex + "] is missing");
        }

        // m_JpegIndex advances only for frames accepted while capturing.
        if (!isCapturing()) {
            LOG.W(TAG, "onPictureTaken() - Current capture state is " + getProperty(PROPERTY_CAPTURE_STATE) + ", drop picture");
        } else {
            onPictureTaken(m_JpegIndex, data, controller);
            m_JpegIndex++;
        }
    }

    /**
     * Each shutter callback gets the next index in arrival order.
     */
    @Override
    public void onShutter() {
        onShutter(m_ShutterIndex);
        m_ShutterIndex++;
    }

    /**
     * The shutter sound plays once per sequence: at index 1, the second shot, for an in-range
     * single lens, and on the only shot otherwise. The UI message 10021 follows the same rule,
     * except that it is not sent for an out-of-range single lens.
     */
    private void onShutter(int index) {
        LOG.V(TAG, "Shutter call-back [", index, "]");
        boolean isLastShutterCallback;
        if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
            if (m_IsTargetInRangeWhileTakingPicture) {
                isLastShutterCallback = ((index == 1) ? true : false);
            } else {
                isLastShutterCallback = true;
            }

        } else {
            isLastShutterCallback = true;
        }

        if (getCameraThread().isShutterSoundNeeded()) {
            LOG.V(TAG, "onShutter() - isLastShutterCallback = " + isLastShutterCallback);
            if (isLastShutterCallback) {
                getCameraThread().playShutterSound();
            }
        }

        boolean isTakingFailed = ((getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) && !m_IsTargetInRangeWhileTakingPicture) ? true : false;
        if (isLastShutterCallback && !isTakingFailed) {
            sendMessage(m_UI, 10021, true);
        }
    }

    /**
     * Tells the UI, raises captureFailedEvent with InvalidState, ends the capture with the thread,
     * and resets to READY.
     */
    private void onTakingPictureFailed(CaptureHandle captureHandle) {
        LOG.W(TAG, "onTakingPictureFailed() - start");

        sendMessage(m_UI, 10020);

        CameraThread thread = getCameraThread();
        thread.captureFailedEvent.raise(this, new CaptureEventArgs(captureHandle, CaptureFailedReason.InvalidState));
        thread.endTakePicture(captureHandle);

        resetState();
        LOG.W(TAG, "onTakingPictureFailed() - end");
    }

    /**
     * For an in-range single lens it returns the native result, or the first JPEG when that result
     * is null. An out-of-range single lens reports ERROR to the UI and, like dual lens, returns
     * slot 0 unchanged.
     */
    private byte[] processPhotos() {
        LOG.V(TAG, "processPhotos()");
        byte[] result;
        if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
            if (m_IsTargetInRangeWhileTakingPicture) {
                result = processUFocusImages();

                if (result != null) {
                    return result;

                } else {
                    LOG.E(TAG, "processPhotos() - result is null, return 1st photo(AF)");
                    return m_InputPhotoRawData.get(0);
                }

            } else {
                LOG.W(TAG, "processPhotos() - target wasn't in range, skip process");

                sendMessage(m_UI, MSG_CHECK_PROCEED_PROCESSING_IMAGE, 0, 0, UFocusEngineErrorCode.ERROR);
            }
        }

        LOG.V(TAG, "processPhotos() - return 1st photo by default");
        result = m_InputPhotoRawData.get(0);

        return result;
    }

    // raw0 = AF
    // raw1 = Inf
    // raw2 = Macro
    private byte[] processUFocusImages() {
        // check input raw data JPEG
        if ((m_InputPhotoRawData.get(0) == null) || (m_InputPhotoRawData.get(1) == null)) {
            // Both the first and the infinity JPEG are required; without either one, processing
            // stops with a RuntimeException.
            throw new RuntimeException("No JPEG raw data");
        }

        // check input raw data YUV
        boolean isYUVAvailable = true;
        // The YUV copies are optional: both must be present, and they are passed only when not on
        // the MTK platform.
        if ((m_InputPhotoYUVRawData.get(0) == null) || (m_InputPhotoYUVRawData.get(1) == null)) {
            LOG.W(TAG, "processUFocusImages() - YUV raw data incomplete(missing), use JPEG to process");
            isYUVAvailable = false;
        }

        // load native library
        boolean isSuccessfullyLoaded = loadUFocusLibrary();
        // A failed load returns null, which processPhotos replaces with the first JPEG.
        if (!isSuccessfullyLoaded) {
            LOG.E(TAG, "processUFocusImages() - Fail to load ufocus library");
            return null;
        }

        Reference<byte[]> processedResult = new Reference<>();

        // check AF bounds
        if (m_AFBounds == null) {
            // No autofocus event supplied bounds, so the centre default is mapped using the
            // current resolution and rotation.
            LOG.W(TAG, "processUFocusImages() - AF_bounds is null, calculate default bounds");
            CameraThread thread = getCameraThread();
            Resolution resolution = m_ResolutionManager.photoResolution.getValue();
            UIRotation rotation = thread.captureRotation.getValue();
            m_LastNormalizedAFBounds = new RectF(DEFAULT_AUTO_FOCUS_AREA);
            Size photoSize = new Size(resolution.getWidth(), resolution.getHeight());
            m_AFBounds = calculatePhotoBasedAFBounds(m_LastNormalizedAFBounds, photoSize, rotation);
        }

        // process
        int result = 0;
        CameraNativeLibrary.load();
        // The focus argument is the step, or the distance in hundredths rounded half up: 0.456
        // gives (int)(45.6 + 0.5) = 46. The macro slot is passed as null.
        result = processUFocusImages(m_InputPhotoRawData.get(0), // AF_raw
                                     m_InputPhotoRawData.get(1), // Inf_raw
                                     null,                       // Macro_raw
                                     (isYUVAvailable && !DisplayDevice.isMTKPlatform() ? m_InputPhotoYUVRawData.get(0) : null),  // AF_YUV
                                     (isYUVAvailable && !DisplayDevice.isMTKPlatform() ? m_InputPhotoYUVRawData.get(1) : null),  // Inf_YUV
                                     m_PhotoSize.width,
                                     m_PhotoSize.height,
                                     (BLOCK_CAPTURE_USING_FOCUS_STEPS ? m_CurrentAFStep : (int) (m_CurrentAFDistance * 100.0f + 0.5f)),   // AF step or distance
                                     m_AFAccelerometerValues,   // Acc values for AF
                                     m_InfAccelerometerValues,  // Acc values for capture
                                     m_AFBounds.x,
                                     m_AFBounds.y,
                                     m_AFBounds.width,
                                     m_AFBounds.height,
                                     processedResult);

        // Any code other than NO_ERROR is reported to the UI, but any output is still returned.
        m_ProcessResultCode = UFocusEngineErrorCode.findMatchingCode(result);
        LOG.V(TAG, "processUFocusImages() - result code = " + result + ", matching code name = " + m_ProcessResultCode.toString());
        if (m_ProcessResultCode != UFocusEngineErrorCode.NO_ERROR) {
            sendMessage(m_UI, MSG_CHECK_PROCEED_PROCESSING_IMAGE, 0, 0, m_ProcessResultCode);
        }

        return processedResult.target;
    }

    /**
     * Builds the review thumbnail and its on-screen rectangle from the final JPEG.
     */
    private ReviewImage createReviewImage(byte[] photo) {
        LOG.V(TAG, "createReviewImage() - start");

        ReviewImage reviewImage = new ReviewImage();
        int rotation = 0;
        UIRotation uiRotation = this.getUIRotation();
        // The rotation is the UI surface angle relative to the base orientation, wrapped once into
        // 0..359, so -90 becomes 270 and 360 becomes 0.
        if (UIRotation.isLandscapeMode()) {
            rotation += uiRotation.getSurfaceDegrees() - UIRotation.Landscape.getSurfaceDegrees();
        } else {
            rotation += uiRotation.getSurfaceDegrees() - UIRotation.Portrait.getSurfaceDegrees();
        }
        LOG.V(TAG, "createReviewImage() - rotation = " + rotation);
        if (rotation >= 360) {
            rotation -= 360;
        } else if (rotation < 0) {
            rotation += 360;
        }

        // calculate bounds
        Rect destSize = null;
        Rect orgPhotoRect = null;
        // Both branches give getRatioStretchBounds the size with the longer side as width, so a
        // 3000 x 4000 portrait photo is passed as 4000 x 3000.
        if (m_PhotoSize.width > m_PhotoSize.height) {
            orgPhotoRect = new Rect(0, 0, ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight);
            destSize = ImageUtility.getRatioStretchBounds(orgPhotoRect, m_PhotoSize, false);
        } else {
            orgPhotoRect = new Rect(0, 0, ScreenResolution.CURRENT.actualWidth, ScreenResolution.CURRENT.actualHeight);
            destSize = ImageUtility.getRatioStretchBounds(orgPhotoRect, new Size(m_PhotoSize.height, m_PhotoSize.width), false);
        }
        Size orgPhotoSize = new Size(destSize.right - destSize.left, destSize.bottom - destSize.top);
        reviewImage.bounds = destSize;

        LOG.V(TAG, "onCaptureStateChanged() - resultBounds = " + reviewImage.bounds);
        // The thumbnail is created for the size of the computed rectangle and the rotation found
        // above.
        reviewImage.bitmap = ThumbnailUtility.createJpegThumbnailWithOrientation(photo, m_PhotoSize, orgPhotoSize, rotation);

        LOG.V(TAG, "createReviewImage() - end");

        return reviewImage;
    }

    /**
     * Returns every per-capture field to its initial value, unlocks exposure and white balance,
     * and restores focus if infinity or macro was applied. It then tells the UI and ends in READY,
     * which takePicture needs.
     */
    private void resetState() {
        LOG.V(TAG, "resetState() - start");

        // Reset flag
        m_ShutterIndex = 0;
        m_JpegIndex = 0;
        m_RawIndex = 0;
        m_TakePictureIndex = 0;
        m_CaptureHandle = null;
        m_ExifTags = null;
        m_SaveImageTask = null;
        m_CaptureRotation = null;
        m_PhotoSize = null;
        m_CurrentAFStep = 0;
        m_CurrentAFDistance = 0.0f;
        m_ProcessResultCode = UFocusEngineErrorCode.NO_ERROR;
        m_DualLensJpsData = null;
        m_DualLensMaskData = null;
        m_IsTargetInRangeWhileTakingPicture = true;
        m_IsDualLensCoveredBeforeTakePicture = false;

        for (int i = 0; i < m_InputPhotoRawData.size(); i++) {
            m_InputPhotoRawData.set(i, null);
        }

        for(int i = 0; i < m_InputPhotoYUVRawData.size(); i++) {
            m_InputPhotoYUVRawData.set(i, null);
        }

        unlockAEAWB();

        // The restore must run before m_OriginalFocusMode is cleared, because restoreFocusMode
        // reads that field.
        if (m_IsFocusModeChanged) {
            restoreFocusMode();
        }
        m_OriginalFocusMode = null;

        sendMessage(m_UI, MSG_ENTERED);

        // READY is set last, so takePicture cannot pass its state check before the cleanup has
        // finished.
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.READY);
        LOG.V(TAG, "resetState() - end");
    }

    /**
     * Single lens only. Applies the saved mode and pushes the parameters even when the saved mode
     * is null, then clears m_IsFocusModeChanged.
     */
    private void restoreFocusMode() {
        if (getProperty(PROPERTY_UFOCUS_TYPE) != UFocusType.SingleLens) {
            LOG.V(TAG, "restoreFocusMode() - not SingleLens, don't need to restore");
            return;
        }

        LOG.V(TAG, "restoreFocusMode() - start");

        if (m_OriginalFocusMode == null) {
            LOG.W(TAG, "restoreFocusMode() - original focus mode is null");
        }

        CameraController controller = getCameraController();

        if (controller != null) {
            controller.setFocusMode(m_OriginalFocusMode);
            controller.doSetCameraParameters();

        } else {
            LOG.E(TAG, "restoreFocusMode() - cannot restore focus mode since no controller available");
        }

        m_IsFocusModeChanged = false;
        LOG.V(TAG, "restoreFocusMode() - end");
    }

    /**
     * Strings passed to the camera: the app-mode value and key used by setMTKDualLensProperty, the
     * dual-lens parameter name, and the refocus file-name argument.
     */
    private static final String APP_MODE_NAME_MTK_DUAL_CAMERA = "MtkStereo";
    private static final String ROPERTY_KEY_CLIENT_APPMODE = "client.appmode";
    private static final String PARAM_ENABLE_DUAL_LENS = "enable-dual-lens";
    private static final String REFOCUS_TAG = "refocus";

    /**
     * Starts preview under the activity's preview resource lock, and only when a controller exists
     * and the preview resource is ready. It returns whether preview was started.
     */
    private boolean startPreviewBeforeTakingPicture() {
        synchronized (getCameraActivity().getPreviewResourceLock()) {
            CameraController controller = getCameraController();
            if (controller == null) {
                LOG.E(TAG, "startPreviewBeforeTakingPicture() - cannot find camera controller, skip process");
                return false;
            }

            if (!getCameraActivity().isPreviewResourceReady()) {
                LOG.E(TAG, "takeNextPicture() - Preview resource is unavailable");
                return false;
            }

            controller.startPreview();
            return true;
        }
    }

    /**
     * Applies infinity focus immediately and flags the change, so resetState restores the saved
     * mode.
     */
    private void prepareTakingInfinityPhoto() {
        LOG.V(TAG, "prepareTakingInfinityPhoto() - start");
        CameraController controller = getCameraController();
        if (controller != null) {
            controller.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            controller.doSetCameraParameters();
            m_IsFocusModeChanged = true;

        } else {
            LOG.E(TAG, "prepareTakingInfinityPhoto() - cannot find camera controller, skip process");
        }
        LOG.V(TAG, "prepareTakingInfinityPhoto() - end");
    }

    /**
     * Applies macro focus immediately and flags the change, so resetState restores the saved mode.
     */
    private void prepareTakingMacroPhoto() {
        LOG.V(TAG, "prepareTakingMacroPhoto() - start");
        CameraController controller = getCameraController();
        if (controller != null) {
            controller.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            controller.doSetCameraParameters();
            m_IsFocusModeChanged = true;

        } else {
            LOG.E(TAG, "prepareTakingMacroPhoto() - cannot find camera controller, skip process");
        }
        LOG.V(TAG, "prepareTakingMacroPhoto() - end");
    }

    /**
     * Starts a JPEG timer for this index, gives the camera a fresh YUV buffer and issues the shot,
     * taking the infinity accelerometer snapshot first. It returns true when the shot was issued.
     * On failure the timer stops, and the failure is reported later through invokeAsync rather
     * than inside this call.
     */
    private boolean takeNextPicture(int index) {
        // start timer
        if (m_TimeoutController != null) {
            m_JpegTimeoutTimerHandle = m_TimeoutController.startTimer("JPEG [" + index + "]", 10000L, m_JpegCallbackTimeoutCallback, this, index);
        }

        CameraController controller = getCameraController();

        // take picture
        int imageSize = (int) (m_PhotoSize.width  * m_PhotoSize.height * 1.5f);
        // Uses the same 1.5 bytes per pixel as the first shot, from the same m_PhotoSize.
        m_RawPictureDataBuffer = new byte[imageSize];
        LOG.V(TAG, "takePicture() - raw picture buffer size = " + imageSize);
        if (controller != null) {
            controller.addRawImageCallbackBuffer(m_RawPictureDataBuffer);
        } else {
            LOG.E(TAG, "takeNextPicture() - unable to add raw call-back buffer since no camera controller");
        }

        LOG.V(TAG, "Take picture [", index, "]");

        try {
            m_InfAccelerometerValues = (m_LastAccelerometerValues != null) ? m_LastAccelerometerValues.clone() : new float[3];

            // A null controller throws here, which sends control down the failure path.
            controller.takePicture(this, m_RawPictureCallback, null, this);

            m_TakePictureIndex = index;

            return true;

        } catch (Throwable e) {
            LOG.E(TAG, "takeNextPicture() - Cannot take picture [" + index + "]", e);

            if (m_TimeoutController != null) {
                m_TimeoutController.stopTimer(m_JpegTimeoutTimerHandle);
                m_JpegTimeoutTimerHandle = null;
            }

            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    onTakingPictureFailed(m_CaptureHandle);
                }
            });
        }

        return false;
    }

    /**
     * Synchronized on the class and cached in a static flag, so the library loads once across all
     * instances. A failed search or load is not cached, so the next call tries again.
     */
    private static boolean loadUFocusLibrary() {
        synchronized (UFocusController.class) {
            if (m_IsSingleLensUFocusLibraryLoaded) {
                return true;
            }

            // The app's own native library directory is tried first. A fixed list of system and
            // install directories follows, each tried only when the previous file is missing.
            File ufocusLibraryFile = new File(Path.combine(CameraApplication.current().getApplicationInfo().nativeLibraryDir, "libhtc_ufocusprocess.so"));
            if (!ufocusLibraryFile.exists()) {
                ufocusLibraryFile = new File(Path.combine("/system/lib", "libhtc_ufocusprocess.so"));
            }

            if (!ufocusLibraryFile.exists()) {
                ufocusLibraryFile = new File(Path.combine("/system/app/Camera/lib/arm", "libhtc_ufocusprocess.so"));
                if (!ufocusLibraryFile.exists()) {
                    ufocusLibraryFile = new File(Path.combine("/system/priv-app/Camera/lib/arm", "libhtc_ufocusprocess.so"));
                    if (!ufocusLibraryFile.exists()) {
                        ufocusLibraryFile = new File(Path.combine("/data/app/com.htc.camera-2/lib/arm", "libhtc_ufocusprocess.so"));
                        if (!ufocusLibraryFile.exists()) {
                            ufocusLibraryFile = new File(Path.combine("/data/app/com.htc.camera-1/lib/arm", "libhtc_ufocusprocess.so"));
                        }
                    }
                }
            }

            if (ufocusLibraryFile.exists()) {
                String fileName = ufocusLibraryFile.getAbsolutePath();
                LOG.V(UFocusController.class.getSimpleName(), "loadUFocusLibrary() - Load '", fileName, "'");
                m_IsSingleLensUFocusLibraryLoaded = loadUFocusLibrary(fileName);
                return m_IsSingleLensUFocusLibraryLoaded;
            }

            LOG.E(UFocusController.class.getSimpleName(), "loadUFocusLibrary() - Cannot find ufocus library");
            return false;
        }
    }

    /**
     * Portrait swaps the resolution so the shorter side is the width: 4000 x 3000 becomes 3000
     * wide and 4000 high. Without a manager or a resolution, the fresh Size is left as
     * constructed.
     */
    private void updatePhotoSize() {
        m_PhotoSize = new Size();
        if (m_ResolutionManager != null) {
            Resolution photoResolution = m_ResolutionManager.photoResolution.getValue();
            if (photoResolution == null) {
                LOG.E(TAG, "updatePhotoSize() - No photo resolution");
                return;
            }
            UIRotation uiRotation = getCameraThread().captureRotation.getValue();
            if (uiRotation.isPortrait()) {
                m_PhotoSize.height = photoResolution.getWidth();
                m_PhotoSize.width = photoResolution.getHeight();
            } else {
                m_PhotoSize.height = photoResolution.getHeight();
                m_PhotoSize.width = photoResolution.getWidth();
            }
        } else {
            LOG.E(TAG, "updatePhotoSize() - No ICaptureResolutionManager interface");
        }
    }

    /**
     * Save task for single lens and for a covered dual lens. It passes the handle and JPEG to the
     * base task and keeps the rotation.
     */
    private class SaveUFocusSingleLensImageTask extends SaveImageTask {
        
        private final UIRotation uiRotation;
        
        public SaveUFocusSingleLensImageTask(CaptureHandle handle, byte[] jpegData, Hashtable<String, String> exifTags, UIRotation uiRotation) {
            super(UFocusController.this.getCameraThread(), handle, jpegData);
            this.uiRotation = uiRotation;
        }
    }

    /**
     * Passes a null JPEG to the base task and writes the JPEG, JPS and mask itself in
     * onSaveMediaToFile.
     */
    private class SaveUFocusDualLensImageTask extends SaveImageTask {

        private final byte[] m_JpegRawData;
        private final byte[] m_JpsData;
        private final byte[] m_MaskData;

        public SaveUFocusDualLensImageTask(CaptureHandle handle, byte[] jpegRawData, byte[] jpsData, byte[] maskData) {
            super(UFocusController.this.getCameraThread(), handle, null);
            this.m_JpegRawData = jpegRawData;
            this.m_JpsData = jpsData;
            this.m_MaskData = maskData;
        }

        /**
         * Sets the base class's isDualLens flag before the base class prepares the path.
         */
        @Override
        protected boolean onPrepareSavingMediaToFile(Path filepath) {
            isDualLens = true;
            return super.onPrepareSavingMediaToFile(filepath);
        }

        /**
         * The trailer ints are the JPEG size, the JPS size, the mask offset (JPEG + JPS) and the
         * mask size. For example, 3,000,000, 1,000,000 and 500,000 bytes give 3,000,000,
         * 1,000,000, 4,000,000 and 500,000, in a file of 4,500,024 bytes. A null array throws
         * inside the try, so the save returns false and finally still closes the stream.
         */
        @Override
        protected boolean onSaveMediaToFile(Path path) {
            // file layout: JPEG, JPS, mask, trailer magic, then the big-endian sizes
            final byte[] SMP_TRAILER_MAEGIC = new byte[] {'h','t','c','I',(byte)0xD1,(byte)0xD2,(byte)0xD3,(byte)0xD4};
            FileOutputStream outputStream = null;
            boolean result = false;
            try {
                int jpegSize = m_JpegRawData.length;
                int jpsSize = m_JpsData.length;
                int maskSize = m_MaskData.length;

                LOG.W(TAG, "onSaveMediaToFile() - filepath = " + path.getFullPath());
                outputStream = new FileOutputStream(path.getFullPath());
                outputStream.write(m_JpegRawData);
                outputStream.write(m_JpsData);
                outputStream.write(m_MaskData);
                outputStream.write(SMP_TRAILER_MAEGIC);
                // Sixteen bytes hold the four ints, written through a big-endian IntBuffer view of
                // the same array.
                byte[] buf = new byte[16];
                IntBuffer tBuf = ByteBuffer.wrap(buf).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
                tBuf.put(jpegSize);
                tBuf.put(jpsSize);
                tBuf.put(jpegSize + jpsSize);
                tBuf.put(maskSize);
                outputStream.write(buf);
                result = true;
                isDualLens = true;
            } catch (Throwable e) {
                LOG.E(TAG, "onSaveMediaToFile() - Fail to save image", e);
                result = false;
            } finally {
                FileUtility.closeSilently(outputStream);
            }

            return result;
        }
    }

    /**
     * Rectangle in photo pixels that is passed to the native call; toString exists only for
     * logging.
     */
    private class AFRectangle {
        int x;
        int y;
        int width;
        int height;

        public AFRectangle(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "(x, y, w, h) = (" + x + ", " + y + ", " + width + ", " + height + ")";
        }
    }

    /**
     * Bitmap and screen bounds, sent to the UI together.
     */
    private class ReviewImage {
        Bitmap bitmap = null;
        Rect bounds = null;
    }

    // maps normalized AF bounds to a rectangle in photo pixels for the given rotation
    private AFRectangle calculatePhotoBasedAFBounds(RectF normalizedBounds, Size photoSize, UIRotation rotation) {
        // limit bounds range
        normalizedBounds = new RectF(normalizedBounds);
        // The copy above lets clamping leave the caller's rectangle untouched; each edge is
        // limited to 0..1.
        if (normalizedBounds.left < 0) {
            normalizedBounds.left = 0;
        }

        if (normalizedBounds.right > 1F) {
            normalizedBounds.right = 1F;
        }

        if (normalizedBounds.top < 0) {
            normalizedBounds.top = 0;
        }

        if (normalizedBounds.bottom > 1F) {
            normalizedBounds.bottom = 1F;
        }

        // calculate bounds in sensor space
        Rect sensorBasedBounds = new Rect();
        // Pixel edges round half up. With (0.1, 0.2, 0.3, 0.4) on a 4000 x 3000 photo, left is
        // 400, top 600, right 1200 and bottom 1200, giving a width of 800 and a height of 600.
        sensorBasedBounds.left = (int) ((normalizedBounds.left * photoSize.width) + 0.5f);
        sensorBasedBounds.top = (int) ((normalizedBounds.top * photoSize.height) + 0.5f);
        sensorBasedBounds.right = (int) ((normalizedBounds.right * photoSize.width) + 0.5f);
        sensorBasedBounds.bottom = (int) ((normalizedBounds.bottom * photoSize.height) + 0.5f);

        // calculate bounds in screen space
        float width = sensorBasedBounds.width();
        float height = sensorBasedBounds.height();
        PointF radius = new PointF(sensorBasedBounds.left, sensorBasedBounds.top);
        AFRectangle result = null;
        // Each case gives the top-left corner and size in the rotated frame, and the portrait
        // cases swap width and height. From the example: Landscape gives (400, 600, 800, 600) and
        // Portrait (3000 - 600 - 600 = 1800, 400, 600, 800). InversePortrait gives (600, 4000 -
        // 400 - 800 = 2800, 600, 800) and InverseLandscape (2800, 1800, 800, 600).
        switch (rotation) {
        case Portrait:
            // top-left corner
            result = new AFRectangle((int)(photoSize.height - radius.y - height + 0.5f),
                                     (int)(radius.x + 0.5f),
                                     (int)(height + 0.5f),
                                     (int)(width + 0.5f));
            break;

        case Landscape:
            // top-left corner
            result = new AFRectangle((int)(radius.x + 0.5f),
                                     (int)(radius.y + 0.5f),
                                     (int)(width + 0.5f),
                                     (int)(height + 0.5f));
            break;

        case InversePortrait:
            // top-left corner
            result = new AFRectangle((int)(radius.y + 0.5f),
                                     (int)(photoSize.width - radius.x - width + 0.5f),
                                     (int)(height + 0.5f),
                                     (int)(width + 0.5f));
            break;

        case InverseLandscape:
            // top-left corner
            result = new AFRectangle((int)(photoSize.width - radius.x - width + 0.5f),
                                     (int)(photoSize.height - radius.y - height + 0.5f),
                                     (int)(width + 0.5f),
                                     (int)(height + 0.5f));
            break;
        }

        LOG.V(TAG, "calculatePhotoBasedAFBounds() - normalized = " + normalizedBounds.toString());
        LOG.V(TAG, "calculatePhotoBasedAFBounds() - result = " + result.toString());

        return result;
    }

    // enlarges the face bounds by half of their size on both sides along the vertical axis of the capture, clamped to [0, 1]
    private RectF calculateNewFaceFocusBounds(RectF faceFocusBounds, UIRotation rotation) {
        RectF result = new RectF(faceFocusBounds);
        float dimension = 0;

        // Each side grows by half the extent, which doubles it. A landscape face spanning 0.4 to
        // 0.5 vertically becomes 0.35 to 0.55; other rotations grow left and right instead.
        if (rotation.isLandscape()) {
            dimension = result.height();
            result.top = result.top - (dimension / 2);
            result.bottom = result.bottom + (dimension / 2);
        } else {
            dimension = result.width();
            result.left = result.left - (dimension / 2);
            result.right = result.right + (dimension / 2);
        }

        // Clamping comes after the growth: a landscape face spanning 0.9 to 1.0 grows to 0.85 to
        // 1.05 and is then cut to 0.85 to 1.
        if (result.left < 0) {
            result.left = 0;
        }

        if (result.right  > 1) {
            result.right = 1;
        }

        if (result.top < 0) {
            result.top = 0;
        }

        if (result.bottom > 1) {
            result.bottom  = 1;
        }

        LOG.V(TAG, "calculateNewFaceFocusBounds() - rotation = " + rotation.toString() + ", height = " + dimension + ", newBounds = " + result.toString());

        return result;
    }
}
