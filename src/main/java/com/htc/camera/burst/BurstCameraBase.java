/*
 * Drives single-shot and burst capture through a CameraController and tracks progress in a
 * BurstCameraState property plus counters of taken pictures, shutters and JPEGs. Camera closing,
 * camera open and mode-change events move the state between Unavailable and Ready, and only Photo
 * mode on the Main camera counts as usable. takePicture opens a capture session handle on first
 * use, and each shutter and JPEG callback is checked against it, so callbacks from an older
 * session are dropped. A one-shot JPEG can be guarded by a timeout timer whose expiry raises
 * jpegTimeoutEvent and resets. onResetStates zeroes the counters, picks Ready or Unavailable, and
 * ends the session.
 */
package com.htc.camera.burst;

import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.SessionHandle;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.JpegEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public abstract class BurstCameraBase extends IBurstCamera
{
    /**
     * Handle of the pending JPEG timeout timer, or null; the timeout callback compares against it,
     * so a timer that was replaced or stopped is ignored when it fires.
     */
    Handle                                      m_JpegTimerHandle = null;
    private Handle                              m_SessionHandle = null;
    /**
     * JPEG timeout timers are started and stopped only while this is non-null.
     */
    private TimerControllerBase                 m_TimeoutController = null;

    /**
     * userData is the two-element array built in startJpegTimeoutTimer: the session handle first,
     * then the shot index.
     */
    private final TimerControllerBase.TimerCallback m_JpegTimeoutCallback = new TimerControllerBase.TimerCallback()
    {
        @Override
        public void onTimeout(Handle handle, String name, long timeoutMs, long timeUsedMs, Object userData)
        {
            if (m_JpegTimerHandle == handle)
            {
                Object[] data = (Object[])userData;
                onJpegTimeout((Handle)data[0], ((Integer)data[1]).intValue());
            }
        }
    };

    
    protected BurstCameraBase(String tag, boolean isBurstShots, CameraThread cameraThread, boolean isForSpecifiedCamera)
    {
        super(tag, isBurstShots, cameraThread, isForSpecifiedCamera);
    }
    
    protected final Handle getSessionHandle()
    {
        return m_SessionHandle;
    }


    /**
     * Hooks the camera lifecycle and mode events so the state follows camera availability, then
     * sets the starting state. The open and mode handlers only switch between Unavailable and
     * Ready, so they never overwrite a state that an active capture owns.
     */
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();
        
        CameraThread cameraThread = getCameraThread();
        
        // register to catch CAMERA_CLOSING event
        cameraThread.cameraClosingEvent.addHandler(new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs data)
            {
                // stop burst shots if HTCCamera is closing
                if (burstCameraState.equals(BurstCameraState.TakingBurstShots))
                {
                    LOG.W(TAG, "onEventReceived() - Camera is closing during taking burst-shots, stop burst-shots");
                    stopBurstShots();
                }
                
                // if we are in stopping burst-shots state, reset directly.
                if (burstCameraState.equals(BurstCameraState.StoppingBurstShots))
                {
                    LOG.W(TAG, "onEventReceived() - Camera is closing, complete burst-shots directly");
                    onResetStates();
                }
                
                // make this component unavailable if it is ready
                if (burstCameraState.equals(BurstCameraState.Ready))
                    burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Unavailable);
            }
        });
        
        // register to catch CAMERA_OPEN event
        cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>()
        {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs data)
            {
                // make this component to be ready
                if (getCameraMode() == CameraMode.Photo && getCameraType() == CameraType.Main)
                {
                    // Any state other than Unavailable, such as one in the middle of a capture, is
                    // left alone.
                    if (burstCameraState.isValueEquals(BurstCameraState.Unavailable))
                        burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Ready);
                }
            }
        });
        
        // register to catch CAMERA_MODE changed event
        cameraThread.mode.addChangedCallback(new PropertyChangedListener<CameraMode>()
        {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> data)
            {
                // Leaving Photo mode turns only a Ready component Unavailable; one in the middle
                // of a capture keeps its state until onResetStates looks at the mode again.
                if (data.newValue == CameraMode.Photo)
                {
                    // make this component to be ready
                    if (getCameraType() == CameraType.Main)
                    {
                        if (burstCameraState.isValueEquals(BurstCameraState.Unavailable))
                            burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Ready);
                    }
                }
                else
                {
                    // make this component unavailable if it is ready
                    if (burstCameraState.isValueEquals(BurstCameraState.Ready))
                        burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Unavailable);
                }
            }
        });
    
        // update initial state
        if (getCameraController() != null && getCameraMode() == CameraMode.Photo && getCameraType() == CameraType.Main)
            burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Ready);
    }

    /**
     * Identity comparison: a callback belongs to the current session only if it carries the exact
     * handle object that takePicture created. After onResetStates sets the handle to null, every
     * earlier callback fails this check.
     */
    protected final boolean isCurrentSession(Handle sessionHandle)
    {
        return (m_SessionHandle == sessionHandle);
    }

    /**
     * Accepts the JPEG only in the current session while taking or stopping burst shots, and
     * returns false otherwise so subclasses skip their own handling. The shot index is the JPEG
     * count before this one: the counter goes from 0 to 1 for the first JPEG, which gives index 0.
     */
    protected boolean onBurstShotJpegReceived(Handle sessionHandle, byte[] data)
    {
        if (!isCurrentSession(sessionHandle))
        {
            LOG.W(TAG, "onBurstShotJpegReceived() - Different sessions, ignore call-back");
            return false;
        }
        
        switch (burstCameraState.getValue())
        {
            case TakingBurstShots:
            case StoppingBurstShots:
                break;

            default:
                LOG.W(TAG, "onBurstShotJpegReceived() - Current burst camera state is " + burstCameraState);
                return false;
        }
        
        // retrieve index of this shot
        int shotIndex = (numberOfReceivedJpegs.increment(propertyOwnerKey).intValue() - 1);
        
        // raise event
        jpegReceivedEvent.raise(this, new JpegEventArgs(shotIndex, data));
        return true;
    }

    /**
     * Burst shutters share the one-shot handling, so both feed the same shutter counter and event.
     */
    protected boolean onBurstShotShutterReceived(Handle sessionHandle)
    {
        return onOneShotShutterReceived(sessionHandle);
    }

    /**
     * Runs from the timer callback with the session and index given to startJpegTimeoutTimer. The
     * timer handle is cleared before reset(), so nothing tries to stop the expired timer; reset()
     * then clears the session or stops a burst, depending on the state.
     */
    protected boolean onJpegTimeout(Handle sessionHandle, int index)
    {
        if (!isCurrentSession(sessionHandle))
        {
            LOG.V(TAG, "onJpegTimeout() - Different sessions, ignore timeout");
            return false;
        }
        
        m_JpegTimerHandle = null;
        jpegTimeoutEvent.raise(this, new OneValueEventArgs<Integer>(index));
        reset();
        return true;
    }

    /**
     * Also accepts JPEGs while a burst runs or stops, because a burst can be started while a
     * one-shot is still pending. Only a TakingOneShot state is moved on here: to Ready if the
     * controller still exists, otherwise onResetStates sets Unavailable.
     */
    protected boolean onOneShotJpegReceived(Handle sessionHandle, byte[] data)
    {
        if (sessionHandle != m_SessionHandle)
        {
            LOG.W(TAG, "onOneShotJpegReceived() - Different sessions, ignore call-back");
            return false;
        }
        
        switch (burstCameraState.getValue())
        {
            case TakingBurstShots:
            case StoppingBurstShots:
            case TakingOneShot:
                break;

            default:
                LOG.W(TAG, "onOneShotJpegReceived() - Current burst camera state is " + burstCameraState);
                return false;
        }
        
        stopJpegTimeoutTimer();
        
        // retrieve index of this shot
        int shotIndex = (numberOfReceivedJpegs.increment(propertyOwnerKey).intValue() - 1);
        
        // raise event
        jpegReceivedEvent.raise(this, new JpegEventArgs(shotIndex, data));
    
        // change state from TakingPicture to Ready
        if (burstCameraState.checkValueEquality(BurstCameraState.TakingOneShot))
        {   // is camera still available?
            if (getCameraController() != null)
                burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Ready);
            else
                onResetStates();    // directly reset component if camera closed
        }
        
        return true;
    }

    /**
     * Counts shutters the same way as JPEGs: the first shutter after a reset gets index 0.
     */
    protected boolean onOneShotShutterReceived(Handle sessionHandle)
    {
        if (sessionHandle != m_SessionHandle)
        {
            LOG.W(TAG, "onOneShotShutterReceived() - Different sessions, ignore call-back");
            return false;
        }
        
        switch (burstCameraState.getValue())
        {
            case TakingBurstShots:
            case StoppingBurstShots:
            case TakingOneShot:
                break;
            
            default:
                LOG.W(TAG, "onOneShotShutterReceived() - Current burst camera state is " + burstCameraState);
                return false;
        }
        
        // retrieve index of this shot
        int shotIndex = (numberOfReceivedShutters.increment(propertyOwnerKey).intValue() - 1);
        
        // raise event
        shutterReceivedEvent.raise(this, new OneValueEventArgs<Integer>(shotIndex));
        return true;
    }

    /**
     * Hook for subclasses; returning false makes takeOneShot give up before any capture is
     * requested.
     */
    protected boolean onPrepareTakingOneShot()
    {
        return true;
    }

    /**
     * Returns the component to idle. The counters go to zero, and the state goes to Ready only
     * with a controller in Photo mode on the Main camera, else to Unavailable. The session handle
     * is cleared so that late callbacks from the ended session are ignored.
     */
    protected void onResetStates()
    {
        // reset properties
        numberOfTakenPictures.setValue(propertyOwnerKey, Integer.valueOf(0));
        numberOfReceivedShutters.setValue(propertyOwnerKey, Integer.valueOf(0));
        numberOfReceivedJpegs.setValue(propertyOwnerKey, Integer.valueOf(0));

        // change burst camera state
        if (getCameraController() != null && getCameraMode() == CameraMode.Photo && getCameraType() == CameraType.Main)
            burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Ready);
        else
            burstCameraState.setValue(propertyOwnerKey, BurstCameraState.Unavailable);
        
        // reset session handle
        m_SessionHandle = null;
    }

    /**
     * Unavailable matches no case and is left as is. A running burst is only asked to stop, and
     * StoppingBurstShots keeps waiting for its last JPEG.
     */
    @Override
    public void reset()
    {
        threadAccessCheck();

        // check running state
        if (!isRunning())
        {
            LOG.E(TAG, "reset() - Component is not running");
            return;
        }

        // check burst camera state
        switch (burstCameraState.getValue())
        {
            case TakingOneShot:
            case Ready:
                onResetStates();
                break;

            case TakingBurstShots:
                stopBurstShots();
                break;
            
            case StoppingBurstShots:
                LOG.W(TAG, "reset() - Stopping burst shots");
                break;
        }
    }

    /**
     * Keeps at most one timeout pending by stopping any earlier timer first. The timer is named
     * after the shot, e.g. JPEG[2], fires after 10 * 1000 = 10000 ms, and carries the session and
     * index for onJpegTimeout.
     */
    protected final void startJpegTimeoutTimer(Handle sessionHandle, int shotIndex)
    {
        if (m_TimeoutController != null)
        {
            // stop previous timeout timer
            if (m_JpegTimerHandle != null)
                m_TimeoutController.stopTimer(m_JpegTimerHandle);

            // start new timeout timer
            m_JpegTimerHandle = m_TimeoutController.startTimer("JPEG[" + shotIndex + "]", 10 * 1000, m_JpegTimeoutCallback, this, new Object[] { sessionHandle, shotIndex });
        }
    }

    protected final void stopJpegTimeoutTimer()
    {
        if (m_TimeoutController != null && m_JpegTimerHandle != null)
        {
            m_TimeoutController.stopTimer(m_JpegTimerHandle);
            m_JpegTimerHandle = null;
        }
    }

    /**
     * The timeout starts only after the capture request succeeded, so a failed request leaves no
     * timer running; the state changes to TakingOneShot last.
     */
    @Override
    public boolean takeOneShot()
    {
        threadAccessCheck();

        // check state
        if (!isRunning())
        {
            LOG.E(TAG, "takeOneShot() - Component is not running");
            return false;
        }
        
        if (!burstCameraState.checkValueEquality(BurstCameraState.Ready))
        {
            LOG.E(TAG, "takeOneShot() - Current burst camera state is " + burstCameraState);
            return false;
        }
        
        // prepare to capture one picture
        if (!onPrepareTakingOneShot())
        {
            LOG.E(TAG, "takeOneShot() - Fail to prepare taking picture");
            return false;
        }
        
        // tell camera to capture a picture
        if (!takePicture(false))
            return false;

        // start JPEG timeout timer
        startJpegTimeoutTimer(m_SessionHandle, numberOfTakenPictures.getValue().intValue());

        // change state to TakingOneShot
        burstCameraState.setValue(propertyOwnerKey, BurstCameraState.TakingOneShot);
        return true;
    }

    /**
     * Returns false without touching the counters if there is no controller, the preview resource
     * is not ready or the request throws. The session is created under the preview resource lock
     * and reused by later calls until onResetStates clears it. The callbacks capture isBurstShots
     * and that session handle, so each one routes to the burst or one-shot handler and is matched
     * against the session that was active when it was requested.
     */
    protected final boolean takePicture(final boolean isBurstShots)
    {
        // get controller
        CameraController controller = getCameraController();
        if (controller == null)
        {
            LOG.E(TAG, "takePicture() - No camera device");
            return false;
        }

        // debug message
        LOG.V(TAG, "takePicture(", isBurstShots, ")");

        // check preview resource
        HTCCamera activity = getCameraActivity();
        // Records whether this call created the session, so a failed request drops only a handle
        // it made itself and keeps one that earlier shots still use.
        boolean newHandle = false;
        synchronized (activity.getPreviewResourceLock())
        {
            if (!activity.isPreviewResourceReady())
            {
                LOG.E(TAG, "takePicture() - Preview resource is unavailable");
                return false;
            }

            // create new handle if necessary
            if (m_SessionHandle == null)
            {
                m_SessionHandle = new SessionHandle();
                newHandle = true;
            }

            try
            {
                // disable quick review before capturing burst shots
                if (isBurstShots)
                    controller.disableReview();

                // take picture
                final Handle sessionHandle = m_SessionHandle;
                controller.takePicture(new CameraController.ShutterCallback()
                {
                    @Override
                    public void onShutter()
                    {
                        LOG.V(TAG, "Shutter call-back - Start");

                        if (isBurstShots)
                            onBurstShotShutterReceived(sessionHandle);
                        else
                            onOneShotShutterReceived(sessionHandle);

                        LOG.V(TAG, "Shutter call-back - End");
                    }
                }, null, new CameraController.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, CameraController controller)
                    {
                        LOG.V(TAG, "JPEG call-back - Start");

                        if (isBurstShots)
                            onBurstShotJpegReceived(sessionHandle, data);
                        else
                            onOneShotJpegReceived(sessionHandle, data);

                        LOG.V(TAG, "JPEG call-back - End");
                    }
                });
            }
            catch (Throwable e)
            {
                LOG.E(TAG, "takePicture() - Fail to take picture", e);
                if (newHandle)
                    m_SessionHandle = null;
                return false;
            }
        }
        
        // change Properties
        numberOfTakenPictures.increment(propertyOwnerKey);

        return true;
    }
}
