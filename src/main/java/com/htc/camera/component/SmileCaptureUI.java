/*
 * Decides on the UI thread whether smile capture should be active, passes that decision to the
 * camera-thread controllers and shows a bubble toast about it. Each observer set up in
 * initializeOverride calls updateSmileCaptureState. These cover self-timer, scene, camera type,
 * preview start, resume, Zoe, capture settings and the dynamic settings listeners.
 * updateSmileCaptureState recomputes isSmileCaptureEnabled, links to and messages the controllers,
 * and shows or hides the toast. Photos are triggered by MyMsg_TakeSmileCapturePhoto, posted either
 * by SmileCaptureController or by checkSmileFace from tracked-face scores. smileCapture checks
 * every condition again and sets m_IsPending, which a message clears 2 seconds later to limit
 * repeated shots. The toast closes itself through a message delayed by 3 seconds.
 */
package com.htc.camera.component;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.IObjectTracker;
import com.htc.camera.LOG;
import com.htc.camera.ObjectTrackingInfo;
import com.htc.camera.R;
import com.htc.camera.UIState;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.NegativeEffect;
import com.htc.camera.effect.PanoramaScene;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.zoe.IZoeController;

import java.util.List;

final class SmileCaptureUI extends BaseUIComponent {

    //=============================
    //  Constructor
    //=============================

    SmileCaptureUI(HTCCamera cameraActivity) {
        // The only view this component creates is the toast content, which showToast inflates when
        // it is first needed.
        super("Smile-Capture UI", true, cameraActivity, R.id.smileCaptureUI);

        // Disable auto-inflate
        this.disableAutoInflateView();
    }


    //=============================
    //  Properties
    //=============================

    private ICaptureModeManager m_CaptureModeManager;

    //=============================
    //  Component
    //=============================

    @Override
    protected void deinitializeOverride() {
        // Clearing both references makes linkToController look up the controllers again, and
        // resend the link message, after a later initialization.
        m_Controller = null;
        m_MtkController = null;

        // Remove async messages
        this.removeMessages(MyMsg_ResetSmileCapturePending);
        
        // Call super
        super.deinitializeOverride();
    }

    /**
     * Looks up the collaborating components first, then registers observers. Almost every observer
     * only calls updateSmileCaptureState, so any change that affects eligibility recomputes the
     * whole state.
     */
    @Override
    protected void initializeOverride() {
        // Call super
        super.initializeOverride();

        // Get Bubble-Toast manager.
        m_BubbleToastManager = this.getUIComponent(IBubbleToastManager.class);

        m_ZoeController = this.getUIComponent(IZoeController.class);
        // isSmileCaptureEnabled returns false while Zoe is active, so a change to that flag needs
        // a fresh evaluation.
        if(m_ZoeController != null) {
            m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e){
                    updateSmileCaptureState();
                }
            });
        }

        // Without an object tracker, only the controller's camera-thread callbacks can trigger a
        // capture.
        m_objectTracker = getUIComponent(IObjectTracker.class);

        m_DualCameraController = getUIComponent(IDualCameraController.class);

        m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);

        // Get CameraActivity
        HTCCamera cameraActivity = this.getCameraActivity();

        // Add callback for self-timer
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_HAS_SELF_TIMER, new com.htc.camera.base.PropertyChangedListener<Boolean>(){
            // Called when property changed. (UI thread)
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e){
                // Update state
                updateSmileCaptureState();
            }
        });

        // Add observer for scene
        IEffectManager effectManager = this.getUIComponent(IEffectManager.class);
        // The effect manager is optional, and isSmileCaptureEnabled also handles its absence by
        // treating scene and effect as null.
        if(effectManager != null){
            effectManager.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
                @Override
                public void onPropertyChanged(Property<EffectBase> sender,
                        PropertyChangedEventArgs<EffectBase> e) {
                    updateSmileCaptureState();
                }
            });
        }

        // Add observers
        cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>(){
            // Called when property changed.
            @Override
            public void onPropertyChanged(Property<CameraType> sender, PropertyChangedEventArgs<CameraType> e){
                updateSmileCaptureState();

            }
        });

        // Add callback for isPreviewStarted.
        cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>(){
            // Called when property changed. (UI thread)
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e){
                // Just update if preview is started.
                if(e.newValue){
                    // A stop does nothing; a start recomputes the state so the controller sets the
                    // detection option again for the new preview.
                    updateSmileCaptureState();
                }
            }
        });

        // Add observer.
        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>(){
            // Called when property changed.
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e){
                if(e.newValue){
                    // The handle is dropped without closing, so after resume showToast creates a
                    // fresh toast rather than reusing a stale one; showToast itself does nothing
                    // while paused.
                    m_BubbleToastHandle = null;
                }
                else{
                    updateSmileCaptureState();
                }
            }
        });

        // Add observer for settings menu. (UI thread)
        cameraActivity.settingsMenuState.addChangedCallback(new PropertyChangedListener<UIState>(){
            // Called when property changed. (UI thread)
            @Override
            public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> e){
                // Closing the settings menu shows the toast again if smile capture is enabled.
                // Opening it cancels the pending auto-close, which leaves any toast on screen
                // until the next show or hide.
                if(e.newValue == UIState.Closed) {
                    showToast(isSmileCaptureEnabled());
                }
                else{
                    removeMessages(MyMsg_CloseBubbleToast);
                }
            }
        });

        if(m_objectTracker != null){
            m_objectTracker.detectedObjects.addChangedCallback(new PropertyChangedListener<List<ObjectTrackingInfo>>(){
                // Called when property changed. (UI thread)
                @Override
                public void onPropertyChanged(Property<List<ObjectTrackingInfo>> sender, PropertyChangedEventArgs<List<ObjectTrackingInfo>> e){
                    // BLOCK: Check smile face
                    {
                        // Get camera controller
                        CameraController cameraController = getCameraActivity().getCameraThread().getCameraController();

                        // Face-based checking runs only when the controller does support
                        // smile-from-face, the opposite of the condition in
                        // SmileCaptureController's HTC callback handler.
                        if (cameraController != null && cameraController.isSmileFromFaceSupported() && isSmileCaptureEnabled()) {
                            checkSmileFace(e.newValue);
                        }
                    }
                }
            });
        }

        // Add dynamic listener
        dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsSmileCaptureEnabled") {
            // The three dynamic listeners watch the same three settings that isSmileCaptureEnabled
            // requires to be true.
            @Override
            protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
                // LOG
                LOG.V(TAG, "isAutoSmileCaptureEnabled value:" + String.valueOf(e.newValue));

                // Update state
                updateSmileCaptureState();
            }
        });
        
        // Add dynamic listener
        dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsFaceDetectionEnabled") {
            @Override
            protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
                // Update state
                updateSmileCaptureState();
            }
        });

        // Add dynamic listener
        dynamicPropertyChangedListeners.add(new DynamicPropertyChangedListener<Boolean>(cameraActivity, "Settings.IsAutoFocusEnabled") {
            @Override
            protected void onPropertyChanged(PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
                // Update state
                updateSmileCaptureState();
            }
        });

        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> sender, PropertyChangedEventArgs<Boolean> e) {
                // Opening the capture UI shows the toast only when smile capture is enabled;
                // closing it always hides the toast.
                showToast(e.newValue && isSmileCaptureEnabled());
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what){
            default:
            // Call super
            super.handleMessage(msg);
            break;

            case MyMsg_TakeSmileCapturePhoto:
            // Arrives from SmileCaptureController or from checkSmileFace.
            smileCapture();
            break;

            case MyMsg_ResetSmileCapturePending:
            // Posted 2000 ms after a successful takePicture in smileCapture, this ends the window
            // in which further smile triggers are ignored.
            m_IsPending = false;
            break;

            case MyMsg_CloseBubbleToast:
            // Posted 3000 ms after each show request in showToast.
            showToast(false);
            break;
        }
    }


    //=============================
    //  Public Methods
    //=============================

    // Take a photo when a detected face smiles enough.
    final void checkSmileFace(List<ObjectTrackingInfo> detectedObjects){
        // Every qualifying face posts its own take-photo message, so two smiling faces queue two
        // messages. After a successful capture, m_IsPending makes smileCapture ignore the second.
        for(int faceIdx = 0; faceIdx < detectedObjects.size(); faceIdx++){
            LOG.V(TAG, "checkSmileFace() - faceIdx:" + faceIdx
                    + ", smile_degree:" + detectedObjects.get(faceIdx).smileDegree
                    + ", smile_score" + detectedObjects.get(faceIdx).smileScore);

            // Both limits are strict: smileDegree 51 with smileScore 501 qualifies, while 50 or
            // 500 does not.
            if(detectedObjects.get(faceIdx).smileDegree > 50 &&
                    detectedObjects.get(faceIdx).smileScore > 500){
                sendMessage(this, SmileCaptureUI.MyMsg_TakeSmileCapturePhoto, true);
            }
        }
    }

    // Returns a value that indicates whether specified camera mode is self mode.
    public boolean isSelfieMode(CaptureMode captureMode) {
        // A user capture mode counts as selfie when its default mode is a front-camera mode.
        return (captureMode instanceof FrontCameraCaptureMode) || (
                (captureMode instanceof UserCaptureMode) && (((UserCaptureMode)captureMode).getDefaultCaptureMode() instanceof FrontCameraCaptureMode));
    }

    //=============================
    //  Private Methods
    //=============================

    // Check whether smile capture is enabled.
    final boolean isSmileCaptureEnabled(){
        // Get settings
        CameraSettings settings = this.getSettings();

        // Check condition
        if(!settings.getProperty(CameraSettings.PROPERTY_IS_FACE_DETECTION_ENABLED) || 
           !settings.getProperty(CameraSettings.PROPERTY_IS_SMILE_CAPTURE_ENABLED) ||
           !settings.getProperty(CameraSettings.PROPERTY_IS_AUTO_FOCUS_ENABLED)) {
            // Face detection, smile capture and auto focus settings must all be on; any one off
            // disables the feature before the other checks run.
            return false;
        }

        // Disable smile-capture if has SELF-TIMER
        if(this.getCameraActivity().getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER)){
            LOG.W(TAG, "isSmileCaptureEnabled() -false Cannot take picture due to self-timer");
            return false;
        }

        // Get UIComponent
        IEffectManager effectMgr = this.getUIComponent(IEffectManager.class);

        // Get current scene and effect
        EffectBase currentScene = (effectMgr != null ? effectMgr.currentScene.getValue() : null);
        EffectBase currentEffect = (effectMgr != null ? effectMgr.currentEffect.getValue() : null);

        // Disable smile-capture if current capture mode does not support photo
        if(m_CaptureModeManager != null && !m_CaptureModeManager.captureMode.getValue().isPhotoModeSupported.getValue()){
            // Capture modes that cannot take photos rule out smile capture.
            LOG.V(TAG, "isSmileCaptureEnabled() -false isPhotoModeSupported fasle");
            return false;
        }
        
        if(m_ZoeController != null && m_ZoeController.isZoeActive.getValue()) {
            // Smile capture is off while Zoe is active.
            return false;
        }
        
        // Smile capture is off while dual camera is enabled.
        if(m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue().booleanValue()){
            LOG.W(TAG, "isSmileCaptureEnabled() -false isDualCameraEnabled:"+m_DualCameraController.isDualCameraEnabled.getValue());
            return false;
        }
        
        // Return state
        // Disabled for panorama scene and for this effect.
        return !(currentScene instanceof PanoramaScene) &&
                !(currentEffect instanceof NegativeEffect);
    }

    // Link to controller.
    private boolean linkToController(){
        // Find if linked
        if(m_Controller != null && m_MtkController != null){
            return true;
        }

        // Get controller
        m_Controller = (SmileCaptureController)this.getCameraThread().getComponentManager().getComponent("Smile-Capture Controller");
        m_MtkController = (MtkSmileCallbackController)this.getCameraThread().getComponentManager().getComponent("Mtk SmileCallback Controller");

        // Check result
        if(m_Controller != null){
            // Link to controller
            this.sendMessage(m_Controller, SmileCaptureController.MyMsg_LinkSmileCaptureUI, 0, 0, this);

            // Done
            return true;
        }

        // Not found
        return false;
    }

    // Show or close bubble-toast.
    final void showToast(boolean show){
        // Check state
        if(this.getCameraActivity().isActivityPaused.getValue()){
            // While paused the toast is neither shown nor closed; the pause observer has already
            // dropped the handle.
            return;
        }

        // Inflate view
        if(show && m_BubbleToastContent == null){
            // Inflated once and reused for every later toast.
            m_BubbleToastContent = LayoutInflater.from(this.getCameraActivity()).inflate(R.layout.bubble_toast_smile_capture, null);
        }

        // Show close bubble-toast
        if(m_BubbleToastManager != null){
            if(show){
                // Show bubble-toast
                if(m_BubbleToastHandle == null){
                    // An existing handle means a toast is already up, so repeated show requests
                    // only push back the close message instead of stacking toasts.
                    m_BubbleToastHandle = m_BubbleToastManager.showBubbleToast(m_BubbleToastContent);
                }

                // Send message to close
                this.sendMessage(this, MyMsg_CloseBubbleToast, 0, 0, null, 3000, true);
            }
            else {
                // Close bubble-toast
                m_BubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
                // Clearing the handle lets the next show request create a new toast.
                m_BubbleToastHandle = null;
            }
        }
        else{
            LOG.W(TAG, "showToast() - No IBubbleToastManager interface");
        }
    }

    // Capture photo by smile-capture.
    private void smileCapture(){
        // BLOCK: Take photo
        {
            // LOG
            LOG.W(TAG, "smileCapture()");

            // Check state
            if(!this.isSmileCaptureEnabled()){
                // State may change between posting and handling the message, so eligibility is
                // checked again here.
                LOG.W(TAG, "smileCapture() - Smile-capture is not enabled");
                return;
            }

            // Check pending state
            if(m_IsPending){
                // Blocks further captures for 2000 ms after a successful one, so one lasting smile
                // does not fire repeatedly.
                LOG.W(TAG, "smileCapture() - pending ignore this time.");
                return;
            }

            // Get CameraActivity
            HTCCamera cameraActivity = this.getCameraActivity();

            // Check activity paused or idle
            if(cameraActivity.isActivityPaused.getValue() || cameraActivity.isIdle()){
                // No picture is taken while the activity is paused or idle.
                LOG.W(TAG, "smileCapture() - Activity is paused or idle");
                return;
            }

            // Check camera mode
            if(!cameraActivity.cameraMode.isValueEquals(CameraMode.Photo)){
                // Captures happen only in photo camera mode.
                LOG.W(TAG, "smileCapture() - Current camera mode is " + String.valueOf(cameraActivity.cameraMode.getValue()));
                return;
            }

            // Reset screen save timer
            cameraActivity.resetScreenSaveTimer();

            // Take photo
            if(cameraActivity.takePicture("Smile Capture")){
                // Update pending state
                m_IsPending = true;

                // Send message
                sendMessage(this, MyMsg_ResetSmileCapturePending, 0, 0, null, 2000, true);
            }
            else{
                // A failed takePicture leaves m_IsPending false, so the next smile trigger tries
                // again right away.
                LOG.E(TAG, "smileCapture() - Cannot take picture");
            }
        }
    }

    // Update smile-capture state.
    final void updateSmileCaptureState(){
        // BLOCK: Update state
        {
            // Get enable state
            boolean enabled = this.isSmileCaptureEnabled();

            // Check Selfie mode - On selfie mode, do nothing about smile-capture.
            if (this.isSelfieMode(m_CaptureModeManager.captureMode.getValue())) {
                // In selfie mode the controllers are not notified, so the camera keeps its last
                // detection option; the toast still follows the enabled state below.
                LOG.V(TAG, "updateSmileCaptureState() - isSelfieMode");
            }
            else {
                // Find controller
                if (this.linkToController()) {
                    // Notify controller
                    this.sendMessage(m_Controller, SmileCaptureController.MyMsg_SmileCaptureUpdated, 0, 0, enabled, true);

                    // Notify MTK controller
                    if (DisplayDevice.isMTKPlatform())
                        this.sendMessage(m_MtkController, 10002, 0, 0, enabled, true);
                }
                else {
                    // No controller was found, so the camera-thread side never learns about this
                    // state change.
                    LOG.E(TAG, "updateSmileCaptureState() - No controller");
                }
            }

            // Show toast
            this.showToast(enabled);
        }
    }

    //=============================
    //  Private members
    //=============================

    // Messages
    final static int MyMsg_TakeSmileCapturePhoto = 10001;
    /**
     * These codes are handled only by this component's handleMessage; TakeSmileCapturePhoto is not
     * private because SmileCaptureController posts it.
     */
    private final static int MyMsg_ResetSmileCapturePending = 10002;
    private final static int MyMsg_CloseBubbleToast = 10003;

    // Smile-capture controller.
    private SmileCaptureController m_Controller;
    private MtkSmileCallbackController m_MtkController;

    // Bubble-Toast
    private IBubbleToastManager m_BubbleToastManager;
    /**
     * Non-null while a toast is shown; cleared on close and on pause.
     */
    Handle m_BubbleToastHandle;
    private View m_BubbleToastContent;

    private IZoeController m_ZoeController;

    private IObjectTracker m_objectTracker;
    
    private IDualCameraController m_DualCameraController;

    // States
    private boolean m_IsPending = false;
}
