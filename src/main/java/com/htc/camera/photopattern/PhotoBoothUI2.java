/*
 * Drives the on-screen side of a multi-shot photo booth capture. It turns the mode on and off,
 * relays requests to a camera-thread controller as numbered messages, and reacts in handleMessage
 * to the messages that controller posts back. One capture runs as a chain: a post-view bitmap
 * slides out over the preview, each intermediate photo lights one of four indicators and, before
 * the last photo, can start a two-second countdown whose finish asks the controller for the next
 * shot, and stitching ends the run with a processing dialog and a review image. Capture-UI blocks,
 * a rotation lock, audio focus and a changed self-timer setting are taken during the run and
 * released on stitch completion, abort or stopCapture. enterPhotoBoothMode must link the
 * controller before messages go to it, and initializeUI runs only once the capture UI is loaded.
 */
package com.htc.camera.photopattern;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.htc.camera.CameraSettings;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.CloseableHandle;
import com.htc.camera.CloseableHandleReference;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.ICaptureBar;
import com.htc.camera.ISettingsManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.ScreenResolution;
import com.htc.camera.StopWatch;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.component.Component;
import com.htc.camera.component.ICountDownTimer;
import com.htc.camera.event.Event;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.DrawCameraPreviewOverlayEventArgs;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.ColorMultiplyDrawable;

public final class PhotoBoothUI2 extends IPhotoBoothController{
	/**
	 * Length of the countdown between booth shots. While a capture runs it is written into the
	 * main or front self-timer setting, and its whole seconds are passed to startCountDown.
	 */
	public static final Duration COUNTDOWN_INTERVAL = Duration.fromSeconds(2);
	/**
	 * Fetched lazily in onIntermediatePhoto, so it stays null until the first intermediate photo
	 * that has another photo after it.
	 */
	CaptureUIBlocker m_BlockManager;
	private IBubbleToastManager m_BubbleToastManager;
	IAudioManager m_AudioManager;
	/**
	 * Mirrors the activity's popup-bubble flag; openCaptureUI and the hasPopupBubble callback skip
	 * the hint toast while it is true.
	 */
	boolean m_hasPopup;
	private ICaptureBar m_CaptureBar;
	private IUIRotationManager m_UIRotationManager;
	private ICountDownTimer mCountDownTimer;
    private ISettingsManager mSettingsManager;
    
    /**
     * Set by initializeUI once the indicator and review views exist; the timer tick handler checks
     * it before it touches mIndicatorViewContainer.
     */
    boolean m_IsUIInitialized;

    PhotoBoothController2 m_PhotoBoothController;
    private Handle m_ProcessingDialogHandle;
    private Handle m_BubbleToastHandle;
    /**
     * Non-null while the UI rotation is locked. lockRotation and unlockRotation use it to ignore
     * repeated calls, and onUIRotationChanged rotates the indicators only while it is null.
     */
    private Handle m_UIRotationHandle;
    private Handle mCountDownTimerHandle;
    /**
     * Holds the current capture-UI block. The countdown block from onIntermediatePhoto lasts until
     * the first timer tick, then the "Taking picture" block from the timer finish lasts until the
     * next intermediate photo, stitch completion or stopCapture.
     */
    Handle mTakingPictureBlockHandle;
    /**
     * Block taken in onStitchStarted and released in onStitchCompleted.
     */
    private Handle mStitingPhotoBlockHandle;
    /**
     * Starts as EMPTY, so isValidHandle is false until showCover opens a cover; closed when the
     * first preview frame arrives or when the mode exits.
     */
    CloseableHandleReference m_showPreviewCoverHandleRef = CloseableHandleReference.EMPTY;
    /**
     * Loaded once in onIntermediatePhoto; the tick handler plays the regular or middle click, and
     * the finish handler plays the end sound.
     */
    Handle mCountDownSoundHandle, mCountDownEndSoundHandle;
    Handle mCountDownSoundMiddleHandle;
    private Handle mCaptureButtonIconHandle;
    /**
     * Bitmap slid out by onDrawPreviewFilter; stored by startPhotoAnimation.
     */
    private Bitmap m_PostviewBitmap;
    private ICameraPreviewOverlay m_PreviewOverlay;
    ImageView m_ReviewImageView;
    RotateRelativeLayout m_ReviewImageContainer;
    View mIndicatorViewContainer;
    private ImageView mIndicator1, mIndicator2, mIndicator3, mIndicator4;
    private IViewfinder m_Viewfinder;
     /**
      * Entry flag kept so that the isCameraThreadRunning callback can re-enter the mode with the
      * same value.
      */
     int m_EntFlag;
     /**
      * True while audio focus is held for the countdown; every path that abandons focus clears it,
      * so focus is given up at most once per request.
      */
     boolean mHasAudioFocusForSelfTimer;
     /**
      * True from capture start (message 9 or the first intermediate photo) until stitching starts
      * or stopCapture runs. It gates indicator lighting, countdown start and the cancel handler.
      */
     boolean m_IsCapturing;
     /**
      * Records a capture-button press made while not capturing, so the matching release returns
      * early instead of reaching stopCapture.
      */
     private boolean m_IsCaptureButtonPressedBeforeCapture;
     private boolean m_IsCaptureUIOpen;
     /**
      * This flag and the next form a handshake between onIntermediatePhoto and the post-view
      * slide. Whichever of the two finishes last carries on: the photo handler proceeds directly,
      * or onDrawPreviewFilter posts message 16 to replay the photo. Both flags are cleared once
      * the photo has been processed.
      */
     private boolean m_IsInterMediatePhotoReady;
     private boolean m_IsPostViewAnimationStoped;
    /**
     * Self-timer interval saved at the first intermediate photo and written back by
     * restoreSelfTimerInterval.
     */
    private Duration mSelfTimerDur;
    private Drawable mIndicatorOff;
    private ColorMultiplyDrawable mIndicatorDrawable;
    private Drawable mCaptureButtonIcon;
    /**
     * Times the 500 ms post-view slide; the overlay draw handler does nothing while it is stopped.
     */
    private final StopWatch m_PhotoAnimationWatch = new StopWatch();
    private boolean m_HasError = false;
    private boolean m_HintShowed = false;
    /**
     * Index of the last intermediate photo, or -1 before the first photo of a capture; reset to -1
     * on entry and on stitch completion.
     */
    private int m_currentPhotoIndex = -1;
    
    /**
     * Acts only while the mode is active, so exitPhotoBoothMode has to call it before clearing
     * isPhotoBoothActive. It drops any pending message 103 so that a delayed onCloseErrorToast
     * cannot run after closing.
     */
    final void closeCaptureUI() 
    {
        if (isPhotoBoothActive.getValue().booleanValue())
        {
            m_HintShowed=false;
            removeMessages(103);
            m_HasError=false;
            m_IsCaptureUIOpen = false;
        }
    }
    
    @Override
    protected void deinitializeOverride() 
    {
        // Exiting with flag 0 comes first so that the controller still gets its exit message
        // before the reference is dropped.
        if(isPhotoBoothActive.getValue().booleanValue())
            exitPhotoBoothMode(0);
        
        m_PhotoBoothController = null;
        
        super.deinitializeOverride();
    }
    
    /**
     * Locks the UI at its present rotation; message 9 calls this at capture start and message 8
     * undoes it. m_UIRotationHandle doubles as the locked flag, so a second call only logs.
     */
    private void lockRotation()
    {
        if(m_UIRotationManager == null)
        {
            LOG.W(TAG, "lockRotation() - NO UIRotationManager");
            return;
        }
        
        if(m_UIRotationHandle != null)
        {
            LOG.W(TAG, "lockRotation() - Already locked");
            return;
        }
        
        LOG.V(TAG, "lockRotation() - Lock rotation:" + m_UIRotationManager.rotation);
        m_UIRotationHandle = m_UIRotationManager.lockRotation("PhotoBooth", m_UIRotationManager.rotation.getValue());
    }
    
    /**
     * Releases the lock taken by lockRotation and clears the handle so that a later lock can
     * proceed; a call without a lock only logs.
     */
    private void unlockRotation()
    {
        if(m_UIRotationManager == null)
        {
            LOG.W(TAG, "lockRotation() - NO UIRotationManager");
            return;
        }
        
        if(m_UIRotationHandle == null)
        {
            LOG.W(TAG, "lockRotation() - Already unlocked");
            return;
        }
        
        LOG.V(TAG, "unlockRotation() - Lock rotation:" + m_UIRotationManager.rotation);
        m_UIRotationManager.unlockRotation(m_UIRotationHandle);
        m_UIRotationHandle = null;
    }
    
    public PhotoBoothUI2(HTCCamera cameraActivity) 
    {
        // Automatic inflation is turned off; the indicator and review views are inflated by hand
        // in initializeUI instead.
        super("PhotoBoothUI2", true, cameraActivity, false);
        setBaseLayoutId(R.id.photo_booth_2);
        disableAutoInflateView();
        getSupportedPattern();
    }

    @Override
    public void setCurrentPattern(PhotoBoothPattern pattern)
    {
        setPattern(pattern);
    }
    /**
     * if set a pattern 
     * <code>setPattern(pattern)</code>
     * 
     * if don't set a pattern
     * <code>setPattern(null)</code>
     * @param pattern
     */
    public void setPattern(PhotoBoothPattern pattern)
    {
        LOG.V(TAG, "++ setPattern :"+pattern);
        // A non-null pattern is stored in currentPattern first, even when the reset check below
        // then skips the rest; a null pattern reapplies the stored one.
        PhotoBoothPattern patternToSet = null; 
        if ( pattern != null)
        {
            currentPattern.setValue(propertyOwnerKey, pattern);
            patternToSet = pattern;
        }
        else
        {
            patternToSet = currentPattern.getValue();
        }
        HTCCamera cameraActivity = getCameraActivity();
        if (cameraActivity.isResettingToDefault.getValue().booleanValue())
        {
            // Ignore pattern setting while resetting to default
            return;
        }
        // The preview counts as running if it is starting or started. In that case it is stopped,
        // so the photo size mode and controller message 5 are applied with no preview running, and
        // it is restarted afterwards.
        boolean isCameraThreadRunning = cameraActivity.isPreviewStarting.getValue().booleanValue() || cameraActivity.isPreviewStarted.getValue().booleanValue();
        
        if (isCameraThreadRunning)
        {
            // stop preview
            cameraActivity.stopPreview();
        }

        // The cover hides the preview across the restart; there is none when no viewfinder was
        // found.
        final CloseableHandle handle = m_Viewfinder != null ? m_Viewfinder.showPreviewCover(0) : null;
        
        getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS)
                                 .setProperty(CameraSettings.PROPERTY_PHOTO_SIZE_MODE, patternToSet.getPhotoSizeMode());

        sendMessage(m_PhotoBoothController, 5, 0,0,patternToSet);
        
        // Restart preview
        if (isCameraThreadRunning)
            cameraActivity.startPreview(false);

        // The cover is closed only when a frame from the restarted preview arrives. The one-shot
        // callback is registered from the camera thread, and its close is handed back through this
        // component's invokeAsync rather than run inside the frame callback.
        final Runnable closeCover = new Runnable()
        {
            @Override
            public void run() {
                CloseableHandle.close(handle);
            }
        };
        
        // Close the preview cover once the next preview frame arrives
        getCameraThread().invokeAsync(new Runnable() {
            
            @Override
            public void run() {
                getCameraThread().registerOneShotPreviewCallback(new CameraThread.PreviewFrameListener() {
                    
                    @Override
                    public void onPreviewFrameReceived(CameraThread cameraThread, Handle previewHandle, byte[] yuv) {
                        invokeAsync(closeCover);
                            
                    }
                });
              
            }
        });

        LOG.V(TAG, "-- setPattern currentPattern:"+currentPattern.getValue());
    }
    
    /**
     * Opens a cover only when none is held, so calls from entry and from overlay arrival share a
     * single handle.
     */
    private void showCover(){
        if ( m_Viewfinder != null && !m_showPreviewCoverHandleRef.isValidHandle()){
            LOG.V(TAG, "show preview cover");
            m_showPreviewCoverHandleRef = new CloseableHandleReference(m_Viewfinder.showPreviewCover(0));
        }
    }

    @Override
    public void enterPhotoBoothMode(int entFlag,PhotoBoothPattern startPattern) 
    {
        // The do/while(false) lets break skip the rest of entry, either when the mode is already
        // active with a linked controller or when no controller is found.
        do
        {
            if(isPhotoBoothActive.getValue().booleanValue() && m_PhotoBoothController != null)
            {
                LOG.V(TAG, "already entered !!");
                break;
            }
            
            LOG.V(TAG, "enterPhotoBoothMode() - start");
            
            // The mode is marked active before linking. If linking then fails, the flag stays on,
            // and the isCameraThreadRunning callback retries entry, because the guard above passes
            // while the controller is null.
            isPhotoBoothActive.setValue(propertyOwnerKey, true);

            m_EntFlag = entFlag;
            
            HTCCamera cameraActivity = getCameraActivity();
            showCover();
            if (!linkToController())
            {
                LOG.E(TAG, "Cannot link to PhotoBooth controller");
                break;
            }
                
            // Message 1 carries the entry flag and the starting pattern; it is sent only after
            // linking has succeeded.
            sendMessage(m_PhotoBoothController, 1, entFlag, 0, startPattern);
            
            // If the capture UI is already loaded, the views are built now; otherwise the
            // PROPERTY_IS_CAPTURE_UI_LOADED callback builds them later.
            if(cameraActivity.getProperty(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED).booleanValue())
                initializeUI();
            
            if(m_AudioManager == null)
                m_AudioManager = cameraActivity.getComponentManager().getComponent(IAudioManager.class);
            
            // Zoom stays locked for the whole mode when the controller reports no zoom support;
            // exitPhotoBoothMode unlocks it under the same test.
            if(PhotoBoothController2.isZoomingSupported() == false)
            {
                cameraActivity.lockZoom();
            }
            
            // The rotation manager may not exist yet. Monitoring lets onMonitoredComponentAdded
            // fill it in later, and lockRotation only logs until then.
            if(m_UIRotationManager == null)
            {
                m_UIRotationManager = getUIComponent(IUIRotationManager.class);
                if(m_UIRotationManager == null)
                {
                    LOG.E(TAG, "linkToComponents() - No IUIRotationManager interface");
                    startMonitoringComponent(IUIRotationManager.class);
                }
            }

            // Capture progress and the slide handshake start fresh on every entry.
            m_currentPhotoIndex = -1;
            m_IsInterMediatePhotoReady = false;
            m_IsPostViewAnimationStoped = false;
            
            openCaptureUI();
            
            LOG.V(TAG, "enterPhotoBoothMode() - end");
        } while(false);
    }

    @Override
    public void exitPhotoBoothMode(int exitFlag) 
    {
        LOG.V(TAG, "exitPhotoBoothMode() - start");
        
        // A second exit only logs, so the controller never gets message 2 twice in a row.
        if(isPhotoBoothActive.getValue().booleanValue() == false)
        {
            LOG.E(TAG, "Re-exit PhotoBooth mode");
            return;
        }
      
        if (m_AudioManager != null) 
        { 
            if (mHasAudioFocusForSelfTimer ) 
            { 
                LOG.V(TAG, "onEnter() - Abandon audio focus");
                m_AudioManager.abandonAudioFocus(); 
                mHasAudioFocusForSelfTimer = false;
            }
        }
        
        // closeCaptureUI checks isPhotoBoothActive, so it has to run before the flag is cleared
        // below.
        closeCaptureUI();

        if(m_showPreviewCoverHandleRef.isValidHandle())
        {
            LOG.V(TAG, "exitPhotoBoothMode - hide preview cover");
            m_showPreviewCoverHandleRef = m_showPreviewCoverHandleRef.closeHandle();
        }
        
        HTCCamera cameraActivity = getCameraActivity();
        cameraActivity.enableSelfTimer();
        
        isPhotoBoothActive.setValue(propertyOwnerKey, false);

        // Message 2 passes the exit flag to the controller.
        if(m_PhotoBoothController != null)
            sendMessage(m_PhotoBoothController, 2, exitFlag, 0,null);
        else
            LOG.E(TAG, "Cannot exit PhotoBooth mode because there is no PhotoBooth controller");
        
        if(PhotoBoothController2.isZoomingSupported() == false)
            cameraActivity.unlockZoom();

        collapseContentLayout();
        
        LOG.V(TAG, "exitPhotoBoothMode() - end");
    }
    
    /**
     * Wires in components that were missing when monitoring started. These are the rotation
     * manager, the preview overlay (which also gets the draw handler that paints the post-view
     * slide) and the countdown timer, whose tick, cancel and finish events drive the countdown
     * between shots.
     */
    @Override
    protected void onMonitoredComponentAdded(Component component)
    {  
        super.onMonitoredComponentAdded(component);
        
        if(component instanceof IUIRotationManager)
        {
            LOG.V(TAG, "onMonitoredComponentAdded() - Set IUIRotationManager");
            m_UIRotationManager = (IUIRotationManager) component;
        }
        
        if (component instanceof ICameraPreviewOverlay)
        {
            LOG.V(TAG, "onMonitoredComponentAdded() - Set ICameraPreviewOverlay");
            m_PreviewOverlay = (ICameraPreviewOverlay)component;
            m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key, DrawCameraPreviewOverlayEventArgs e) {
                    onDrawPreviewFilter(e);
                }
            });
            
            // Covers the preview unless a first frame has already arrived; the
            // isFirstPreviewFrameReceived callback closes the cover later.
            if (!getCameraActivity().isFirstPreviewFrameReceived.getValue().booleanValue())
                showCover();
        }
        
        if(component instanceof ICountDownTimer)
        {
            LOG.V(TAG, "onMonitoredComponentAdded() - Set ICountDownTimer");
            // Handlers are added only for the first timer seen, so they are never registered
            // twice.
            if(mCountDownTimer == null)
            {
                mCountDownTimer = (ICountDownTimer) component;
                if(mCountDownTimer == null)
                    LOG.W(TAG, "linkToOptionalServiceComponents() - Cannot find ICountDownTimer interface");
                else
                {
                    mCountDownTimer.timerTickEvent.addHandler(new com.htc.camera.event.EventHandler<SelfTimerEventArgs>()
                    {
                        @Override
                        public void onEventReceived(Event<SelfTimerEventArgs> sender, Object param1, SelfTimerEventArgs e) 
                        {
                        	// The indicator refresh runs on every tick, including ticks of other
                        	// timers, but only when the views exist and the indicator row is not
                        	// visible. The name check below limits the rest to this booth's
                        	// countdown.
                        	if ( m_IsUIInitialized && mIndicatorViewContainer.getVisibility() != View.VISIBLE){
                        	    updateIndicatorUI();
                        	}
                            if (e.mName.compareTo("photoBooth countDown") != 0)
                            {
                                return;
                            }
                            // Remaining time equal to total time marks the first tick. The
                            // countdown flag is turned on, and the countdown block taken in
                            // onIntermediatePhoto is released.
                            if( e.mRemainingTime == e.mTotalTime)
                            {
                                //Begin timer;
                                isPhotoBoothCountDownEnable.setValue(mPropertyOwnerKey, true);
                                m_BlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
                                mTakingPictureBlockHandle = null;
                                
                                if ( getCameraThread().isShutterSoundNeeded())
                                {
                                // Audio focus is requested only when shutter sound is needed and
                                // forced by the feature config; mHasAudioFocusForSelfTimer records
                                // it so that the finish handler, exit or pause gives it back.
                                if (FeatureConfig.forceSutterSound() && (m_AudioManager != null))
                                {
                                    m_AudioManager.requestAudioFocus();
                                    mHasAudioFocusForSelfTimer = true;
                                }
                                }
                            }
                            // The remaining time is cast to int and forwarded to the activity's
                            // self-timer countdown listeners.
                            getCameraActivity().selfTimerCountDownEvent.raise(this, new OneValueEventArgs<Integer>((int)e.mRemainingTime));
                            if ( getCameraThread().isShutterSoundNeeded() && (m_AudioManager != null))
                            {
                                // A tick with 1 remaining plays the middle click, and any other
                                // tick plays the regular click.
                                if ( e.mRemainingTime == 1)
                                {
                                    m_AudioManager.playInMemorySound(mCountDownSoundMiddleHandle, 0, false);
                                }
                                else
                                {
                                    m_AudioManager.playInMemorySound(mCountDownSoundHandle, 0, false);
                                }
                            } 
                        }
                    });
                    
                    mCountDownTimer.timerCanceledEvent.addHandler(new com.htc.camera.event.EventHandler<SelfTimerEventArgs>()
                    {
                        @Override
                        public  void onEventReceived(Event<SelfTimerEventArgs> sender, Object param1, SelfTimerEventArgs e) 
                        {
                            // Indicators are reset for any cancelled timer. For this booth's
                            // countdown, the countdown flag is cleared only when not capturing.
                            if (e.mName.compareTo("photoBooth countDown") != 0)
                            {
                                resetIndicatorUI();
                                return;
                            }
                            if( !m_IsCapturing )
                            {
                                resetIndicatorUI();
                                LOG.W(TAG, "Timer Canceled !");
                                isPhotoBoothCountDownEnable.setValue(mPropertyOwnerKey, false);
                            }
                        }
                    });

                    mCountDownTimer.timerFinishedEvent.addHandler(new com.htc.camera.event.EventHandler<SelfTimerEventArgs>()
                    {
                        @Override
                        public  void onEventReceived(Event<SelfTimerEventArgs> sender, Object param1, SelfTimerEventArgs e) 
                        {
                            // If is not photo booth count down timer, ignore it
                            if (e.mName.compareTo("photoBooth countDown") != 0)
                            {
                                return;
                            }
                            
                            // The capture UI is blocked as "Taking picture" before message 4 asks
                            // the controller for the next shot. The block is released by the next
                            // onIntermediatePhoto, onStitchCompleted or stopCapture.
                            mTakingPictureBlockHandle = m_BlockManager.blockCaptureUI("Taking picture", 1);
                            
                            if ( getCameraThread().isShutterSoundNeeded() && (m_AudioManager != null))
                                m_AudioManager.playInMemorySound(mCountDownEndSoundHandle, 0, false);
                            
                            // Focus is given back after the end sound has been started.
                            if ( (m_AudioManager != null) && mHasAudioFocusForSelfTimer )
                            {
                                m_AudioManager.abandonAudioFocus();
                                mHasAudioFocusForSelfTimer = false;
                            }
                            
                            LOG.V(TAG, "countDownSelfTimer() - Take picture");
                            sendMessage(m_PhotoBoothController, 4, 0, 0, null);
                            isPhotoBoothCountDownEnable.setValue(mPropertyOwnerKey, false);
                        }
                    });
                }
            }
        }
    }
    
    @Override
    protected int getContentLayoutID() 
    {
        return R.layout.photo_booth_indicator_2;
    }

    /**
     * Dispatches messages posted to this component. 9 starts a capture and locks rotation, 15
     * starts the post-view slide, and 6 and 16 handle an intermediate photo (16 replays it for the
     * stored index once the slide ends). 10, 13 and 11 follow stitching, 12 aborts, 8 unlocks
     * rotation, and 103 and 104 close toasts. Anything else goes to the base class.
     */
    @Override
    protected void handleMessage(Message msg) 
    {
        switch(msg.what)
        {
            case 103:
                onCloseErrorToast();
                break;
        
            case 104:
                hideToast();
                break;
                
            case 8:
                unlockRotation();
                break;
                
            case 6:
                onIntermediatePhoto(msg.arg1);
                break;
                
            case 9:
                m_IsCapturing = true;
                lockRotation();
                break;

            case 13:
                onReviewImageCreated((Bitmap)msg.obj);
                break;
                
            case 10:
                onStitchStarted((Boolean)msg.obj);
                break;
                
            case 11:
                onStitchCompleted((CaptureHandle)msg.obj);
                break;
                
            case 12:
                onAborted((CaptureHandle)msg.obj);
                break;

            case 15:
                startPhotoAnimation((Bitmap)msg.obj);
                break;
            case 16:
                onIntermediatePhoto(m_currentPhotoIndex);
                break;
                    
            default:
                super.handleMessage(msg);
                break;
        }
    }
    
    /**
     * Clears the review image. If the container is visible, it is hidden with an animation and the
     * bitmap is released in the completion callback; otherwise it is released at once. The view's
     * drawable is set to null after recycling so the view never draws a recycled bitmap.
     */
    final void hideReviewScreen()
    {
        if (m_ReviewImageContainer == null)
            return;

        if (m_ReviewImageContainer.getVisibility() == View.VISIBLE)
            showUI(m_ReviewImageContainer, false, true, new Runnable()
            {
                @Override
                public void run()
                {
                    ImageUtility.recycleDrawable(m_ReviewImageView.getDrawable());
                    m_ReviewImageView.setImageDrawable(null);
                    m_ReviewImageView.setVisibility(View.INVISIBLE);
                }
            });
        else
        {
            ImageUtility.recycleDrawable(m_ReviewImageView.getDrawable());
            m_ReviewImageView.setImageDrawable(null);
            m_ReviewImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initializeOverride() 
    {
        super.initializeOverride();
        m_BubbleToastManager = getUIComponent(IBubbleToastManager.class);
        m_CaptureBar = getUIComponent(ICaptureBar.class);
        mSettingsManager = getUIComponent(ISettingsManager.class);
        
        registerEventListeners();
        setupPropertyChangedCallbacks();
        
        m_hasPopup = getCameraActivity().hasPopupBubble.getValue().booleanValue();
        
        // The viewfinder supplies the preview cover. A missing overlay is monitored and wired in
        // by onMonitoredComponentAdded instead.
        m_Viewfinder = getComponent(IViewfinder.class);
        m_PreviewOverlay = getComponent(ICameraPreviewOverlay.class);
        if (m_PreviewOverlay == null)
            startMonitoringComponent(ICameraPreviewOverlay.class);
        else{
            m_PreviewOverlay.addEventHandler(ICameraPreviewOverlay.EVENT_DRAW_OVERLAY, new EventHandler<DrawCameraPreviewOverlayEventArgs>() {
                @Override
                public void onEventReceived(Object sender, EventKey<DrawCameraPreviewOverlayEventArgs> key, DrawCameraPreviewOverlayEventArgs e) {
                    onDrawPreviewFilter(e);
                }
            });
        }
        
        // Press and release of the capture button feed the press-before-capture bookkeeping below.
        getCameraActivity().isPhotoCaptureButtonPressed.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(
                    Property<Boolean> property,
                    PropertyChangedEventArgs<Boolean> e) {
                if (e.newValue.booleanValue()) {
                    onCaptureButtonPressed();
                }
                else {
                    onCaptureButtonReleased();
                }

            }
        });
        
        // Closes the cover on the first preview frame; the reference returned by closeHandle
        // replaces the field.
        getCameraActivity().isFirstPreviewFrameReceived.addChangedCallback(new PropertyChangedListener<Boolean>(){

            @Override
            public void onPropertyChanged(Property<Boolean> property,
                    PropertyChangedEventArgs<Boolean> e) {
                if (e.newValue.booleanValue()) //first frame received
                {
                    LOG.V(TAG, "isFirstPreviewFrameReceived - hide preview cover");
                    m_showPreviewCoverHandleRef  = m_showPreviewCoverHandleRef.closeHandle();
                }
            }});
        
        // When the camera thread starts while the mode is marked active, entry is repeated with
        // the saved flag and the current pattern. The guard in enterPhotoBoothMode makes this do
        // nothing unless the controller link is missing.
        getCameraActivity().isCameraThreadRunning.addChangedCallback(new PropertyChangedListener<Boolean>() {

            @Override
            public void onPropertyChanged(Property<Boolean> property,
                    PropertyChangedEventArgs<Boolean> e) {
                if(e.newValue.booleanValue() && isPhotoBoothActive.getValue().booleanValue())
                {
                    enterPhotoBoothMode(m_EntFlag, currentPattern.getValue());
                }
            }
        });
        
        // Monitoring the countdown timer lets its event handlers be added whenever it appears.
        startMonitoringComponent(ICountDownTimer.class);
    }
    
    /**
     * Lights the indicator for the current photo. At index -1 it only shows the row. While
     * capturing, index 0 shows the row and lights the first indicator, 1 lights the second, 2 the
     * third, and any higher index the fourth; earlier lights stay on. When not capturing it resets
     * the row instead.
     */
    final void updateIndicatorUI(){
        if(!isPhotoBoothActive.getValue().booleanValue() )
            return;
        LOG.V(TAG,"updateUI !"+ m_currentPhotoIndex );
        if ( m_currentPhotoIndex == -1){ // first round
            LOG.V(TAG,"updateUI == -1");
            if ( mIndicatorViewContainer == null){
                LOG.V(TAG,"mIndicatorViewContainer = null ");
            }
            else
                mIndicatorViewContainer.setVisibility(View.VISIBLE);
            return;
        }
        if ( m_IsCapturing ){
            switch(m_currentPhotoIndex){
                case 0:
                    mIndicatorViewContainer.setVisibility(View.VISIBLE);
                    mIndicator1.setImageDrawable(mIndicatorDrawable);
                    break;
                case 1:
                    mIndicator2.setImageDrawable(mIndicatorDrawable);
                    break;
                case 2:
                    mIndicator3.setImageDrawable(mIndicatorDrawable);
                    break;
                default:
                    mIndicator4.setImageDrawable(mIndicatorDrawable);
                    break;
            }
        }
        else{
            resetIndicatorUI();
        }
    }
    
    /**
     * Hides the row and turns all four indicators off; it returns early before initializeUI has
     * built the views.
     */
    final void resetIndicatorUI(){
        
        LOG.V(TAG,"reset UIstate");
        if ( mIndicatorViewContainer == null){
            LOG.W(TAG,"resetIndicatorUI - UI not ready returned");
            return;
        }
        mIndicatorViewContainer.setVisibility(View.INVISIBLE);
        mIndicator1.setImageDrawable(mIndicatorOff);
        mIndicator2.setImageDrawable(mIndicatorOff);
        mIndicator3.setImageDrawable(mIndicatorOff);
        mIndicator4.setImageDrawable(mIndicatorOff);
    }
    
    /**
     * Starts the 500 ms slide of the post-view bitmap by storing it, invalidating the overlay so
     * that a draw event follows, and restarting the stop watch. A null bitmap leaves the watch
     * untouched.
     */
    private void startPhotoAnimation(Bitmap bitmap)
    {
        m_PostviewBitmap = bitmap;
        if ( m_PostviewBitmap == null){
            LOG.E(TAG, "startPhotoAnimation - null postView");
            return;
        }
        m_PreviewOverlay.invalidateOverlay();
        m_PhotoAnimationWatch.restart();
    }
    
    /**
     * Runs on each overlay draw and paints one frame of the slide, then invalidates again so the
     * next frame follows, until 500 ms have passed. Example: screen width 1080 and bitmap width
     * 720 give a centred left of 180; at 250 ms the fraction is 0.5, cubed 0.125, so the bitmap
     * moves 90 px to left = 90. The cube keeps the start slow and speeds up toward the end.
     */
    final void onDrawPreviewFilter(DrawCameraPreviewOverlayEventArgs e)
    {
        if (!m_PhotoAnimationWatch.isStarted())
            return;
        
        long elapsed = m_PhotoAnimationWatch.getElapsedMilliSeconds();
        if (elapsed >= 500){
            m_IsPostViewAnimationStoped = true;
            m_PhotoAnimationWatch.stop();
         
            // An intermediate photo that arrived during the slide was held back; message 16
            // replays it for the stored index now that the slide is done.
            if ( m_IsInterMediatePhotoReady && m_IsCapturing )
                sendMessage(this, 16, m_currentPhotoIndex,0,null);
        }
        else
        {
            // Slide the postview bitmap out to the left
            int bitmapLeft = (ScreenResolution.CURRENT.actualWidth - m_PostviewBitmap.getWidth()) / 2;
            double percentage = elapsed / 500.0;
            int left = bitmapLeft - (int)(m_PostviewBitmap.getWidth() * Math.pow(percentage, 3));
            e.canvas.drawBitmap(m_PostviewBitmap, left, 0, null);
            m_PreviewOverlay.invalidateOverlay();
        }
    }
    
    /**
     * Builds the indicator row and the review layer once; the flag stops a second run, because the
     * stub has been replaced by its layout after the first inflate.
     */
    final void initializeUI() 
    {
        if(m_IsUIInitialized)
            return;
        
        mIndicatorViewContainer = ((ViewStub) getCameraActivity().getFullScreenCaptureUiContainer().findViewById(R.id.status_indicator)).inflate().findViewById(R.id.status_indicator_2);
        mIndicator1 = (ImageView) mIndicatorViewContainer.findViewById(R.id.photobooth_indicator_1);
        mIndicator2 = (ImageView) mIndicatorViewContainer.findViewById(R.id.photobooth_indicator_2);
        mIndicator3 = (ImageView) mIndicatorViewContainer.findViewById(R.id.photobooth_indicator_3);
        mIndicator4 = (ImageView) mIndicatorViewContainer.findViewById(R.id.photobooth_indicator_4);
        mIndicatorOff = getResources().getDrawable(R.drawable.capture_photobooth_status_indicator_photo_normal_2);
        // The lit indicator is a ColorMultiplyDrawable wrapped around the selected indicator
        // image; mIndicatorOff is the unlit image used by resetIndicatorUI.
        mIndicatorDrawable = new ColorMultiplyDrawable(getCameraActivity(),getResources().getDrawable(R.drawable.capture_photobooth_status_indicator_photo_select_2));
        
        View captureContainer = getCameraActivity().getFullScreenCaptureUiContainer().findViewById(R.id.capture_container);
        View reviewImageBg =   getCameraActivity().getLayoutInflater().inflate(R.layout.photo_booth_review_2, null);
        ViewGroup.LayoutParams params = captureContainer.getLayoutParams();
        params = new ViewGroup.LayoutParams(params);
        // The review layout takes a copy of the capture container's layout params and is added at
        // index 0, behind the container's other children.
        reviewImageBg.setLayoutParams(params);
        ((ViewGroup)captureContainer).addView(reviewImageBg,0);
        
        mCaptureButtonIcon = getResources().getDrawable(com.htc.lib1.cc.R.drawable.common_circle_pressed);
        m_ReviewImageContainer = (RotateRelativeLayout)reviewImageBg.findViewById(R.id.image_review_container_2);
        m_ReviewImageView = (ImageView)m_ReviewImageContainer.findViewById(R.id.image_review_2);
        m_IsUIInitialized = true;
    }
    
    /**
     * Only a press made while not capturing is recorded, so that onCaptureButtonReleased can
     * swallow its release.
     */
    final void onCaptureButtonPressed()
    {
        LOG.V(TAG, "PhotoBoothUI onCaptureButtonPressed");
        if(m_IsCapturing == false)
            m_IsCaptureButtonPressedBeforeCapture = true;
    }
    
    /**
     * A release that matches a press made before capture returns early after clearing the mark.
     * Any other release stops the capture, but only while the booth countdown is enabled.
     */
    final void onCaptureButtonReleased() 
    {
        LOG.V(TAG, "PhotoBoothUI onCaptureButtonReleased " + m_IsCaptureButtonPressedBeforeCapture);
        if(m_IsCaptureButtonPressedBeforeCapture)
        {
            m_IsCaptureButtonPressedBeforeCapture = false;
            return;
        }
        if( isPhotoBoothCountDownEnable.getValue().booleanValue())
            stopCapture();
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation,
            UIRotation newRotation) 
    {
        //Rotate the indicators
    	if ( m_UIRotationHandle == null){
    		rotateView(mIndicator1,newRotation);
    		rotateView(mIndicator2,newRotation);
    		rotateView(mIndicator3,newRotation);
    		rotateView(mIndicator4,newRotation);
    	}
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation oldRotation,
            UIRotation newRotation) 
    {
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation oldRotation,
            UIRotation newRotation) 
    {
       
    }

    /**
     * Returns true if the controller is already linked. Otherwise it looks up the camera-thread
     * controller, links it back to this UI, and returns false when none exists.
     */
    private boolean linkToController() 
    {
        if(m_PhotoBoothController != null)
        {
            LOG.V(TAG, "m_PhotoBoothController != null");
            return true;
        }
        
        m_PhotoBoothController = getCameraThreadComponent(PhotoBoothController2.class);
        
        if(m_PhotoBoothController == null)
            return false;
         
        m_PhotoBoothController.link(this);
        return true;
    }
    
    /**
     * Abort path: clears the press mark, restores the self-timer interval and hands the capture
     * handle back to the activity.
     */
    private void onAborted(CaptureHandle captureHandle)
    {
        m_IsCaptureButtonPressedBeforeCapture = false;
        restoreSelfTimerInterval();
        getCameraActivity().completeTakingPicture(captureHandle);
    }
    
    /**
     * Photos per capture, taken from the current pattern; onIntermediatePhoto compares the photo
     * index with this count minus one.
     */
    public  int getNumofPhotos(){
        return currentPattern!=null?currentPattern.getValue().getNumberofPhotos():1;
    }
    
    /**
     * Writes the saved interval back to the main or front self-timer setting, matching the active
     * camera. It does nothing if no interval was saved or no settings manager was found.
     */
    private void restoreSelfTimerInterval() 
    {
        if(mSelfTimerDur == null)
            return;
        
        if(mSettingsManager == null)
            return;
        
        if(getCameraActivity().cameraType.getValue().isMainCamera())
            getSettings().setProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL, mSelfTimerDur);
        else
            getSettings().setProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL, mSelfTimerDur);
    }
    
    /**
     * Handles one intermediate photo. It records the index and the ready flag, saves the
     * self-timer interval at index 0, and lights the indicator. Then, once the slide has stopped,
     * it starts the countdown to the next shot if one remains.
     */
    private void onIntermediatePhoto(int index)
    {
        HTCCamera cameraActivity = getCameraActivity();
        
        cameraActivity.resetScreenSaveTimer();
        m_IsInterMediatePhotoReady = true;
        m_currentPhotoIndex = index;
        // While the activity is paused, only the index and ready flag are kept.
        if ( cameraActivity.isActivityPaused.getValue().booleanValue())
            return;
        // Index 0 starts the capture and saves the user's self-timer interval before it is
        // overwritten with COUNTDOWN_INTERVAL below.
        if(index  == 0) 
        {
            m_IsCapturing = true;
            
            if(mSettingsManager != null)
            {
                if(cameraActivity.cameraType.getValue().isMainCamera())
                    mSelfTimerDur = getSettings().getProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL);
                else
                    mSelfTimerDur = getSettings().getProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL);
            }
        }
        
        updateIndicatorUI();
        // The slide is still running, so this photo waits; onDrawPreviewFilter replays it through
        // message 16. The ready flag stays set for that check.
        if (!m_IsPostViewAnimationStoped){
            LOG.V(TAG, "wait for animation finished");
            return;
        }
            
        LOG.V(TAG,"onIntermediatePhoto index :" + index);
        openCaptureUI();
        // Only photos before the last one start a countdown. Example: with 4 photos, indices 0, 1
        // and 2 pass (less than 3) and index 3 does not, so the last photo leads on to stitching.
        if ( index < getNumofPhotos() - 1 )
        {
            if(m_BlockManager == null)
                m_BlockManager = cameraActivity.getComponentManager().getComponent(CaptureUIBlocker.class);
            
            if( m_BlockManager != null )
            {
                // Any block still held from the previous shot is released before the countdown
                // block is taken, so at most one such block is held.
                if ( mTakingPictureBlockHandle != null )
                    m_BlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
                mTakingPictureBlockHandle = m_BlockManager.blockCaptureUI("PhotoBoothUI countdown", 1);
            }
            
            if ( m_AudioManager != null &&  mCountDownSoundHandle == null)
            {
                mCountDownSoundHandle = m_AudioManager.loadSoundToMemory(R.raw.timer_click);
                mCountDownSoundMiddleHandle = m_AudioManager.loadSoundToMemory(R.raw.timer_click_middle);
                mCountDownEndSoundHandle = m_AudioManager.loadSoundToMemory(R.raw.counter_end);
            }
            // Both self-timer settings paths use COUNTDOWN_INTERVAL, and restoreSelfTimerInterval
            // later puts back the saved value.
            if( mCountDownTimer != null && m_IsCapturing)
            {
                if(mSettingsManager!=null)
                {
                    if(cameraActivity.cameraType.getValue().isMainCamera())
                    {
                        getSettings().setProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL, COUNTDOWN_INTERVAL);
                    }
                    else
                    {
                        getSettings().setProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL, COUNTDOWN_INTERVAL);
                    }
                }
                mCountDownTimerHandle = mCountDownTimer.startCountDown("photoBooth countDown", COUNTDOWN_INTERVAL.getSeconds(), null, null);
            }
        }
        // Both handshake flags are cleared so the next photo waits for its own slide.
        m_IsPostViewAnimationStoped = false;
        m_IsInterMediatePhotoReady = false;
    }
    
    /**
     * Takes ownership of the review bitmap. If the camera is idle or paused, the mode is off, or
     * the review views do not exist yet, the bitmap is recycled instead of shown.
     */
    private void onReviewImageCreated(Bitmap image)
    {
        if(getCameraActivity().isIdleOrPaused() || isPhotoBoothActive.getValue().booleanValue() == false || m_ReviewImageContainer == null)
        {
            if ( image != null )
                image.recycle();
            return;
        }
        m_ReviewImageView.setImageBitmap(image);
    }
    
    /**
     * Ends a capture. It closes the processing dialog, restores the self-timer interval and the
     * capture icon, resets the indicators, releases every capture-UI block, resets the photo index
     * and completes the picture with the activity.
     */
    private void onStitchCompleted(CaptureHandle captureHandle)
    {
        LOG.V(TAG, "onStitchCompleted()");
        if(m_ProcessingDialogHandle != null)
        {
            ProcessingDialogComponent dialogManager = getUIComponent(ProcessingDialogComponent.class);
            if(dialogManager != null)
                dialogManager.closeProcessingDialog(m_ProcessingDialogHandle);
            else
                LOG.E(TAG, "onStitchCompleted() - No IProcessingDialogManager interface");
            
            m_ProcessingDialogHandle = null;
        }
        
        restoreSelfTimerInterval();
        resetIndicatorUI();
        if( mCaptureButtonIconHandle != null )
        {
            m_CaptureBar.restoreCaptureIcon(mCaptureButtonIconHandle);
            mCaptureButtonIconHandle = null;
        }
        if ( m_BlockManager != null ){
            if ( mTakingPictureBlockHandle != null )
                m_BlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
            if ( mStitingPhotoBlockHandle != null )
                m_BlockManager.unblockCaptureUI(mStitingPhotoBlockHandle);
        }
        // The taking-picture handle is cleared even without a block manager, so stopCapture and
        // the next capture start without a stale handle.
        mTakingPictureBlockHandle = null;
            
        
        m_currentPhotoIndex = -1;

        
        getCameraActivity().completeTakingPicture(captureHandle);
    }
    
    /**
     * Stitching begins: capturing stops and the capture UI is blocked until onStitchCompleted. The
     * processing dialog is shown only when the camera is neither idle nor paused, with the error
     * text when isError is true.
     */
    private void onStitchStarted(boolean isError)
    {
        LOG.V(TAG, "onStitchStarted() - start");
        boolean isIdleOrPause = getCameraActivity().isIdleOrPaused();
        m_IsCapturing = false;
        m_IsInterMediatePhotoReady = false;
        if ( m_BlockManager != null )
        mStitingPhotoBlockHandle = m_BlockManager.blockCaptureUI("photobooth stitching", 1);
        if(isIdleOrPause == false)
        {
            ProcessingDialogComponent dialogManager = getUIComponent(ProcessingDialogComponent.class);
            if(dialogManager != null)
            {
                int stringID = isError? R.string.panorama_stitching_error_images : R.string.panorama_stitching_images;
                m_ProcessingDialogHandle = dialogManager.showProcessingDialog(stringID);
            }
            else
                LOG.E(TAG, "onStitchStarted() - No IProcessingDialogManager interface");
          
            getCameraActivity().notifyProcessingTakenPictures();
        }
        else
        {
            LOG.W(TAG, "Camera is paused or idle, will not show processing dialog");
        }

        m_IsCaptureButtonPressedBeforeCapture = false;
        getCameraActivity().notifyProcessingTakenPictures();
        LOG.V(TAG, "onStitchStarted() - end");
    }
    
    final void showHintToast() 
	{
	}
    /**
     * Opens the capture UI only once per session and only while the mode is active and the preview
     * has started. The hint toast is offered when no error is pending and no popup is up.
     */
    final void openCaptureUI(){
        if (isPhotoBoothActive.getValue().booleanValue() && !m_IsCaptureUIOpen && getCameraActivity().isPreviewStarted.getValue().booleanValue())
        {
            if(!m_HasError && !m_hasPopup)
                showHintToast();
            m_IsCaptureUIOpen = true;
        }
    }
    private void registerEventListeners() 
    {
        HTCCamera cameraActivity = getCameraActivity();

        // Deactivation of the activity stops a running booth capture.
        cameraActivity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() 
        {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) 
            {
                if (isPhotoBoothActive.getValue().booleanValue() && m_IsCapturing)
                    stopCapture();
            }
        });
        
        // Back, DPAD center, camera and enter keys stop a running capture on their first press
        // (repeat count 0). The key is marked handled only when stopCapture actually stopped
        // something, so otherwise it keeps its normal meaning.
        cameraActivity.keyDownEvent.addHandler(new com.htc.camera.event.EventHandler<KeyEventArgs>()
        {
            @Override
            public void onEventReceived(Event<KeyEventArgs> sender, Object param1, KeyEventArgs e) 
            {
                if(isPhotoBoothActive.getValue().booleanValue() == false)
                    return;
                
                switch (e.keyCode) 
                {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_CAMERA:
                    case KeyEvent.KEYCODE_ENTER:
                        if (e.repeatCount == 0 && stopCapture())
                            e.setHandled();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    private void setupPropertyChangedCallbacks() 
    {
        HTCCamera cameraActivity = getCameraActivity();
        
        cameraActivity.actionScreenState.addChangedCallback(new PropertyChangedListener<UIState>() 
        {
            @Override
            public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) 
            {
                // When the action screen opens in booth mode, the review container is rotated to
                // the current UI rotation and shown with its image.
                if (e.newValue == UIState.Opening && isPhotoBoothActive.getValue().booleanValue()) 
                {
                    if (m_ReviewImageContainer != null)
                    {
                        m_ReviewImageContainer.setRotation(getUIRotation());
                        showUI(m_ReviewImageContainer, true, false);
                        showUI(m_ReviewImageView, true, true);
                    }
                }
            }
        });
        
        // Pausing in booth mode stops a picture in progress, hides the review, closes the capture
        // UI and gives back any countdown audio focus.
        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() 
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) 
            {
                if (e.newValue && isPhotoBoothActive.getValue().booleanValue())
                {
                    if (getCameraActivity().takingPictureState.isValueEquals(TakingPictureState.TakingPicture))
                        stopCapture();
                        
                    hideReviewScreen();
                    
                    closeCaptureUI();

                    if ((m_AudioManager != null) && mHasAudioFocusForSelfTimer )
                    { 
                        LOG.V(TAG, "onEnter() - Abandon audio focus");
                        m_AudioManager.abandonAudioFocus(); 
                        mHasAudioFocusForSelfTimer = false;
                    }
                    
                }
            }
        });
        
        // Any change of the preview-started state hides the review; openCaptureUI then reopens the
        // capture UI only if the preview is now started.
        cameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(
                    Property<Boolean> property,
                    PropertyChangedEventArgs<Boolean> e) {
                hideReviewScreen();
                openCaptureUI();
            }
        });
        
        // Only a real change of the popup state is taken in, and the hint is offered again when
        // the popup goes away.
        cameraActivity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, 
                                          PropertyChangedEventArgs<Boolean> e)
            {
                if(isPhotoBoothActive.getValue().booleanValue() == false)
                    return;
                
                if(m_hasPopup != e.newValue.booleanValue())
                {
                    m_hasPopup = e.newValue;
                    if(m_hasPopup == false)
                        showHintToast();
                }
            }
        });
        
        // Builds the views as soon as the capture UI has loaded while the mode is active;
        // initializeUI's own flag makes a repeat call harmless.
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_IS_CAPTURE_UI_LOADED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> e) {
                if(e.newValue.booleanValue() && isPhotoBoothActive.getValue().booleanValue())
                    initializeUI();
            }
        });
    }
    
    /**
     * Returns false when the mode is off or nothing is being captured, otherwise stops the run and
     * returns true. It clears capture state, sends message 3 to the controller, stops the
     * countdown, releases the taking-picture block and resets the indicators.
     */
    public final boolean stopCapture()
    {
        do
        {
            if(isPhotoBoothActive.getValue().booleanValue() == false)
                return false;
            
            if(m_IsCapturing == false)
            {
                LOG.W(TAG, "stopCapture() - Not capturing");
                return false;
            }
                
            LOG.V(TAG, "photoBoothUI stopCapture !");
            m_IsCaptureButtonPressedBeforeCapture = false;
            m_IsCapturing = false;
            if ( m_PhotoBoothController != null )
                sendMessage(m_PhotoBoothController, 3);
            else
                LOG.E(TAG, "Cannot stop capturing because there is no PhotoBooth controller");
            
            if(mCountDownTimer != null)
                mCountDownTimer.stopCountDown(mCountDownTimerHandle);
            
            if ( mTakingPictureBlockHandle != null && m_BlockManager != null)
                m_BlockManager.unblockCaptureUI(mTakingPictureBlockHandle);
            mTakingPictureBlockHandle = null;
            
            resetIndicatorUI();
        } while(false);
        
        return true;
    }
	/**
	 * Runs from message 103. It closes the toast only when an error is pending, then offers the
	 * hint again if the capture UI is open.
	 */
	private void onCloseErrorToast()
	{
	    if (!m_HasError)
	    {
	        LOG.W(TAG, "onCloseErrorToast() -  There is no error happend. Return");
	        return;
	    }
	    m_HasError = false;
	    hideToast();
	    if (m_IsCaptureUIOpen)
	        showHintToast();
	}
	
	/**
	 * Closes the current bubble toast if a manager exists; the handle is cleared either way.
	 */
	private void hideToast()
	{
	    if ( m_BubbleToastManager != null )
        {
	        m_BubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
        }
        m_BubbleToastHandle = null;
	}
}
