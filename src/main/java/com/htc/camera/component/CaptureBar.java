/*
 * Drives the on-screen capture bar: a primary button, two secondary buttons, a main indicator, a
 * recording timer and a self-timer icon, all looked up from the activity layout in
 * initializeOverride. Touch, D-pad and hardware-key input go through press/release handlers that
 * take a picture, start or stop recording, or pause and resume, and m_ActiveCaptureButtonType lets
 * one input source own a press until its matching release. Each button's job is stored as a
 * CaptureButtonFunction in its view tag and recomputed by updateCaptureButtonFunctions from the
 * property callbacks set up in setupPropertyChangedCallbacks; that method then refreshes icons and
 * enable states. Other components push visibility, icon, indicator and timer requests as handles
 * onto lists where the last handle wins and removing it falls back to the one below, while any
 * live disable handle turns every button off.
 */
package com.htc.camera.component;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraType;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HandleList;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.ICaptureBar;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.Resolution;
import com.htc.camera.ScreenResolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.ViewUtil;
import com.htc.camera.VolumeKeyType;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.event.Event;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.input.MotionEventArgs;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.effect.IVideoSceneController;
import com.htc.camera.effect.NormalVideoEffect;
import com.htc.camera.effect.SlowMotionScene;
import com.htc.camera.effect.VideoSceneBase;
import com.htc.camera.photopattern.IPhotoBoothController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rawphoto.RawPhotoCaptureMode;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.ui.IVideoRecordingButton;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.CaptureBarButton;
import com.htc.camera.zoe.IZoeController;
import com.htc.camera.zoe.ZoeCaptureMode;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.lib1.cc.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The capture bar component.
 */
public final class CaptureBar extends ICaptureBar implements IVideoRecordingButton
{
    
    // Private data 		
    int	        m_ActiveCaptureButtonType = 0; 
    /**
     * The primary button's view tag holds the CaptureButtonFunction (TakePicture or
     * StartStopRecording) that decides what a touch, D-pad or hardware-key press does.
     * updateCaptureButtonFunctions assigns the tag, and resetCaptureButtonIcon, the key handlers
     * and updateButtonEnableStates all branch on it.
     */
    CaptureBarButton	m_PrimaryButton;
    /**
     * The top secondary button's tag is set only to PauseResumeRecording or None. Only the
     * PauseResumeRecording case does anything, in onTopSecondaryButtonPressed.
     */
    CaptureBarButton    m_TopSecondaryButton;	
    /**
     * The bottom secondary button's tag is TakePicture (a snapshot while recording),
     * StartStopRecording, or None. updateButtonEnableStates treats it as the video button when the
     * primary takes pictures, and as the photo button otherwise.
     */
    CaptureBarButton    m_BottomSecondaryButton;
    /**
     * Read by onPopMenuOutsideTouched to decide whether a touch on a button counts as a capture
     * press while a popup is open. reset clears it.
     */
    boolean	        m_IsTakingPicture;
    /**
     * The auto-exposure lock taken on a long focus-key press in onKeyDown. unlock3A releases it
     * and sets it back to null.
     */
    private Handle		m_AecLockHandle;
    /**
     * Passed to unlockAutoWhiteBalance and then nulled by unlock3A. Nothing else in this class
     * touches it.
     */
    private Handle		m_AwbLockHandle;
    /**
     * Filled in by onMonitoredComponentAdded when the dual camera component appears, so it may
     * still be null. Every reader checks for null before asking whether dual camera is enabled.
     */
    private IDualCameraController 			m_DualCameraController;
    private IEffectManager					m_EffectManager;
    /**
     * The auto-focus lock taken on a long focus-key press when the camera has auto focus. unlock3A
     * releases it.
     */
    private Handle						m_FocusLockHandle;
    /**
     * Source of the current CaptureMode. updateCaptureButtonFunctions returns early without it,
     * and resetCaptureButtonIcon and updateDefaultCaptureButtonStyle only read it when it is not
     * null.
     */
    private ICaptureModeManager				m_CaptureModeManager;
    private IPhotoBoothController 		    m_PhotoBoothController;
    /**
     * The container holding the primary button. It is found on the first
     * updateCaptureButtonFunctions call that has a capture bar view, and its bottom padding is set
     * there.
     */
    private RelativeLayout					m_PrimaryButtonContainer;
    private View							m_CaptureBar;
    private ISplitVideoController			m_SplitVideoController;
    private IZoeController					m_ZoeController;
    
    /**
     * Shows the top IndicatorHandle icon or the self-timer interval icon chosen by
     * updateMainIndicator. It is rotated together with the buttons.
     */
    private ImageView          				m_MainIndicatorImageView;
    /**
     * The view that updateMainIndicator shows or hides, and whose height it changes to make room
     * for the raw photo and Zoe capture modes.
     */
    private View                         	m_MainIndicatorContainer;
    /**
     * Holds either the elapsed or remaining recording time written by
     * onElapsedRecordingSecondsChanged, or the text of the top RecordingTimerHandle pushed by
     * other components.
     */
    private TextView    					m_RecordingTimerTextView;
    /**
     * Rotated to the current UI rotation and then shown by showRecordingTimer(true). Its right
     * margin is computed once in initializeOverride.
     */
    private RotateRelativeLayout    		m_RecordingTimerContainer;
    /**
     * Shown while the self-timer runs. While it is visible the primary button's icon is cleared,
     * so that only this container's icon appears over the button.
     */
    private RotateRelativeLayout    		m_SelfTimerContainer;
    private ImageView          				m_SelfTimerIcon;
    /**
     * Remembers the last applied highlight so setPrimaryButtonHighlightState does nothing when
     * asked for the same state. This keeps a transition from restarting.
     */
    private boolean							m_IsPrimaryButtonHighlighted;

    /**
     * A stack of visibility requests. Only the last entry decides visibility in canShowCaptureBar
     * and hideCaptureBar; when the stack is empty, the activity state decides instead.
     */
    private final ArrayList<CaptureBarVisibilityHandle>         m_CaptureBarVisibilityHandles   = new ArrayList<CaptureBarVisibilityHandle>();    
    /**
     * Written only by changeCaptureButtonStyle. It starts as Dual.
     */
    private CaptureButtonStyle              m_CaptureButtonStyle            = CaptureButtonStyle.Dual; 
    /**
     * While this list is non-empty, updateDefaultCaptureButtonStyle records a new default but does
     * not apply it.
     */
    private final ArrayList<Object>         m_CaptureButtonStyleHandles     = new ArrayList<Object>();
    /**
     * A stack of photo icons registered through setCaptureIcon. The last entry is the one shown on
     * the primary button while it takes pictures and the self-timer is off.
     */
    private final ArrayList<CaptureButtonIconHandle>    
    m_CustomPhotoCaptureIcons       = new ArrayList<CaptureButtonIconHandle>();
    /**
     * A stack of video icons registered through setCaptureIcon. The last entry replaces the
     * built-in record icon while the primary button controls recording.
     */
    private final ArrayList<CaptureButtonIconHandle>    
    m_CustomVideoCaptureIcons       = new ArrayList<CaptureButtonIconHandle>();
    /**
     * The style last derived by updateDefaultCaptureButtonStyle. It is null until the first call,
     * so that first call always counts as a change.
     */
    private CaptureButtonStyle 				m_DefaultCaptureButtonStyle     = null;
    /**
     * A stack of indicator requests. The last entry's icon takes precedence over the built-in
     * self-timer icon in updateMainIndicator.
     */
    final ArrayList<IndicatorHandle>	m_MainIndicatorHandles	= new ArrayList<IndicatorHandle>();
    /**
     * A stack of externally supplied timer texts. While any entry exists,
     * onElapsedRecordingSecondsChanged stops writing the timer text and stops changing the
     * highlight.
     */
    final ArrayList<RecordingTimerHandle>	m_RecordingTimerHandles	= new ArrayList<RecordingTimerHandle>();
    /**
     * If any entry is present, updateButtonEnableStates forces all three buttons off. Entries
     * leave through DisableCaptureBarHandle.onClose.
     */
    private final HandleList<DisableCaptureBarHandle>	
    m_DisableCaptureBarHandles	= new HandleList<DisableCaptureBarHandle>();
    
    /**
     * Set to true when a video-button release is processed. It is set back to false if recording
     * cannot start, on reset, on hideCaptureBar, when the action screen opens, and, on low-end
     * devices, when the preview resources become ready.
     */
    final Property<Boolean> isVideoButtonClicked = Property.create("CaptureBar.IsVideoButtonClicked", 2, this, false);   
    
    /**
     * Caches the mutated, semi-transparent secondary-button drawables by resource id, so each one
     * is loaded only once by updateDrawableTable.
     */
    private Hashtable<Integer,Drawable>    m_DrawableTable = new Hashtable<Integer,Drawable>();
    
    // A value indicating whether the capture button is pressed while pop-up outside is touched
    boolean	m_IsPopupOutsideTouched;
    /**
     * The button under the touch point found by getTouchedView, or null. It is refreshed on every
     * popup-outside touch.
     */
    View m_PopupOutsideTouchedView;
    
    // Constructor
    /**
     * Initializes a new instance of the CaptureBar class.
     * @param camera The camera.
     */
    public CaptureBar(HTCCamera camera)
    {
        super("Capture Bar", true, camera, false);

        // On low-end devices, a trigger clears isVideoButtonClicked once the viewfinder reports
        // that its preview resources are ready. Without an IViewfinder, the flag is cleared only
        // by the other paths.
        if (DisplayDevice.isLowEndDevice()) {
            IViewfinder viewfinder = this.getUIComponent(IViewfinder.class);
            if (viewfinder != null) {
                triggers.add(new com.htc.camera.data.Trigger<Boolean>(viewfinder, 
                        IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, true) {
                    @Override protected void onEnter() {
                        CaptureBar.this.isVideoButtonClicked.setValue(false);
                    }
                });
            } else {
                LOG.E(TAG, "No IViewfinder interface");
            }
        }
        
        // Turns on event logging for the pressed and released events that onCamcorderButtonPressed
        // and onCamcorderButtonReleased raise.
        this.enableEventLogs(IVideoRecordingButton.EVENT_PRESSED, 4);
        this.enableEventLogs(IVideoRecordingButton.EVENT_RELEASED, 4);
    }
    
    /**
     * Decides visibility in two stages. If any visibility handle exists, only the newest one
     * counts. Otherwise the bar shows when the capture UI is open, or while recording is in any
     * active state, or while the self-timer runs. For example, with the capture UI closed and
     * recordingState Paused, the result is true. Stopping is in the active list here but not in
     * updateCaptureButtonFunctions' isRecording list.
     */
    private boolean canShowCaptureBar()
    {
        boolean isVisible = false; 
        int handle_cnt = m_CaptureBarVisibilityHandles.size();
        if(handle_cnt > 0) {
            if(m_CaptureBarVisibilityHandles.get(handle_cnt - 1).visible) {
                isVisible = true;
                LOG.V(TAG, "canShowCaptureBar() - Last handle is visible");
            } else {
                LOG.W(TAG, "canShowCaptureBar() - Last handle is not visible");
            }
        } else {
            HTCCamera cameraActivity = this.getCameraActivity();
            isVisible = cameraActivity.isCaptureUIOpen.getValue();
            // When the capture UI is closed, the bar is kept on screen during recording and
            // self-timer countdowns, so the user can still stop or see them.
            if(!isVisible) {
                switch(cameraActivity.recordingState.getValue()) {
                case Starting:
                case Started:
                case Stopping:
                case Paused:
                case Pausing:
                case Resuming:
                    isVisible = true;
                    break;            				
                }
                
                if(cameraActivity.isSelfTimerStarted.getValue()) {
                    isVisible = true;
                }            		
            } 

            if(!isVisible) {
                LOG.W(TAG, "canShowCaptureBar() - Cannot show capture bar in current state");
            }            	
        }
        
        return isVisible;
    }    
    
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // The message object is an Object array: the button at index 0 and its
            // CaptureButtonFunction at index 1. A TakePicture or StartStopRecording button is
            // released as if a touch (type 1) ended. A null button instead resets all three
            // buttons and clears their press state.
            case 10001: { // capture button time-out
                Object[] params = (Object[]) msg.obj;
                CaptureBarButton button = (CaptureBarButton) params[0];
                CaptureButtonFunction buttonFunction = (CaptureButtonFunction)params[1];

                if (button != null) {
                    // Any other function, such as PauseResumeRecording or None, is ignored for a
                    // non-null button.
                    switch(buttonFunction) {
                        case TakePicture: {
                            this.onCameraButtonReleased(button, 1);
                            break;
                        }
                        case StartStopRecording: {
                            this.onCamcorderButtonReleased(button, 1);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else {
                    this.resetCaptureButtons(true);
                }
                break;
            }
            default: {
                super.handleMessage(msg);
            }
        }
    }    
    
    @SuppressLint("CutPasteId") 
    private void changeCaptureButtonStyle(CaptureButtonStyle captureButtonStyle)
    {
        // Only records the style and logs it. Apart from this comparison, m_CaptureButtonStyle is
        // not read anywhere in this class.
        if(m_CaptureButtonStyle != captureButtonStyle) {
            LOG.V(TAG, "changeCaptureButtonStyle(", captureButtonStyle, ")");

            m_CaptureButtonStyle = captureButtonStyle;				

        }            
    }
    
    @Override
    protected void deinitializeOverride() {
    	// Destroys the properties this component owns, including isVideoButtonClicked, before
    	// clearing the style and icon handle lists. The visibility, indicator and timer stacks are
    	// left as they are.
    	Property.destroyAllProperties(this);

        m_CaptureButtonStyleHandles.clear();
        m_CustomPhotoCaptureIcons.clear();
        m_CustomVideoCaptureIcons.clear();
        super.deinitializeOverride();
    }


	@Override
    public CloseableHandle disableCaptureBar(int flags) {
        this.threadAccessCheck();
        
        DisableCaptureBarHandle handle = new DisableCaptureBarHandle();
        LOG.V(TAG, "disableCaptureBar() - Handle : ", handle);
        
        m_DisableCaptureBarHandles.add(handle);
        this.updateButtonEnableStates();
        
        return handle;
    }
	
	/**
     * Invalidate the capture button's background.
     * @param handle The handle which is returned by {@link #setCaptureIcon(CaptureButton, Drawable, int)}
     */
 	@Override
    public final void invalidateCaptureButtonIcon(Handle handle) {
        this.threadAccessCheck();

        // Redraws only when the handle is the top entry of the photo or the video icon stack.
        // Icons lower in either stack are not on screen, so invalidating for them would do nothing
        // useful.
        if (m_PrimaryButton != null) {
            // If current icon is specified by this handle, refresh the capture button.
            if ((m_CustomPhotoCaptureIcons.size() > 0 && m_CustomPhotoCaptureIcons.get(m_CustomPhotoCaptureIcons.size() - 1) == handle) ||
				(m_CustomVideoCaptureIcons.size() > 0 && m_CustomVideoCaptureIcons.get(m_CustomVideoCaptureIcons.size() - 1) == handle)) {
		        m_PrimaryButton.invalidate();
            }
        }
    }
            
    private boolean isCenterCaptureButtons() {
    	// Because this returns false, the primary button container padding and the indicator
    	// height always use the non-centred dimension.
    	return false; // only use normal capture bar
    }
        
    /**
     * True only when an effect manager exists and its current video scene is a SlowMotionScene.
     * onElapsedRecordingSecondsChanged uses it to scale the shown time.
     */
    private boolean isSlowMotionMode() {
        return (m_EffectManager != null) && (m_EffectManager.currentVideoScene.getValue() instanceof SlowMotionScene);
    }
    
    /**
     * A missing effect manager counts as a normal scene. Dual camera or active split capture rule
     * a normal scene out, whatever the effect. Otherwise, no scene or a NormalVideoEffect counts
     * as normal. Pause/resume and the snapshot button are offered only in a normal scene.
     */
    private boolean isNormalVideoScene() {
        boolean result = false;
        if (m_EffectManager == null) {
            result = true;
        } else if ((m_DualCameraController != null) && m_DualCameraController.isDualCameraEnabled.getValue()) {
            result = false;
        } else if ((m_SplitVideoController != null) && m_SplitVideoController.isSplitCaptureActive.getValue()) {
        	result = false;
        } else {
            result = m_EffectManager.currentVideoScene.isNull() || (m_EffectManager.currentVideoScene.getValue() instanceof NormalVideoEffect);
        }
        return result;
    }
    
    // Event handlers

    final void onCamcorderButtonPressed(CaptureBarButton button, int type){
        // Pressing the video button only claims the press and raises EVENT_PRESSED. Recording is
        // started or stopped on release. The type is 1 for touch, D-pad and the timeout message,
        // and 2 for hardware keys.
        LOG.V(TAG, "onCamcorderButtonPressed(", type, ")");

        // A press from another source is still open, so this one is dropped until that source
        // releases or the state is reset.
        if(m_ActiveCaptureButtonType != 0) {
            LOG.E(TAG, "onCamcorderButtonPressed() - Current active capture button type is : " + m_ActiveCaptureButtonType);
            return;
        }
        if((type == 2)){ // hardware key
            this.setProperty(PROPERTY_IS_HW_CAMERA_BUTTON_PRESSED, true);
        }
        
        // Returns early when the pressed property cannot be set, which the log treats as an
        // already-pressed button. In that case no ownership is claimed.
        if(!isVideoCaptureButtonPressed.setValue(propertyOwnerKey, true)) {
            LOG.W(TAG, "onCamcorderButtonPressed() - Camcorder button is already pressed");
            return;
        }
        
        // Ownership is recorded only after the pressed property was set. The matching release must
        // then come with the same type.
        m_ActiveCaptureButtonType = type;
        
        EventArgs e = new EventArgs();
        this.raiseEvent(IVideoRecordingButton.EVENT_PRESSED, e);
        // When a listener handles EVENT_PRESSED, the press stays owned and marked pressed. The
        // release still has to arrive to clear it.
        if (e.isHandled()) {
            LOG.W(TAG, "onCamcorderButtonPressed() - Event is handled");
            return;
        }
        HTCCamera cameraActivity = this.getCameraActivity();
        // Start camera if it has not been activated
        if(cameraActivity.isIdle()) {
            LOG.V(TAG, "onCamcorderButtonPressed() - Activate camera");
            this.resetCaptureButton(button, true);
            cameraActivity.activate();
            return;
        }
        
        return;
    }    
    
    final void onCamcorderButtonReleased(CaptureBarButton button, int type){  
        // Only the source that owns the press can release it. For example, a touch release (type
        // 1) after a hardware-key press (type 2) is logged and dropped.
        LOG.V(TAG, "onCamcorderButtonReleased(", type, ")");
        
        if(m_ActiveCaptureButtonType != type) {
            LOG.E(TAG, "onCamcorderButtonReleased() - Current active capture button type is : " + m_ActiveCaptureButtonType);
            return;
        }
        
        if(!isVideoCaptureButtonPressed.getValue()) {
            LOG.W(TAG, "onCamcorderButtonReleased() - Camcorder button is not pressed");
            return;
        }
        // Cancels any pending time-out message, so it cannot release the button a second time.
        this.removeMessages(10001);
        
        EventArgs e = new EventArgs();
        this.raiseEvent(IVideoRecordingButton.EVENT_RELEASED, e);
        // The flag is raised before the outcome is known. It is lowered again when a listener
        // handled EVENT_RELEASED or when recording cannot be prepared.
        isVideoButtonClicked.setValue(true);
        if (!e.isHandled()) {
        	
        
            HTCCamera cameraActivity = this.getCameraActivity();

            // Start recording
            if (cameraActivity.prepareRecording()) {
                // Ask HTCCamera to start or stop recording
                cameraActivity.triggerRecord();
            } else {
                LOG.E(TAG, "onCamcorderButtonReleased() - Cannot start or stop recording");
                isVideoButtonClicked.setValue(false);
            }
        } else {
            isVideoButtonClicked.setValue(false);
            LOG.W(TAG, "onCamcorderButtonReleased() - Event is handled");
        }
        
        // The button is reset with its state cleared on every path past the guards. This frees
        // ownership and both pressed properties for the next press.
        this.resetCaptureButton(button, true);        
    }

    final void onCameraButtonPressed(CaptureBarButton button, int type){
        // Unlike the video button, a picture is taken on press, not on release. Release only
        // clears the press state.
        LOG.V(TAG, "onCameraButtonPressed(", type, ")");
        if(m_ActiveCaptureButtonType != 0) {
            LOG.E(TAG, "onCameraButtonPressed() - Current active capture button type is : " + m_ActiveCaptureButtonType);
            return;
        }
        if((type == 2)){ // hardware key
            this.setProperty(PROPERTY_IS_HW_CAMERA_BUTTON_PRESSED, true);
        }
        
        if(!isPhotoCaptureButtonPressed.setValue(propertyOwnerKey, true)) {
            LOG.W(TAG, "onCameraButtonPressed() - Camera button is already pressed");
            return;
        }

        m_ActiveCaptureButtonType = type;
        
        // Refreshes the icon but keeps the press state, so the release can still match the owner.
        this.resetCaptureButton(button, false);
        
        HTCCamera cameraActivity = this.getCameraActivity();
        
        // Start camera if it has not been activated
        if(cameraActivity.isIdle()) {
            LOG.V(TAG, "onCameraButtonPressed() - Activate camera");
            this.resetCaptureButton(button, true);
            cameraActivity.activate();
            return;
        }

        // Take picture
        if(!cameraActivity.takePicture("Press Camera Button")) {
            LOG.E(TAG, "onCameraButtonPressed() - Cannot take picture");
            return;
        }
        
        return;
    }    

    final void onCameraButtonReleased(CaptureBarButton button, int type){
        // Requires the same type as the press and a set photo pressed property. It then cancels
        // the time-out message and resets the button with its state cleared.
        LOG.V(TAG, "onCameraButtonReleased(", type, ")");
        
        if(m_ActiveCaptureButtonType != type) {
            LOG.E(TAG, "onCameraButtonReleased() - Current active capture button type is : " + m_ActiveCaptureButtonType);
            return;
        }
        
        if(!isPhotoCaptureButtonPressed.getValue()) {
            LOG.W(TAG, "onCameraButtonReleased() - Camera button is not pressed");
            return;
        }

        this.removeMessages(10001);
        this.resetCaptureButton(button, true);        
    }

    /**
     * Runs when the current capture mode's photo or video support flag changes. Functions are
     * refreshed first because the style and the indicator read the current state.
     */
    final void onCameraModeSupportStateChanged() {
        this.updateCaptureButtonFunctions();
        this.updateDefaultCaptureButtonStyle();
        this.updateMainIndicator();
    }
    
	/**
	 * Checks the bottom secondary, then the top secondary, then the primary button, so the later
	 * one in the array wins if their on-screen rectangles overlap. It returns the first button
	 * whose global visible rectangle contains the event point, or null.
	 */
	private View getTouchedView(MotionEvent event){
    	View targetView = null;
    	Rect positionRect = new Rect();
		View[] buttonViews = new View[] { m_PrimaryButton, m_TopSecondaryButton, m_BottomSecondaryButton };
		for (int i = buttonViews.length - 1; i >= 0; i--) {
            if (buttonViews[i].getGlobalVisibleRect(positionRect) &&	positionRect.contains((int) event.getX(), (int) event.getY())) {
        		targetView = buttonViews[i];
        		return targetView;
            }
        }
		LOG.V(TAG, "getTouchedView - null");
		return targetView;
    }
    
	@Override
	protected void onMonitoredComponentAdded(Component component) {
		// Once the dual camera controller arrives it is kept and monitoring stops, so later
		// additions of that type are not tracked.
		if (component instanceof IDualCameraController) {
			 m_DualCameraController = (IDualCameraController) component;
			 this.stopMonitoringComponent(IDualCameraController.class);
			 
		} 
		super.onMonitoredComponentAdded(component);
	}
	
	/**
	 * Returns true for any action whose point lies on one of the buttons, which marks the
	 * popup-outside event handled. The outside-touched flag is cleared first and set again only on
	 * ACTION_DOWN. The exception is a picture already in progress when fast shot-to-shot mode is
	 * off.
	 */
	final boolean onPopMenuOutsideTouched(MotionEvent event){
		boolean isHandled = false;
    	this.m_IsPopupOutsideTouched = false;
    	this.m_PopupOutsideTouchedView = this.getTouchedView(event);
		if(this.m_PopupOutsideTouchedView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:	
				if (m_IsTakingPicture && !this.getCameraActivity().isFastShotToShotMode())
					break;
				this.m_IsPopupOutsideTouched = true;
				break;
			}
			isHandled = true;
		}
		return isHandled;
    }
	
    /**
     * Acts on press rather than release. With PauseResumeRecording, a Paused recording is resumed
     * and a Started one is paused. Other recording states, such as Pausing, are only logged.
     */
    final void onTopSecondaryButtonPressed() {
        if (m_TopSecondaryButton == null) {
            return;
        } else {
            CaptureButtonFunction buttonFunction = (CaptureButtonFunction)m_TopSecondaryButton.getTag();
            
            switch(buttonFunction) {
            case PauseResumeRecording:
                switch(this.getCameraActivity().recordingState.getValue()) {
                case Paused:
                    this.getCameraActivity().resumeVideoRecord();
                    break;
                	
                case Started:
                    this.getCameraActivity().pauseVideoRecord();
                    break;
                	
                default:
                    LOG.W(TAG, "onTopSecondaryButtonPressed() - Cannot pause or resume recording, recording state is " + this.getCameraActivity().recordingState);
                    break;
                }
                break;

            default:
                break;
            }
        }
    }
    
    /**
     * Release of the top secondary button is accepted but does nothing, because the action already
     * happened on press.
     */
    final void onTopSecondaryButtonReleased() {
        return;
    }
    
    @Override
    protected void onUIRotationChanged(UIRotation previousRotation, UIRotation currentRotation)
    {
        // Let primary button follow current UI rotation
        this.rotateView(m_PrimaryButton, currentRotation);
        
        // Let secondary buttons follow current UI rotation
        if(m_TopSecondaryButton != null && m_TopSecondaryButton.getVisibility() == View.VISIBLE) {
            // Hidden secondary buttons are not rotated here. updateCaptureButtonFunctions rotates
            // them with the current UI rotation when it shows them.
            this.rotateView(m_TopSecondaryButton, currentRotation);
        }

        if(m_BottomSecondaryButton != null && m_BottomSecondaryButton.getVisibility() == View.VISIBLE) {
            this.rotateView(m_BottomSecondaryButton, currentRotation);
        }
        
        // Make main indicator follow current UI rotation
        this.rotateView(m_MainIndicatorImageView, currentRotation);
        
        // Rotate self timer icon
        if(this.getCameraActivity().isSelfTimerStarted.getValue()) {
            // Showing the self-timer again reapplies the new rotation to its container.
            this.showSelfTimer(true);
        }
    }
    
    final void onElapsedRecordingSecondsChanged(long elapsedSeconds) {
    	
    	// Negative elapsed seconds are ignored. hideRecordingTimer treats a negative value as no
    	// recording in progress.
    	if(elapsedSeconds >= 0) {
    		
    	    // At one second the function update runs again, because the pause and snapshot buttons
    	    // are shown only once elapsedRecordingSeconds is at least 1.
    	    if(elapsedSeconds == 1) {
    	    	this.updateCaptureButtonFunctions();
    	    }
    	    
    	    // Without external timer handles, the primary button is highlighted for the whole
    	    // recording except while recordingState is Starting.
    	    if(m_RecordingTimerHandles.size() == 0) {
    	        // Enable capture button for video recording
    	        this.setPrimaryButtonHighlightState(this.getCameraActivity().recordingState.getValue() != RecordingState.Starting, false);
    	    }
    	    
    	    if((m_RecordingTimerTextView != null) && (m_RecordingTimerHandles.size() == 0)) {
    	        // Clear default text in resource file
    	        if(elapsedSeconds == 0) {
    	            // At zero seconds the text style is applied and the timer container is laid
    	            // out for the current rotation and shown. Later ticks only change the text.
    	            m_RecordingTimerTextView.setTextAppearance(this.getCameraActivity(), 2130903378);
    	            this.showRecordingTimer(true);
    	        }

    	        // Show remaining time if the maximum duration is limited
    	        boolean isMaxduration = false;			
    	        Duration maxDuration;
    	        ICaptureResolutionManager cameraThreadComponent = this.getCameraThreadComponent(ICaptureResolutionManager.class);
    	        if( cameraThreadComponent != null) {
    	            maxDuration = cameraThreadComponent.maxVideoDuration.getValue();
    	        }else{
    	            maxDuration = Duration.INFINITE;
    	        }

    	        // With a finite maximum duration the timer counts down. For example, a 60-second
    	        // limit with 15 seconds elapsed shows 45.
    	        if(!maxDuration.isInfinite()) {
    	            isMaxduration = true;
    	        }
    	        if(isMaxduration) {
    	            elapsedSeconds = maxDuration.getSeconds() - elapsedSeconds;
    	        }
    	        
    	        // check slow motion
    	        if(this.isSlowMotionMode()) {
    	    		IVideoSceneController videoSceneController = this.getUIComponent(IVideoSceneController.class);
    	    		float slowMoSpeed = (videoSceneController != null) ? videoSceneController.slowMotionSpeed.getValue() : 4.0F ;
    	        	elapsedSeconds = (long)(slowMoSpeed * elapsedSeconds);
    	        }
    	        // The red colour appears only for a limited duration, once the shown value (after
    	        // slow-motion scaling) is 10 or less.
    	        if(isMaxduration && (elapsedSeconds <= 10)) {
    	            m_RecordingTimerTextView.setTextColor(Color.RED);
    	        }
    	        
    	        m_RecordingTimerTextView.setText(this.getRecordingTimeString(elapsedSeconds));
    	    }
    	}    	
    }
      
    /**
     * Volume keys count as capture keys only when the volume-key setting is Capture. Otherwise the
     * case breaks before the fall-through. Enter, F1 and the camera key always take the capture
     * path.
     */
    final boolean onKeyDown(KeyEvent msg) {
        boolean isHandled = false;
        switch (msg.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (!this.getSettings().volumeKeyControlType.equals(VolumeKeyType.Capture)) {
                    break;
                }              
            }	// passthrough
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_CAMERA: {                
                HTCCamera cameraActivity = this.getCameraActivity();
                
                // ignore repeat count
                if (msg.getRepeatCount() > 0) {
                    break;
                }
                
                // if we are reviewing, don't handle
                if (cameraActivity.takingPictureState.isValueEquals(TakingPictureState.Reviewing) || cameraActivity.recordingState.isValueEquals(RecordingState.Reviewing)) {
                    break;
                }
                
                // The hardware press is dispatched with type 2, so only a key-up for a hardware
                // key (checked in onKeyUp) can release it.
                switch((CaptureButtonFunction)m_PrimaryButton.getTag()) {
                case TakePicture:
                    this.onCameraButtonPressed(m_PrimaryButton, 2);
                    break;
                case StartStopRecording:
                    this.onCamcorderButtonPressed(m_PrimaryButton, 2);
                    break;
                }
                
                // The key is reported handled even when the primary tag is neither TakePicture nor
                // StartStopRecording.
                isHandled = true;
                break;
            }            
            case KeyEvent.KEYCODE_FOCUS: {
                // The third repeat counts as a long press. Existing locks are dropped first, then
                // auto focus is locked (only when the camera has auto focus) and auto exposure is
                // locked. The focus key is never reported handled.
                if ( msg.getRepeatCount() == 3 ) { // long press
                    this.unlock3A();
                    IAutoFocusController autoFocusController = this.getUIComponent(IAutoFocusController.class);
                    if ( autoFocusController != null && this.getCameraActivity().hasAutoFocus.getValue() ) {
                        m_FocusLockHandle = autoFocusController.lockAutoFocus("Focus key");
                    }
                    
                    IImageSettingsController imageSettingsController = this.getUIComponent(IImageSettingsController.class);
                    if ( imageSettingsController != null) {
                        m_AecLockHandle = imageSettingsController.lockAutoExposure( "Focus key" );
                    }
                }
                break;  
            }
        }
        
        return isHandled;
    }
    
    final boolean onKeyUp(KeyEvent msg) {

        boolean isHandled = false;
        switch (msg.getKeyCode()) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP: {
            if (!this.getSettings().volumeKeyControlType.equals(VolumeKeyType.Capture)) {
                break;
            }
         }   // passthrough
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_F1:
        case KeyEvent.KEYCODE_CAMERA: {            
            HTCCamera cameraActivity = this.getCameraActivity();

            // Only a press that a hardware key started (type 2) is released here. A key-up after a
            // touch press leaves the touch's own release to finish it.
            if(m_ActiveCaptureButtonType != 2) {
                break;
            }
            
            if(cameraActivity.takingPictureState.isValueEquals(TakingPictureState.Reviewing) || cameraActivity.recordingState.isValueEquals(RecordingState.Reviewing)) {
                break;
            }
            
            switch((CaptureButtonFunction)m_PrimaryButton.getTag()) {
            case TakePicture:
                this.onCameraButtonReleased(m_PrimaryButton, 2);
                break;
            case StartStopRecording:
                this.onCamcorderButtonReleased(m_PrimaryButton, 2);
                break;
            }
            
            isHandled = true;
            break;
        }
        case KeyEvent.KEYCODE_FOCUS: {
            // Any focus-key release drops the focus, exposure and white-balance locks taken by the
            // long press.
            this.unlock3A();
            break;            
        }
        }

        return isHandled;
    }
        
    /**
     * Runs when the activity is deactivated. It clears the taking-picture flag, press ownership,
     * every button's press state and isVideoButtonClicked.
     */
    final void reset() {
    
        m_IsTakingPicture = false;
        m_ActiveCaptureButtonType = 0;
        this.resetCaptureButtons(true);
        isVideoButtonClicked.setValue(false);
        return;
        
    }
    
    /**
     * Always refreshes the icon and clears the popup-outside flag. Only with clearState does it
     * drop ownership, the hardware-button flag, both pressed properties and any running scale
     * animations. A null button is logged and skipped.
     */
    private void resetCaptureButton(CaptureBarButton button, boolean clearState)
    {
        LOG.V(TAG, "resetCaptureButton(", clearState, ")");
        
        if(button == null) {
            LOG.W(TAG, "resetCaptureButton() - No button specified");
            return;
        }
        
        resetCaptureButtonIcon(button);
        
        if(clearState) {
            m_ActiveCaptureButtonType = 0;
            
            this.setProperty(PROPERTY_IS_HW_CAMERA_BUTTON_PRESSED, false);
            isPhotoCaptureButtonPressed.setValue(propertyOwnerKey, false);
            isVideoCaptureButtonPressed.setValue(propertyOwnerKey, false);
            button.cancelBackgroundScaling();
            button.cancelIconScaling();
        }
        this.m_IsPopupOutsideTouched = false;
    }    
    /**
     * The order does not matter, because each call works on a single button. A null secondary
     * button is skipped inside resetCaptureButton.
     */
    final void resetCaptureButtons(boolean clearState)
    {
        this.resetCaptureButton(m_PrimaryButton, clearState);
        this.resetCaptureButton(m_TopSecondaryButton, clearState);	
        this.resetCaptureButton(m_BottomSecondaryButton, clearState);	
    }
    
    /**
     * Chooses icon and accessibility text from which button this is and the function in its tag. A
     * button without a tag is left unchanged.
     */
    final void resetCaptureButtonIcon(CaptureBarButton button) {  
        if(button == null) {
            LOG.W(TAG, "resetCaptureButtonIcon() - No button specified");
            return;
        }
        
        HTCCamera cameraActivity = this.getCameraActivity();
        
        
        CaptureButtonFunction buttonFunction = (CaptureButtonFunction)button.getTag();

        if(buttonFunction == null) {
            LOG.W(TAG, "resetCaptureButtonIcon() - No function specified");
            return;
        }
        
        if(button == m_PrimaryButton) {
            switch(buttonFunction) {
            case TakePicture: {
                // The icon is cleared while the self-timer runs, because showSelfTimer draws its
                // own icon over the button.
                if(cameraActivity.isSelfTimerStarted.getValue()) {
                    // Set the foreground of the capture button to null in order not to show default icon. 
                    // It is because the self-timer icon will be rotated and shown on the capture button
                    m_PrimaryButton.setIcon(null);
                } else {
                    // The newest registered photo icon takes precedence. Without one, the capture
                    // mode's primary-button image is used, and a fixed default is used when the
                    // mode returns 0 or there is no mode.
                    if(m_CustomPhotoCaptureIcons.size() > 0) {
                        m_PrimaryButton.setIcon(m_CustomPhotoCaptureIcons.get(m_CustomPhotoCaptureIcons.size() - 1).icon);
                    } else {
                        CaptureMode captureMode = (m_CaptureModeManager != null) ? m_CaptureModeManager.captureMode.getValue() : null; 
                        int iconResource = (captureMode != null) ? captureMode.getImageResourceId(CaptureMode.ImageUsage.PRIMARY_CAPTURE_BUTTON) : 0;
                        m_PrimaryButton.setIconResource((iconResource != 0) ? iconResource : 2130837585);
                    }
                }
                m_PrimaryButton.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_capture_bar_photo));
                break;
            }
            case StartStopRecording: {
                // A custom video icon takes precedence. Otherwise, every active recording state
                // shows the pressed circle, and all other states show the idle record icon.
                if(m_CustomVideoCaptureIcons.size() > 0) {
                    m_PrimaryButton.setIcon(m_CustomVideoCaptureIcons.get(m_CustomVideoCaptureIcons.size() - 1).icon);
                } else {
                    switch(cameraActivity.recordingState.getValue()) {
                    case Starting:
                    case Started:
                    case Stopping:    		
                    case Paused:
                    case Pausing:
                    case Resuming:
                        m_PrimaryButton.setIconResource(R.drawable.common_circle_pressed);
                        break;
                        
                    default:
                        m_PrimaryButton.setIconResource(2130837578);
                        break;
                    }	        		
                }
                m_PrimaryButton.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_capture_bar_video));
                break;      
            }
            }
        } else if (button == m_TopSecondaryButton) {
            switch(buttonFunction) {
            case PauseResumeRecording: {
                // While recording is paused or resuming, the button offers to continue recording.
                // It uses the same cached drawable as the bottom button's video icon. Otherwise it
                // offers to pause.
                if (cameraActivity.recordingState.getValue().equals(RecordingState.Paused) || cameraActivity.recordingState.getValue().equals(RecordingState.Resuming)) {
                    m_TopSecondaryButton.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_capture_bar_camcorder));
                    Drawable pauseRecordDrawable = m_DrawableTable.containsKey(2130837577)?
                    		m_DrawableTable.get(2130837577) : this.updateDrawableTable(2130837577) ;
					m_TopSecondaryButton.setIcon(pauseRecordDrawable);       
                } else {
                    m_TopSecondaryButton.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_capture_bar_pause));
                    Drawable pauseRecordDrawable = m_DrawableTable.containsKey(2130837629)?
                    		m_DrawableTable.get(2130837629) : this.updateDrawableTable(2130837629) ;
					m_TopSecondaryButton.setIcon(pauseRecordDrawable);
                }
                break;
            }
            default: {
                break;
            }
            }          
        } else if (button == m_BottomSecondaryButton) {
            switch(buttonFunction) {
            // As TakePicture the bottom button shows the snapshot drawable. As StartStopRecording
            // or None it shows the video drawable. Each drawable comes from m_DrawableTable and is
            // loaded on a miss.
            case TakePicture: {
                m_BottomSecondaryButton.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_capture_bar_photo));
                Drawable recordDrawable = m_DrawableTable.containsKey(2130837584)?
                		m_DrawableTable.get(2130837584) : this.updateDrawableTable(2130837584) ;
				m_BottomSecondaryButton.setIcon(recordDrawable);
				break;
            }
            case StartStopRecording:
            case None: {
                m_BottomSecondaryButton.setContentDescription(getResources().getText(com.htc.camera.R.string.talkback_capture_bar_video));
                Drawable recordDrawable = m_DrawableTable.containsKey(2130837577)?
                		m_DrawableTable.get(2130837577) : this.updateDrawableTable(2130837577) ;
				m_BottomSecondaryButton.setIcon(recordDrawable);
				break;
            }
            default:
                break;
            }          
        }            
    }

    /**
     * Unregisters the capture bar visibility handle.
     * @param handle The handle which is returned by setCaptureBarVisibility.
     * @param duration Flags; if bit 0 is set, the capture bar is shown or hidden without animation.
     */
 	@Override
    public void restoreCaptureBarVisibility(Handle handle, int duration) {
        if(handle == null) {
            LOG.W(TAG, "restoreCaptureBarVisibility() - Null handle");
            return;
        }
        
        this.threadAccessCheck();
        
        LOG.V(TAG, "restoreCaptureBarVisibility() - Handle : ", handle);
        // A handle that is not in the list is logged, and visibility is not re-evaluated.
        if(!m_CaptureBarVisibilityHandles.remove(handle)) {
            LOG.E(TAG, "restoreCaptureBarVisibility() - Invalid handle");
        } else {
            if(canShowCaptureBar()) {
                this.showCaptureBar((duration & 1) == 0 );
            } else {
                this.hideCaptureBar((duration & 1) == 0 );
            }
        }
    }
        
    /**
     * Restores an icon which was registered by {@link #setCaptureIcon(CaptureButton, Drawable, int)}.
     * @param handle The handle which is returned by {@link #setCaptureIcon(CaptureButton, Drawable, int)}.
     */
 	@Override
    public final void restoreCaptureIcon(Handle handle) {
    	boolean topmost = false;
        this.threadAccessCheck();
        
        if(handle == null) {
            LOG.W(TAG, "restoreCaptureIcon() - Null handle");
            return;
        }
        
        if (!(handle instanceof CaptureButtonIconHandle)) {
            LOG.E(TAG, "restoreCaptureIcon() - Invalid handle");
            return;
        }
                
        CaptureButtonIconHandle captureButtonIconHandle = (CaptureButtonIconHandle)handle; 
        List<CaptureButtonIconHandle> list = null;
        switch (captureButtonIconHandle.button) {
        case Photo: list = m_CustomPhotoCaptureIcons; break;
        case Video: list = m_CustomVideoCaptureIcons; break;
        default: return;
        }
        
        if ((list.size() > 0) && (list.get(list.size() - 1) == handle)) {
        	//if this icon is at the top, plan to change the icon.
        	topmost = true;
        }
		if (list.remove(handle)) {
            
            LOG.V(TAG, "restoreCaptureIcon() - Handle : ", handle);
            
            if(topmost) {
            	// this icon is at the top
	            if (list.size() == 0) {
	            	LOG.V(TAG, "restoreCaptureIcon() - Change to default icon");
		            if(m_PrimaryButton != null) {
                        switch((CaptureButtonFunction)m_PrimaryButton.getTag()) {
		                case TakePicture:
		                case StartStopRecording:
		                    m_PrimaryButton.setAutoColorOn(true);
							this.resetCaptureButtonIcon(m_PrimaryButton);
							break;
                        default:
							break;
						}
						m_PrimaryButton.setAlpha(m_PrimaryButton.isEnabled() ? 1.f : 0.5f);
	            	}
	            } else {
	            	// The next handle down becomes the icon. Bit 0 of its flags turns auto tinting
	            	// off. A photo icon is not applied while the self-timer runs, so the timer's
	            	// icon is not covered.
	            	if(m_PrimaryButton != null) {
		            	CaptureButtonIconHandle iconHandle = list.get(list.size() - 1);
		            	LOG.V(TAG, "restoreCaptureIcon() - Change to icon '", iconHandle, "'");
                        switch(iconHandle.button) {
			            case Photo:
			            	if (!this.getCameraActivity().isSelfTimerStarted.getValue()) {
					            m_PrimaryButton.setAutoColorOn((iconHandle.flags & 1) != 0 ? false : true);
					            m_PrimaryButton.setIcon(iconHandle.icon);
			            	}
			            	break;
						case Video:
							m_PrimaryButton.setAutoColorOn((iconHandle.flags & 1) != 0 ? false : true);
							m_PrimaryButton.setIcon(iconHandle.icon);
							break;
						default:
		            	}
            		}
	            }
            }
        } else {
            LOG.E(TAG, "restoreCaptureIcon() - Invalid handle");
        }
    }
    
    /**
     * Recomputes enable states only when the last disable handle is gone. Closing one of several
     * handles leaves every button disabled.
     */
    private void restoreDisabledCaptureBar(Handle handle, int flags) {
        if(handle == null) {
            LOG.W(TAG, "restoreDisableCaptureBar() - Null handle");
            return;
        }        
        
        this.threadAccessCheck();
        
        LOG.V(TAG, "restoreDisableCaptureBar() - Handle : ", handle);
        
        if (!m_DisableCaptureBarHandles.remove(handle)) {
            LOG.E(TAG, "restoreDisableCaptureBar() - Invalid handle");
            return;
        }
        
        if (m_DisableCaptureBarHandles.isEmpty()) {
            this.updateButtonEnableStates();
        }
    }
    
    /**
     * Registers the capture bar visibility handle.
     * @param visible A value indicating whether the capture bar is visible or not.
     * @param duration Flags; if bit 0 is set, the capture bar is shown or hidden without animation.
     * @return A handle that can be passed to restoreCaptureBarVisibility to unregister.
     */
 	@Override
    public Handle setCaptureBarVisibility(boolean visible, int duration) {
        CaptureBarVisibilityHandle handle = new CaptureBarVisibilityHandle(visible, duration);
        m_CaptureBarVisibilityHandles.add(handle);
        
        LOG.V(TAG, "setCaptureBarVisibility() - Visible: ", visible);
        
        if(this.canShowCaptureBar()) {
            this.showCaptureBar((duration & 1) == 0 );
        } else {
            this.hideCaptureBar((duration & 1) == 0 );
        }
        
        return handle;
    }

    /**
     * Sets an icon for capture button.
     * @param button Designates a capture button.
     * @param icon The image to be shown on the capture button.
     * @param tag If bit 0 is set, the auto tinting function assigned
     *             to the background will be turned off.
     * @return A handle that can be passed to {@link #restoreCaptureIcon(Handle)} to unregister.
     */
 	@Override
    public final Handle setCaptureIcon(CaptureButton button, Drawable icon, int tag) {
        this.threadAccessCheck();
        
        CaptureButtonIconHandle captureIconHandle = null;
        
        if(button == null) {
            LOG.E(TAG, "setCaptureIcon() - Invalid capture button : " + button);
        } else {
        	captureIconHandle = new CaptureButtonIconHandle(button, icon, tag);
            switch (button) {
            case Photo: m_CustomPhotoCaptureIcons.add(captureIconHandle); break;
            case Video: m_CustomVideoCaptureIcons.add(captureIconHandle); break;
            default:
                LOG.E(TAG, "setCaptureIcon() - Invalid capture button : " + button);
                return null;
            }
            LOG.V(TAG, "setCaptureIcon() - Handle : ", captureIconHandle);
            
            if(m_PrimaryButton != null) {
                switch(button) {
    			case Photo:
					if (m_PrimaryButton.getTag() == CaptureButtonFunction.TakePicture && !this.getCameraActivity().isSelfTimerStarted.getValue()) {
		                // Bit 0 of tag turns the background's auto tinting off. For example, tag 1
		                // means no tint, and tag 0 or 2 keeps it on.
		                m_PrimaryButton.setAutoColorOn((tag & 1) == 0);
					    m_PrimaryButton.setAlpha(1f);
		                m_PrimaryButton.setIcon(icon);
					}
					break;
    			case Video:
					if (m_PrimaryButton.getTag() == CaptureButtonFunction.StartStopRecording) {
		                m_PrimaryButton.setAutoColorOn((tag & 1) != 0 ? false : true);
		                m_PrimaryButton.setAlpha(1f);
		                m_PrimaryButton.setIcon(icon);
		            }	
    			default:
                }
            }
        }
        return captureIconHandle;
    }
    
    
    /**
     * Nothing happens when the state is unchanged. With a TransitionDrawable background, the
     * highlight fades over 900 ms when animated. Without animation, startTransition(0) jumps to
     * the highlight and resetTransition jumps back. Other backgrounds are swapped between two
     * fixed resources.
     */
    final void setPrimaryButtonHighlightState(boolean isHighlighted, boolean animation)
    {
        if(m_IsPrimaryButtonHighlighted != isHighlighted) {
            Drawable d = m_PrimaryButton.getBackground();
            if(d instanceof android.graphics.drawable.TransitionDrawable) {
                final TransitionDrawable td = (TransitionDrawable)d;
                if (isHighlighted ) {
                	if ( animation ) {
                		td.startTransition(900);
                	} else {
                		td.startTransition(0);
                	}
                } else {
                	if ( animation ) {
                		td.reverseTransition(900);
                	} else {
                		td.resetTransition();
                	}
                }
            } else {
                m_PrimaryButton.setBackgroundResource((isHighlighted) ? 
                        2130837565 : 2130837555);
            }

            m_IsPrimaryButtonHighlighted = isHighlighted;
        }
    }
    
    private void setupEventHandlers() {
        final HTCCamera cameraActivity = this.getCameraActivity();
        
        // DeactivatedEvent
        cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
 			@Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                CaptureBar.this.reset();
            }
        });
        
        // KeyDownEvent
        cameraActivity.keyDownEvent.addHandler(new com.htc.camera.event.EventHandler<KeyEventArgs>() {
 			@Override
            public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs e) {
                // Key events are forwarded without marking them handled, so other key listeners on
                // the activity still receive them.
                CaptureBar.this.onKeyDown(e.keyEvent); // don't set handled to true
            }
        });
        
        // KeyUpEvent
        cameraActivity.keyUpEvent.addHandler(new com.htc.camera.event.EventHandler<KeyEventArgs>() {
 			@Override
            public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs e) {
                CaptureBar.this.onKeyUp(e.keyEvent); // don't set handled to true
            }
        });
        
        // PopupOutsideTouchEvent
        cameraActivity.popupOutsideTouchEvent.addHandler(new com.htc.camera.event.EventHandler<MotionEventArgs>() {
            @Override
            public void onEventReceived(Event<MotionEventArgs> event, Object sender, MotionEventArgs e) {
                // The popup-outside event is marked handled only when the touch lies on one of the
                // three buttons.
                if (CaptureBar.this.onPopMenuOutsideTouched(e.motionEvent)) {
                    e.setHandled();
                }
            }
        });
    }
    
    private void setupPropertyChangedCallbacks() {
        final HTCCamera cameraActivity = this.getCameraActivity();
        
        // ActionState
        legacyTriggers.add(new com.htc.camera.trigger.Trigger(
                cameraActivity.actionScreenState, UIState.Opening) {
          @Override protected void onEnter() {
                CaptureBar.this.showCaptureBar(true);
                CaptureBar.this.isVideoButtonClicked.setValue(false);
            }
        });
        
        // CameraMode
        cameraActivity.cameraMode.addChangedCallback( new PropertyChangedListener<CameraMode>()
        {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e) {
                CaptureBar.this.updateCaptureButtonFunctions();
                CaptureBar.this.updateMainIndicator();
            }
        });
        // CameraType
        cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>()
        {
            @Override
            public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> e) {
                CaptureBar.this.updateCaptureButtonFunctions();
            }
        });
        
        // Update photo/video mode support state
        if (m_CaptureModeManager != null) {
            m_CaptureModeManager.captureMode.addChangedCallback(new CaptureModeChangeListener(this));
            
            CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();
            if (captureMode != null) {
            	captureMode.isPhotoModeSupported.addChangedCallback(m_CameraModeSupportStateChangedCallback);
                captureMode.isVideoModeSupported.addChangedCallback(m_CameraModeSupportStateChangedCallback);
            }
        }
        
        // ElapsedRecordingSeconds
        cameraActivity.elapsedRecordingSeconds.addChangedCallback(new PropertyChangedListener<Long>() {
            @Override
            public void onPropertyChanged(Property<Long> property, PropertyChangedEventArgs<Long> e) {
                Long newValue = e.newValue;
                CaptureBar.this.onElapsedRecordingSecondsChanged(newValue);
            }
        });
        
        // IsActivityPaused
        legacyTriggers.add(new com.htc.camera.trigger.Trigger(
                cameraActivity.isActivityPaused, true) { 
          @Override protected void onEnter() {
                CaptureBar.this.updateButtonEnableStates();
            }
        });        
        
        // IsCaptureDisabled
        cameraActivity.isCaptureDisabled.addChangedCallback( new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                CaptureBar.this.updateButtonEnableStates();
            }
        } );
        
        if (m_ZoeController != null) {
            m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                    CaptureBar.this.updateCaptureButtonFunctions();
                }
            });
        }
        
        // HasPopupBubble
        final boolean hasPopupBubble = false;
        legacyTriggers.add(new com.htc.camera.trigger.Trigger(
                cameraActivity.hasPopupBubble, hasPopupBubble) {
          @Override protected void onEnter() {
                CaptureBar.this.showCaptureBar(true);
            }
        });
        legacyTriggers.add(new PopupOutsideTouchedTrigger(this, cameraActivity.hasPopupBubble, hasPopupBubble));
        
        // IsCaptureUIOpen
        cameraActivity.isCaptureUIOpen.addChangedCallback(new CaptureBarVisibilityListener(this));
        
        // IsSelfTimerStarted
        cameraActivity.isSelfTimerStarted.addChangedCallback( new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                Boolean newValue = e.newValue;
                // While the self-timer runs, both secondary buttons are hidden and the timer icon
                // is shown. When it stops, the icon is removed and the functions are recomputed,
                // which brings back the secondary buttons that apply.
                if(newValue) {
                    CaptureBar.this.showUI(m_TopSecondaryButton, false, false);  
                    CaptureBar.this.showUI(m_BottomSecondaryButton, false, false);
                    CaptureBar.this.showSelfTimer(true);
                } else {
                    CaptureBar.this.showSelfTimer(false);
                    CaptureBar.this.updateCaptureButtonFunctions();
                }
            }
        } );       
        
        // CurrentVideoScene
        if(m_EffectManager != null) {
            m_EffectManager.currentVideoScene.addChangedCallback(new PropertyChangedListener<EffectBase>() {
                @Override
                public void onPropertyChanged(Property<EffectBase> property, PropertyChangedEventArgs<EffectBase> e) {
                    CaptureBar.this.updateCaptureButtonFunctions();
                }
            });
        } else {
            LOG.E(TAG, "setupPropertyChangedCallbacks() - m_EffectManager is null");
        }

        // RecordingState
        cameraActivity.recordingState.addChangedCallback(new RecordingStateChangeListener(this));
        
        // SelfTimerInterval
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL, new com.htc.camera.base.PropertyChangedListener<Duration>()
        {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Duration> key, PropertyChangeEventArgs<Duration> e) {
                CaptureBar.this.updateMainIndicator();
            }
        });
        
        // TakingPictureState
        cameraActivity.takingPictureState.addChangedCallback(new TakingPictureStateChangeListener(this));
        
        if ( m_PhotoBoothController != null ) {
            // isPhotoBoothCountDownEnable
        	m_PhotoBoothController.isPhotoBoothCountDownEnable.addChangedCallback( new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                	CaptureBar.this.updateMainIndicator();
                }
        	} );  
        }
         
    }            
    
    // Methods
    /**
     * Shows the recording timer with the given text.
     * @param text Recording Timer string.
     * @param highlight Flags of the timer.
     * @return A handle that can be passed to hideRecordingTimer to unregister.
     */
    @Override
    public Handle showRecordingTimer(CharSequence text, int highlight)
    {
        this.threadAccessCheck();
        
        Handle handle = null;
        if (!this.isRunning()) {
            LOG.E(TAG, "showRecordingTimer() - Component is not running");
        } else {
            RecordingTimerHandle recordingTimerHandle = new RecordingTimerHandle(text, highlight);
            
            handle = recordingTimerHandle;
            
            m_RecordingTimerHandles.add(recordingTimerHandle);
            
            this.showRecordingTimer(true);
            
            m_RecordingTimerTextView.setText(text);
            m_RecordingTimerTextView.setTextAppearance(this.getCameraActivity(), 2130903378);
        }
        
        return handle;
    }
    
    /**
     * A null container makes this a no-op. Showing first clears every alignment rule, so rules
     * from the previous rotation do not add up. It then pins the text to the edge for the current
     * rotation: Landscape is right and vertically centred, Portrait is bottom and horizontally
     * centred, and the inverse rotations use left and top.
     */
    final void showRecordingTimer(boolean visible)
    {
        if(m_RecordingTimerContainer == null) return;		
        
        if(!visible) {
            this.showUI(m_RecordingTimerContainer, false, false);
        } else {
            // Set rotation / gravity
            UIRotation uiRotation = this.getUIRotation();
            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams)m_RecordingTimerTextView.getLayoutParams();
            clp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            clp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);		
            clp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
            clp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
            clp.removeRule(RelativeLayout.CENTER_HORIZONTAL);	
            clp.removeRule(RelativeLayout.CENTER_VERTICAL);	
            switch(uiRotation) {
            case Landscape:		
                clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	
                clp.addRule(RelativeLayout.CENTER_VERTICAL);				
                break;
            case Portrait:
                clp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
                clp.addRule(RelativeLayout.CENTER_HORIZONTAL);	                
                break;
            case InverseLandscape:
                clp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                clp.addRule(RelativeLayout.CENTER_VERTICAL);	
                break;
            case InversePortrait:
                clp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                clp.addRule(RelativeLayout.CENTER_HORIZONTAL);	
                break;
            }
            m_RecordingTimerTextView.requestLayout();
            m_RecordingTimerContainer.setRotation(uiRotation);	           				
            
            this.showUI(m_RecordingTimerContainer, true, true);            			
        }                
    }    
    
    /**
     * Builds h:mm:ss, or mm:ss when the hour part is 0. Adding 100 and dropping the first digit
     * zero-pads each part to two digits. For example, 3725 seconds gives hour 1, minute 2, second
     * 5, which becomes "01:02:05", and 59 gives "00:59". Hours wrap every 100.
     */
    private String getRecordingTimeString(long second)
    {
        long hour = second / 3600 % 100;
        long minute = second / 60 % 60;
        second = second % 60;
        
        String recordTime = (hour ==  0) ? "" : String.format(Locale.US, "%d", (hour + 100)).substring(1) + ":";
        recordTime +=  String.format(Locale.US, "%d", (minute + 100)).substring(1) + ":" + String.format(Locale.US, "%d", (second + 100)).substring(1);
        return recordTime;
    }
    /**
     * Hides the capture bar.
     * @param animate A value indicating whether the hiding UI transition should be anim-
     *                 ated (true) or not (false).
     */
    final void hideCaptureBar(boolean animate) {
        // Refuses to hide when the newest visibility handle asks for visible. When it does hide,
        // it also clears all press state and the video-click flag, so a press cut off by hiding
        // does not stay owned.
        int handle_cnt = m_CaptureBarVisibilityHandles.size();
        
        if(handle_cnt > 0) {
            if(m_CaptureBarVisibilityHandles.get(handle_cnt - 1).visible) {
                LOG.W(TAG, "hideCaptureBar() - Last handle is visible");
                return;
            }
        }
        
        LOG.V(TAG, "hideCaptureBar() - Hide");
        this.showUI(m_CaptureBar, false, animate);
        this.resetCaptureButtons(true);
        isVideoButtonClicked.setValue(false);
        return;
    }   
    
    
    /**
     * Unregisters the indicator handle.
     * @param handle The handle which is returned by showIndicator.
     */
    @Override
    public void hideIndicator(Handle handle)
    {
        if(handle == null) {
            LOG.W(TAG, "hideIndicator() - Null handle");
            return;
        }
        
        this.threadAccessCheck();
        
        LOG.V(TAG, "hideIndicator() - Handle : ", handle);
        
        int index = m_MainIndicatorHandles.indexOf(handle);
        if (index < 0) {
            LOG.W(TAG, "hideIndicator() - Invalid handle");
        } else {
            m_MainIndicatorHandles.remove(index);
            
            if(index == m_MainIndicatorHandles.size()) {
                this.updateMainIndicator();
            }
        }
    }

    /**
     * Unregisters the timer handle.
     * @param handle The handle which is returned by showRecordingTimer.
     */
    @Override
    public void hideRecordingTimer(Handle handle)
    {
        if(handle == null) {
            LOG.W(TAG, "hideRecordingTimer() - Null handle");
            return;
        }
        
        if(!(handle instanceof RecordingTimerHandle)) {
            LOG.W(TAG, "hideRecordingTimer() - Invalid handle");
            return;
        }
        
        this.threadAccessCheck();
        
        int index = m_RecordingTimerHandles.indexOf(handle);
        if (index < 0) {
            LOG.W(TAG, "hideRecordingTimer() - Invalid handle");
        } else {
            m_RecordingTimerHandles.remove(index);
            
            if(m_RecordingTimerHandles.size() == index) {
                if (m_RecordingTimerHandles.size() == 0) {
                    
                    // Disable capture button for video recording
                    this.setPrimaryButtonHighlightState(false, false);
                    long seconds = this.getCameraActivity().elapsedRecordingSeconds.getValue();
                    if (seconds >= 0) {
                        this.onElapsedRecordingSecondsChanged(seconds);
                    } else {
                        this.showRecordingTimer(false);
                    }
                } else if (m_RecordingTimerTextView != null) {
                    RecordingTimerHandle recordingTimerHandle = m_RecordingTimerHandles.get(m_RecordingTimerHandles.size() - 1);
                    
                    // Change capture button for video recording
                    this.setPrimaryButtonHighlightState(recordingTimerHandle.isHighlighted, true);
                    
                    m_RecordingTimerTextView.setText(recordingTimerHandle.text);
                }
            }
        }
    }
    
    @Override
    protected void initializeOverride() 
    {
        // The order matters here. Components come first, then views, then layout margins and the
        // drawable cache. Tags are set before icons, because icon choice reads the tags, and
        // listeners and callbacks come after that. Enable states and visibility come last.
        super.initializeOverride();
        
        // Monitor components
        m_CaptureModeManager = this.getUIComponent(ICaptureModeManager.class);
        m_ZoeController = this.getUIComponent(IZoeController.class);
        m_EffectManager = this.<IEffectManager>getUIComponent(IEffectManager.class);
        m_SplitVideoController = this.<ISplitVideoController>getUIComponent(ISplitVideoController.class);
        m_PhotoBoothController = this.getUIComponent(IPhotoBoothController.class);
        // The dual camera controller is not fetched directly. It arrives later through
        // onMonitoredComponentAdded.
        this.startMonitoringComponent(IDualCameraController.class);
        
        // Find capture bar and the buttons
        HTCCamera cameraActivity = this.getCameraActivity();
        m_CaptureBar = cameraActivity.findViewById(com.htc.camera.R.id.CaptureBarContainer);
        m_PrimaryButton = (CaptureBarButton)m_CaptureBar.findViewById(com.htc.camera.R.id.capture_primary_button);
        m_TopSecondaryButton = (CaptureBarButton)m_CaptureBar.findViewById(com.htc.camera.R.id.capture_top_sec_button);
        m_BottomSecondaryButton = (CaptureBarButton)m_CaptureBar.findViewById(com.htc.camera.R.id.capture_bottom_sec_button);
        
        m_MainIndicatorContainer = m_CaptureBar.findViewById(com.htc.camera.R.id.indicator_container);
        m_MainIndicatorImageView = (ImageView)m_CaptureBar.findViewById(com.htc.camera.R.id.indicator_image);
        m_RecordingTimerContainer = (RotateRelativeLayout)m_CaptureBar.findViewById(com.htc.camera.R.id.recording_timer_container);
        m_RecordingTimerTextView = (TextView)m_RecordingTimerContainer.findViewById(com.htc.camera.R.id.recording_timer_text);
        m_SelfTimerContainer = (RotateRelativeLayout)m_CaptureBar.findViewById(com.htc.camera.R.id.selftimer_container);
        m_SelfTimerIcon = (ImageView)m_SelfTimerContainer.findViewById(com.htc.camera.R.id.selftimer_icon);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)m_RecordingTimerContainer.getLayoutParams();
        // get icon size
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the image size, without keeping pixels. The resulting
        // width is added to two dimensions and one dimension is subtracted to give the timer
        // container's right margin.
        BitmapFactory.decodeResource(this.getResources(), 2130837555, bfo);
        params.rightMargin =  bfo.outWidth + getDimension(R.dimen.margin_xs_3) + getDimension(com.htc.lib1.useragree.R.dimen.leading) - getDimension(2131230808);
        m_RecordingTimerContainer.requestLayout();
        // Pre-loads the three secondary-button drawables, so resetCaptureButtonIcon finds them in
        // the cache.
        this.updateDrawableTable(2130837577);
        this.updateDrawableTable(2130837629);
        this.updateDrawableTable(2130837584);
        // With a navigation bar, the bar's margin grows by the navigation bar height: on the right
        // in landscape, at the bottom in portrait.
        if(ScreenResolution.CURRENT.hasNavigationBar) {
            params = (ViewGroup.MarginLayoutParams) this.m_CaptureBar.getLayoutParams();
            if(UIRotation.SCREEN_ROTATION.isLandscape()) {
            	params.rightMargin += ScreenResolution.CURRENT.navigationBarHeight;
            } else {
            	params.bottomMargin += ScreenResolution.CURRENT.navigationBarHeight;
            }
            this.m_CaptureBar.requestLayout();
        }       
        
        // Tags must be set before resetCaptureButtons, because the icons depend on each button's
        // function.
        this.updateCaptureButtonFunctions();
        this.resetCaptureButtons(false);
        // Applies a photo icon that was registered before initialization, including its tint flag.
        // resetCaptureButtons had just set the default icon.
        if(m_CustomPhotoCaptureIcons.size() > 0) {
            CaptureButtonIconHandle iconHandle = m_CustomPhotoCaptureIcons.get(m_CustomPhotoCaptureIcons.size() - 1);
            m_PrimaryButton.setIcon(iconHandle.icon);
            m_PrimaryButton.setAutoColorOn((iconHandle.flags & 1) == 0);
        }
        
        // Add button event handler
        View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                CaptureBarButton button = (CaptureBarButton) v;
                Object buttonFunction = button.getTag();
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (button == m_TopSecondaryButton) {
                        CaptureBar.this.onTopSecondaryButtonPressed();
                    } else if (buttonFunction == CaptureButtonFunction.TakePicture) {
                        CaptureBar.this.onCameraButtonPressed(button, 1);
                    } else if (buttonFunction == CaptureButtonFunction.StartStopRecording) {
                        CaptureBar.this.onCamcorderButtonPressed(button, 1);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (button == m_TopSecondaryButton) {
                        CaptureBar.this.onTopSecondaryButtonReleased();
                    } else if (buttonFunction == CaptureButtonFunction.TakePicture) {
                        CaptureBar.this.onCameraButtonReleased(button, 1);
                    } else if (buttonFunction == CaptureButtonFunction.StartStopRecording) {
                        CaptureBar.this.onCamcorderButtonReleased(button, 1);
                    }
                    break;
                }
				return false;
			}
        };
        m_PrimaryButton.setOnTouchListener(listener);
        // Only D-pad centre is handled on the primary button. It is consumed and dispatched as
        // type 1, the same as touch.
        m_PrimaryButton.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
					return false;
				}
				Object buttonFunction = m_PrimaryButton.getTag();
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (buttonFunction == CaptureButtonFunction.TakePicture) {
						CaptureBar.this.onCameraButtonPressed(m_PrimaryButton, 1);
					} else if (buttonFunction == CaptureButtonFunction.StartStopRecording) {
						CaptureBar.this.onCamcorderButtonPressed(m_PrimaryButton, 1);
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					if (buttonFunction == CaptureButtonFunction.TakePicture) {
						CaptureBar.this.onCameraButtonReleased(m_PrimaryButton, 1);
					} else if (buttonFunction == CaptureButtonFunction.StartStopRecording) {
						CaptureBar.this.onCamcorderButtonReleased(m_PrimaryButton, 1);
					}
				}
				return true;
			}
        	
        });
        m_TopSecondaryButton.setOnTouchListener(listener);
        m_BottomSecondaryButton.setOnTouchListener(listener);	
               
        this.updateDefaultCaptureButtonStyle();                
        this.updateMainIndicator();
        
        // Sets the indicator's initial rotation. The third argument, 0, is not explained here.
        this.rotateView(this.m_MainIndicatorImageView, this.getUIRotation(), 0);
        
        // Setup event handlers and property changed callbacks
        this.setupEventHandlers();
        this.setupPropertyChangedCallbacks();
        
        // Initialize button enable state
        this.updateButtonEnableStates();
        
        // Show capture bar if it can be shown
        this.showCaptureBar(false);
    }
    
    final void showCaptureBar(boolean animate)
    {
        // Enable states are refreshed before showing, so the bar never appears with stale enabled
        // buttons. Nothing happens when canShowCaptureBar refuses.
        if(canShowCaptureBar()) {
            this.updateButtonEnableStates();
            LOG.W(TAG, "showCaptureBar() - Show capture bar");
            this.showUI(m_CaptureBar, true, animate);
        }
    }

    /**
     * Shows a indicator.
     * @param icon The image to be shown.
     * @param flags Designates semantic flags.
     * @return A handle that can be passed to hideIndicator to unregister.
     */
    @Override
    public Handle showIndicator(Drawable icon, int flags)
    {
        this.threadAccessCheck();
        
        Handle handle = null;
        if (!this.isRunningOrInitializing()) {
            LOG.E(TAG, "showIndicator() - Component is not running");
        } else {
            IndicatorHandle indicatorHandle = new IndicatorHandle(icon, flags);
            
            LOG.V(TAG, "showIndicator() - Create handle : ", indicatorHandle);
            
            handle = indicatorHandle;
            
            m_MainIndicatorHandles.add(indicatorHandle);
            
            this.updateMainIndicator();
        }
        
        return handle;
    }
    private Drawable updateDrawableTable(int resId){
    	// mutate gives this drawable its own state, so setting alpha 179 of 255 (about 70 percent
    	// opacity) does not change other users of the same resource. The result is cached and
    	// returned.
    	Drawable draw = this.getResources().getDrawable(resId).mutate();
        draw.setAlpha(179);
    	m_DrawableTable.put(resId, draw);
    	return draw;
    }
    final void showSelfTimer(boolean visible)
    {
        // Hiding restores the primary button's icon before the container goes away. Showing sets
        // the rotation before showUI, sets a fixed timer image and clears the primary icon. The
        // interval value read here does not affect what is drawn.
        if(m_SelfTimerContainer == null) return;
        
        if(!visible) {
            this.resetCaptureButtonIcon(m_PrimaryButton);
            this.showUI(m_SelfTimerContainer, false, false);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_SelfTimerIcon.getLayoutParams();
            // set rotation before showUI
            UIRotation uiRotation = this.getUIRotation();
            int interval = (int)this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL).getSeconds();
            m_SelfTimerIcon.setImageResource(2130837650);
            m_SelfTimerIcon.requestLayout(); 
            m_SelfTimerContainer.setRotation(uiRotation); 
            m_PrimaryButton.setIcon(null); // Set the foreground of the capture button to null in order not to show default icon.
            this.showUI(m_SelfTimerContainer, true, true); 
        }
    }
    /**
     * Releases the focus, exposure and white-balance handles through their controllers when those
     * controllers exist. The fields are nulled in every case, so a later long press starts fresh.
     */
    final void unlock3A() {
        IAutoFocusController autoFocusController = this.getUIComponent(IAutoFocusController.class);
        if (autoFocusController != null) {
            autoFocusController.unlockAutoFocus(m_FocusLockHandle);
        }
        m_FocusLockHandle = null;
        IImageSettingsController imageSettingsController = this.getUIComponent(IImageSettingsController.class);
        if ( imageSettingsController != null) {
            imageSettingsController.unlockAutoExposure( m_AecLockHandle);
            imageSettingsController.unlockAutoWhiteBalance( m_AwbLockHandle );
        }
        m_AecLockHandle = null;
        m_AwbLockHandle = null;
    }
    
	/**
	 * Works out the photo and video buttons from the primary tag. Photo enablement follows
	 * takingPictureState (with recordingState when Ready), video enablement follows
	 * recordingState, and the top button follows pause/resume availability. Any disable handle
	 * overrides all of them.
	 */
	final void updateButtonEnableStates(){
        boolean primaryEnabled = false, secondaryEnabled = false, topSecondaryEnabled = false;
        boolean canSetAlpha = false;
        
        boolean isDisabledCaptureBar = m_DisableCaptureBarHandles.size() > 0;
        
        CaptureBarButton photoBtn;
        CaptureBarButton videoBtn;
        // get properly photo and video button
        if(((CaptureButtonFunction)this.m_PrimaryButton.getTag()) == CaptureButtonFunction.TakePicture) { 
        	photoBtn = this.m_PrimaryButton;
        	videoBtn = this.m_BottomSecondaryButton;
        }else {
        	photoBtn = this.m_BottomSecondaryButton;
        	videoBtn = this.m_PrimaryButton;
        }
        
        HTCCamera cameraActivity = this.getCameraActivity();
        // During Pausing and Resuming, disabled photo and video buttons keep full alpha instead of
        // being dimmed to 0.5.
        switch(cameraActivity.recordingState.getValue()) {			
        case Pausing:
        case Resuming:
            canSetAlpha = false;
            break;
            
        default:
            canSetAlpha = true;
            break;
        }
        
        switch(cameraActivity.takingPictureState.getValue()){
        case Preparing:
        	primaryEnabled = true;
            break;
        case Ready:
            if(cameraActivity.isCaptureDisabled.getValue())
                primaryEnabled = false;
            else {
                switch(cameraActivity.recordingState.getValue()) {
                case Ready:									
                case Preparing:
                    // Enable capture button when preparing recording
                    primaryEnabled = true;
                    break;
                // While recording, the photo button acts as a snapshot button. It is enabled only
                // in a normal scene, on a device that supports video snapshot, and with a known
                // video resolution that is neither MMS nor 4K2K. Dual camera must also be off.
                case Started:				
                case Paused:
                	ICaptureResolutionManager cameraThreadComponent = this.getCameraThreadComponent(ICaptureResolutionManager.class);
                	Resolution videoResolution = null;
                    if( cameraThreadComponent != null) {
                        videoResolution = cameraThreadComponent.videoResolution.getValue();
                    }
                    boolean isMmsVideo = (videoResolution != null) ? videoResolution.isMmsVideo() : false;
                	primaryEnabled = isNormalVideoScene()       			               		
                            && DisplayDevice.supportVideoSnapshot() && !isMmsVideo && (videoResolution !=null) && !videoResolution.is4K2KVideo() && ((m_DualCameraController == null) || !m_DualCameraController.isDualCameraEnabled.getValue())  ;
                    break;
                default:	
                    primaryEnabled = false;
                    break;
                }
            }					
            break;
            
        case TakingPicture:
            primaryEnabled = !cameraActivity.isCaptureDisabled.getValue() && (photoBtn != null) && photoBtn.isEnabled();
            break;
            
        // While taking a picture is Starting, the photo button stays enabled for a touch owner or
        // no owner, or when the trigger was the button press. A hardware-key owner sees it
        // disabled unless that trigger string matches.
        case Starting: 
            if ((m_ActiveCaptureButtonType == 1) || (m_ActiveCaptureButtonType == 0)
            		|| cameraActivity.lastTakingPictureTriggerSource.isValueEquals("Press Camera Button")) {
            	primaryEnabled = true;
            } else {
                primaryEnabled = false;
            }
            break;
        default:
            primaryEnabled = false;
            break;
        }
        
        // for disable capture bar
        if(isDisabledCaptureBar) {
            primaryEnabled = false;
        }
        
        // If the photo button becomes disabled while pressed, the press is dropped here. Its
        // release would otherwise find no pressed property and do nothing.
        if(!primaryEnabled && isPhotoCaptureButtonPressed.getValue()){
            m_ActiveCaptureButtonType = 0;
            this.resetCaptureButtonIcon(photoBtn);
            isPhotoCaptureButtonPressed.setValue(propertyOwnerKey, false);
        }
        
        photoBtn.setEnabled(primaryEnabled);
        photoBtn.setAlpha(primaryEnabled ? 1.0f : canSetAlpha ? 0.5f : 1.0f);        
        
        // The video button is enabled while recording is Started or Paused, when both states are
        // Ready and capture is not disabled, or while both are Preparing.
        switch(cameraActivity.recordingState.getValue()) {
        case Started:
        case Paused:
            secondaryEnabled = true;
            break;
        case Ready:    	
            if( cameraActivity.isCaptureDisabled.getValue() ) {
                secondaryEnabled = false;
            }else {
                switch(cameraActivity.takingPictureState.getValue()) {
                case Ready:
                    secondaryEnabled = true;
                    break;                        
                default:
                    secondaryEnabled = false;
                    break;
                }
            }
            break;
        case Preparing:
            secondaryEnabled = cameraActivity.takingPictureState.isValueEquals(TakingPictureState.Preparing);
            break;
        default:
            secondaryEnabled = false;
            break;
        }        
        
        // for disable capture bar
        if(isDisabledCaptureBar) {
            secondaryEnabled = false;
        }
        videoBtn.setEnabled(secondaryEnabled);
        videoBtn.setAlpha(secondaryEnabled ? 1.0f : canSetAlpha ? 0.5f : 1.0f);
        
        if(m_TopSecondaryButton != null) {						    				    			
            CaptureButtonFunction buttonFunction = (CaptureButtonFunction)m_TopSecondaryButton.getTag();
            switch(buttonFunction){
            case PauseResumeRecording:
                switch(cameraActivity.recordingState.getValue()) {
                case Started:
                case Paused:
                case Pausing:
                case Resuming:					
                    topSecondaryEnabled = true;
                    break;	
                default:
                    topSecondaryEnabled = false;
                    break;
                }			        
                break;
            default:
                topSecondaryEnabled = false;
                break;
            }
        	// for disable capture bar
            if(isDisabledCaptureBar) {
                topSecondaryEnabled = false;
            }
            
            m_TopSecondaryButton.setEnabled(topSecondaryEnabled);
            m_TopSecondaryButton.setAlpha(topSecondaryEnabled ? 1.0f : 0.5f);
        }
        
        // Focus primary button.
        boolean req = m_PrimaryButton.requestFocus();
        LOG.V(TAG, "updateButtonEnableStates() - Success: ", req, ", focusable: ", m_PrimaryButton.isFocusable(),
                ", isFocused: ", m_PrimaryButton.isFocused(), ", isEnabled: ", m_PrimaryButton.isEnabled());
    }
    
	/**
	 * Needs a capture mode and returns early without one. It sets each button's tag and visibility
	 * from photo and video support (the capture mode's flags combined with the start mode's), the
	 * recording state, the self-timer and the scene. It then sets backgrounds and margins and
	 * finishes with icons and enable states.
	 */
	final void updateCaptureButtonFunctions(){
        if(m_CaptureModeManager == null) {
            LOG.E(TAG, "updateCaptureButtonFunctions() - No ICaptureModeManager interface");
            return;
        }
        
        CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();
        if(captureMode == null) {
            LOG.E(TAG, "updateCaptureButtonFunctions() - No capture mode");
            return;
        }
        
        HTCCamera cameraActivity = this.getCameraActivity();
        
        // Check whether it is recording now
        boolean isRecording = false;
        // Starting counts as recording here but Stopping does not, so the primary button goes back
        // to photo as soon as stopping begins.
        switch(cameraActivity.recordingState.getValue()) {
        case Starting:
        case Started:    			
        case Paused: 
        case Pausing:
        case Resuming:    	        
            isRecording = true;
            break;
        }                

        if(m_EffectManager != null){
        	EffectBase currentScene = m_EffectManager.currentVideoScene.getValue();
        	if((currentScene instanceof VideoSceneBase) && !(currentScene instanceof NormalVideoEffect)) {
        	}
        }	    	
        // Update capture button functions
        CameraStartMode cameraStartMode = cameraActivity.getStartMode();
        UIRotation uiRotation = getUIRotation();
        boolean isPhotoSupported = captureMode.isPhotoModeSupported.getValue() && cameraStartMode.supportsPhotoMode;
        boolean isVideoSupported = captureMode.isVideoModeSupported.getValue() && cameraStartMode.supportsVideoMode;
        // With both modes supported, the primary button takes pictures unless recording. The
        // bottom button then either starts recording or, during recording, takes snapshots.
        if (isPhotoSupported && isVideoSupported) {
            // Both photo/video mode are supported            
            
            // Set up primary button
            if(m_PrimaryButton != null) {
                if(isRecording) {
                    // Recording now --> Set tag to capture video
                    m_PrimaryButton.setTag(CaptureButtonFunction.StartStopRecording);
                } else {
                    // No recording now --> Set tag to capture photo
                    m_PrimaryButton.setTag(CaptureButtonFunction.TakePicture);
                }
            }
            
            // Update top secondary button based on recording state
            if(m_TopSecondaryButton != null) {
                // Pause/resume needs a recording in progress, a normal scene and device support.
                // It stays hidden until one second has elapsed, and
                // onElapsedRecordingSecondsChanged re-runs this method at that second.
                if (isRecording && isNormalVideoScene() && cameraActivity.isVideoPauseSupported.getValue()) {
                	m_TopSecondaryButton.setTag(CaptureButtonFunction.PauseResumeRecording);
					m_TopSecondaryButton.setBackgroundResource(2130837559);
					if (cameraActivity.elapsedRecordingSeconds.getValue() >= 1) {
						this.showUI(m_TopSecondaryButton, true, true);
						this.rotateView(m_TopSecondaryButton, uiRotation, 0);
					} else {
						this.showUI(m_TopSecondaryButton, false, false);
					}
                } else {
                	m_TopSecondaryButton.setTag(CaptureButtonFunction.None);
					m_TopSecondaryButton.setBackgroundResource(2130837557);
                	this.showUI(m_TopSecondaryButton, false, false);
                }
            }
            
            // Update bottom secondary button based on recording state
            if(m_BottomSecondaryButton != null) {
                // A running self-timer hides the bottom button whatever the recording state.
                if (cameraActivity.isSelfTimerStarted.getValue()) {
                    m_BottomSecondaryButton.setTag(CaptureButtonFunction.None);
                    this.showUI(m_BottomSecondaryButton, false, false);
                } else if (isRecording) {
                    if(isNormalVideoScene() && !cameraActivity.isServiceMode()) {
                        m_BottomSecondaryButton.setTag(CaptureButtonFunction.TakePicture);

                        	// The snapshot button appears only after one second of recording, and
                        	// never when the video resolution is 4K2K.
                        	if (cameraActivity.elapsedRecordingSeconds.getValue() >= 1) {
                        		// No snapshot button for 4K2K video
                        		Resolution TmpRes4K2KResolution = null;
                        		ICaptureResolutionManager cameraThreadComponent = this.getCameraThreadComponent(ICaptureResolutionManager.class);
                        		if( cameraThreadComponent != null) {
                        			TmpRes4K2KResolution = cameraThreadComponent.videoResolution.getValue();
                        		}
                        		if( TmpRes4K2KResolution!= null && TmpRes4K2KResolution.is4K2KVideo()){
                        			this.showUI(m_BottomSecondaryButton, false, false);
                        		}
                        		else{               			
                        			this.showUI(m_BottomSecondaryButton, true, true);
                        			this.rotateView(m_BottomSecondaryButton, uiRotation, 0);
                        		}
                        	} else {
                                this.showUI(m_BottomSecondaryButton, false, false);
                            }
                    } else {
                        m_BottomSecondaryButton.setTag(CaptureButtonFunction.None);
                        this.showUI(m_BottomSecondaryButton, false, false);
                    }
                } else if (cameraActivity.recordingState.equals(RecordingState.Ready)) {
                	m_BottomSecondaryButton.setTag(CaptureButtonFunction.StartStopRecording);
                   	this.showUI(m_BottomSecondaryButton, true, true);
                   	this.rotateView(m_BottomSecondaryButton, uiRotation, 0);
                } else if (cameraActivity.recordingState.equals(RecordingState.Preparing)) {
                	m_BottomSecondaryButton.setTag(CaptureButtonFunction.None);
                	this.showUI(m_BottomSecondaryButton, true, true);
                	this.rotateView(m_BottomSecondaryButton, uiRotation, 0);
                } else {
                    m_BottomSecondaryButton.setTag(CaptureButtonFunction.None);
                    this.showUI(m_BottomSecondaryButton, false, false);
                }
            }
        } else if (isPhotoSupported) {
            // Only photo mode is supported
            
            // Update primary button to capture photo
            if(m_PrimaryButton != null) {
                m_PrimaryButton.setTag(CaptureButtonFunction.TakePicture);
            }
            
            // Hide secondary buttons
            if(m_TopSecondaryButton != null) {
                m_TopSecondaryButton.setTag(CaptureButtonFunction.None);
                this.showUI(m_TopSecondaryButton, false, false);
            }
            
            if(m_BottomSecondaryButton != null) {
                m_BottomSecondaryButton.setTag(CaptureButtonFunction.None);
                this.showUI(m_BottomSecondaryButton, false, false);
            }
        } else if (isVideoSupported) {
            // Only video mode is supported
            
            // Update primary button to capture video
            if(m_PrimaryButton != null) {
                m_PrimaryButton.setTag(CaptureButtonFunction.StartStopRecording);
            }

            // Update top secondary button to pause/resume recording
            if(m_TopSecondaryButton != null) {
                if (isRecording && isNormalVideoScene() && cameraActivity.isVideoPauseSupported.getValue()) {					
                    m_TopSecondaryButton.setTag(CaptureButtonFunction.PauseResumeRecording);
                    if (cameraActivity.elapsedRecordingSeconds.getValue() >= 1) {
                        this.showUI(m_TopSecondaryButton, true, true);
                        this.rotateView(m_TopSecondaryButton, uiRotation, 0);
                    } else {
                        this.showUI(m_TopSecondaryButton, false, false);
                    }
                } else {
                	m_TopSecondaryButton.setTag(CaptureButtonFunction.None);
                    this.showUI(m_TopSecondaryButton, false, false);
                }
            }
            
            // Update bottom secondary button to take picture
            if(m_BottomSecondaryButton != null) {
                if (isRecording && getCameraType().isMainCamera() && isNormalVideoScene() && !cameraActivity.isServiceMode()) {
                    m_BottomSecondaryButton.setTag(CaptureButtonFunction.TakePicture);
                    if (cameraActivity.elapsedRecordingSeconds.getValue() >= 1) {			
                        this.showUI(m_BottomSecondaryButton, true, true);
                        this.rotateView(m_BottomSecondaryButton, uiRotation, 0);
                    } else {
                        this.showUI(m_BottomSecondaryButton, false, false);
                    }
                } else {
                	m_BottomSecondaryButton.setTag(CaptureButtonFunction.None);
                    this.showUI(m_BottomSecondaryButton, false, false);
                }
            }
            
        } else {
            // Neither photo nor video mode is supported
            LOG.E(TAG, "updateCaptureButtonFunctions() - Neither photo nor video modes are supported");
        }
        LOG.V(TAG, "updateCaptureButtonFunctions() - m_BottomSecondaryButton's tag = "+m_BottomSecondaryButton.getTag());
        if(m_BottomSecondaryButton != null) {	
        	
            // The bottom button's background and bottom margin follow its new tag: one layout for
            // snapshot, another for record or None.
            switch((CaptureButtonFunction)m_BottomSecondaryButton.getTag()) {
            case TakePicture:
				m_BottomSecondaryButton.setBackgroundResource(2130837559);
				ViewUtil.setMargin(m_BottomSecondaryButton, 0, 0, getDimension(2131230819), getDimension(2131230815));
            	break;
            case StartStopRecording:
            case None:
				m_BottomSecondaryButton.setBackgroundResource(2130837557);
				ViewUtil.setMargin(m_BottomSecondaryButton, 0, 0, getDimension(2131230819), getDimension(2131230818));
            default:
            }
        } 
        // The primary container is looked up once and then kept. Its bottom padding uses the
        // non-centred dimension, because isCenterCaptureButtons returns false.
        if (this.m_PrimaryButtonContainer == null && this.m_CaptureBar != null) {
 			this.m_PrimaryButtonContainer = (RelativeLayout)this.m_CaptureBar.findViewById(com.htc.camera.R.id.capture_primary_button_swipe_layout);
         }
        if (this.m_PrimaryButtonContainer != null) {
        	LOG.V(TAG, "updateCaptureButtonFunctions() - update primary button location");
            this.m_PrimaryButtonContainer.setPadding(0, 0, 
            		this.m_PrimaryButtonContainer.getPaddingRight(), 
            		this.isCenterCaptureButtons()? 
        			this.getResources().getDimensionPixelSize(2131230811)   
        			:this.getResources().getDimensionPixelSize(2131230810));
            this.m_PrimaryButtonContainer.requestLayout();
        }
        // Icons are refreshed after all tags are final, and enable states last, because
        // updateButtonEnableStates picks the photo and video buttons by tag.
        this.resetCaptureButtonIcon(m_PrimaryButton);
        this.resetCaptureButtonIcon(m_TopSecondaryButton);
        this.resetCaptureButtonIcon(m_BottomSecondaryButton);
        
        this.updateButtonEnableStates();
    }
	
    /**
     * A start mode that supports exactly one of photo or video decides the style. Otherwise
     * recording Started or Stopping gives Dual, and otherwise the capture mode's support flags
     * decide. For example, photo-only support gives Photo. A new default is applied only when no
     * style handles are held.
     */
    final void updateDefaultCaptureButtonStyle()
    {
        HTCCamera cameraActivity = this.getCameraActivity();
        CameraStartMode cameraStartMode = cameraActivity.getStartMode();    	
        CaptureButtonStyle newDefaultStyle = null;
        
        if(cameraStartMode.supportsPhotoMode ^ cameraStartMode.supportsVideoMode) {
            newDefaultStyle = (cameraStartMode.supportsPhotoMode) ? CaptureButtonStyle.Photo : CaptureButtonStyle.Video;
        }
        
        if(newDefaultStyle == null) {
            switch(cameraActivity.recordingState.getValue()) {		
            case Started:
            case Stopping:
                newDefaultStyle = CaptureButtonStyle.Dual;
                break;
            }
        }
        
        if((newDefaultStyle == null) && (m_CaptureModeManager != null)){
            CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();
            if(captureMode.isPhotoModeSupported.getValue()) {
                newDefaultStyle = captureMode.isVideoModeSupported.getValue() ? CaptureButtonStyle.Dual :
                    CaptureButtonStyle.Photo;
            } else {
                newDefaultStyle = CaptureButtonStyle.Video;
            }
        }
        
        if(m_DefaultCaptureButtonStyle != newDefaultStyle) {
            LOG.V(TAG, "updateDefaultCaptureButtonStyle() - Change default style to ", newDefaultStyle);
            
            m_DefaultCaptureButtonStyle = newDefaultStyle;
            
            if(m_CaptureButtonStyleHandles.size() == 0) {
                this.changeCaptureButtonStyle(newDefaultStyle);
            }
        }
    }
    
    // Updates the indicator image
    final void updateMainIndicator() {
        if(m_MainIndicatorImageView == null) return;
        
        // Get icon to be shown
        Drawable icon = null;
        
        if(m_MainIndicatorHandles.size() > 0) {
            IndicatorHandle indicatorHandle = m_MainIndicatorHandles.get(m_MainIndicatorHandles.size() - 1);
            icon = indicatorHandle.icon;
        } else {
            switch(this.getCameraMode()) {
            case Photo:
                switch(this.getCameraActivity().takingPictureState.getValue()) {
                case Preparing:
                case Ready:
                    Duration interval = this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SELF_TIMER_INTERVAL);
                    if (interval != null) {
                    	switch ((int)interval.getSeconds()) {
	                    case 2: icon = this.getDrawable(2130838107); break; 
	                    case 5: icon = this.getDrawable(2130838108); break; 
	                    case 10: icon = this.getDrawable(2130838106); break;
	                    }
                    }
                    break;
                }
                break;				
            }
        }  
        
        // The height is reset on every call, so leaving the raw or Zoe mode shrinks the container
        // back.
        ViewGroup.LayoutParams params = m_MainIndicatorContainer.getLayoutParams();
        params.height = isCenterCaptureButtons() ? this.getResources().getDimensionPixelSize(2131230804) : 
           			this.getResources().getDimensionPixelSize(2131230803);
        CaptureMode captureMode = m_CaptureModeManager.captureMode.getValue();
        if (captureMode instanceof RawPhotoCaptureMode || (captureMode instanceof UserCaptureMode && 
        	((UserCaptureMode)captureMode).getDefaultCaptureMode() instanceof RawPhotoCaptureMode )) {
            params.height = this.getResources().getDimensionPixelSize(2131230803) + 
            			   this.getCameraActivity().getResources().getDimensionPixelSize(com.htc.lib1.useragree.R.dimen.margin_m);
            icon = this.getDrawable(2130837560);
        }
        // Zoe mode adds a margin plus 27 pixels to the height but keeps whatever icon was chosen.
        if(captureMode instanceof ZoeCaptureMode) {
        	// reserve space for the Zoe capture mode
        	params.height = this.getResources().getDimensionPixelSize(2131230803) + 
        			this.getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_m_3) + 27;
        }
        
        m_MainIndicatorContainer.setLayoutParams(params);
        // Refresh UI after layout parameter change
        m_MainIndicatorContainer.requestLayout();
        
        // The container is shown only when some icon was chosen. With no handle, no matching
        // self-timer interval and no raw mode, it is hidden.
        if(icon != null) {
            m_MainIndicatorImageView.setImageDrawable(icon);
            this.showUI(m_MainIndicatorContainer, true, true);
        } else {
            this.showUI(m_MainIndicatorContainer, false, false);
        }
    }

    
	/**
     * Updates the text of the recording timer.
     * @param handle The handle of the timer.
     * @param text The new content string for the timer.
     * @return true if the text has been updated; false otherwise.
     */
 	@Override
    public boolean updateRecordingTimer(Handle handle, CharSequence text)
    {
        boolean ret = false;
        
        if(handle == null) {
            LOG.W(TAG, "updateRecordingTimer() - Null handle");
            return ret;
        }
        
        if(!(handle instanceof RecordingTimerHandle)) {
            LOG.W(TAG, "updateRecordingTimer() - Invalid handle");
            return ret;
        } 
        
        this.threadAccessCheck();
        
        RecordingTimerHandle recordingTimerHandle = (RecordingTimerHandle)handle;
        
        int index = m_RecordingTimerHandles.indexOf(recordingTimerHandle);
        if (index < 0) {
            LOG.W(TAG, "updateRecordingTimer() - Invalid handle");
        } else {
            recordingTimerHandle.text = text;
            if(index == (m_RecordingTimerHandles.size() - 1)) {
                m_RecordingTimerTextView.setText(text);
				m_RecordingTimerTextView.setTextAppearance(this.getCameraActivity(), 2130903378);
            }   
            
            ret = true;
        }
        
        return ret;
    }
    
	/**
     * Updates the highlight state of the capture button.
     * @param handle The handle of the timer.
     * @param isHighlighted New highlight state.
     * @return true if the handle is valid; false otherwise.
     */
 	@Override
    public boolean updateRecordingTimer(Handle handle, boolean isHighlighted)
    {
        boolean ret = false;
        
        if(handle == null) {
            LOG.W(TAG, "updateRecordingTimer() - Null handle");
            return ret;
        }
        
        if(!(handle instanceof RecordingTimerHandle)) {
            LOG.W(TAG, "updateRecordingTimer() - Invalid handle");
            return ret;
        } 
        
        this.threadAccessCheck();
        
        RecordingTimerHandle recordingTimerHandle = (RecordingTimerHandle)handle;
        
        int index = m_RecordingTimerHandles.indexOf(recordingTimerHandle);
        if (index < 0) {
            LOG.W(TAG, "updateRecordingTimer() - Invalid handle");
        } else if (recordingTimerHandle.isHighlighted == isHighlighted) {
            ret = true;
        } else {
            recordingTimerHandle.isHighlighted = isHighlighted;

            if(index == (m_RecordingTimerHandles.size() - 1)) {
                this.setPrimaryButtonHighlightState(isHighlighted, true);
            }
            
            ret = true;
        }
        
        return ret;
    }

    // Private definition
    private static class CaptureBarVisibilityHandle extends Handle {
        private final boolean visible;
        public final int flags;

        public CaptureBarVisibilityHandle(boolean avisible, int aflags) {
            super("CaptureBarVisibility");
            this.visible = avisible;
            this.flags = aflags;
        }
    }

    /**
     * Tells which stack, photo or video, the icon belongs to. Bit 0 of flags turns the primary
     * button's auto tinting off while this icon is shown.
     */
    private static class CaptureButtonIconHandle extends Handle {
        public final CaptureBar.CaptureButton button;
        private final Drawable icon;
        public final int flags;

        public CaptureButtonIconHandle(CaptureBar.CaptureButton acaptureButton, Drawable aicon, int aflags) {
            super("CaptureButtonIcon");
            this.button = acaptureButton;
            this.icon = aicon;
            this.flags = aflags;
        }
    }

    /**
     * Only the icon is read, by updateMainIndicator, when this handle is the last in the list.
     */
    private static final class IndicatorHandle extends Handle {
        public final Drawable icon;
        public final int flags;

        public IndicatorHandle(Drawable aicon, int aflags) {
            super("Indicator");
            this.icon = aicon;
            this.flags = aflags;
        }
    }
    
    /**
     * Unlike the other handles, text and isHighlighted can change after creation through the two
     * updateRecordingTimer overloads. isHighlighted starts false.
     */
    private static final class RecordingTimerHandle extends Handle {
        public boolean isHighlighted;
        public CharSequence text;
        public final int flags;

        public RecordingTimerHandle(CharSequence atext, int aflags) {
            super("RecordingTimer");
            this.text = atext;
            this.flags = aflags;
        }
    }
    
    /**
     * Closing the handle removes it from m_DisableCaptureBarHandles through
     * restoreDisabledCaptureBar. Buttons are re-enabled only when no handles remain.
     */
    private final class DisableCaptureBarHandle extends CloseableHandle {
        public DisableCaptureBarHandle() {
            super("DisableCaptureBar");
        }

        @Override
        protected void onClose(int flags) {
            CaptureBar.this.restoreDisabledCaptureBar(this, flags);
        }
    }
    
    // Definition
    enum CaptureButtonFunction
    {
        /**
         * None leaves a button without any action: touch and key handlers ignore it, and
         * resetCaptureButtonIcon gives the top button no icon change.
         */
        None,
        TakePicture,
        StartStopRecording,
        PauseResumeRecording
    }
    
    /**
     * A single shared listener instance, so the same object is registered on both the
     * photo-support and video-support properties of the capture mode.
     */
    final PropertyChangedListener<Boolean> m_CameraModeSupportStateChangedCallback = new PropertyChangedListener<Boolean>() {
        @Override
        public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
            CaptureBar.this.onCameraModeSupportStateChanged();
        }
    };
	
}
