/*
 * Queues auto-focus requests as FocusHandle objects and works through them one at a time on the
 * component's dependency thread. Each request is checked against lock, camera and picture-taking
 * state, turned into a focus mode plus focus and metering areas on the CameraController, and then
 * either finished at once or started on the driver with a timeout guard. Driver callbacks,
 * timeouts and cancels all end in onAutoFocusFinished or a canceled event, and each path then
 * calls scheduleAutoFocus so the queue keeps draining. Reference-counted lock handles and
 * continuous-AF-disable handles decide which focus mode is restored later. Camera, preview,
 * recording, mode, manual-capture and UFocus events reset or adjust this shared state.
 */
package com.htc.camera.component;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Message;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraController;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraParamsSetupEventArgs;
import com.htc.camera.CameraThread;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.Handle;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.SessionHandle;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.debug.TimerControllerBase;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusType;
import com.htc.camera.zoe.IZoeController;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds all focus state in plain fields with no synchronization; public entry points either run
 * directly on the dependency thread or post themselves there through invokeAsync. The slot
 * m_CurrentFocusHandle is the single request in progress, and null means the controller is idle.
 */
class AutoFocusController extends IAutoFocusController
{
    // ==================== Constants ====================
    static final Camera.Area m_CenterCameraArea = new Camera.Area( new Rect( -250, -250, 250, 250 ),  1 );
    // ==================== Inner types ====================
    static class FocusHandle extends Handle
    {
        // ==================== Constructors ====================
        public FocusHandle( AutoFocusMode focusMode, List<RectF> focusArea, List<RectF> meteringArea ) 
        {
            // The name only carries the creation time in milliseconds, so two handles made in the
            // same millisecond share a name; this class tells current handles apart by reference,
            // not by name.
            super( "Auto-focus-" + System.currentTimeMillis( ) );

            // The mode picks the branch taken in autoFocus() and in onAutoFocusFinished.
            this.focusMode = focusMode;
            // The caller's lists are kept by reference, not copied, and may be null or empty;
            // convertToCameraAreas turns null or empty into a null area list.
            this.focusAreas = focusArea;
            this.meteringAreas = meteringArea;
        }
        
        // ==================== Fields ====================
        public Handle callbackTimerHandle;

        public final AutoFocusMode focusMode;

        public final List<RectF> focusAreas;

        public final List<RectF> meteringAreas;
    }

    // ==================== Fields ====================
    final ArrayList<Handle> m_ContiAFDisableHandles = new ArrayList<Handle>( );

    /**
     * Set when a request is started, or when a continuous-AF movement report creates a synthetic
     * handle. Message 10001 only dequeues the next request while this is null.
     */
    FocusHandle m_CurrentFocusHandle;
    
    /**
     * The synthetic handle created when the driver reports continuous focus movement. While it is
     * set it also occupies m_CurrentFocusHandle, but any new explicit request preempts it.
     */
    FocusHandle m_FocusMovinghandle;

    /**
     * True from the moment a lock is requested until the LockFocus or BeforeCapture run finishes
     * or is canceled. While it is true, a LockFocus request gets past the "already locked"
     * rejection in autoFocus(), and disableCAF defers its mode change.
     */
    boolean m_IsFocusLocking;

    /**
     * Cleared when the camera closes and set again when the preview starts. A preview start that
     * finds lock handles while this is false re-issues a LockFocus run, so the lock survives
     * reopening the camera.
     */
    boolean m_IsAutoFocusLockedPropertySynced;

    /**
     * The areas and mode of the last request that got past validation. The movement callback, lock
     * requests and the video-mode handler all reuse them.
     */
    List<RectF> m_LastFocusAreas;

    AutoFocusMode m_LastFocusMode;

    /**
     * Outstanding lock handles. Focus is locked when the first handle is added and unlocked when
     * the last one is removed.
     */
    final ArrayList<Handle> m_LockHandles = new ArrayList<Handle>( );

    /**
     * Filled in asynchronously by the component-get callback, so it stays null until that callback
     * runs; every use checks for null first.
     */
    IManualCaptureController m_ManualCaptureController;

    /**
     * FIFO of requests not yet started. autoFocus(FocusHandle) adds at the tail and autoFocus()
     * polls from the head.
     */
    private final ArrayDeque<FocusHandle> m_PendingFocusHandles = new ArrayDeque<FocusHandle>( );

    /**
     * May be null, in which case no callback timeout is armed for driver focus runs.
     */
    TimerControllerBase m_TimeoutController;
    
    private IZoeController mZoeController;
    private IUFocusController m_UFocusController;
    
    // ==================== Constructors ====================
    AutoFocusController( CameraThread cameraThread )
    {
        super( "Auto-Focus Controller", true, cameraThread.getCameraActivity( ), cameraThread, false );
    }

    // ==================== Callbacks ====================
	
    
    CameraController.AutoFocusMoveCallback m_AutoFocusMoveCB = new CameraController.AutoFocusMoveCallback()
    {
        
        // Turns driver continuous-AF movement reports into starting, started and finished events
        // for a synthetic handle. A start report is ignored while a real request holds the slot; a
        // stop report finishes the synthetic handle as success and resumes the queue.
        @Override
        public void onAutoFocusMoving( boolean start, CameraController cameraController ) 
        {
            if(start)
            {
                LOG.V(TAG, "onAutoFocusMoving - true" );
                if(m_CurrentFocusHandle == null)
                {
                    // A leftover movement handle is first reported finished, so listeners see it
                    // end before the new one starts.
                    if(m_FocusMovinghandle!=null)
                    {
                        autoFocusFinishedEvent.raise( this, new AutoFocusEventArgs( m_FocusMovinghandle.focusAreas, m_FocusMovinghandle.focusMode, m_FocusMovinghandle, true ) );
                    }
                    
                    // Example: if the last mode was Facetouch the synthetic mode is Face, and if
                    // it was Touch it is FocusMoving. Both area lists are the last focus areas.
                    m_FocusMovinghandle = new FocusHandle( m_LastFocusMode == AutoFocusMode.Face || m_LastFocusMode == AutoFocusMode.Facetouch ? AutoFocusMode.Face : AutoFocusMode.FocusMoving, m_LastFocusAreas, m_LastFocusAreas );
                    autoFocusStartingEvent.raise( this, new AutoFocusEventArgs( m_FocusMovinghandle.focusAreas, m_FocusMovinghandle.focusMode, m_FocusMovinghandle, false ) );
                    autoFocusStartedEvent.raise( this, new AutoFocusEventArgs( m_FocusMovinghandle.focusAreas, m_FocusMovinghandle.focusMode, m_FocusMovinghandle, false ) );
                    // Finish the moving focus after 5 seconds if no stop is reported
                    sendMessage( AutoFocusController.this, 10003, 5000L, true);
                    // Occupying the slot keeps message 10001 from starting queued work during the
                    // movement. autoFocus(FocusHandle) still preempts it because
                    // m_FocusMovinghandle is non-null.
                    m_CurrentFocusHandle = m_FocusMovinghandle;
                }
            } else {
                LOG.V(TAG, "onAutoFocusMoving - false" );
                // Focus step and distance are refreshed before the finished event, so listeners
                // read values taken at the stop.
                updateFocusDistance();
                if(m_FocusMovinghandle!=null)
                {
                    autoFocusFinishedEvent.raise( this, new AutoFocusEventArgs( m_FocusMovinghandle.focusAreas, m_FocusMovinghandle.focusMode, m_FocusMovinghandle, true ) );
                    m_FocusMovinghandle = null;
                    m_CurrentFocusHandle = null;
                    // Stop timeout
                    removeMessages(10003);
                    // Requests that arrived during the movement and were queued behind it get
                    // started now.
                    scheduleAutoFocus();
                } else {
                    LOG.W(TAG, "onAutoFocusMoving - m_FocusMovinghandle null" );
                }
            }
        }
        
    };
    
    /**
     * Fires when the driver's focus callback does not come back before the timer set in
     * startAutoFocus expires. In debug builds the driver-callback policy decides: ThrowException
     * crashes, RecoverSilently finishes the handle as failed, and any other policy does nothing.
     * Outside debug builds the handle is always finished as failed.
     */
    private final TimerControllerBase.TimerCallback m_AfCallbackTimeoutCallback = new TimerControllerBase.TimerCallback( )
    {
        @Override
        @SuppressWarnings( "incomplete-switch" )
        public void onTimeout( Handle timerHandle, String name, long interval, long elapsedTime, Object parameter )
        {
            if ( HtcWrapHtcDebugFlag.Htc_DEBUG_flag )
            {
                switch ( FeatureConfig.getDriverCallbackTimeoutHandlingPolicy( ) )
                {
                    case ThrowException:
                        throw new RuntimeException( "Auto-focus call-back timeout" );

                    case RecoverSilently:
                        LOG.E( TAG, "onTimeout() - Auto-focus fail" );
                        // The parameter is the FocusHandle given to startTimer.
                        // onAutoFocusFinished drops it if it is no longer the current handle.
                        onAutoFocusFinished( (FocusHandle)parameter, false );
                        break;
                }
            }
            else
            {
                LOG.E( TAG, "onTimeout() - Auto-focus fail" );
                onAutoFocusFinished( (FocusHandle)parameter, false );
            }
        }
    };

    // ==================== Methods ====================
    @Override
    public Handle autoFocus( final AutoFocusMode focusMode, final List<RectF> focusAreas, final List<RectF> meteringAreas )
    {
        // Create handle
        final FocusHandle handle = new FocusHandle( focusMode, focusAreas, meteringAreas );
        // The handle is created on the caller's thread and returned at once, whether or not the
        // request later starts. Results only arrive through the starting, started, finished and
        // canceled events, and the handle can be passed to cancelAutoFocus.
        LOG.V( TAG, "autoFocus() - Create new handle : '", handle.name, "'" );

        // Start auto-focus
        if ( this.isDependencyThread( ) )
        {
            this.autoFocus( handle );
        }
        else
        {
            // Off the dependency thread the request is posted, so it may still be unqueued when
            // this method returns.
            this.invokeAsync( new Runnable( )
            {
                @Override
                public void run( )
                {
                    AutoFocusController.this.autoFocus( handle );
                }
            } );
        }
        return handle;
    }

    /**
     * Runs on the dependency thread. It appends the handle and starts the queue only when nothing
     * is in progress or when the slot holds just a continuous-AF movement handle, which is ended
     * first. Otherwise the handle waits until the current request finishes and scheduleAutoFocus
     * picks it up.
     */
    final void autoFocus( final FocusHandle handle )
    {
        // Check state
        if ( !this.isRunning( ) )
        {
            // A request made while the component is stopped is never queued; it only gets a
            // canceled event.
            LOG.E( TAG, "autoFocus() - Component is not running" );
            this.raiseAutoFocusCanceledEvent( handle );
            return;
        }

        // Add to pending list
        m_PendingFocusHandles.addLast( handle );
        if ( m_CurrentFocusHandle == null || m_FocusMovinghandle != null )
        {
            if(m_FocusMovinghandle!=null)
            {
                // The movement handle is reported finished as success and the slot is freed, so
                // the explicit request takes over straight away.
                autoFocusFinishedEvent.raise( AutoFocusController.this, new AutoFocusEventArgs( m_FocusMovinghandle.focusAreas, m_FocusMovinghandle.focusMode, m_FocusMovinghandle, true ) );
                m_FocusMovinghandle = null;
                m_CurrentFocusHandle = null;
                // Stop timeout
                removeMessages(10003);
            }
            this.scheduleAutoFocus( );
        }
    }

    /**
     * Dequeues one request and either rejects it, completes it synchronously, or configures the
     * driver and posts message 10002 after a 10-unit delay so that startAutoFocus runs the driver
     * focus. Each rejection path raises a canceled event and calls scheduleAutoFocus, so one bad
     * request never stalls the requests behind it.
     */
    private void autoFocus( )
    {
        // Check state
        if ( m_PendingFocusHandles.size( ) == 0 )
        {
            // With an empty queue the busy property is cleared, because nothing is left to run.
            LOG.V( TAG, "autoFocus() - No pending auto-focusing" );
            this.isAutoFocusing.setValue( this.propertyOwnerKey, false );
            return;
        }

        // Get handle
        final FocusHandle handle = m_PendingFocusHandles.pollFirst( );
        LOG.V( TAG, "autoFocus() - Handle : '", handle.name, "'" );

        // Get camera controller
        CameraController cameraController = this.getCameraThread( ).getCameraController( );
        if ( cameraController == null )
        {
            // Without a controller the request is canceled and the next one is tried.
            LOG.E( TAG, "autoFocus() - No camera controller" );
            this.raiseAutoFocusCanceledEvent( handle );
            this.scheduleAutoFocus( );
            return;
        }

        if ( !cameraController.hasAutoFocus( ) )
        {
            // Devices without an AF sensor cancel every request, and the queue still drains one
            // request per message.
            LOG.W( TAG, "autoFocus() - ignore for no AF sensor" );
            this.raiseAutoFocusCanceledEvent( handle );
            this.scheduleAutoFocus( );
            return;
        }

        // Check auto-focus state
        if ( this.isAutoFocusLocked.getValue( )
                && ( handle.focusMode != AutoFocusMode.LockFocus || !m_IsFocusLocking ) )
        {
            // Example: while locked, a Touch request is canceled here. A LockFocus request passes
            // only if a lock run is in progress (m_IsFocusLocking), which is how
            // lockAutoFocusDirectlyInternal's own request gets through after it sets the locked
            // property.
            LOG.E( TAG, "autoFocus() - Auto-focus is locked" );
            this.raiseAutoFocusCanceledEvent( handle );
            this.scheduleAutoFocus( );
            return;
        }

        // Check camera state
        CameraThread cameraThread = this.getCameraThread( );
        // Focusing is allowed in Ready, in Starting only for BeforeCapture, and in TakingPicture
        // only while the Zoe controller reports recording mode. Any other state leaves it false.
        boolean focusable = false;
        switch (cameraThread.takingPictureState.getValue( ))
        {
            case Ready:
                focusable = true;
                break;

            // A non-BeforeCapture request in Starting falls through into the TakingPicture check,
            // so it is allowed only while Zoe recording mode is on.
            case Starting:
                
                if (handle.focusMode == AutoFocusMode.BeforeCapture)
                {
                    focusable = true;
                    break;
                }
                
            case TakingPicture:
                // If it is recording, set focusable = true.
                focusable = mZoeController != null && mZoeController.isRecordingMode.getValue();
                break;
        }
            
        if (!focusable)
        {
            // Don't make lock AF failed, if we starts taking picture while focus is locking.
            if (handle.focusMode != AutoFocusMode.LockFocus)
            {
                LOG.E( TAG, "autoFocus() - Cannot auto-focus, current taking picture state : " + cameraThread.takingPictureState.getValue( ) );
                this.raiseAutoFocusCanceledEvent( handle );
                this.scheduleAutoFocus( );
                return;
            }
        }

        // Start auto-focus
        AutoFocusMode m_LastFocusMode = this.m_LastFocusMode;
        // The slot is claimed and the busy property set before any event is raised, so listeners
        // already see this request as running.
        m_CurrentFocusHandle = handle;
        this.isAutoFocusing.setValue( this.propertyOwnerKey, true );
        // These are recorded before the mode branches, so even a request that is completed
        // immediately below becomes the "last" one.
        m_LastFocusAreas = handle.focusAreas;
        this.m_LastFocusMode = handle.focusMode;
        AutoFocusEventArgs focusEventArgs = new AutoFocusEventArgs( handle.focusAreas, handle.focusMode, handle );
        this.autoFocusStartingEvent.raise( this, focusEventArgs );

        switch ( handle.focusMode )
        {
            // If the driver is already in "auto" on a device with continuous AF, the focus was
            // already fixed by an earlier lock or disable, so no new sweep is started and the
            // request is reported as a success.
            case BeforeCapture:
                LOG.V( TAG, "autoFocus() - Auto-focus before capturing" );
                if( "auto".equals( cameraController.getFocusMode( ) ) && getCameraThread().isContinuousAFSupported.getValue())
                {
                    LOG.W( TAG, "autoFocus() - BeforeCapture prevous mode is auto, skip trigger" );
                    this.autoFocusStartedEvent.raise( this, focusEventArgs );
                    m_CurrentFocusHandle = null;
                    this.raiseAutoFocusFinishedEvent( handle, true );
                    this.scheduleAutoFocus( );
                    return;
                }
                break;
            case LockFocus:
                break;
            // Touch forces "auto" so the driver runs a single sweep over the touched area rather
            // than continuous focusing.
            case Touch:
                cameraController.setFocusMode( "auto" );
                break;
                
            default:
                // Other modes use the continuous mode that matches Photo or Video when the device
                // supports it and no disable handle is outstanding; otherwise they fall back to
                // "auto".
                if ( this.getCameraThread( ).isContinuousAFSupported.getValue( ) && m_ContiAFDisableHandles.size( ) == 0 )
                {
                    if ( this.getCameraMode( ) == CameraMode.Photo )
                    {
                        cameraController.setFocusMode( "continuous-picture" );
                    }
                    else
                    {
                        cameraController.setFocusMode( "continuous-video" );
                    }
                }
                else
                {
                    cameraController.setFocusMode( "auto" );
                }
                break;
        }

        // Lock focus
        if ( handle.focusMode == AutoFocusMode.BeforeCapture || handle.focusMode == AutoFocusMode.LockFocus )
        {
            // When continuous AF is disabled the focus is already held in "auto", so the lock
            // finishes at once with success and the next request is scheduled.
            if ( m_ContiAFDisableHandles.size( ) > 0 )
            {
                LOG.V( TAG, "autoFocus() - Continuous auto-focus is disabled, no need to lock focus" );
                this.autoFocusStartedEvent.raise( this, focusEventArgs );
                m_CurrentFocusHandle = null;
                m_IsFocusLocking = false;
                cameraController.setFocusMode( "auto" );
                cameraController.doSetCameraParameters( );
                this.autoFocusFinishedEvent.raise( this, new AutoFocusEventArgs( handle.focusAreas, handle.focusMode, handle, true ) );
                this.scheduleAutoFocus( );
            }
            else if ( this.isAutoFocusLocked.getValue( ) && !m_IsFocusLocking )
            {
                if ( !m_IsFocusLocking )
                {
                    LOG.V( TAG, "autoFocus() - Auto-focus is already locked" );
                    this.autoFocusStartedEvent.raise( this, focusEventArgs );
                    this.invokeAsync( new Runnable( )
                    {
                        @Override
                        public void run( )
                        {
                            AutoFocusController.this.onAutoFocusFinished( handle, true );
                        }
                    } );
                }
                else
                {
                    LOG.E( TAG, "autoFocus() - Internal state error" );
                    LOG.E( TAG, "autoFocus() - IsAutoFocusLocked : " + this.isAutoFocusLocked.getValue( ) );
                    LOG.E( TAG, "autoFocus() - IsFocusLocking : " + m_IsFocusLocking );
                    m_CurrentFocusHandle = null;
                    this.raiseAutoFocusCanceledEvent( handle );
                    this.scheduleAutoFocus( );
                }
            }
            else
            {
                LOG.V( TAG, "autoFocus() - Start locking auto-focus" );
                // Lock runs call startAutoFocus directly instead of going through message 10002,
                // and they keep the driver areas already set, because they return before the area
                // update below.
                this.startAutoFocus( handle );
            }
            return;
        }

        // Set focus and metering areas and set camera parameters
        ArrayList<Camera.Area> cameraFocusAreas;
        ArrayList<Camera.Area> cameraMeteringAreas;

        // On HTC devices Face and Sensor requests send no explicit areas; other modes, or other
        // devices, convert the request's rectangles.
        if( ( handle.focusMode == AutoFocusMode.Face || handle.focusMode == AutoFocusMode.Sensor ) && DisplayDevice.isHtcDevice( ) )
        {
            cameraFocusAreas = null;
            cameraMeteringAreas = null;
        }
        else
        {
            cameraFocusAreas = this.convertToCameraAreas( handle.focusAreas );
            cameraMeteringAreas = this.convertToCameraAreas( handle.meteringAreas );
        }

        // Update parameters only if necessary
        if ( handle.focusMode == AutoFocusMode.Face && DisplayDevice.isHtcDevice( ) )
        {
            // Face requests on HTC devices leave the driver areas untouched. A Sensor request on
            // those devices still reaches the setters below with null lists.
            LOG.V( TAG, "autoFocus() - skip Face focusArea" );
        }
        else
        {
            // Update to camera controller

            LOG.W( TAG, new StringBuilder( ).append( "autoFocus() - focusArea = " ).append( ( cameraFocusAreas != null && cameraFocusAreas.size( ) > 0 ) ? cameraFocusAreas.get( 0 ).rect : null ).append( ", mode = " ).append( handle.focusMode ).toString( ) );
            LOG.W( TAG, new StringBuilder( ).append( "autoFocus() - meterArea = " ).append( ( cameraMeteringAreas != null && cameraMeteringAreas.size( ) > 0 ) ? cameraMeteringAreas.get( 0 ).rect : null ).toString( ) );
            // Both setters only stage the values; doSetCameraParameters pushes them to the driver
            // in one step.
            cameraController.setFocusAreas( cameraFocusAreas );
            cameraController.setMeteringAreas( cameraMeteringAreas );
            cameraController.doSetCameraParameters( );
        }

        // Skip Camera.autoFocus() for these modes on HTC devices
        if ( ( handle.focusMode == AutoFocusMode.Face 
             || handle.focusMode == AutoFocusMode.Facetouch
             || handle.focusMode == AutoFocusMode.Sensor 
             || "continuous-video".equals( cameraController.getFocusMode( ) ) )
                && DisplayDevice.isHtcDevice( ) )
        {
            // On HTC devices, Face, Facetouch and Sensor requests, and any request whose resulting
            // driver mode is continuous-video (for example a default-mode request in Video with
            // continuous AF on), finish immediately as a success without a driver focus run.
            LOG.W( TAG, "autoFocus() - skip Camera.autoFocus" );
            this.autoFocusStartedEvent.raise( this, focusEventArgs );
            m_CurrentFocusHandle = null;
            this.raiseAutoFocusFinishedEvent( handle, true );
            this.scheduleAutoFocus( );
            return;
        }

        // Start auto-focus through the message queue
        this.sendMessage(this, 10002, 0, 0, handle, 10L );

    }

    /**
     * Null or non-FocusHandle handles are logged and ignored. For the current handle this stops
     * its timer, drops any pending 10002 start, cancels the driver focus, clears the slot,
     * movement and locking state and schedules the next request. A pending handle is just removed
     * from the queue, and a handle found in neither place is logged with no event. Both accepted
     * cases end with exactly one canceled event.
     */
    @Override
    public void cancelAutoFocus( final Handle handle )
    {
        // Check handle
        if ( handle == null )
        {
            LOG.W( TAG, "cancelAutoFocus() - Null handle" );
            return;
        }
        else if ( !( handle instanceof FocusHandle ) )
        {
            LOG.E( TAG, "cancelAutoFocus() - Invalid handle" );
            return;
        }

        if ( !this.isDependencyThread( ) )
        {
            this.invokeAsync( new Runnable( )
            {
                @Override
                public void run( )
                {
                    AutoFocusController.this.cancelAutoFocus( handle );
                }
            } );

            return;
        }

        // From this point the method relies on running on the dependency thread, since it touches
        // the shared queue and slot.
        this.threadAccessCheck( );

        // Check state
        if ( !this.isRunning( ) )
        {
            LOG.E( TAG, "cancelAutoFocus() - Component is not running" );
            return;
        }

        // Do
        LOG.V( TAG, "cancelAutoFocus() - Handle : '", handle.name, "'" );
        if ( m_CurrentFocusHandle == handle )
        {
            // The timer is stopped first so the timeout callback cannot finish a handle that is
            // being canceled.
            if ( m_TimeoutController != null && m_CurrentFocusHandle.callbackTimerHandle != null )
            {
                m_TimeoutController.stopTimer( m_CurrentFocusHandle.callbackTimerHandle );
            }

            // Cancel auto-focus
            this.removeMessages( 10002 );
            CameraController cc = this.getCameraController( );
            if ( cc != null )
            {
                try
                {
                    // Failures from the driver cancel are logged and swallowed, so the controller
                    // state below is still reset.
                    cc.cancelAutoFocus( );
                }
                catch ( Throwable e )
                {
                    LOG.E( TAG, "cancelAutoFocus() - Failed to cancel auto-focus", e );
                }
            }
            // The movement handle and the locking flag are cleared too, because a canceled lock
            // run would otherwise leave m_IsFocusLocking set and block later mode changes.
            m_CurrentFocusHandle = null;
            m_FocusMovinghandle = null;
            m_IsFocusLocking = false;

            // Schedule next auto-focus
            this.scheduleAutoFocus( );
        }
        else if ( !m_PendingFocusHandles.remove( handle ) )
        {
            // An unknown or already-finished handle gets no canceled event.
            LOG.E( TAG, "cancelAutoFocus() - Invalid handle" );
            return;
        }

        // Raise event
        this.raiseAutoFocusCanceledEvent( (FocusHandle)handle );
    }

    /**
     * A driver-level cancel that does not touch the queue, the slot or any events. It clears the
     * locking flag, and any error, including one from a missing controller, is caught and logged.
     */
    final void cancelAutoFocusDirectly( )
    {
        LOG.V( TAG, "cancelAutoFocusDirectly()" );
        m_IsFocusLocking = false;
        try
        {
            LOG.V( TAG, "cancelAutoFocusDirectly - Camera.cancelAutoFocus();" );
            this.getCameraController( ).cancelAutoFocus( );
        }
        catch ( Throwable e )
        {
            LOG.E( TAG, "cancelAutoFocusDirectly() - Failed to cancel auto-focus", e );
        }
    }

    final void cancelAllAutoFocus( )
    {
        // Cancels the in-progress request as well as every queued one.
        this.cancelAllAutoFocus( true );
    }

    /**
     * With cancelCurrent false the in-progress request keeps running and only queued requests are
     * canceled; the lock path uses this when continuous AF is supported.
     */
    private void cancelAllAutoFocus( boolean cancelCurrent )
    {
        // Cancel last request
        if ( m_CurrentFocusHandle != null && cancelCurrent )
        {
            // cancelAutoFocus raises the canceled event and calls scheduleAutoFocus, which may
            // post 10001 because the queue is still non-empty; the removeMessages call at the end
            // drops that message again.
            this.cancelAutoFocus( m_CurrentFocusHandle );
        }

        // Cancel all pending requests
        for ( final FocusHandle f : m_PendingFocusHandles )
        {
            // Each queued handle gets its own canceled event before the queue is cleared.
            this.raiseAutoFocusCanceledEvent( f );
        }
        m_PendingFocusHandles.clear( );

        // Cancel auto-focus in message queue and clear
        this.removeMessages( 10001 );
    }

    /**
     * Maps each RectF through ImageUtility.mapToCameraArea into the driver's -1000..1000 space,
     * slides rectangles that stick out back inside while keeping their size, and gives each area
     * weight 1. A null or empty input returns null rather than an empty list.
     */
    ArrayList<Camera.Area> convertToCameraAreas( List<RectF> areas )
    {
        ArrayList<Camera.Area> list = null;

        // Check null
        if ( areas != null && areas.size( ) > 0 )
        {
            // Init list
            list = new ArrayList<Camera.Area>( areas.size( ) );

            // Convert each area
            for ( int i = 0; i < areas.size( ); ++i )
            {
                // Calculate rectangle

                Rect r = ImageUtility.mapToCameraArea( areas.get( i ) );
                // Avoid boundary condition
                if ( r.left < -1000 )
                {
                    // Example: (-1100, -50, -900, 150) has left 100 past the edge, so right
                    // becomes -800 and left -1000, keeping the width at 200.
                    r.right +=  ( -1000 - r.left );
                    r.left = -1000;
                }
                else if ( r.right > 1000 )
                {
                    // The mirror case: right 1100 and left 900 become right 1000 and left 800.
                    r.left -=  ( r.right - 1000 );
                    r.right = 1000;
                }

                if ( r.top < -1000 )
                {
                    // The vertical axis is handled the same way and independently of the
                    // horizontal one.
                    r.bottom += ( -1000 - r.top );
                    r.top = -1000;
                }
                else if ( r.bottom > 1000 )
                {
                    r.top -=  ( r.bottom - 1000 );
                    r.bottom = 1000;
                }

                // Add to list
                if ( r.isEmpty( ) )
                {
                    // A rectangle with zero or negative width or height, as judged by
                    // Rect.isEmpty, is replaced by the same centered ±250 square as
                    // m_CenterCameraArea.
                    LOG.W( TAG, "convertToCameraAreas() - got empty area, reset to center" );
                    r.set( -250, -250, 250, 250 );
                }
                list.add( new Camera.Area( r, 1 ) );
            }
        }

        return list;
    }

    /**
     * Returns a new SessionHandle that must later be passed to enableContinuousAutoFocus. It
     * returns null when the device has no continuous AF or when the cross-thread post fails, and
     * in that case nothing is counted.
     */
    @Override
    public Handle disableContinuousAutoFocus( )
    {
        // Create handle
        final SessionHandle handle;
        if ( this.getCameraThread( ).isContinuousAFSupported.getValue( ) )
        {
            handle = new SessionHandle( "DisableCAF" );
            LOG.V( TAG, "disableContinuousAutoFocus() - Create handle :", handle );

            // Disable continuous auto-focus in thread
            if ( !this.isDependencyThread( ) )
            {
                boolean result = this.invokeAsync( new Runnable( )
                {
                    @Override
                    public void run( )
                    {
                        AutoFocusController.this.disableCAF( handle );
                    }
                } );
                // A failed post means disableCAF never runs, so null is returned instead of a
                // handle that enableCAF would reject.
                if ( !result )
                {
                    LOG.E( TAG, "disableContinuousAutoFocus() - Fail to perform cross-thread operation" );
                    return null;
                }
            }
            else
            {
                this.disableCAF( handle );
            }
        }
        else
        {
            LOG.E( TAG, "disableContinuousAutoFocus() - Continuous AF is not supported on this device" );
            handle = null;
        }

        return handle;
    }

    /**
     * Reference-counts disable requests. Only the first handle switches the driver to "auto";
     * later handles just add to the count.
     */
    final void disableCAF( Handle handle )
    {
        LOG.V( TAG, "disableCAF() - Handle : ", handle );

        // Check state
        if ( !this.isRunning( ) )
        {
            LOG.E( TAG, "disableCAF() - Component is not running" );
            return;
        }

        // Add handle
        m_ContiAFDisableHandles.add( handle );
        LOG.V( TAG, "disableCAF() - Handle count : ", m_ContiAFDisableHandles.size( ) );

        // Disable continuous auto-focus
        if ( m_ContiAFDisableHandles.size( ) == 1 )
        {
            // Check locking state
            if ( m_IsFocusLocking )
            {
                // While a lock run is in progress the mode is left alone. onAutoFocusFinished
                // switches to "auto" when that run ends, because the disable list is then
                // non-empty.
                LOG.W( TAG, "disableCAF() - Locking auto-focus, change focus mode later" );
                return;
            }

            CameraController cc = this.getCameraController( );
            if ( cc != null )
            {
                LOG.W( TAG, "disableCAF() - Change focus mode to auto" );
                // Staging the mode and then pushing parameters makes the switch take effect
                // immediately rather than at the next request.
                cc.setFocusMode( "auto" );
                cc.doSetCameraParameters( );
            }
            else
            {
                LOG.E( TAG, "disableCAF() - Camera is not open" );
            }
        }
    }

    /**
     * A null handle is ignored. A handle from disableContinuousAutoFocus is removed on the
     * dependency thread, and continuous AF returns when the last one is gone.
     */
    @Override
    public void enableContinuousAutoFocus( final Handle handle )
    {
        // Check handle
        if ( handle == null )
        {
            LOG.W( TAG, "enableContinuousAutoFocus() - Null handle" );
            return;
        }

        // Enable continuous auto-focus in thread
        LOG.V( TAG, "enableContinuousAutoFocus() - Handle : ", handle );
        if ( !this.isDependencyThread( ) )
        {
            boolean result = this.invokeAsync( new Runnable( )
            {
                @Override
                public void run( )
                {
                    AutoFocusController.this.enableCAF( handle );
                }
            } );
            if ( !result )
            {
                LOG.E( TAG, "enableContinuousAutoFocus() - Fail to perform cross-thread operation" );
            }
        }
        else
        {
            this.enableCAF( handle );
        }
    }

    /**
     * Removing the last disable handle restores the continuous mode that matches Photo or Video,
     * unless focus is locked. In that case the driver stays in "auto" and
     * unlockAutoFocusDirectlyInternal restores the continuous mode on unlock.
     */
    final void enableCAF( Handle handle )
    {
        LOG.V( TAG, "enableCAF() - Handle : ", handle );

        // Check state
        if ( !this.isRunning( ) )
        {
            LOG.W( TAG, "enableCAF() - Component is not running" );
            return;
        }

        // Remove handle
        if ( m_ContiAFDisableHandles.remove( handle ) )
        {
            LOG.V( TAG, "enableCAF() - Handle count : ", m_ContiAFDisableHandles.size( ) );
            if ( m_ContiAFDisableHandles.size( ) == 0 )
            {
                // Locked focus must not be replaced by continuous focusing, so only the count
                // changes here.
                if(isAutoFocusLocked.getValue())
                {
                    LOG.V( TAG, "enableCAF() isAutoFocusLocked is true" );
                } else {
                    CameraController cc = getCameraController( );
                    if(cc!=null) {
                        // Enable continuous auto-focus
                        switch ( this.getCameraMode( ) )
                        {
                            case Photo:
                                cc.setFocusMode( "continuous-picture" );
                                break;

                            case Video:
                                cc.setFocusMode( "continuous-video" );
                                break;

                            default:
                                // An unrecognized mode returns before parameters are pushed,
                                // leaving the driver mode unchanged.
                                LOG.W( TAG, "enableCAF() - Unknown camera mode : " + this.getCameraMode( ) );
                                return;
                        }
                        cc.doSetCameraParameters( );
                    } else {
                        LOG.W( TAG, "enableCAF() - Camera is not open" );
                    }
                }
            }
        }
        else
        {
            // A handle that is not in the list, for example one already enabled, changes nothing.
            LOG.W( TAG, "enableCAF() - Invalid handle : " + handle );
        }
    }

    @SuppressWarnings( "unchecked" )
    @Override
    protected void handleMessage( Message message )
    {
        // 10001 starts the next queued request, 10002 starts the driver focus for a configured
        // request, and 10003 ends a continuous-AF movement handle that never got a stop report.
        switch ( message.what )
        {
            // Start next pending auto-focus
            case 10001:
                // A message that arrives while a request, or a movement handle, holds the slot is
                // ignored; the holder's finish path calls scheduleAutoFocus again.
                if ( m_CurrentFocusHandle == null )
                {
                    this.autoFocus( );
                }
                break;

            // Start auto-focus for the given handle
            case 10002:
                // The handle comes from autoFocus(). startAutoFocus rejects it if it was canceled
                // or replaced during the delay.
                this.startAutoFocus( (FocusHandle)message.obj );
                break;

            // Moving focus timed out
            case 10003:
                // The movement handle is finished as success as if the driver had reported the
                // stop, which frees the slot for queued requests.
                if(m_FocusMovinghandle!=null)
                {
                    autoFocusFinishedEvent.raise( AutoFocusController.this, new AutoFocusEventArgs( m_FocusMovinghandle.focusAreas, m_FocusMovinghandle.focusMode, m_FocusMovinghandle, true ) );
                    m_FocusMovinghandle = null;
                    m_CurrentFocusHandle = null;
                    scheduleAutoFocus();
                }
                break;
            default:
                super.handleMessage( message );
                break;
        }
    }

    @Override
    protected void initializeOverride( )
    {

        super.initializeOverride( );

        LOG.V( TAG, "initializeOverride" );

        // The timeout, Zoe and UFocus components may be null; every later use checks for this.
        m_TimeoutController = this.getCameraThreadComponent( TimerControllerBase.class );
        mZoeController = this.getCameraThreadComponent( IZoeController.class );
        m_UFocusController = this.getComponent( IUFocusController.class );

        CameraThread cameraThread = this.getCameraThread( );

        // Runs on each preview start. It drops stale requests, resumes continuous focus if nothing
        // holds it, re-applies a lock that was lost when the camera closed, marks the lock as
        // synced and registers the movement callback on the new controller.
        final EventHandler<EventArgs> resetLockStateForCamera = new EventHandler<EventArgs>( )
        {
            @Override
            public void onEventReceived( Event<EventArgs> event, Object sender, EventArgs eventArgs )
            {
                LOG.V( TAG, "Reset ModeAssigned" );
                cancelAllAutoFocus( );

                // Cancel auto-focus if camera is still focusing with previous mode and AF is not locked while preview started
                if ( getCameraThread( ).isContinuousAFSupported.getValue( ) && !isAutoFocusLocked.getValue( ) && m_ContiAFDisableHandles.size( ) == 0 )
                {
                    // Cancelling the driver focus here stops any focus run left over from the
                    // previous mode, as long as nothing is holding focus fixed.
                    cancelAutoFocusDirectly( );
                }

                // If camera is supposed to lock right now, change the lock state!
                if ( ( m_LockHandles.size( ) > 0 && !m_IsAutoFocusLockedPropertySynced ) )
                {
                    // The locking flag is set before the request so that autoFocus() lets this
                    // LockFocus request pass its "already locked" check.
                    m_IsFocusLocking = true;
                    autoFocus( AutoFocusMode.LockFocus, m_LastFocusAreas );
                }
                m_IsAutoFocusLockedPropertySynced = true;
                CameraController cc = getCameraController( );
                // The callback is attached on every preview start, so continuous-AF movement
                // reports keep arriving after the camera reopens.
                cc.setAutoFocusMoveCallback(m_AutoFocusMoveCB);
            }
        };

        // Before the preview starts, this picks continuous-picture or continuous-video when the
        // device supports it and nothing has disabled or locked focus, and then marks the
        // parameters as changed.
        EventHandler<CameraParamsSetupEventArgs> afPreparingParamsHandler = new EventHandler<CameraParamsSetupEventArgs>( )
        {
            @Override
            public void onEventReceived( Event<CameraParamsSetupEventArgs> event, Object sender, CameraParamsSetupEventArgs args )
            {
                // Get camera controller
                // Set parameters
                if ( getCameraThread( ).isContinuousAFSupported.getValue( ) )
                {
                    if ( m_ContiAFDisableHandles.size( ) == 0 && !isAutoFocusLocked.getValue( ) )
                    {
                        CameraController cc = args.cameraController;
                        if ( cc != null )
                        {
                            if ( getCameraMode( ) == CameraMode.Photo )
                            {
                                cc.setFocusMode( "continuous-picture" );
                            }
                            else
                            {
                                cc.setFocusMode( "continuous-video" );
                            }
                        }

                        LOG.V( TAG, "Set focus mode to continuous" );
                        args.notifyParameterChanged( );
                    }
                }
                else
                {
                    LOG.V( TAG, "isContinuousAFSupported NO!" );
                }
            }
        };

        // Handle event
        cameraThread.cameraClosedEvent.addHandler( new EventHandler<EventArgs>( )
        {
            @Override
            public void onEventReceived( Event<EventArgs> event, Object sender, EventArgs args )
            {
                // A closed camera cancels everything and forgets that the lock was applied, so the
                // next preview start re-issues the lock if lock handles remain.
                cancelAllAutoFocus();
                m_IsAutoFocusLockedPropertySynced = false;
            }
        } );

        // Preview start, parameter preparation and preview stop each get their handler here;
        // stopping the preview drops every request.
        cameraThread.previewStartedEvent.addHandler( resetLockStateForCamera );
        cameraThread.preparingParamsBeforePreviewStartEvent.addHandler( afPreparingParamsHandler );
        cameraThread.previewStoppingEvent.addHandler( new EventHandler<EventArgs>( )
        {
            @Override
            public void onEventReceived( Event<EventArgs> event, Object sender, EventArgs args )
            {
                // Cancel auto-focus
                AutoFocusController.this.cancelAllAutoFocus( );

            }
        } );

        // When a video snapshot finishes during a started or paused recording, the driver is put
        // back into continuous-video and its focus is cancelled, so continuous focus resumes,
        // unless a lock or disable handle holds focus.
        cameraThread.takingPictureState.addChangedCallback( new com.htc.camera.property.PropertyChangedListener<TakingPictureState>( )
        {
            @Override
            public void onPropertyChanged( Property<TakingPictureState> property, PropertyChangedEventArgs<TakingPictureState> args )
            {

                if ( getCameraThread( ).isContinuousAFSupported.getValue( )
                        && DisplayDevice.supportVideoSnapshot( ) 
                        && args.oldValue == TakingPictureState.TakingPicture 
                        && (getCameraThread( ).recordingState.isValueEquals( RecordingState.Started ) || getCameraThread( ).recordingState.isValueEquals( RecordingState.Paused )) )
                {
                    // Reset CAF for VideoSnapShot
                    if (!isAutoFocusLocked.getValue() && m_ContiAFDisableHandles.size( ) == 0)
                    {
                        LOG.V( TAG, "cancelAutoFocus for VideoSnapShot");
                        // Set the ContinuousVideo in order to make sure current state for CAF_Video
                        CameraController cc = getCameraThread( ).getCameraController();
                        if(cc!=null)
                        {
                            cc.setFocusMode( "continuous-video" );
                        }
                        cancelAutoFocusDirectly();
                    }
                }
            }
        } );

        // Entering the Stopping recording state cancels every request.
        this.legacyTriggers.add( new Trigger( cameraThread.recordingState, RecordingState.Stopping )
        {
            @Override
            protected void onEnter( )
            {
                // Cancel auto-focus
                AutoFocusController.this.cancelAllAutoFocus( );
            }
        } );

        // Switching to Video after a Face request clears the driver areas and resets the
        // remembered areas to the center square, so later lock or movement handles do not reuse
        // face areas.
        cameraThread.mode.addChangedCallback( new com.htc.camera.property.PropertyChangedListener<CameraMode>( )
        {
            @Override
            public void onPropertyChanged( Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> args )
            {
                if ( args.newValue == CameraMode.Video )
                {
                    CameraController cc = getCameraThread( ).getCameraController( );
                    if ( cc != null && m_LastFocusMode == AutoFocusMode.Face )
                    {
                        LOG.W( TAG, "Camera mode is video, set AE/AF Area = null" );
                        cc.setFocusAreas( null );
                        cc.setMeteringAreas( null );

                        ArrayList<RectF> lastFocusAreas = new ArrayList<RectF>( );
                        lastFocusAreas.add( ImageUtility.mapFromCameraArea( m_CenterCameraArea.rect ) );
                        m_LastFocusAreas = lastFocusAreas;
                    }
                }
            }
        } );

        // get ManualCaptureController
        this.getComponent( IManualCaptureController.class, new Component.ComponentGetCallback<IManualCaptureController>( )
        {

            // Manual capture and locked AF exclude each other: every lock is dropped when the
            // controller is first obtained with manual capture already on, and again each time it
            // turns on.
            @Override
            public void onComponentGot( IManualCaptureController component, Object sender )
            {
                LOG.V( TAG, "onComponentGot() - Set IManualCaptureController" );
                m_ManualCaptureController = component;

                PropertyKey<Boolean> key = IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED;
                if ( m_ManualCaptureController.getProperty( key ) )
                {
                    // The no-argument overload clears every lock handle at once, whoever owns it.
                    unlockAutoFocus( );
                }

                m_ManualCaptureController.addPropertyChangedCallback( key, new PropertyChangedListener<Boolean>( )
                {

                    @Override
                    public void onPropertyChanged( Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args )
                    {
                        if ( args.newValue )
                        {
                            unlockAutoFocus( );
                        }
                    }
                } );
            }
        } );
        
        // When UFocus becomes active, every lock handle is released one by one through the normal
        // unlock path.
        if(m_UFocusController != null)
        {
            m_UFocusController.addPropertyChangedCallback( IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE, new PropertyChangedListener<Boolean>( )
            {

                @Override
                public void onPropertyChanged( Object sender, PropertyKey<Boolean> key, PropertyChangeEventArgs<Boolean> args )
                {
                    if ( args.newValue )
                    {
                        LOG.V( TAG, "Unlock all AF locks for UFocus" );
                        // Iterate over a copy since unlocking removes handles from the list
                        for ( Handle lockHandle : new ArrayList<Handle>( m_LockHandles ) )
                        {
                            unlockAutoFocusInternal( lockHandle );                            
                        }
                    }
                }
            } );
        }
        else
        {
            LOG.E( TAG, "Cannot find interface IUFocusController, unable to add callback" );
        }
    }

    @Override
    public Handle lockAutoFocus( String name )
    {
        final Handle handle = new Handle( name );
        // The handle is returned even if the lock is later refused; unlocking a refused handle
        // only logs "Invalid handle".
        LOG.V( TAG, "lockAutoFocus() - Create handle : '", handle.name, "' [", handle.hashCode( ), "]" );

        if ( this.isDependencyThread( ) )
        {
            lockAutoFocus( handle );
        }
        else
        {
            this.invokeAsync( new Runnable( )
            {
                @Override
                public void run( )
                {
                    lockAutoFocus( handle );
                }
            } );
        }

        return handle;
    }

    /**
     * Locks are refused, with the handle never counted, while the component is stopped, while
     * manual capture is on, or while UFocus is active with the DualLens type.
     */
    private void lockAutoFocus( Handle handle )
    {
        LOG.V( TAG, "lockAutoFocus() - Handle : '", handle.name, "' [", handle.hashCode( ), "]" );

        // Check state
        if ( !this.isRunning( ) )
        {
            LOG.E( TAG, "lockAutoFocus() - Component is not running" );
            return;
        }

        if ( m_ManualCaptureController != null
            && m_ManualCaptureController.getProperty( IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED ) )
        {
            LOG.V( TAG, "lockAutoFocus() - Enter manual capture mode, skip lock auto focus" );
            return;
        }
        
        if ( m_UFocusController != null
                && m_UFocusController.getProperty( IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE )
                && m_UFocusController.getProperty( IUFocusController.PROPERTY_UFOCUS_TYPE ) == UFocusType.DualLens )
        {
            LOG.W( TAG, "lockAutoFocus() - Don't support lock feature in Duo camera mode" );
            return;
        }

        // Add handle
        m_LockHandles.add( handle );
        LOG.V( TAG, "lockAutoFocus() - Handle count : ", m_LockHandles.size( ) );

        // Lock auto-focus
        if ( m_LockHandles.size( ) == 1 )
        {
            // Only the first handle triggers the actual lock; later handles just raise the count.
            this.lockAutoFocusDirectlyInternal( );
        }
    }

    /**
     * Marks focus as locked and flags a lock run. If the driver is not already in "auto", it drops
     * queued requests and requests a LockFocus run on the last areas. If the driver is in "auto",
     * no new sweep is requested and the lock takes the current focus position.
     */
    private void lockAutoFocusDirectlyInternal( )
    {

        if ( !isAutoFocusLocked.getValue( ) )
        {
            m_IsFocusLocking = true;
            isAutoFocusLocked.setValue( propertyOwnerKey, true );
            CameraController cc = getCameraController( );
            if ( cc != null && !"auto".equals( cc.getFocusMode( ) ) )
            {
                if ( getCameraThread( ).isContinuousAFSupported.getValue( ) )
                {
                    // With continuous AF supported, an in-progress request is allowed to finish
                    // and only queued ones are canceled; otherwise the current request is canceled
                    // too.
                    cancelAllAutoFocus( false );
                }
                else
                {
                    cancelAllAutoFocus( );
                }

                // Start auto-focus with locking
                autoFocus( AutoFocusMode.LockFocus, m_LastFocusAreas );
            }
        }

    }

    /**
     * The single completion path for driver callbacks, timeouts, manual-mode skips and start
     * failures. It refreshes focus step and distance, ignores handles that are no longer current,
     * does mode-specific cleanup, frees the slot, raises the finished event and schedules the next
     * request.
     */
    final void onAutoFocusFinished( FocusHandle handle, boolean success )
    {
        LOG.V( TAG, "onAutoFocusFinished(", success, ")" );
        LOG.V( TAG, "onAutoFocusFinished() - Handle : '", handle );

        // The distance is refreshed even for a stale handle, since the driver has still reported a
        // result.
        this.updateFocusDistance( );

        // Handle site check
        if ( m_CurrentFocusHandle != handle )
        {
            LOG.E( TAG, "onAutoFocusFinished() - Invalid handle" );
            if ( m_CurrentFocusHandle != null )
            {
                LOG.V( TAG, "onAutoFocusFinished() - Current handle : '", m_CurrentFocusHandle.name, "' [", m_CurrentFocusHandle.hashCode( ), "]" );
            }
            else
            {
                LOG.V( TAG, "onAutoFocusFinished() - Current handle : 'null'" );
            }

            return;
        }

        switch ( handle.focusMode )
        {
            case Touch:
                 LOG.printPerformanceFinishLog("TOUCH_FOCUS");
                break;
        }
        
        switch ( m_CurrentFocusHandle.focusMode )
        {
            case Face:
            case Sensor:
                // After a Face or Sensor sweep the driver focus is cancelled, so continuous
                // focusing can take over again when it is supported and enabled.
                if ( getCameraThread( ).isContinuousAFSupported.getValue( ) && m_ContiAFDisableHandles.size( ) == 0 )
                {
                    this.cancelAutoFocusDirectly();
                }
                break;

            case BeforeCapture:
            case LockFocus:
                LOG.V( TAG, "onAutoFocusFinished() - Auto-focus locked" );
                // The lock run is over, so disableCAF and unlock can change the mode freely again.
                m_IsFocusLocking = false;

                // Change focus mode if disabled continuous auto-focus
                if ( m_ContiAFDisableHandles.size( ) > 0 )
                {
                    LOG.W( TAG, "onAutoFocusFinished() - Change focus mode to auto" );
                    CameraController cc = this.getCameraController( );
                    if ( cc != null )
                    {
                        cc.setFocusMode( "auto" );
                        cc.doSetCameraParameters( );
                    }
                    else
                    {
                        LOG.E( TAG, "onAutoFocusFinished() - Camera is not open" );
                    }
                }
                
                break;

            default:
                break;
        }

        // Reset state
        m_CurrentFocusHandle = null;

        // Raise event
        this.raiseAutoFocusFinishedEvent( handle, success );

        // Schedule next auto-focus
        this.scheduleAutoFocus( );
    }

    private void raiseAutoFocusCanceledEvent( FocusHandle handle )
    {
        this.autoFocusCanceledEvent.raise( this, new AutoFocusEventArgs( handle.focusAreas, handle.focusMode, handle ) );
    }

    private void raiseAutoFocusFinishedEvent( FocusHandle handle, boolean success )
    {
        this.autoFocusFinishedEvent.raise( this, new AutoFocusEventArgs( handle.focusAreas, handle.focusMode, handle, success ) );
    }

    /**
     * Posts message 10001 when requests are waiting; otherwise it clears the busy property. Every
     * path that ends a request calls this, which is what keeps the queue moving.
     */
    final void scheduleAutoFocus( )
    {
        if ( m_PendingFocusHandles.size( ) > 0 )
        {
            this.sendMessage( this, 10001 );
        }
        else
        {
            LOG.V( TAG, "scheduleAutoFocus() - No more pending auto-focus" );
            this.isAutoFocusing.setValue( this.propertyOwnerKey, false );
        }
    }

    @SuppressWarnings( "incomplete-switch" )
    private void startAutoFocus( final FocusHandle handle )
    {
        // Check handle
        LOG.V( TAG, "startAutoFocus()" );
        // Guards against a delayed 10002 message whose handle was cancelled or replaced in the
        // meantime.
        if ( handle != m_CurrentFocusHandle )
        {
            LOG.E( TAG, "startAutoFocus() - Invalid handle" );
            return;
        }

        // Start auto-focus
        try
        {
            // Start timeout controller
            if ( m_TimeoutController != null )
            {
                // The timer gets the handle as its parameter. Every completion path below stops it
                // first, so the timeout cannot finish a handle a second time.
                handle.callbackTimerHandle = m_TimeoutController.startTimer(
                        "Auto focus",
                        15000L,
                        m_AfCallbackTimeoutCallback, this, handle );
            }
            
            switch ( handle.focusMode )
            {
                case Touch:
                    LOG.printPerformanceStartLog("TOUCH_FOCUS");
                    break;
            }
            

            // Check manual mode
            if ( m_ManualCaptureController != null
                    && m_ManualCaptureController.getProperty( IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED )
                    && m_ManualCaptureController.getProperty( IManualCaptureController.PROPERTY_IS_MANUAL_FOCUS ) )
            {
                LOG.V( TAG, "startAutoFocus() - Is manual mode, skip auto focus" );
                // In manual focus mode no driver sweep runs; the handle is finished as failed
                // through a posted runnable, so the started event below is raised first.
                this.invokeAsync( new Runnable( )
                {
                    @Override
                    public void run( )
                    {
                        if ( m_TimeoutController != null && handle.callbackTimerHandle != null )
                        {
                            m_TimeoutController.stopTimer( handle.callbackTimerHandle );
                        }
                        AutoFocusController.this.onAutoFocusFinished( handle, false );
                    }
                } );
            }
            else
            {
                LOG.V( TAG, "startAutoFocus() - Camera.autoFocus()" );
                // The driver calls back with its result, and the callback stops the timer before
                // finishing the handle.
                this.getCameraController( ).autoFocus( new CameraController.AutoFocusCallback( )
                {
                    @Override
                    public void onAutoFocus( boolean success, CameraController controller )
                    {
                        if ( m_TimeoutController != null && handle.callbackTimerHandle != null )
                        {
                            m_TimeoutController.stopTimer( handle.callbackTimerHandle );
                        }
                        AutoFocusController.this.onAutoFocusFinished( handle, success );
                    }
                } );
            }
            // The started event is raised after the driver call has been issued.
            this.autoFocusStartedEvent.raise( this, new AutoFocusEventArgs( handle.focusAreas, handle.focusMode, handle ) );
        }
        catch ( Throwable e )
        {
            // If arming the timer or starting the driver focus throws, the handle is finished as
            // failed, so the slot is freed and the queue continues.
            LOG.E( TAG, "startAutoFocus() - Failed to start auto-focus", e );
            if ( m_TimeoutController != null && handle.callbackTimerHandle != null )
            {
                m_TimeoutController.stopTimer( handle.callbackTimerHandle );
            }
            this.onAutoFocusFinished( handle, false );
        }
    }

    /**
     * A null handle is ignored; otherwise the handle is removed on the dependency thread.
     */
    @Override
    public void unlockAutoFocus( final Handle handle )
    {
        if ( handle == null )
        {
            LOG.W( TAG, "unlockAutoFocus() - Null handle" );
            return;
        }

        if ( this.isDependencyThread( ) )
        {
            this.unlockAutoFocusInternal( handle );
        }
        else
        {
            this.invokeAsync( new Runnable( )
            {
                @Override
                public void run( )
                {
                    unlockAutoFocusInternal( handle );
                }
            } );
        }
    }

    /**
     * Only handles still in the list count. When the last one is removed, focus is actually
     * unlocked.
     */
    final void unlockAutoFocusInternal( Handle handle )
    {
        LOG.V( TAG, "unlockAutoFocusInternal() - Handle : '", handle.name, "' [", handle.hashCode( ), "]" );

        // Remove handle
        if ( !m_LockHandles.remove( handle ) )
        {
            LOG.E( TAG, "unlockAutoFocusInternal() - Invalid handle" );
            return;
        }
        LOG.V( TAG, "unlockAutoFocusInternal() - Handle count : ", m_LockHandles.size( ) );

        if ( m_LockHandles.size( ) == 0 )
        {
            this.unlockAutoFocusDirectlyInternal( );
        }

    }

    /**
     * Clears the locked property and the locking flag. On a device with continuous AF, in the
     * Preparing or Ready state, it restores the continuous mode for Photo or Video unless a
     * disable handle is held, then cancels every request and the driver focus. In any other
     * picture-taking state the property still says unlocked, but the driver mode is left as it
     * was.
     */
    private void unlockAutoFocusDirectlyInternal( )
    {
        if ( isAutoFocusLocked.getValue( ) )
        {
            m_IsFocusLocking = false;
            isAutoFocusLocked.setValue( propertyOwnerKey, false );

            // unlock focus
            if ( getCameraThread( ).isContinuousAFSupported.getValue( ) )
            {

                CameraThread cameraThread = this.getCameraThread( );
                switch ( cameraThread.takingPictureState.getValue( ) )
                {
                    case Preparing:
                    case Ready:
                        CameraController cc = getCameraThread( ).getCameraController( );
                        if ( m_ContiAFDisableHandles.size( ) == 0 && cc != null )
                        {

                            switch ( getCameraMode( ) )
                            {
                                case Photo:
                                    cc.setFocusMode( "continuous-picture" );
                                    break;

                                case Video:
                                    cc.setFocusMode( "continuous-video" );
                                    break;
                                default:
                                    LOG.W( TAG, "unlockAutoFocusDirectlyInternal() - Unknown camera mode : " + getCameraMode( ) );
                                    // An unrecognized camera mode returns before the requests and
                                    // the driver focus are cancelled.
                                    return;

                            }
                            cc.doSetCameraParameters( );
                        }

                        // Cancelling all requests also ends a LockFocus run that is still in
                        // progress.
                        this.cancelAllAutoFocus( );

                        this.cancelAutoFocusDirectly( );
                        break;

                    default:
                        LOG.W( TAG, "unlockAutoFocusDirectlyInternal() - Cannot unlock AF, taking picture state : " + cameraThread.takingPictureState.getValue( ) );
                }
            }
        }

    }

    /**
     * Drops every lock handle regardless of owner. Manual capture uses it, and it does nothing
     * when no lock is held.
     */
    final void unlockAutoFocus( )
    {
        if ( !m_LockHandles.isEmpty( ) )
        {
            LOG.V( TAG, "unlockAutoFocus() - Clear lock handles" );
            m_LockHandles.clear( );
            unlockAutoFocusDirectlyInternal( );
        }
    }

    /**
     * Publishes the driver's "current-focus-step" parameter and its focus distance as read-only
     * properties. If reading the step fails, the step is published as 0 and the distance is still
     * read.
     */
    final void updateFocusDistance( )
    {
        CameraController cc = getCameraController( );
        int focusStep = 0;
        try
        {
            focusStep = cc.getIntCameraParameter( "current-focus-step" );
        }
        catch ( Throwable e )
        {
            LOG.E( TAG, "updateFocusDistance() - Cannot get manual focus current step" );
        }
        float focusDistance = cc.getFocusDistance( );
        this.setReadOnlyProperty( PROPERTY_FOCUS_STEP, focusStep );
        this.setReadOnlyProperty( PROPERTY_FOCUS_DISTANCE, focusDistance );
    }
}
