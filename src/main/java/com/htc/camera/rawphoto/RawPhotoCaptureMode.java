/*
 * Capture mode that first switches the activity to main-camera photo mode and then hands entering
 * and leaving to the IRawPhotoController component, which it looks up from the component manager
 * and caches. If normal components are not yet initialized on enter, it saves the previous mode
 * and flags, reports success, and reruns onEnter once the initialization property changes while
 * the mode is Entering or Entered. Effect context setup needs the camera controller. If there is
 * none yet, a flag makes the preview-started callback refresh the context later. Video is turned
 * off for this mode.
 */
package com.htc.camera.rawphoto;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.effect.EffectContext;
import com.htc.camera.manualcapture.ManualCaptureScene;

public class RawPhotoCaptureMode extends CaptureMode {

    /**
     * Set when the effect context must be refreshed once the preview has started
     */
    boolean m_NeedToRefreshEffectContext = false;
    /**
     * Looked up on the first enter or exit that finds it null, then reused.
     */
    private IRawPhotoController m_RawPhotoController = null;
	/**
	 * Set when onEnter ran before normal components were initialized; m_PrevMode and m_Flags hold
	 * that call's arguments for the retry.
	 */
	private boolean m_NeedToRetry;
    private CaptureMode m_PrevMode;
    private int m_Flags;
	

    // ======================================== 
    // Create/Destroy
    // ======================================== 

    public RawPhotoCaptureMode(HTCCamera cameraActivity) {
        super("Raw Photo Mode", cameraActivity, null);
        initialize(cameraActivity);
    }
    
    public RawPhotoCaptureMode(HTCCamera cameraActivity, String prefix) {
        super("Raw Photo Mode", cameraActivity, prefix);
        initialize(cameraActivity);
    }
    
    /**
     * Copies settings through the base class, then registers this instance's own property
     * callbacks.
     */
    public RawPhotoCaptureMode(CaptureMode src, String prefix) {
        super(src, prefix);
        initialize(getCameraActivity());
    }
    
    /** {@inheritDoc} */
    @Override
    public RawPhotoCaptureMode clone(String prefix) {
        return new RawPhotoCaptureMode(this, prefix);
    }
    
    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return getCameraActivity().getString(R.string.default_capture_mode_raw_photo_description);
    }
    
    /** {@inheritDoc} */
    @Override
    public String getDisplayName() {
        return getCameraActivity().getString(R.string.default_capture_mode_raw_photo);
    }
    
    /** {@inheritDoc} */
    @Override
    public int getImageResourceId(ImageUsage usage) {
        switch (usage) {
            case BANNER_BACKGROUND:
                return R.drawable.camera_mode_blue_drawable;
            case BANNER_ICON:
                return R.drawable.camera_ic_mode_raw32;
            case CAMERA_MENU:
                return R.drawable.camera_ic_mode_raw;
            case CAROUSEL_MENU:
                return R.drawable.camera_ic_mode_raw;
            case PRIMARY_CAPTURE_BUTTON:
                return R.drawable.camera_ic_mode_raw;
            default:
                return 0;
        }
    }
    
	// ======================================== 
    // Initialize
    // ======================================== 

    private void initialize(HTCCamera cameraActivity) {
        m_EffectContextUpdateMode = EffectContextUpdateMode.SET_ON_ENTERED;
        this.isVideoModeSupported.setValue(this.propertyOwnerKey, false);
        
        // Fires on every change of the property, so it only acts while the mode is active;
        // onNormalComponentsInitialized does nothing unless a retry is pending.
        cameraActivity.addPropertyChangedCallback(
                HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED,
                new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<Boolean> key,
                    PropertyChangeEventArgs<Boolean> args) {
                if (RawPhotoCaptureMode.this.state.equals(State.Entering)
                        || RawPhotoCaptureMode.this.state.equals(State.Entered)) {
                    onNormalComponentsInitialized();
                }
            }
        });
        
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE,
                new PropertyChangedListener<CameraPreviewState>() {
            @Override
            public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key,
                    PropertyChangeEventArgs<CameraPreviewState> args) {
                // Refreshes only when preview has just started, the mode is active and
                // prepareEffectContext found no controller. Clearing the flag stops later preview
                // restarts from refreshing again.
                if (args.newValue == CameraPreviewState.STARTED
						&& (RawPhotoCaptureMode.this.state.equals(State.Entering) || RawPhotoCaptureMode.this.state
								.equals(State.Entered)) && m_NeedToRefreshEffectContext) {
                    refreshEffectContext();
                    m_NeedToRefreshEffectContext = false;
                }
            }
        });
    }
    
	/**
	 * Only the exact string "true" counts as support; a null controller or any other value gives
	 * false.
	 */
	private boolean isRawPhotoNonZSLSupported(CameraController cameraController) {
        if (cameraController != null) {
            if (("true").equals(cameraController.getStringCameraParameter("nonzsl-dng-raw-supported"))) {
                LOG.V("RawPhotoCaptureMode", "isRawPhotoNonZSLSupported() - Support nonZSL");
                return true;
            } else {
                LOG.V("RawPhotoCaptureMode", "isRawPhotoNonZSLSupported() - Not support nonZSL");
            }
        }
        return false;
    }
    
    /** {@inheritDoc} */
    @Override
    protected CameraSettings onCreateCustomSettings(String prefix) {
    	// A null prefix falls back to "rawphoto", so these settings are always created with a
    	// prefix.
    	if(prefix == null) {
            prefix = "rawphoto";
    	}
        return new CameraSettings(getCameraActivity(), prefix);
    }
    
    /** {@inheritDoc} */
    @Override
    protected boolean onEnter(CaptureMode prevMode, int flags) {
        LOG.V("RawPhotoCaptureMode", "onEnter() - Prev mode: ", prevMode, ", flags: ", flags);
        boolean result = false;
        HTCCamera cameraActivity = getCameraActivity();
        
        // Bit 0 of flags keeps the current configuration. For example, flags 1 gives
        // needResetConfig false, and flags 0 or 2 gives true.
        boolean needResetConfig = (flags & 1) == 0;
        // If the switch fails, result stays false and the controller is not entered.
        if (cameraActivity.switchMode(CameraType.Main, CameraMode.Photo, needResetConfig)) {
        	// Components are not ready yet, so it reports success now and leaves the controller's
        	// enter to onNormalComponentsInitialized.
        	if(!cameraActivity.getProperty(HTCCamera.PROPERTY_IS_NORMAL_COMPONENTS_INITIALIZED)) {
        		LOG.V("RawPhotoCaptureMode", "onEnter() - Wait normal components initialized");
        		m_PrevMode = prevMode;
        		m_Flags = flags;
        		m_NeedToRetry = true;
        		result = true;
        		
        	} else {
                if(m_RawPhotoController == null) {
                	m_RawPhotoController = cameraActivity.getComponentManager().getComponent(IRawPhotoController.class);
                }
                
                if(m_RawPhotoController != null) {
                	result = m_RawPhotoController.enter(flags);
                } else {
                	LOG.W("RawPhotoCaptureMode", "onEnter() - No RawPhotoController");
                	result = false;
                }
        	}
        } 
        return result;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onExit(CaptureMode nextMode, int flags) {
        LOG.V("RawPhotoCaptureMode", "onExit() - Next mode: ", nextMode, ", flags: ", flags);
        HTCCamera cameraActivity = getCameraActivity();
        
        if(m_RawPhotoController == null) {
        	m_RawPhotoController = cameraActivity.getComponentManager().getComponent(IRawPhotoController.class);
        }

        if(m_RawPhotoController != null) {
        	m_RawPhotoController.exit(flags);
        } else {
        	LOG.W("RawPhotoCaptureMode", "onExit() - No RawPhotoController");
        }
    }
    
    /**
     * Reruns the whole onEnter, including switchMode, with the saved arguments, then clears the
     * pending state.
     */
    final void onNormalComponentsInitialized() {
    	if(m_NeedToRetry) {
    		LOG.V("RawPhotoCaptureMode", "onNormalComponentsInitialized() - Re-enter");
    		onEnter(m_PrevMode, m_Flags);
    		
    		m_PrevMode = null;
    		m_Flags = 0;
    		m_NeedToRetry = false;
    	}
    }
    
	@Override
	protected void prepareEffectContext(EffectContext effectContext) {
    	// Without a controller the camera parameter can't be read, so only the refresh flag is set
    	// and the context is left untouched.
    	CameraController cameraController = getCameraActivity().getCameraThread().getCameraController();
        if (cameraController == null) {
            m_NeedToRefreshEffectContext = true;
        } else {
	        // The manual capture scene is used as the default only when the camera reports non-ZSL
	        // DNG support.
	        if (isRawPhotoNonZSLSupported(cameraController)) {
	        	effectContext.defaultSceneClass = ManualCaptureScene.class;
	        }
	        effectContext.setFlags(10);
        }
	}
}
