/*
 * Runs on the camera thread and performs one HDR capture at a time. Entering HDR clears the color
 * and GPU effects and sets the scene to "hdr". takePicture then issues the driver capture with a
 * shutter callback, an optional postview callback and a JPEG callback. m_CaptureHandle ties those
 * callbacks to the capture that started them, so a callback from an older capture is ignored. A
 * timer armed before the driver call ends the capture if no JPEG arrives. The JPEG callback, the
 * timeout, cancelTakingPicture and the exception path each clear the handle. Progress reaches
 * HdrUI as MSG_PHOTO_PROCESSING and MSG_PHOTO_PROCESSED messages, which need HdrUI to have sent
 * itself first with MSG_ON_ATTACHED_TO_UI.
 */
package com.htc.camera.component;

import android.hardware.Camera;
import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DriverCallBackEventArgs;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.config.FeatureTable;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.effect.SceneControllerBase;
import com.htc.camera.imaging.ImageEventArgs;
import com.htc.camera.io.SaveImageTask;

/**
 * Implement HDR take-picture logic.
 */
public final class HdrController extends CameraThreadComponent implements IPhotoCaptureHandler
{
    /**
     * Message codes this component handles. MSG_ON_ATTACHED_TO_UI carries the HdrUI in obj, and
     * the enter and exit messages carry a delay in arg1.
     */
    static final int MSG_ON_ATTACHED_TO_UI = 10000;
    static final int MSG_ENTER_HDR = 10001;
    static final int MSG_EXIT_HDR = 10002;
    
    /**
     * Length given to startTimer for the wait on the JPEG callback.
     */
    private static final int hdrTimeout = 20000;
	private EffectServiceComponent m_EffectController; 
    private SceneControllerBase m_SceneController;
    /** The current capture handle. */
    CaptureHandle m_CaptureHandle;
    
    /**
     * Written only by onEnterHdr and onExitHdr. takePicture refuses to capture while it is false.
     */
    private boolean m_IsEntered;
    
    /**
     * Null until MSG_ON_ATTACHED_TO_UI arrives, so every UI notification below checks it and logs
     * instead of sending.
     */
    HdrUI m_HdrUI;
    /**
     * Looked up on the first takePicture and kept for later captures.
     */
    TimerControllerBase m_TimeoutController;
    /**
     * Loaded at most once, because it is loaded only while null, and reused for every later
     * shutter callback.
     */
    Handle m_ShutterSoundHandle;
    /**
     * Non-null while the JPEG timeout is armed. The JPEG callback, cancelTakingPicture and the
     * exception path stop the timer and clear this field.
     */
    Handle m_JpegTimerHandle;

    /**
     * Initializes a new instance of the HdrController class.
     * 
     * @param cameraThread - The thread that the component runs on.
     */
    public HdrController(CameraThread cameraThread)
    {
        super("HDR Controller", true, cameraThread);
    }

    //***************************************
    // Protected Methods
    //***************************************
    
    @Override
    protected void handleMessage(Message msg)
    {
        // Messages arrive on the camera thread, so onEnterHdr and onExitHdr run there. Unknown
        // codes fall through to the base class.
        switch (msg.what)
        {
        case MSG_ON_ATTACHED_TO_UI:
            m_HdrUI = (HdrUI)msg.obj;
            break;
            
        case MSG_ENTER_HDR:
            onEnterHdr(msg.arg1);
            break;
            
        case MSG_EXIT_HDR:
            onExitHdr(msg.arg1);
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
        
        // Either lookup may return null. onEnterHdr and onExitHdr skip a missing component rather
        // than fail.
        m_EffectController = getCameraThreadComponent(EffectServiceComponent.class);
        m_SceneController = getCameraThreadComponent(SceneControllerBase.class);
    }
    
    //***************************************
    // Public Methods
    //***************************************
    public static final boolean isSupported(HTCCamera activity)
    {
    	// Returns true for any non-null activity. It checks no device capability.
    	if(activity != null)
    		return true;
		return false;
    }

    /**
     * Take HDR picture
     * 
     * @param  handle            the capture handle 
     * @param  cameraController  the camera controller 
     * 
     * @return  true if take picture successfully
     */
    @Override
    public boolean takePicture(final CaptureHandle handle, final CameraController cameraController)
    {
        // When HDR has not been entered, returns false without arming the timer or calling the
        // driver.
        if (!m_IsEntered) 
		{
			return false;
		}
		else
		{
	        final CameraThread cameraThread = getCameraThread();

	        final IAudioManager audioManager;
	        // audioManager is final so the shutter callback can capture it. When no shutter sound
	        // is needed it stays null, and the sound check in onShutter then fails.
	        if (cameraThread.isShutterSoundNeeded())
	        {
	        	audioManager = getCameraThreadComponent(IAudioManager.class);
	            if (audioManager != null && m_ShutterSoundHandle == null)
	            {
		        	// KDDI builds with a forced shutter sound load a separate clip. Either clip is
		        	// loaded only when no sound handle exists yet.
		        	if(FeatureConfig.isKDDI() && FeatureConfig.forceSutterSound())
					{
						m_ShutterSoundHandle = audioManager.loadSoundToMemory(R.raw.camera_click_kddi);
					}else
					{
						m_ShutterSoundHandle = audioManager.loadSoundToMemory(R.raw.camera_click);
					}
	            }
	        }else
	        {
	        	audioManager = null;
	        }
        
	        if(m_TimeoutController == null)
  		  		m_TimeoutController = getCameraThreadComponent(TimerControllerBase.class);
	        
	        if(m_TimeoutController != null)
	        {
	  		  // The timer is armed before the driver call, so a capture whose JPEG never arrives
	  		  // still ends. On timeout the handle is cleared, so a late JPEG callback is ignored.
	  		  // The timeout is then reported to the camera thread, and HdrUI gets isFinished
	  		  // false, so it closes its dialog without completing the picture.
	  		  m_JpegTimerHandle = m_TimeoutController.startTimer(
	  		     		"HDR JPEG call-back", hdrTimeout, new TimerControllerBase.TimerCallback()
	  		     		{
	  		                @Override
	  		     			public void onTimeout(Handle timerHandle, String timerId, long expectedTime,
	  		     			        long overloadTime, Object userData)
	  		     			{
	  		     				LOG.E(TAG, "JPEG call-back timeout");
	  		     				
	  		     				m_CaptureHandle = null;
	  		     				cameraThread.handleCommonCallbackTimeout("HDR JPEG");
	  		     				
	  		    				if (m_HdrUI != null)
	  		    				{
	  		    					sendMessage(m_HdrUI, HdrUI.MSG_PHOTO_PROCESSED, 0, 0, new Object[] { handle, false });
	  		    				}
	  		    				else
	  		    				{
	  		    					LOG.E(TAG, "No UI to notify MSG_PHOTO_PROCESSED");
	  		    				}
	  		     			}
	  		     		}, 
	  		  		this, null);
	         }
	        
	        
	        LOG.V(TAG, "Take picture");
	        try
	        {
	            // Take picture
	            m_CaptureHandle = handle;
	            // m_CaptureHandle is set just before this call so each callback can compare it
	            // with its own handle. No raw callback is passed, and the postview callback is
	            // passed only when the activity needs the action screen.
	            cameraController.takePicture(
	            	// ShutterCallback
	                new CameraController.ShutterCallback()
	                {
	                    @Override
	                    public void onShutter()
	                    {
	                        // A shutter event for a handle that is no longer current comes from a
	                        // cancelled, timed-out or replaced capture, so it is dropped.
	                        if (m_CaptureHandle != handle)
	                        {
	                            LOG.E(TAG, "Invalid capture handle, ignore shutter call-back");
	                            return;
	                        }

	                        LOG.printPerformanceStartLog("HDR");
	                        
	                        CameraController cameraController = getCameraController();
	                        // The sound plays only if a shutter sound is needed, the clip is
	                        // loaded, and the driver can have its own shutter sound turned off
	                        // when a controller exists. One more condition must also hold: no
	                        // controller, a camera with autofocus, the selfie-countdown feature
	                        // flag set, or no self-timer property.
	                        if (cameraThread.isShutterSoundNeeded() &&
	                        	audioManager != null &&
                                m_ShutterSoundHandle != null && 
	                            (cameraController == null ||
	                             cameraController.hasAutoFocus() ||
	                             FeatureTable.current().getBoolean(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, false) ||
	                             !cameraThread.getCameraActivity().getProperty(HTCCamera.PROPERTY_HAS_SELF_TIMER)) &&
	                            (cameraController == null ||
	                             cameraController.canDisableSystemShutterSound()))
	                        {
	                        	// The third argument is true only when the shutter sound is forced
	                        	// by configuration.
	                        	if(FeatureConfig.forceSutterSound())
            					{
            						audioManager.playInMemorySound(m_ShutterSoundHandle, 0, true);
            					}else
            					{
            						audioManager.playInMemorySound(m_ShutterSoundHandle, 0, false);
            					}
	                        }

	                        if (m_HdrUI != null)
	                        {
	                        	// obj true tells HdrUI to show its processing dialog while the HDR
	                        	// image is built.
	                        	sendMessage(m_HdrUI, HdrUI.MSG_PHOTO_PROCESSING, 0, 0, true);
	                        }
	                        else
	                        {
	                            LOG.E(TAG, "No UI to notify MSG_PROCESSING_PHOTO");
	                        }
	                    }
	                },
	                
	                // first PictureCallback
	                null,
	                
	                // second PictureCallback (postview, only when action screen is needed)
	                (!getCameraActivity().needsActionScreen() ? null :
	                    m_PostviewCallback),
	                    
	                // Third PictureCallback
	                new CameraController.PictureCallback()
	                {
	                    @Override
	                    public void onPictureTaken(byte[] data, CameraController cameraController)
	                    {
	                        // A JPEG for a handle that is not current is dropped, so its data is
	                        // never saved.
	                        if (m_CaptureHandle != handle)
	                        {
	                            LOG.E(TAG, "Invalid capture handle, ignore JPEG call-back");
	                            return;
	                        }

	                        // The handle is cleared first, so a repeated JPEG callback or a later
	                        // cancelTakingPicture for this handle is rejected.
	                        m_CaptureHandle = null;
	                        raiseEvent(EVENT_JPEG_RECEIVED, new DriverCallBackEventArgs(DriverCallBackEventArgs.DriverCallBackType.onPictureTaken));
	                        
	                        LOG.printPerformanceFinishLog("HDR");
	                        // The timer is stopped so it cannot report a timeout after a
	                        // successful capture.
	                        if(m_JpegTimerHandle != null)
	  	  		  		  	{
	  	  		  		  		m_TimeoutController.stopTimer(m_JpegTimerHandle);
	  	  		  		  		m_JpegTimerHandle = null;
	  	  		  		  	}
	                        if (m_HdrUI != null)
	                        {
	                        	// isFinished true makes HdrUI close the dialog and complete the
	                        	// taking-picture process for this handle.
	                        	sendMessage(m_HdrUI, HdrUI.MSG_PHOTO_PROCESSED, 0, 0, new Object[] { handle, true });
	                        }
	                        else
	                        {
	                            LOG.E(TAG, "No UI to notify MSG_PHOTO_PROCESSED");
	                        }
	                        
	                        // The take-picture step is ended before saving. The JPEG bytes go to a
	                        // SaveImageTask tagged with the same handle.
	                        cameraThread.endTakePicture(handle);
	                        SaveImageTask task = new SaveImageTask(cameraThread, data);
	                        task.captureHandle = handle;
	                        cameraThread.saveImage(task);
	                    }
	                });
	            
	            return true;
	        }
	        catch (Throwable ex)
	        {
	            // If the driver call throws, the handle and the timer are reset before rethrowing,
	            // so no callback or timeout acts on the failed capture.
	            m_CaptureHandle = null;
	            if(m_JpegTimerHandle != null)
	  		  	{
	  		  		m_TimeoutController.stopTimer(m_JpegTimerHandle);
	  		  		m_JpegTimerHandle = null;
	  		  	}
	            throw ex;
	        }
		}
    }
    
    /**
     * Cancel taking HDR picture
     * 
     * @param  handle            the capture handle 
     * @param  cameraController  the camera controller 
     * 
     * @return  true if cancel successfully
     */
    @Override
    public boolean cancelTakingPicture(CaptureHandle handle,
                                       CameraController cameraController)
    {
        // Only the capture in progress can be cancelled. A stale or null-mismatched handle returns
        // false and changes nothing.
        if (m_CaptureHandle != handle)
        {
            LOG.E(TAG, "cancelTakingPicture() - Invalid handle : " + handle + ", current handle : " + m_CaptureHandle);
            return false;
        }

        LOG.W(TAG, "cancelTakingPicture()");

        // The driver is cancelled before the timer is stopped and HdrUI is notified.
        cameraController.cancelTakePicture();

        if(m_JpegTimerHandle != null)
		{
			m_TimeoutController.stopTimer(m_JpegTimerHandle);
			m_JpegTimerHandle = null;
		}
        
        if (m_HdrUI != null)
        {
        	// A cancel reports isFinished true, so HdrUI completes the taking-picture process just
        	// as it does for a saved photo.
        	sendMessage(m_HdrUI, HdrUI.MSG_PHOTO_PROCESSED, 0, 0, new Object[] { handle, true });
        }
        else
        {
            LOG.E(TAG, "No UI to notify MSG_PHOTO_PROCESSED");
        }
       
        m_CaptureHandle = null;

        return true;
    }

    //***************************************
    // Private Methods
    //***************************************
    private void onEnterHdr(int delayMilliseconds)
    {
    	// Repeated enter messages do nothing, so effects are cleared and the scene set only on the
    	// first one.
    	if (!m_IsEntered)
    	{
    		m_IsEntered = true;
    		
    		//  Disable other effects
	        if (m_EffectController != null)
	        {
	            // Color and GPU effects are cleared on entry. onExitHdr only sets the scene back
	            // and does not restore them.
	            m_EffectController.setColorEffect(null, false);
	            m_EffectController.setGpuEffect(null);
	        }

	        if (m_SceneController != null)
	        {
	        	m_SceneController.setScene("hdr");
	        }
    	}
    }
    
    private void onExitHdr(int delayMilliseconds)
    {
    	if (m_IsEntered)
    	{
    		m_IsEntered = false;
    		
	        if (m_SceneController != null)
	        {
	        	// Exit always sets "auto", whatever scene was active before HDR was entered.
	        	m_SceneController.setScene("auto");
	        }
    	}
    }
    /**
     * Wraps the postview frame with the preview format and preview size and raises
     * EVENT_POSTVIEW_RECEIVED. The args are recycled as soon as raiseEvent returns, so listeners
     * can use them only during the event.
     */
    private final CameraController.PictureCallback m_PostviewCallback = new CameraController.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] jpegData, CameraController cameraController)
        {
            int previewFormat = cameraController.getPreviewFormat();
            Camera.Size previewSize = cameraController.getPreviewSizeParameter();
            ImageEventArgs args = ImageEventArgs.obtain(previewFormat, jpegData, previewSize.width, previewSize.height);
            raiseEvent(EVENT_POSTVIEW_RECEIVED, args);
            args.recycle();
        }
    };
}
