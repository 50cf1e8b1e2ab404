/*
 * Drives the on-screen side of the UFocus capture mode: it enters and leaves the mode for the
 * camera activity, binds to a UFocusController found on the camera thread, and passes sensor,
 * object-tracking and capture-state changes to it as messages. Work coming back from the
 * controller, or from delayed posts this class makes to itself, runs through handleMessage. That
 * method shows and hides bubble toasts, the lens-warning toast, the processing dialog,
 * focus-indicator states and the review image. Most listeners registered in initializeOverride
 * only act while PROPERTY_IS_UFOCUS_ACTIVE is true. So enterInternal sets that flag before UI work
 * happens, and exit clears it last, after releasing the handles it holds.
 */
package com.htc.camera.ufocus;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Message;

import com.htc.camera.BubbleToastPriority;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraType;
import com.htc.camera.CaptureHandle;
import com.htc.camera.component.CaptureUIBlockManager;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.ICaptureBar;
import com.htc.camera.IFlashController;
import com.htc.camera.IObjectTracker;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.component.ProcessingDialogManager;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.Component;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IFocusIndicator;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.ui.ToastComponent;

import java.util.List;

public class UFocusUI extends IUFocusController {
    /**
     * Message codes are MESSAGE_BASE plus an offset, so MESSAGE_LOCK_ROTATION is 10001. All are
     * dispatched in handleMessage. Several, such as MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED and
     * MESSAGE_TAKING_PICTURE_ABORTING, are also posted to m_Controller, whose own handler reads
     * them.
     */
    private static final int MESSAGE_BASE = 10000;
    private final static int MESSAGE_HIDE_ERROR_TOAST = MESSAGE_BASE+9;
    private final static int MESSAGE_HIDE_LENS_COVERED_TOAST = MESSAGE_BASE+14;
    private final static int MESSAGE_HIDE_TOAST = MESSAGE_BASE+8;
    private final static int MESSAGE_IMAGE_PROCESSING = MESSAGE_BASE+3;
    private final static int MESSAGE_IMAGE_PROCESSING_COMPLETED = MESSAGE_BASE+4;
    private final static int MESSAGE_LOCK_ROTATION = MESSAGE_BASE+1;
    private final static int MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED = MESSAGE_BASE+7;
    private final static int MESSAGE_REVIEW_IMAGE_RECEIVED = MESSAGE_BASE+5;
    private final static int MESSAGE_SHOW_ERROR_TOAST = MESSAGE_BASE+10;
    private final static int MESSAGE_SHOW_RANGE_TOAST = MESSAGE_BASE+19;
    private final static int MESSAGE_SHOW_LENS_BLOCKED_WARNING_TOAST  = MESSAGE_BASE+12;
    private final static int MESSAGE_SHOW_PROCESSING_DIALOG = MESSAGE_BASE+21;
    private static final int MESSAGE_LENS_WARNING_CLEARED  = MESSAGE_BASE+13;
    private final static int MESSAGE_CLOSE_LENS_COVERED_TOAST = MESSAGE_BASE+15;
    private final static int MESSAGE_SHOW_NOTIFY_USER_CAPTURE_STEADY_TOAST = MESSAGE_BASE+11;
    private final static int MESSAGE_HIDE_PROCESSING_DIALOG = MESSAGE_BASE+20;
    private final static int MESSAGE_TAKING_PICTURE_ABORTING = MESSAGE_BASE+6;
    private final static int MESSAGE_UNLOCK_ROTATION= MESSAGE_BASE+2;
    private final static int MESSAGE_HANDLE_ON_AF_STARTED = MESSAGE_BASE+16;
    private final static int MESSAGE_HANDLE_ON_AF_SUCCEEDED = MESSAGE_BASE+17;
    private final static int MESSAGE_HIDE_FOCUS_ACTIVE = MESSAGE_BASE+18;
    
    private ICameraMenuUI m_CameraMenuUI;
    private ICameraPreviewOverlay m_CameraPreviewOverlay;
    private ICaptureBar m_CaptureBar;
    private CaptureUIBlockManager m_CaptureUIBlockManager;
    private CloseableHandle m_DisableCaptureBarHandle;
    /**
     * Last accepted accelerometer reading. It is overwritten in place by copyAccelerometerValues,
     * so it is cloned before being handed to the controller, and the message then carries a
     * snapshot that later readings cannot change.
     */
    private final float[] m_LastAccelerometerValues = new float[3];
    private Handle m_LockedCapturingRotationHandle;
    private ObjectTrackingInfo m_LastLargestObjectInfo;
    
    private IUIRotationManager m_RotationManager;
    private boolean m_IsSensorStarted = false;
    /**
     * Forwards raw sensor readings only while the capture state is READY; in REVIEW, PROCESSING or
     * any other state each event is dropped.
     */
    private final SensorEventListener m_AccelerometerListener = new SensorEventListener() {
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        }

        public void onSensorChanged(final SensorEvent event) {
            switch(getProperty(PROPERTY_CAPTURE_STATE)) {
            case READY:
                // The three axes are copied into a fresh array because Android may reuse
                // SensorEvent.values for later events.
                final float[] values = new float[]{event.values[0], event.values[1], event.values[2]};
                onAccelerometerValuesChanged(values);
                break;
                
            case REVIEW:
            case PROCESSING:
            default:
                break;
            }
        }
    };
    
    private ProcessingDialogManager m_ProcessingDialogManager;
    private Handle m_ProcessingDialogHandle;
    /**
     * Closes the dialog opened by showProcessingDialog and clears its handle, so a second call, or
     * a call with no dialog open, returns without touching the manager.
     */
    private void hideProcessingDialog(){
        
        if (m_ProcessingDialogManager == null) {
            LOG.E(TAG,"showProcessingDialog() - cannot find IProcessingDialogManager");
            return;
        }
        if (m_ProcessingDialogHandle == null) {
            return;
        }
        
        LOG.V(TAG, "hideProcessingDialog()");
        m_ProcessingDialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
        m_ProcessingDialogHandle = null;
    }
    
    /**
     * Handle of the single ordinary bubble toast. The show methods check it to decide whether to
     * replace the toast or leave it up.
     */
    private Handle m_ToastHandle;    
    private IBubbleToastManager m_ToastManager;
    /**
     * Looks up the toast manager lazily on first use, because it may not be available when this
     * component is built. m_ToastHandle is cleared after closing so later shows start fresh.
     */
    private void hideToastMessage() {
        
        if (m_ToastManager == null) {
            m_ToastManager = getUIComponent(IBubbleToastManager.class);
        }
        
        if (m_ToastManager != null) {
            if (m_ToastHandle != null) {
                LOG.V(TAG, "hideToastMessage()");
                m_ToastManager.closeBubbleToast(m_ToastHandle);
                m_ToastHandle = null;
            }
        }
        else {
            LOG.E(TAG, "hideToastMessage() - cannot find interface IToastManager");
        }
    }
    
    /**
     * Review bitmap and its destination rectangle, set together from MESSAGE_REVIEW_IMAGE_RECEIVED
     * and drawn by onDrawPreviewOverlay. The bitmap is recycled when the next preview's first
     * frame arrives.
     */
    private Bitmap m_ReviewImage;
    private Rect m_ReviewImageBounds;
    
    private Handle m_ErrorToastHandle;
    /**
     * Same lazy lookup as hideToastMessage, but for the error toast, which has its own handle so
     * closing one toast never closes the other.
     */
    private void hideErrorToastMessage() {
        
        if (m_ToastManager == null) {
            m_ToastManager = getUIComponent(IBubbleToastManager.class);
        }
        
        if (m_ToastManager != null) {
            if (m_ErrorToastHandle != null) {
                LOG.V(TAG, "hideErrorToastMessage()");
                m_ToastManager.closeBubbleToast(m_ErrorToastHandle);
                m_ErrorToastHandle = null;
            }
        }
        else {
            LOG.E(TAG, "hideToastMessage() - cannot find interface IToastManager");
        }
    }
    
    /**
     * Message code held back while the switch-camera carousel is open. It is replayed by
     * onSwitchCameraCarouselUIStateChanged when the carousel closes, and dropped by exit or
     * MESSAGE_HIDE_TOAST.
     */
    private Integer m_PendingToastMessage = null;
    /*package*/ boolean m_IsDuoLensWarningReceived = false;
    /**
     * Kind of the latest duo-lens warning. showLensCoveredToastMessage picks its text from this
     * value, and exit resets it to READY.
     */
    private DuoLensWarningType m_CurrentDuoLensWarningType = DuoLensWarningType.READY;
    
    //All used UI components
    /*package*/ IObjectTracker m_ObjectTracker;
    /**
     * Handle returned by IFlashController.disableFlash; keeping it lets exit or a re-entry give
     * the same handle back to enableFlash.
     */
    Handle m_DisableFlashHandle;
    /*package*/ IFlashController m_FlashController;
    /*package*/ IFocusIndicator m_FocusIndicator;
    /**
     * Non-null only while single-lens UFocus has fast shot-to-shot turned off; exit hands it back
     * to restoreFastShotToShot.
     */
    private Handle m_DisableFastShotToShotHandle;
    ISwitchCameraCarouselUI m_SwichCameraCarousel;
        
    
    /*package*/ boolean m_IsDisableFlash;
    private boolean m_IsUIInitialized;
    private UFocusController m_Controller;
    /*package*/ UFocusUI(HTCCamera activity) {
        super("UFocus UI Controller", true, activity, false, 0, 0);
    }

    /**
     * Example: {0.1, 9.8, 0.2} is stored as given. {0, 0, 0} with skipZero true is ignored and the
     * previous reading kept. A null or shorter-than-three array resets the stored reading to zeros
     * whatever skipZero is.
     */
    private void copyAccelerometerValues(float[] sensorValues, boolean skipZero){
        if (sensorValues != null && sensorValues.length >= 3){
            if (skipZero){
                if (sensorValues[0] == 0 && sensorValues[1] == 0 && sensorValues[2] == 0){
                    return;
                }
            }
            
            m_LastAccelerometerValues[0] = sensorValues[0];
            m_LastAccelerometerValues[1] = sensorValues[1];
            m_LastAccelerometerValues[2] = sensorValues[2];
        }
        else {
            m_LastAccelerometerValues[0] = 0.0F;
            m_LastAccelerometerValues[1] = 0.0F;
            m_LastAccelerometerValues[2] = 0.0F;
        }
    }
    
    /**
     * Flags saved by enter so that a deferred entry, finished later by enterInternal(true), can
     * pass the same flags to the controller.
     */
    private int m_Flags;
    @Override
    public boolean enter(final int flags) {
        // Flags must be stored before enterInternal, which reads m_Flags when it calls
        // m_Controller.enter.
        m_Flags = flags;
        // Switches to the main-camera photo mode first. The third argument is false only on an MTK
        // platform that has a sub camera, and the last is true when bit 0 of flags is clear.
        getCameraActivity().switchMode(CameraType.Main, CameraMode.Photo, !DisplayDevice.isMTKPlatform() || !DisplayDevice.hasSubCamera(), (flags & 1) == 0);
        return enterInternal(false);
    }
    
    /**
     * With rebinding false a second entry is a no-op. With rebinding true, as called from
     * onCameraThreadRunning, the active check is bypassed so a deferred entry can now reach the
     * controller.
     */
    private boolean enterInternal(final boolean rebinding) {
        LOG.V(TAG, "enterInternal()");
        threadAccessCheck();
        
        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE) && !rebinding) {
            LOG.W(TAG, "enterInternal() - UFocus mode is already entered");
            return true;
        }
        
        // When the camera thread or controller is not ready yet, the mode is marked active anyway
        // and entry is finished later by the isCameraThreadRunning trigger, which calls
        // onCameraThreadRunning.
        if (!linkToController()) {
            LOG.W(TAG, "enterInternal() - No UFocusController, enter later");
            setReadOnlyProperty(PROPERTY_IS_UFOCUS_ACTIVE, true);
            return true;
        }
        
        final HTCCamera activity = getCameraActivity();
        // A refusal from the controller leaves PROPERTY_IS_UFOCUS_ACTIVE unchanged, so none of the
        // gated listeners start reacting.
        if (!m_Controller.enter(m_Flags)) {
            return false;
        }
        
        setReadOnlyProperty(PROPERTY_IS_UFOCUS_ACTIVE, true);
        // If preview is not started yet, initializeUI runs later from the
        // PROPERTY_CAMERA_PREVIEW_STATE trigger through onCameraPreviewStarted.
        if (activity.getProperty(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE) == CameraPreviewState.STARTED) {
            initializeUI();
        }
        
        if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
            m_IsDisableFlash = true;
            
            // Any earlier fast shot-to-shot handle is restored before a new one is requested, so
            // only one disable request is held at a time.
            if (m_DisableFastShotToShotHandle != null) {
                activity.restoreFastShotToShot(m_DisableFastShotToShotHandle);
                m_DisableFastShotToShotHandle = null;
            }
            m_DisableFastShotToShotHandle = activity.disableFastShotToShot("UFocus");
        }
        else if(getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens) {
            activity.lockZoom();
            m_IsDisableFlash = true;
            // A lens warning may have arrived while the mode was inactive; handleMessage still
            // records it, and it is shown here.
            if(m_IsDuoLensWarningReceived){
                showLensCoveredToastMessage(true);
            }
        }
        
        // If the flash controller has not been delivered yet, the IFlashController callback in
        // initializeOverride disables flash when it arrives, because m_IsDisableFlash is already
        // set.
        if (m_IsDisableFlash) {
            if (m_FlashController != null) {
                LOG.V(TAG, "initializeUI() - disable flash");
                // An old disable handle is given back before taking a new one, so repeated entries
                // do not stack disable requests.
                if (m_DisableFlashHandle != null) {
                    m_FlashController.enableFlash(m_DisableFlashHandle);
                    m_DisableFlashHandle = null;
                }
                m_DisableFlashHandle = m_FlashController.disableFlash();
            }
            else {
                LOG.E(TAG, "initializeUI() - cannot find interface IFlashController, unable to disable flash");
            }
        }
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.READY);
        
        return true;
    }

    /**
     * Undoes entry in order: rotation lock, zoom lock, flash, fast shot-to-shot, focus indicator,
     * lens toast, capture bar, dialog and toasts. The controller is told to exit last, before the
     * active flag is cleared.
     */
    @Override
    public void exit(final int flags) {
        LOG.V(TAG, "exit() - start");
        threadAccessCheck();
        
        if (!isRunning()) {
            LOG.E(TAG, "exit() - Component is not running");
            return;
        }
        
        if (!getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
            LOG.W(TAG, "exit() - UFocus mode is not entered");
            return;
        }
        
        final HTCCamera activity = getCameraActivity();
        // Cleared first so a carousel closing during or after exit cannot replay an out-of-date
        // toast.
        m_PendingToastMessage = null;
        
        //Rotation
        unlockRotation();       
        
        if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens) {
            if (activity != null) {
                activity.unlockZoom();
            }
            else {
                LOG.W(TAG, "exit() - cannot find activity, skipp unlock zoom process");
            }
        }
        //Restore flash status
        if (m_DisableFlashHandle != null) {
            m_FlashController.enableFlash(m_DisableFlashHandle);
            m_DisableFlashHandle = null;
        }
        
        if (m_DisableFastShotToShotHandle != null) {
            getCameraActivity().restoreFastShotToShot(m_DisableFastShotToShotHandle);
            m_DisableFastShotToShotHandle = null;
        }
        
        //Reset focus indicator status
        if (m_SetFocusIndicatorStateHandle != null) {
            m_SetFocusIndicatorStateHandle = CloseableHandle.close(m_SetFocusIndicatorStateHandle);
        }
        
        //Reset lens warning toast status
        m_LensCoveredToastHandle = CloseableHandle.close(m_LensCoveredToastHandle);
        // Warning state is reset with the toast, so the next entry does not replay a lens warning
        // from this session.
        m_IsDuoLensWarningReceived = false;
        m_CurrentDuoLensWarningType = DuoLensWarningType.READY;
        
        //If we disabled capture UI, recover it
        m_DisableCaptureBarHandle = CloseableHandle.close(m_DisableCaptureBarHandle);
        
        //Processing dialog
        hideProcessingDialog();
        
        hideToastMessage();
        hideErrorToastMessage();
        
        // linkToController may bind here if the controller was never reached during entry, so it
        // can still be told to exit.
        if (!linkToController()) {
            LOG.E(TAG, "exit() - No UFocus controller");
        }
        else {
            LOG.V(TAG, "exit() - notify controller to exit");
            m_Controller.exit(0);
        }
        // Cleared last, so listeners gated on this flag keep running until teardown has finished.
        setReadOnlyProperty(PROPERTY_IS_UFOCUS_ACTIVE, false);
        LOG.V(TAG, "exit() - end");
    }

    @SuppressWarnings("unused")
    private ObjectTrackingInfo findLargestObject(List<ObjectTrackingInfo> objList){
        float maxSize = -1;
        float curSize = -1;
        ObjectTrackingInfo result = null;
        LOG.V(TAG, "findLargestObject()");
        if (objList == null){
            LOG.W(TAG, "findLargestObject() - objList is null");
            result = null;
        }
        else {
            for (int i = 0; i < objList.size(); i++) {
                curSize = objList.get(i).bounds.width() * objList.get(i).bounds.height();                
                if (curSize > maxSize) {
                    result = objList.get(i);
                }
                else {
                    // A smaller area is swapped for the current maximum, so the assignment after
                    // this branch leaves maxSize unchanged.
                    curSize = maxSize;
                }
                maxSize = curSize;
            }
        }
        
        return result;
    }
    
    @Override
    public <TValue> TValue getProperty(PropertyKey<TValue> key) {
        return super.getProperty(key);
    }

    @Override
    protected void handleMessage(Message msg) {
        
        // Runs on this component's handler thread, so state changed here needs no extra locking
        // against other handler work.
        switch(msg.what){
        case MESSAGE_LOCK_ROTATION:
            lockRotation();
            break;
            
        case MESSAGE_UNLOCK_ROTATION:
            unlockRotation();
            break;
            
        case MESSAGE_IMAGE_PROCESSING:
            onImageProcessing();
            break;
            
        case MESSAGE_TAKING_PICTURE_ABORTING:
            onTakingPictureAborting((CaptureHandle)msg.obj);
            break;
            
        case MESSAGE_IMAGE_PROCESSING_COMPLETED:
            onImageProcessingCompleted((CaptureHandle)msg.obj);
            break;
            
        case MESSAGE_REVIEW_IMAGE_RECEIVED:
            // obj is an Object[] of exactly {Bitmap, Rect}, in that order.
            final Object[] resultObjs = (Object[])msg.obj;
            m_ReviewImage = (Bitmap)resultObjs[0];
            m_ReviewImageBounds = (Rect)resultObjs[1];
            
            LOG.V(TAG, "Review image and bounds received");
            break;
            
        case MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED:
            if (!getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                LOG.V(TAG, "Skip message since UFocus is not active now");
                break;
            }
            
            // While the carousel covers the screen, the "target too far" toast is deferred rather
            // than shown. closeExist false means an already visible toast is left in place.
            if (m_IsCarouselOpened) {
                m_PendingToastMessage = MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED;
            }
            else {
                showToastMessage(R.string.ufocus_target_too_far,false);
            }
            break;
            
        case MESSAGE_HIDE_TOAST:
            m_PendingToastMessage = null;
            hideToastMessage();
            break;
            
        case MESSAGE_HIDE_ERROR_TOAST:
            hideErrorToastMessage();
            break;
            
        case MESSAGE_SHOW_ERROR_TOAST:
            onErrorCodeReceived((UFocusEngineErrorCode)msg.obj);
            break;
            
        case MESSAGE_SHOW_NOTIFY_USER_CAPTURE_STEADY_TOAST:
            showToastMessage(R.string.ufocus_notify_steady_capture,true);
            break;
            
        case MESSAGE_SHOW_LENS_BLOCKED_WARNING_TOAST: {
            // The warning is recorded even when the mode is inactive, so enterInternal,
            // onCameraPreviewStarted or reopening the capture UI can show it later.
            m_IsDuoLensWarningReceived = true;
            final DuoLensWarningType warningType = (DuoLensWarningType)msg.obj;
            // Compared before storing, so the toast is redrawn only when the warning kind differs
            // from the last one.
            final boolean duoLensWarningChanged = (m_CurrentDuoLensWarningType != warningType);
            m_CurrentDuoLensWarningType = warningType;
            
            if (!getProperty(PROPERTY_IS_UFOCUS_ACTIVE)){
                LOG.V(TAG, "Skip message since UFocus is not active now");
                break;
            }
            showLensCoveredToastMessage(duoLensWarningChanged);
            break;    
        }
        case MESSAGE_LENS_WARNING_CLEARED:
            m_IsDuoLensWarningReceived = false;
            if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)){
                // A pending hide means the toast was shown under 500 ms ago; that queued hide will
                // close it once it finds the warning cleared. The toast therefore stays up at
                // least that long.
                if (!hasMessages(MESSAGE_HIDE_LENS_COVERED_TOAST)){
                    hideLensCoveredToastMessage();
                }
            }
            else {
                LOG.V(TAG, "Skip message since UFocus is not active now");
                break;
            }   
            break;
            
        case MESSAGE_HIDE_LENS_COVERED_TOAST:
            // The 500 ms hide queued by showLensCoveredToastMessage does nothing if the warning is
            // still active; the toast then closes only when MESSAGE_LENS_WARNING_CLEARED arrives.
            if (!m_IsDuoLensWarningReceived) {
                hideLensCoveredToastMessage();
            }
            break;
            
        case MESSAGE_CLOSE_LENS_COVERED_TOAST:
            hideLensCoveredToastMessage();
            break;
            
        case MESSAGE_HANDLE_ON_AF_STARTED:
            // obj is the array of focus areas shown by the indicator in the FOCUSING state.
            if (null != m_FocusIndicator)
                m_SetFocusIndicatorStateHandle = m_FocusIndicator.setFocusIndicatorState(m_SetFocusIndicatorStateHandle, IFocusIndicator.FocusIndicatorState.FOCUSING, 0, (RectF[])msg.obj);
            break;
            
        case MESSAGE_HANDLE_ON_AF_SUCCEEDED:
            if (null != m_FocusIndicator)   {
                m_SetFocusIndicatorStateHandle = m_FocusIndicator.setFocusIndicatorState(m_SetFocusIndicatorStateHandle, IFocusIndicator.FocusIndicatorState.FOCUS_SUCCESS, 0, null);
                // The success state stays up about two seconds before MESSAGE_HIDE_FOCUS_ACTIVE
                // returns the indicator to NONE.
                sendMessage(UFocusUI.this, MESSAGE_HIDE_FOCUS_ACTIVE, 2000L);
            }
            break;
            
        case MESSAGE_HIDE_FOCUS_ACTIVE:
            if (null != m_FocusIndicator)   {
                m_SetFocusIndicatorStateHandle = m_FocusIndicator.setFocusIndicatorState(m_SetFocusIndicatorStateHandle, IFocusIndicator.FocusIndicatorState.NONE, 0, null);
                // The handle is closed after the NONE state is set, so the indicator is left idle
                // rather than on its last state.
                m_SetFocusIndicatorStateHandle = CloseableHandle.close(m_SetFocusIndicatorStateHandle);
            }
            break;
            
        case MESSAGE_SHOW_RANGE_TOAST:
            showToastMessage((String)msg.obj, true);
            break;
            
        case MESSAGE_HIDE_PROCESSING_DIALOG:
            hideProcessingDialog();
            break;
            
        case MESSAGE_SHOW_PROCESSING_DIALOG:
            // The bubble toast is closed so it does not sit on top of the processing dialog.
            hideToastMessage();
            showProcessingDialog();
            break;
        default:
            // Codes not handled here go to the base controller's handler.
            super.handleMessage(msg);
            break;
        }
    }

    private CloseableHandle m_LensCoveredToastHandle;
    private ToastComponent m_HandCoveredToast;
    /**
     * Package-private so other classes in this package can close the lens toast.
     * CloseableHandle.close returns the value stored back, which the rest of this class treats as
     * no longer valid.
     */
    final void hideLensCoveredToastMessage() {
        LOG.V(TAG, "hideLensCoveredToastMessage()");
        m_LensCoveredToastHandle = CloseableHandle.close(m_LensCoveredToastHandle);
    }
    
    /**
     * Handle of the focus-indicator state set by this class. Each setFocusIndicatorState call is
     * given the old handle and its result replaces it.
     */
    private CloseableHandle m_SetFocusIndicatorStateHandle;
    /**
     * True from the carousel's Opened state until its first Closing or Closed state; only tracked
     * for single-lens UFocus.
     */
    private boolean m_IsCarouselOpened;
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        
        final HTCCamera cameraActivity = getCameraActivity();                
        
        //Get Controller or Register callback
        startMonitoringComponent(IUIRotationManager.class);
        startMonitoringComponent(CaptureUIBlockManager.class);
        startMonitoringComponent(ProcessingDialogManager.class);
        startMonitoringComponent(ICameraPreviewOverlay.class);
        startMonitoringComponent(ICaptureBar.class);
        startMonitoringComponent(ICameraMenuUI.class);
        getComponent(IObjectTracker.class, new Component.ComponentGetCallback<IObjectTracker>() {
            
            public void onComponentGot(IObjectTracker component, Object cookie) {
                m_ObjectTracker = component;
               // Object-tracking updates are ignored while the mode is inactive;
               // onFaceDetectedObjectsChanged also ignores them for dual-lens.
               m_ObjectTracker.detectedObjects.addChangedCallback(new PropertyChangedListener<List<ObjectTrackingInfo>>() {
                    public void onPropertyChanged(Property<List<ObjectTrackingInfo>> property, PropertyChangedEventArgs<List<ObjectTrackingInfo>> args) {
                        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                        	onFaceDetectedObjectsChanged(property, args);
                        }
                    }
                });
            }
        });
        
        getComponent(IFlashController.class, new Component.ComponentGetCallback<IFlashController>(){
            
            public void onComponentGot(IFlashController component, Object cookie) {
                m_FlashController = component;
                // Completes a flash disable that enterInternal could not do because the flash
                // controller had not arrived yet.
                if (m_IsDisableFlash) {
                    if (m_DisableFlashHandle != null) {
                        LOG.E(TAG, "Get flash controller now, but m_DisableFlashHandle is not null");
                    }
                    else {
                        LOG.V(TAG, "Get flash controller now, disabling flash");
                        m_DisableFlashHandle = m_FlashController.disableFlash();
                    }
                }
            }
            
        });
        
        getComponent(ISwitchCameraCarouselUI.class, new Component.ComponentGetCallback<ISwitchCameraCarouselUI>(){
            
            @Override
            public void onComponentGot(ISwitchCameraCarouselUI component, Object cookie) {
                m_SwichCameraCarousel = component;
                m_SwichCameraCarousel.addPropertyChangedCallback(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE, new com.htc.camera.base.PropertyChangedListener<UIState>(){
        
                    @Override
                    public void onPropertyChanged(Object sender,
                            PropertyKey<UIState> key,
                            PropertyChangeEventArgs<UIState> args) {
                        if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                        	onSwitchCameraCarouselUIStateChanged(sender, key, args);
                        }
                    }
                    
                });
            }
            
        });
        
        getComponent(IFocusIndicator.class, new Component.ComponentGetCallback<IFocusIndicator>(){

            @Override
            public void onComponentGot(IFocusIndicator component, Object cookie) {
                m_FocusIndicator = component;
            }
            
        });
        
        enablePropertyLogs(PROPERTY_CAPTURE_STATE, 1);
        enablePropertyLogs(PROPERTY_IS_UFOCUS_ACTIVE, 1);
        enablePropertyLogs(PROPERTY_UFOCUS_TYPE, 1);
        
        // Not gated on the active flag, so a lens toast left up when the camera closes is still
        // cleared.
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAMERA_OPEN, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
                onCameraOpenStateChanged(sender, key, args);
            }
        });
        
        cameraActivity.accelerometerValues.addChangedCallback(new PropertyChangedListener<float[]>() {
            public void onPropertyChanged(Property<float[]> property, PropertyChangedEventArgs<float[]> args) {
                if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                    onAccelerometerValuesChanged(property, args);
                }
            }
        });
        
        cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() {
            public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> args) {
                if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                    onActionScreenStateChanged(property, args);
                }
            }
        });
        
        cameraActivity.isActivityPausing.addChangedCallback(new PropertyChangedListener<Boolean>() {
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                    onActivityPausing(property, args);
                }
            }
        });
        

        // Not gated either. The lens toast follows the capture UI: closed when the UI closes, and
        // shown again on reopen while a warning is still recorded.
        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                if(args.newValue){
                    if(m_IsDuoLensWarningReceived){
                        showLensCoveredToastMessage(false);
                    }
                }
                else {
                    hideLensCoveredToastMessage();
                }                
            }            
        });
        
        cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
            public void onPropertyChanged(Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> args) {
                if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                    onTakingPictureStateChanged(property, args);
                }
            }
        });
        
        // Legacy trigger fired when the camera thread starts, which is when a deferred entry can
        // bind to the controller.
        legacyTriggers.add(new Trigger(cameraActivity.isCameraThreadRunning, true){
            protected void onEnter() {
                if (UFocusUI.this.getProperty(PROPERTY_IS_UFOCUS_ACTIVE)){
                    onCameraThreadRunning();
                }
            }            
        });
        
        legacyTriggers.add(new Trigger(cameraActivity.isFirstPreviewFrameReceived, true) {
            protected void onEnter() {
                if (UFocusUI.this.getProperty(PROPERTY_IS_UFOCUS_ACTIVE)){
    		        onFirstPreviewFrameReceived();
                }
            }         
        });
        
        // Trigger fired when preview reaches STARTED, which finishes UI setup for an entry made
        // before preview started.
        triggers.add(new com.htc.camera.data.Trigger<CameraPreviewState>(cameraActivity, HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, CameraPreviewState.STARTED) {
        	
            @Override
            protected void onEnter() {
                
                LOG.V(TAG, "PROPERTY_CAMERA_PREVIEW_STATE changed to STARTED, isUfocusActivate = "
                        +getProperty(PROPERTY_IS_UFOCUS_ACTIVE));
                if (UFocusUI.this.getProperty(PROPERTY_IS_UFOCUS_ACTIVE)){
                    onCameraPreviewStarted();
                }
            }         
        });
        
    }

    /**
     * Only flips m_IsUIInitialized; repeated calls return early, so callers need not check it.
     */
    private void initializeUI() {
        
        LOG.V(TAG , "initializeUI() - start");
        
        if (m_IsUIInitialized) {
            return;
        }
        m_IsUIInitialized = true;
        
        LOG.V(TAG , "initializeUI() - end");
    }

    @SuppressWarnings("unchecked")
    private boolean linkToController() {
        if (m_Controller != null)
            return true;

        final HTCCamera activity = getCameraActivity();        
        if (activity.getProperty(HTCCamera.PROPERTY_IS_CAMERA_THREAD_RUNNING) == false) {
            return false;
        }
        
        m_Controller = getCameraThreadComponent(UFocusController.class);
        if (m_Controller == null) {
            return false;
        }
        
        // Hand this UI and the UFocus type over to the controller
        sendMessage(m_Controller, 10001, 0, 0, new Object[]{this, getProperty(PROPERTY_UFOCUS_TYPE)});    
        return true;
    }

    /**
     * Locks to the current rotation value. A second call while locked only logs, so just one lock
     * handle is held and unlockRotation can release it.
     */
    private void lockRotation() { 
    	if (m_RotationManager == null) {
            LOG.W(TAG, "lockRotation() - NO UIRotationManager");
        }
        else if (m_LockedCapturingRotationHandle != null) {
            LOG.W(TAG, "lockRotation() - Already locked");
        }
        else {
            LOG.V(TAG, "lockRotation() - Lock rotation:" + m_RotationManager.rotation);
            m_LockedCapturingRotationHandle = m_RotationManager.lockRotation("UFocus", m_RotationManager.rotation.getValue());
        }
    }

    /**
     * Ends an aborted capture the same way as a finished one, except the state always returns to
     * READY and no review is shown.
     */
    private void onTakingPictureAborting(final CaptureHandle handle) {
        
        LOG.V(TAG, "onTakingPictureAborting() - start");
        final HTCCamera activity = getCameraActivity();
        
        hideProcessingDialog();
        activity.completeTakingPicture(handle);
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.READY);
        LOG.V(TAG, "onTakingPictureAborting() - end");
    }
    
    /**
     * Called from the raw sensor listener. Readings equal to the last stored one are ignored;
     * otherwise they are stored, skipping all-zero readings, and a clone goes to the controller
     * when takingPictureState matches Starting or TakingPicture.
     */
    final void onAccelerometerValuesChanged(final float[] sensorValues) {
        
        if (sensorValues[0] != m_LastAccelerometerValues[0] ||
                sensorValues[1] != m_LastAccelerometerValues[1] ||
                sensorValues[2] != m_LastAccelerometerValues[2]) {
            
            copyAccelerometerValues(sensorValues, true);
            
            if(getCameraActivity().takingPictureState.equals(TakingPictureState.Starting) ||
                    getCameraActivity().takingPictureState.equals(TakingPictureState.TakingPicture)){
                sendMessage(m_Controller, MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED, 0, 0, m_LastAccelerometerValues.clone());
            }
        }
    }

    /**
     * Property-driven version of the same logic, but only for single-lens UFocus; dual-lens
     * readings are never stored.
     */
    final void onAccelerometerValuesChanged(final Property<float[]> property, final PropertyChangedEventArgs<float[]> args) {
        
        if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
            
            if (args.newValue[0] != m_LastAccelerometerValues[0] || 
                    args.newValue[1] != m_LastAccelerometerValues[1] ||
                    args.newValue[2] != m_LastAccelerometerValues[2]) {
            
                copyAccelerometerValues(args.newValue, true);
                
                if(getCameraActivity().takingPictureState.equals(TakingPictureState.Starting) ||
                        getCameraActivity().takingPictureState.equals(TakingPictureState.TakingPicture)){
                    sendMessage(m_Controller, MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED, 0, 0, m_LastAccelerometerValues.clone());
                }
            }
        }        
    }

    /**
     * Only Closed is handled, and only when the activity uses an action screen: capture returns to
     * READY after the review screen closes.
     */
    final void onActionScreenStateChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> args) {
        
        LOG.V(TAG, "onActionScreenStateChanged() - new state = " + args.newValue.toString());
        
        final HTCCamera activity = getCameraActivity();
        
        if (activity.needsActionScreen()) {
            switch(args.newValue) {
            case Closed:
                setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.READY);
                break;
            }
        }
        
    }

    final void onActivityPausing(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
    	
    }

    /**
     * On close, the lens toast and every queued lens message are dropped, so no delayed show or
     * hide acts after the camera has gone; this only happens if a toast handle exists.
     */
    final void onCameraOpenStateChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args) {
        
        LOG.V(TAG, "onCameraOpenStateChanged() - isOpened = " + args.newValue);
        
        if (args.newValue == false) {
            if (m_LensCoveredToastHandle != null) {
                hideLensCoveredToastMessage();
                m_IsDuoLensWarningReceived = false;
                removeMessages(MESSAGE_SHOW_LENS_BLOCKED_WARNING_TOAST);
                removeMessages(MESSAGE_LENS_WARNING_CLEARED);
                removeMessages(MESSAGE_HIDE_LENS_COVERED_TOAST);
                removeMessages(MESSAGE_CLOSE_LENS_COVERED_TOAST);
            }
        }
    }

    /**
     * Entry point for a deferred entry: once the controller can be bound, entry runs again with
     * rebinding true.
     */
    final void onCameraThreadRunning() {
        
        LOG.V(TAG, "onCameraThreadRunning()");
        
        if (linkToController()) {
            LOG.V(TAG, "onCameraThreadRunning() - UFocus mode");
            enterInternal(true);
        }
    }

    final void onDrawPreviewOverlay(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> eventKey, DrawCameraPreviewOverlayEventArgs args) {
        
        // The review image is drawn only in REVIEW or READY; during PROCESSING the overlay draws
        // nothing from this class.
        if (m_ReviewImage != null && (getProperty(PROPERTY_CAPTURE_STATE) == UFocusCaptureState.REVIEW || getProperty(PROPERTY_CAPTURE_STATE) == UFocusCaptureState.READY)) {
            // Cleared to black first, so preview frames do not show around a review rectangle that
            // does not fill the canvas.
            args.canvas.drawColor(Color.BLACK);
            Rect resultBounds = new Rect(0, 0, m_ReviewImage.getWidth(), m_ReviewImage.getHeight());
            
            LOG.V(TAG, "onDrawPreviewOverlay() - resultBounds = " + resultBounds);
            
            // The whole bitmap is scaled into m_ReviewImageBounds; for example a 4000x3000 bitmap
            // with bounds (0,0,1440,1080) is drawn at 0.36 scale.
            args.canvas.drawBitmap(m_ReviewImage, resultBounds, m_ReviewImageBounds, new Paint());
        }
    }

    private void onErrorCodeReceived(UFocusEngineErrorCode errorCode){
        
        LOG.V(TAG , "onErrorCodeReceived() - code = " + errorCode.toString());
        
        // NO_ERROR is reported through the same message but shows nothing.
        if (errorCode != UFocusEngineErrorCode.NO_ERROR) {
            showErrorToastMessage(errorCode.stringId);
        }        
    }
    
    /**
     * Single-lens only. While a capture is Starting the previous largest object is kept, so the
     * controller gets the object seen before the shutter, not one found mid-capture.
     */
    final void onFaceDetectedObjectsChanged(final Property<List<ObjectTrackingInfo>> property, final PropertyChangedEventArgs<List<ObjectTrackingInfo>> args) {
        
        if(getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens){
            
            if (!getCameraActivity().takingPictureState.equals(TakingPictureState.Starting)) {
                m_LastLargestObjectInfo = findLargestObject(args.newValue);
            }
            else {
                LOG.V(TAG , "onFaceDetectedObjectsChanged() - taking picture now, skip face changed information");
            }
                    
            if (m_LastLargestObjectInfo == null || m_LastLargestObjectInfo.bounds == null) {
                LOG.V(TAG, "onFaceDetectedObjectsChanged() - no object detected");
            }
            else {
                LOG.V(TAG,
                        "onFaceDetectedObjectsChanged() - largest object area = "
                        + (m_LastLargestObjectInfo.bounds.width() * m_LastLargestObjectInfo.bounds.height())
                        + ", bounds = " + m_LastLargestObjectInfo.bounds.toString());
            }
            
            if(getCameraActivity().takingPictureState.equals(TakingPictureState.Starting)){
                // A new RectF is built from the bounds, so the controller gets its own copy; null
                // is sent when no object is known.
                sendMessage(m_Controller, 10008, 0, 0, (m_LastLargestObjectInfo != null)?(new RectF(m_LastLargestObjectInfo.bounds)):(null));
            }
        }                
    }

    final void onFirstPreviewFrameReceived() {
        
        LOG.V(TAG, "onFirstPreviewFrameReceived()");
        
        // A fresh preview frame means review is over, so the bitmap memory is released and the
        // overlay redrawn without it.
        if (m_ReviewImage != null && !m_ReviewImage.isRecycled()) {
            m_ReviewImage.recycle();
        }
        m_ReviewImage = null;
        
        if (m_CameraPreviewOverlay != null) {
            m_CameraPreviewOverlay.invalidateOverlay();
        }
    }

    /**
     * Moves into PROCESSING, which stops onDrawPreviewOverlay from drawing the review image and
     * the sensor listener from forwarding readings.
     */
    private void onImageProcessing() {
        
        LOG.V(TAG, "onImageProcessing() - start");
        
        setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.PROCESSING);
        
        LOG.V(TAG, "onImageProcessing() - end");
    }

    /**
     * The processing dialog is closed and the capture handle finished before the state changes, so
     * the activity can continue even if no review follows.
     */
    private void onImageProcessingCompleted(final CaptureHandle handle) {
        LOG.V(TAG , "onImageProcessingCompleted() - start");
        
        final HTCCamera activity = getCameraActivity();        
        hideProcessingDialog();
        activity.completeTakingPicture(handle);
        
        // With an action screen the result stays on screen as REVIEW until
        // onActionScreenStateChanged sees Closed; otherwise capture returns straight to READY.
        if (activity.needsActionScreen()) {
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.REVIEW);
            if (m_CameraPreviewOverlay != null) {
                m_CameraPreviewOverlay.invalidateOverlay();
            }
        } else {
            setReadOnlyProperty(PROPERTY_CAPTURE_STATE, UFocusCaptureState.READY);
        }
        
        LOG.V(TAG , "onImageProcessingCompleted() - end");
    }

    @Override
    protected void onMonitoredComponentAdded(Component component) {
        super.onMonitoredComponentAdded(component);
        
        if (component instanceof IUIRotationManager) {
            m_RotationManager = (IUIRotationManager) component;
            stopMonitoringComponent(IUIRotationManager.class);
        }
        if (component instanceof CaptureUIBlockManager) {
            m_CaptureUIBlockManager = (CaptureUIBlockManager) component;
            stopMonitoringComponent(CaptureUIBlockManager.class);
        }
        if (component instanceof ProcessingDialogManager) {
        	m_ProcessingDialogManager = (ProcessingDialogManager) component;
            stopMonitoringComponent(ProcessingDialogManager.class);
        }
        if (component instanceof ICameraPreviewOverlay) {
            m_CameraPreviewOverlay = (ICameraPreviewOverlay) component;
            stopMonitoringComponent(ICameraPreviewOverlay.class);
            
            // The overlay draw handler is added once here, and only draws while the mode is
            // active.
            m_CameraPreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>() {
                
                public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key,
                        DrawCameraPreviewOverlayEventArgs args) {
                    if (getProperty(PROPERTY_IS_UFOCUS_ACTIVE)) {
                    	onDrawPreviewOverlay(sender, key, args);
                    }
                }
            });
        }        
        if(component instanceof ICaptureBar){
            m_CaptureBar = (ICaptureBar)component;
            stopMonitoringComponent(ICaptureBar.class);
        }
        if(component instanceof ICameraMenuUI){
            m_CameraMenuUI = (ICameraMenuUI)component;
            stopMonitoringComponent(ICameraMenuUI.class);
        }
        
    }

    /**
     * Runs each time preview starts while active; the lens warning is shown again because the
     * preview restart may have hidden it.
     */
    final void onCameraPreviewStarted() {
        
        LOG.V(TAG , "onCameraPreviewStarted() - start");
        initializeUI();        
        if(m_IsDuoLensWarningReceived){
            showLensCoveredToastMessage(false);
        }
        LOG.V(TAG , "onCameraPreviewStarted() - end");
    }
        
    /**
     * Single-lens only. Opening the carousel hides the bubble toast. On closing, a deferred
     * message is replayed, or else the controller is asked to check the target range. The
     * m_IsCarouselOpened guard stops Closing and Closed from both acting.
     */
    final void onSwitchCameraCarouselUIStateChanged(Object sender, PropertyKey<UIState> key, PropertyChangeEventArgs<UIState> args){
        LOG.V(TAG , "onSwitchCameraCarouselUIStateChanged() - start");        
        
        if(getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens){
            if (args.newValue == UIState.Opened) {
                LOG.V(TAG , "onSwitchCameraCarouselUIStateChanged() - Opened, hide toast message");
                m_IsCarouselOpened = true;               
                hideToastMessage();
            }
            else if((args.newValue == UIState.Closing || args.newValue == UIState.Closed) && m_IsCarouselOpened){
                m_IsCarouselOpened = false;                
                if (m_PendingToastMessage != null){
                    LOG.V(TAG , "onSwitchCameraCarouselUIStateChanged() - " + args.newValue.toString() + ", send pending toast message to UI");
                    // The stored code is reposted to this component, so handleMessage shows the
                    // toast now that the carousel no longer covers it.
                    sendMessage(UFocusUI.this, m_PendingToastMessage.intValue());
                    m_PendingToastMessage = null;
                }
                else {
                    LOG.V(TAG , "onSwitchCameraCarouselUIStateChanged() - " + args.newValue.toString() + ", notify controller to check whether target is in range");
                    sendMessage(m_Controller, 10009);
                }
            }
        }
        
        LOG.V(TAG , "onSwitchCameraCarouselUIStateChanged() - end");
    }
    
    /**
     * Feeds the controller at each capture step: Starting and TakingPicture send an accelerometer
     * snapshot for single-lens, Ready sends the largest tracked object, and TakingPicture also
     * posts MESSAGE_TAKING_PICTURE_ABORTING.
     */
    final void onTakingPictureStateChanged(final Property<TakingPictureState> property, final PropertyChangedEventArgs<TakingPictureState> args) {      
        
        switch(args.newValue){
        case Starting:
            if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens){
                sendMessage(m_Controller, MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED, 0, 0, m_LastAccelerometerValues.clone());
            }
            break;
        case Ready:
            if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
                if(m_ObjectTracker != null){
                    // In Ready the tracker's current list is read directly, since
                    // onFaceDetectedObjectsChanged froze the cached object while capture was
                    // Starting.
                    m_LastLargestObjectInfo = findLargestObject(m_ObjectTracker.detectedObjects.getValue());
                    if (m_LastLargestObjectInfo == null || m_LastLargestObjectInfo.bounds == null) {
                        LOG.V(TAG, "onTakingPictureStateChanged() - no object detected");
                    }
                    else {
                        LOG.V(TAG, "onTakingPictureStateChanged() - largest object area = " +
                                (m_LastLargestObjectInfo.bounds.width() * m_LastLargestObjectInfo.bounds.height()) +
                                ", bounds = " + m_LastLargestObjectInfo.bounds.toString());
                    }                        
                
                    sendMessage(m_Controller, 10008, 0, 0, (m_LastLargestObjectInfo != null)?(new RectF(m_LastLargestObjectInfo.bounds)):(null));
                }
                else {
                    LOG.W(TAG, "onTakingPictureStateChanged() - m_ObjectTracker is null, canot find objets information");
                }
            }
            break;
        case TakingPicture:
            if (getProperty(PROPERTY_UFOCUS_TYPE) == UFocusType.SingleLens) {
                sendMessage(m_Controller, MESSAGE_ON_ACCELEROMETER_VALUE_CHANGED, 0, 0, m_LastAccelerometerValues.clone());
            }
            // obj is a Boolean telling the controller whether the activity uses an action screen.
            sendMessage(m_Controller, MESSAGE_TAKING_PICTURE_ABORTING, 0, 0, Boolean.valueOf(getCameraActivity().needsActionScreen()));
            break;
        default:
            break;
        }
    }

    /**
     * Error toasts use Highest priority and their own handle, and a hide is queued with a 3000 ms
     * delay.
     */
    private void showErrorToastMessage(int strId){
        if (m_ToastManager == null) {
            m_ToastManager = getUIComponent(IBubbleToastManager.class);
        }
        
        if (m_ToastManager != null) {
            if (m_ErrorToastHandle != null) {
                LOG.W(TAG , "showErrorToastMessage() - handle exist, close it first");
                hideErrorToastMessage();
            }
            else {
                LOG.V(TAG, "showErrorToastMessage()");
                m_ErrorToastHandle = m_ToastManager.showBubbleToast(getCameraActivity().getString(strId), BubbleToastPriority.Highest, 2);
                sendMessage(this, MESSAGE_HIDE_ERROR_TOAST, 3000L, true);
            }
        }
        else {
            LOG.E(TAG, "showErrorToastMessage() - cannot find interface IToastManager");
        }
    }
    
    /**
     * Shows the lens-warning toast through ToastComponent. A still-valid toast is kept unless the
     * warning kind changed, in which case it is closed and shown with the new text.
     */
    final void showLensCoveredToastMessage(boolean duoLensWarningChanged){
        LOG.V(TAG, "showLensCoveredToastMessage() - closeExist = " + duoLensWarningChanged);
        if (m_HandCoveredToast == null){
            m_HandCoveredToast = getUIComponent(ToastComponent.class);
        }        
        
        if (m_HandCoveredToast != null) {
            
            final boolean isHandleValid = CloseableHandle.isValid(m_LensCoveredToastHandle);
            
            if (isHandleValid && !duoLensWarningChanged) {
                LOG.V(TAG, "showLensCoveredToastMessage() - lens covered toast already showed, skip process");
                return;
            }
            
            if(isHandleValid){
                m_LensCoveredToastHandle = CloseableHandle.close(m_LensCoveredToastHandle);                
            }
            
            // TOO_CLOSE has its own text; COVERED and any other value, including READY, show the
            // blocked-lens text.
            switch(m_CurrentDuoLensWarningType){
            case TOO_CLOSE:
                m_LensCoveredToastHandle = m_HandCoveredToast.showToast(R.string.lens_too_close_warning, 2130837756, 1);
                break;
                
            default:
                LOG.W(TAG, "showLensCoveredToastMessage() - m_CurrentDuoLensWarningType invalid = " + ((m_CurrentDuoLensWarningType != null) ? m_CurrentDuoLensWarningType.toString() : "null"));
                // falls through to the lens blocked warning
            case COVERED:                
                m_LensCoveredToastHandle = m_HandCoveredToast.showToast(R.string.lens_blocked_warning, 2130837756, 1);
                break;
            }
            
            // Queues a hide 500 ms later; MESSAGE_HIDE_LENS_COVERED_TOAST closes the toast then
            // only if the warning has cleared.
            sendMessage(this, MESSAGE_HIDE_LENS_COVERED_TOAST, 0, 0, null, 500L, true);
        }
        else {
            LOG.E(TAG, "showLensCoveredToastMessage() - Cannot find interface IHandCoveredToast, skip showing toast process");
        }        
    }
    /**
     * Only one dialog is kept: an existing handle is closed before a new dialog is opened and its
     * handle stored.
     */
    private void showProcessingDialog(){
        if (m_ProcessingDialogManager == null) {
            LOG.E(TAG,"showProcessingDialog() - cannot find IProcessingDialogManager");
            return;
        }        
        if (m_ProcessingDialogHandle != null) {
            LOG.W(TAG, "showProcessingDialog() - handle exists! Close the last one first");
            hideProcessingDialog();
        }        
        if (m_ProcessingDialogManager != null) {
            LOG.V(TAG, "showProcessingDialog()");
            m_ProcessingDialogHandle = m_ProcessingDialogManager.showProcessingDialog(R.string.processing_image);
        }
    }
    /**
     * With closeExist true a visible toast is replaced; with false the new text is dropped and the
     * old toast stays. Toasts use High priority, below error toasts.
     */
    private void showToastMessage(int stringId, boolean closeExist) {
        
        if (m_ToastManager == null) {
            m_ToastManager = getUIComponent(IBubbleToastManager.class);
        }
        
        if (m_ToastManager != null) {
            if (m_ToastHandle != null) {
                if (closeExist)
                {
                    LOG.W(TAG, "showToastMessage() - handle exist, close previous one first");
                    hideToastMessage();
                }
                else
                {
                    LOG.W(TAG, "showToastMessage() - handle exist, skip process");
                    return;
                }
            }
            LOG.V(TAG, "showToastMessage()");
            m_ToastHandle = m_ToastManager.showBubbleToast(getCameraActivity().getString(stringId), BubbleToastPriority.High, 2);
        }
        else {
            LOG.E(TAG, "showToastMessage() - cannot find interface IToastManager");
        }
    }
    /**
     * Same as the string-resource version but takes ready text, as used for the range toast from
     * MESSAGE_SHOW_RANGE_TOAST.
     */
    private void showToastMessage(String string, boolean closeExist) {
        
        if (m_ToastManager == null) {
            m_ToastManager = getUIComponent(IBubbleToastManager.class);
        }
        
        if (m_ToastManager != null) {            
            if (m_ToastHandle != null) {
                if (closeExist)
                {
                    LOG.W(TAG, "showToastMessage() - handle exist, close previous one first");
                    hideToastMessage();
                }
                else
                {
                    LOG.W(TAG, "showToastMessage() - handle exist, skip process");
                    return;
                }
            }
            LOG.V(TAG, "showToastMessage()");
            m_ToastHandle = m_ToastManager.showBubbleToast(string, BubbleToastPriority.High, 2);
        }
        else {
            LOG.E(TAG, "showToastMessage() - cannot find interface IToastManager");
        }
    }

    /**
     * Releases the handle from lockRotation and clears it so a later lockRotation can lock again;
     * with no lock held it only logs.
     */
    private void unlockRotation() {
    	if (m_RotationManager == null) {
            LOG.W(TAG, "lockRotation() - NO UIRotationManager");
        }
        else if (m_LockedCapturingRotationHandle == null) {
            LOG.W(TAG, "lockRotation() - Already unlocked");
        }
        else {
            LOG.V(TAG, "unlockRotation() - Lock rotation:" + m_RotationManager.rotation);    
            m_RotationManager.unlockRotation(m_LockedCapturingRotationHandle);
            m_LockedCapturingRotationHandle = null;
        }
    }
}
