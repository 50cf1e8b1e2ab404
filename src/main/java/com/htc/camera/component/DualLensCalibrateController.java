/*
 * Takes photos in dual-lens calibration mode, stepping manual focus through three values above the
 * top of the manual focus range. ON_ENTER and ON_EXIT messages on the component thread switch the
 * mode on and off. takePicture works only while the mode is on: it sets capture-mode to
 * duallenscalibrate, and its picture callback moves focus to the next step, restores the normal or
 * zsl capture mode, ends the capture and passes the image data to SaveImageTask. A camera-thread
 * callback with type 8 and arg1 1 that arrives during a capture sets m_IsUiNeeded, which decides
 * whether the shutter callback notifies DualLensCalibrateUI, while a finished picture notifies the
 * UI whenever the UI is present.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CameraController;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.HtcCallbackEventArgs;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.LOG;
import com.htc.camera.Range;
import com.htc.camera.duallens.DualLensService;
import com.htc.camera.effect.EffectServiceComponent;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.io.SaveImageTask;

// Photo capture handler for DualLens calibrate
public final class DualLensCalibrateController extends CameraThreadComponent implements IPhotoCaptureHandler
{
    /**
     * The current focus step: 0 when the mode is off, otherwise cycling 1, 2, 3, 1 through
     * pictureIdx % 3 + 1, so 0 becomes 1 and 3 becomes 1.
     */
    int pictureIdx = 0;
    /**
     * True from takePicture until onPictureTaken; the type 8 callback counts only while this is
     * set.
     */
    boolean m_IsTakingPicture;
    /**
     * Set by the camera-thread callback and cleared when the picture arrives; it decides whether
     * the shutter callback sends ON_ENTER to the UI.
     */
    boolean m_IsUiNeeded;
    /**
     * While false, takePicture returns false and the camera is left untouched.
     */
    boolean m_IsEntered;
    /**
     * Read on entry; onPictureTaken uses its maximum, so that callback depends on entry having
     * found a camera controller.
     */
    Range<Integer> m_FocusRange;
    DualLensCalibrateUI m_DualLensCalibrateUI;
    private EffectServiceComponent m_EffectController;
    
    /**
     * The same codes drive this component's handleMessage and serve as the what values sent to
     * DualLensCalibrateUI.
     */
    private interface EVENT
    {
        int SET_UI_COMPONENT = 10000;
        int ON_ENTER = 10001;
        int ON_EXIT = 10002;
        int NOT_LENS_STATE = 10003;
    }
    
    
    // construct
    public DualLensCalibrateController(CameraThread cameraThread)
    {
        // call super class
        super("DualLensCalibrate Controller", true, cameraThread);
    }
    
    
    @Override
    protected void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            // set UI component
            case EVENT.SET_UI_COMPONENT:
                // Lets the UI component be replaced by message, not only looked up during
                // initialization.
                m_DualLensCalibrateUI = (DualLensCalibrateUI)msg.obj;
                break;
            
            case EVENT.ON_ENTER:
                this.onEnterDualLensCalibrate();
                break;
                
            case EVENT.ON_EXIT:
                this.onExitDualLensCalibrate();
                break;
            
            case EVENT.NOT_LENS_STATE:
                // obj must be a String here, because it is passed on as the DualLensService state.
                this.notifyLensServiceState((String)msg.obj);
                break;
            
            default:
                super.handleMessage(msg);
                break;
        }
    }
    
    
    // override to initialize component
    @Override
    protected void initializeOverride()
    {
        // call super class
        super.initializeOverride();

        // get UI component
        m_DualLensCalibrateUI = this.getUIComponent(DualLensCalibrateUI.class);
        if (m_DualLensCalibrateUI != null)
        {
            // At initialization the UI is sent NOT_LENS_STATE, with this controller as obj.
            sendMessage(m_DualLensCalibrateUI, EVENT.NOT_LENS_STATE, 0, 0, this);
        }

        // May be null, which is why onEnterDualLensCalibrate checks it before clearing effects.
        m_EffectController = this.getCameraThreadComponent(EffectServiceComponent.class);
        m_IsTakingPicture = false;
        this.m_IsUiNeeded = false;
        this.setupEventHandlers();
    }

    private void setupEventHandlers()
    {
        CameraThread cameraThread = this.getCameraThread();
        cameraThread.HtcCallbackReceivedEvent.addHandler(new EventHandler<HtcCallbackEventArgs>()
                {
                    @Override
                    public void onEventReceived(Event<HtcCallbackEventArgs> sender, Object tag, HtcCallbackEventArgs e)
                    {
                        // Only callbacks with type 8 and arg1 1 that arrive while the mode is on
                        // and a capture is running set m_IsUiNeeded; every other callback is
                        // ignored.
                        if(e.type == 8)
                        {
                            if(e.arg1 == 1)
                            {
                                if(m_IsEntered == true)
                                {
                                    if(m_IsTakingPicture)
                                    {
                                        LOG.V(TAG, "onEventReceived() - receive DUALLENSCALIBRATE callback.");
                                        m_IsUiNeeded = true;
                                    }
                                }
                            }
                        }
                    }
                });
    }
    
    
    public static final boolean isSupported(HTCCamera camera)
    {
        // Any non-null camera counts as supported.
        return camera != null;
    }
    
    
    private void onEnterDualLensCalibrate()
    {
        m_IsEntered = true;
        if(m_EffectController != null)
        {
            // On entry the color effect and GPU effect are both set to null, so the calibration
            // shots are taken without effects.
            m_EffectController.setColorEffect(null, false);
            m_EffectController.setGpuEffect(null);
        }
        
        CameraController controller = getCameraController();
        if(controller != null)
        {
            m_FocusRange = controller.getManualFocusRange();
            // If the manual focus maximum is 100, the first entry after an exit gives step 1 and
            // focus 101; entering again without an exit moves on to 102.
            pictureIdx = pictureIdx % 3 + 1;
            controller.setManualFocus(m_FocusRange.maximum + pictureIdx);
        }
    }
    
    
    // called when exiting DualLensCalibrate, reset manual focus and state
    private void onExitDualLensCalibrate()
    {
    	CameraController controller = getCameraController();
    	if(controller != null)
        {
    		// Exiting passes -1 to setManualFocus, and the step is reset to 0 so the next entry
    		// starts again at step 1.
    		controller.setManualFocus(-1);
    	}
        m_IsEntered = false;
        pictureIdx = 0;
    }

    // take picture for dual lens calibration
    @Override
    public boolean takePicture(final CaptureHandle handle, final CameraController controller)
    {
        // entered or not
        if(!m_IsEntered)
        {
            // When the mode is off, the method returns false before touching the camera.
            return false;
        }
        
        if (controller != null)
        {
             LOG.V(TAG, "takePicture() - Set capture mode to DualLensCalibrate");
             // capture-mode is written only when the camera reports capture-mode-values, but the
             // parameters are pushed with doSetCameraParameters either way.
             if (controller.getStringCameraParameter("capture-mode-values") != null)
             {
                 controller.setCameraParameter("capture-mode", "duallenscalibrate");
             }

             controller.doSetCameraParameters();
        }
        else
        {
            LOG.E(TAG, "takePicture() - Cannot set capture mode to duallenscalibrate because there is no camera controller");
        }
           
        // save reference
        final CameraThread cameraThread = this.getCameraThread();

        // Set before the capture starts so that a type 8 callback arriving during it can set
        // m_IsUiNeeded.
        m_IsTakingPicture = true;

        // debug output
        LOG.V(TAG, "Take picture");

       // take picture
        if (controller != null)
        {
            controller.takePicture(new CameraController.ShutterCallback()
            {
                @Override
                public void onShutter()
                {
                    // play shutter sound
                    if (cameraThread.isShutterSoundNeeded())
                        cameraThread.playShutterSound();

                    // The shutter sound plays first; ON_ENTER with obj true is sent to the UI only
                    // when the type 8 callback was seen during this capture.
                    if(m_IsUiNeeded == true)
                    {
                        // notify UI that photo is processing
                        if (m_DualLensCalibrateUI != null)
                        {
                            sendMessage(m_DualLensCalibrateUI, EVENT.ON_ENTER, 0, 0,true);
                        }
                        else
                        {
                            LOG.E(TAG, "No UI to notify MSG_PROCESSING_PHOTO");
                        }
                    }
                }
            }, null, new CameraController.PictureCallback()
            {
                @Override
                public void onPictureTaken(byte[] data, CameraController controller)
                {
                    // Cleared for each picture so the next capture needs a fresh callback before
                    // the shutter notifies the UI.
                    m_IsUiNeeded = false;
                    // notify UI that photo is processed
                    if (m_DualLensCalibrateUI != null)
                    {
                        // ON_EXIT carries the step the picture was taken at in arg1 and {handle,
                        // true} in obj, and it is sent before the step advances. A shot at step 2
                        // reports 2, and focus then moves to maximum + 3.
                        sendMessage(m_DualLensCalibrateUI, EVENT.ON_EXIT, pictureIdx, 0,new Object[]{
                                handle,
                                Boolean.valueOf(true)});
                    }
                    else
                    {
                        LOG.E(TAG, "No UI to notify MSG_PHOTO_PROCESSED");
                    }

                    pictureIdx = pictureIdx % 3 + 1;
                    // This controller is the callback's own parameter, which shadows the outer
                    // one; focus moves to the next step ready for the next shot.
                    if (controller != null)
                        controller.setManualFocus(m_FocusRange.maximum + pictureIdx);

                    // taking picture is complete
                    m_IsTakingPicture = false;

                    if (controller != null)
                    {
                        if (controller.getStringCameraParameter("capture-mode-values") != null)
                        {
                            LOG.V(TAG, "onPictureTaken() - Set capture mode to normal");
					        // The capture mode goes back to zsl on Nvidia platforms and to normal
					        // everywhere else, again only when capture-mode-values is reported.
					        if (DisplayDevice.isNvidiaPlatform())
                                controller.setCameraParameter("capture-mode", "zsl");
                            else
                                controller.setCameraParameter("capture-mode", "normal");
                        }

                        controller.doSetCameraParameters();
                    }
                    else
                    {
                        LOG.E(TAG, "Cannot set capture mode to normal because there is no camera controller");
                    }

                    // The capture is ended on the camera thread before the save task for the same
                    // handle is queued.
                    cameraThread.endTakePicture(handle);
                    
                    // start to save image
                    SaveImageTask saveImageTask = new SaveImageTask(cameraThread, data);
                    // The save task is linked to the capture handle so the saved image belongs to
                    // this capture.
                    saveImageTask.captureHandle = handle;
                    cameraThread.saveImage(saveImageTask);
                }
            });
        }
        else
        {
            // takePicture still returns true here, as it does whenever the mode is on.
            LOG.E(TAG, "takePicture() - Cannot take picture because there is no camera controller");
        }

        // complete
        return true;
    }

    private void notifyLensServiceState(String state)
    {
        // DualLensService is looked up on every call; if it is missing, only a warning is logged
        // and no state is set.
        DualLensService lensService = this.getCameraThreadComponent(DualLensService.class);
        if (lensService != null)
        {
            LOG.W(TAG,"notifyLensServiceState:" +state);
            lensService.setDualLensServiceState(state);

        }
        else
        {
            LOG.W(TAG, "createUserCaptureModeInternal() - No IDualLensServiceManager interface");
        }
    }

    @Override
    public boolean cancelTakingPicture(final CaptureHandle handle, final CameraController controller)
    {
       // Cancelling is never supported, so this always returns false.
       return false;
    }

}
