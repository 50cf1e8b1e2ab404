/*
 * Runs the UI side of HDR capture. enterHdrMode and exitHdrMode keep the mode flag and forward
 * enter and exit to HdrController as messages. Messages back from the controller show and close a
 * processing dialog and complete the taking-picture process. Property callbacks enter HDR on their
 * own when a capture starts with an auto-detected HDR scene, and exit again when the
 * taking-picture state returns to Preparing or Ready. The controller is found by name through
 * linkToController, which on first success sends this object to it.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.AutoDetectedScene;
import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.ProcessingDialogComponent;
import com.htc.camera.R;
import com.htc.camera.TakingPictureState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

/**
 * Implement HDR take-picture process.
 */
public final class HdrUI extends CameraActivityComponent
{
    /**
     * Codes sent by HdrController. For PROCESSING, obj is a Boolean that says whether to show the
     * dialog. For PROCESSED, obj is Object[]{CaptureHandle, Boolean isFinished}.
     */
    static final int MSG_PHOTO_PROCESSING = 1;
    static final int MSG_PHOTO_PROCESSED = 2;
    
    /**
     * Set only while the mode is entered and preview has started. Cleared by closeCaptureUI.
     */
    private boolean m_IsCaptureUIOpen;
    /**
     * Non-null while a processing dialog opened by onPhotoProcessing is showing.
     */
    private Handle m_ProcessingDialogHandle;
    private HdrController m_HdrController;

    /** Is enter HDR mode. */
    boolean m_IsModeEntered;
    
    /**
     * True only when the takingPictureState callback entered the mode. Only such entries are
     * exited automatically, and entries made by a direct enterHdrMode call are left alone.
     */
    boolean m_IsEnteredFromAutoScene;
    
    /**
     * Initialize a new instance of HdrUI.
     * 
     * @param activity - The camera object that other component access.
     */
    public HdrUI(HTCCamera activity)
    {
        super("HDR UI", true, activity, 0);
    }

    //***************************************
    // Public Methods
    //***************************************
    public void enterHdrMode(int delayMilliseconds)
    {
    	LOG.V(TAG, "enterHdrMode()");
        // Entering twice throws, while exitHdrMode only logs a repeated exit.
        if (m_IsModeEntered)
        {
            LOG.E(TAG, "Re-enter HDR mode");
            throw new IllegalStateException("Re-enter HDR mode");
        }

        // The flag is set before messaging the controller and stays set even when no controller is
        // found, so openCaptureUI below still sees the mode as entered.
        m_IsModeEntered = true;

        if (linkToController())
        {
        	sendMessage(m_HdrController, HdrController.MSG_ENTER_HDR, delayMilliseconds, 0, null);
        }
        else
        {
            LOG.E(TAG, "enterHdrMode() - No controller");
        }
        openCaptureUI();
    }

    public void exitHdrMode(int delayMilliseconds)
    {
        LOG.V(TAG, "exitHdrMode()");
        if (!m_IsModeEntered)
        {
            LOG.W(TAG, "Re-exit HDR mode");
            return;
        }

        // The capture UI is closed before the flag is cleared, because closeCaptureUI acts only
        // while the mode is entered.
        closeCaptureUI();

        m_IsModeEntered = false;

        if (linkToController())
        {
        	sendMessage(m_HdrController, HdrController.MSG_EXIT_HDR, delayMilliseconds, 0, null);
        }
        else
        {
            LOG.E(TAG, "exitHdrMode() - No controller");
        }
    }

    //***************************************
    // Protected Methods
    //***************************************

    @Override
    protected void handleMessage(Message msg)
    {
    	// When no controller can be found, every message is dropped, including those meant for the
    	// base class.
    	if (!linkToController())
        {
        	return;
        }
    	
        switch (msg.what)
        {
        // MSG_PHOTO_PROCESSING
        case MSG_PHOTO_PROCESSING:
        	onPhotoProcessing((Boolean) msg.obj);
        	break;
        	
        // MSG_PHOTO_PROCESSED
        case MSG_PHOTO_PROCESSED:
        	{
        		// The element order matches what HdrController sends: the handle first, then
        		// isFinished.
        		Object[] objects = (Object[])msg.obj;
        		onPhotoProcessed((CaptureHandle)objects[0], (Boolean)objects[1]);
        	}
        	break;
        	
        default:
            super.handleMessage(msg);
            break;
        }
    }
    
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();
        
        setupPropertyChangedCallbacks();
    }
    
    //***************************************
    // Private Methods
    //***************************************

    /**
     * Called when the take-picture process has ended (processed, cancelled or timed out).
     * @param handle 			Identify different take-picture process.
     * @param isFinished 		Whether to complete the take-picture process
     */
    private void onPhotoProcessed(CaptureHandle handle, boolean isFinished)
    {
        // The dialog is closed whether the capture finished, was cancelled or timed out.
        if (m_ProcessingDialogHandle != null)
        {
            ProcessingDialogComponent component = getUIComponent(ProcessingDialogComponent.class);
            if (component != null)
            {
                component.closeProcessingDialog(m_ProcessingDialogHandle);
            }
            else
            {
                LOG.E(TAG, "onPhotoProcessed() - No IProcessingDialogManager interface");
            }
            m_ProcessingDialogHandle = null;
        }
        
        // Only isFinished true completes the picture. A timeout sends false, so the activity is
        // not told of completion by this path.
        if(isFinished)
        	getCameraActivity().completeTakingPicture(handle);
    }
    
    /**
     * Called this function when device start to process the HDR image.
     * @param isNeedToShowDialog  Whether need to show the processing dialog 
     */
    private void onPhotoProcessing(boolean isNeedToShowDialog)
    {
        if (isNeedToShowDialog)
        {
            // Show processing dialog
            ProcessingDialogComponent component = getUIComponent(
                    ProcessingDialogComponent.class);
            if (component != null)
            {
                // The returned handle is kept so onPhotoProcessed can close this exact dialog.
                m_ProcessingDialogHandle = component.showProcessingDialog(R.string.processing_image);
            }
            else
            {
                LOG.E(TAG, "onPhotoProcessing() - No IProcessingDialogManager interface");
            }
        }
    }
    

    final void openCaptureUI()
    {
        // Opens only when all three hold: the mode is entered, the UI is not already open, and
        // preview has started. If preview is not running yet, the preview trigger opens it later.
        if (m_IsModeEntered &&
            !m_IsCaptureUIOpen &&
            getCameraActivity().isPreviewStarted.getValue())
        {
            m_IsCaptureUIOpen = true;
        }
    }
    
    final void closeCaptureUI()
    {
        if (m_IsModeEntered)
        {
            m_IsCaptureUIOpen = false;
        }
    }
    
    private void setupPropertyChangedCallbacks()
    {
        final HTCCamera activity = getCameraActivity();
        // Capture UI
        activity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> value, PropertyChangedEventArgs<Boolean> e)
            {
                // Follows the activity's capture-UI property, opening or closing this component's
                // capture UI to match.
                if (e.newValue)
                {
                    openCaptureUI();
                }
                else
                {
                    closeCaptureUI();
                }
            }
        });
        
        //  Re-open the capture UI when preview started while in HDR mode
        this.legacyTriggers.add(new Trigger(activity.isPreviewStarted, true)
        {
            // Runs when isPreviewStarted becomes true, so a mode entered before preview started
            // still gets its capture UI.
            @Override
            protected void onEnter()
            {
                if (m_IsModeEntered)
                {
                    openCaptureUI();
                }
            }
        });
        
        //  Enter HDR mode when camera does auto detected
        activity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
        {
			@Override
			public void onPropertyChanged(Property<TakingPictureState> sender, PropertyChangedEventArgs<TakingPictureState> e) {
				// States other than TakingPicture, Preparing and Ready are ignored.
				switch (e.newValue)
				{
				case TakingPicture:
					// For example, if a capture starts while autoDetectedScene is Hdr and the mode
					// is off, the mode is entered with delay 0 and marked as auto. When the state
					// next becomes Preparing or Ready, the mark is cleared and the mode is exited
					// with delay 0.
					if(!m_IsModeEntered && getCameraActivity().autoDetectedScene.isValueEquals(AutoDetectedScene.Hdr))
					{
						m_IsEnteredFromAutoScene = true;
						enterHdrMode(0);
					}
					break;
				case Preparing:
				case Ready:
					if(m_IsEnteredFromAutoScene)
					{
						m_IsEnteredFromAutoScene = false;
						exitHdrMode(0);
					}
					break;
				}
			}
        });
    }
    
    /**
     * Once linked, the controller is cached and later calls return true at once.
     * MSG_ON_ATTACHED_TO_UI is sent only on the call that first finds the controller.
     */
    private boolean linkToController()
    {
        boolean linked = false;
        if (m_HdrController != null)
        {
            linked = true;
        }
        else
        {
            m_HdrController = (HdrController)getCameraThread().getComponentManager().getComponent(
                    "HDR Controller");
            if (m_HdrController != null)
            {
                linked = true;
                sendMessage(m_HdrController, HdrController.MSG_ON_ATTACHED_TO_UI, 0, 0, this);
            }
        }
        return linked;
    }
}
