/*
 * Keeps a connection to a remote dual-lens service, hands it the paths of saved dual-lens images,
 * and aborts or resumes its work as camera state changes. Initialization registers listeners for
 * activity pause, camera mode, recording, picture taking, the isZoeActive flag, and capture and
 * media-save events, then binds the service. Saved images are filtered in onMediaSaved, queued in
 * m_FilePathQueue, and sent to the service by startDualLensService once no picture or recording is
 * in progress. Suspension is counted through handles, and unbinding on pause waits until every
 * tracked capture has saved its last media, failed or been canceled.
 */
package com.htc.camera.duallens;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.SessionHandle;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.zoe.IZoeController;
import com.htc.duallensservice.IDuallensService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

final class DualLensServiceManager extends DualLensService
{
    //======================================== Fields ========================================
    private DualLensServiceConnection        m_DualLensServiceConnection;
    /**
     * Remote proxy. It is null until onServiceConnected runs, after a disconnect, and after
     * unbindService, so every call site checks it for null first.
     */
    private IDuallensService                 m_DualLensService;
    /**
     * Stays null when no such component exists, so every use is guarded.
     */
    private IZoeController                   m_ZoeController;
    /**
     * Written only in handleMessage. While it is true, the capture list emptying out unbinds the
     * service.
     */
    private boolean                          m_IsActivityPaused;
    /**
     * Holds the result of bindService, so unbindService is only called for a binding the system
     * accepted.
     */
    private boolean                          m_IsServiceBound;
    /**
     * Paths waiting for the service, in save order. Only startDualLensService drains the queue.
     */
    private final Queue<String>              m_FilePathQueue       = new LinkedList<String>();
    /**
     * Captures that have started but have not yet saved their last media, failed or been canceled.
     * Duplicates are allowed, and each remove drops one occurrence.
     */
    final ArrayList<CaptureHandle>           m_OnGoingCaptures     = new ArrayList<CaptureHandle>();
    /**
     * One entry per handle from suspendDualLensService. Any entry keeps the service suspended.
     */
    private final ArrayList<Handle>          m_SuspensionHandles   = new ArrayList<Handle>();

    //======================================== Constants ========================================
    private static final int MSG_ACTIVITY_PAUSE = 10001;
    /**
     * Posted from the activity's pause listener and handled in handleMessage.
     */
    private static final int MSG_ACTIVITY_RESUME = 10002;

    //======================================= Constructors ========================================
    DualLensServiceManager(CameraThread cameraThread)
    {
        super("Dual-lens Service Manager", true, cameraThread, false);
    }

    //======================================= Methods ========================================
    private void bindService()
    {
        // A non-null connection means binding was already attempted, so repeated resumes don't
        // bind twice until unbindService clears the field.
        if (m_DualLensServiceConnection == null)
        {
            // Setting the package makes the intent explicit, which Android requires when binding a
            // service.
            Intent intent = new Intent("com.htc.duallensservice.ConnectRemoteService");
            intent.setPackage("com.htc.album");
            try
            {
                // startService returns null when no matching service exists. In that case no
                // connection is created, and the next resume retries. If bindService returns
                // false, the connection is kept, but the bound flag stays false, so unbindService
                // only clears it.
                if (getCameraActivity().startService(intent) != null)
                {
                    LOG.V(TAG, "bindService() - Bind dual-lens service");
                    m_DualLensServiceConnection = new DualLensServiceConnection();
                    m_IsServiceBound = getCameraActivity().bindService(intent, m_DualLensServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                {
                    LOG.W(TAG, "bindService() - Fail to start dual-lens service");
                }
            }
            catch (Throwable throwable)
            {
                // Failures are logged and swallowed, so initialization and resume go on without
                // the service.
                LOG.E(TAG, "bindService() - Fail to start dual-lens service", throwable);
            }
        }
    }

    private boolean canResumeDualLensService()
    {
        // Checks run in order: suspension handles, then isZoeActive, then video mode. Any one of
        // them blocks a resume that is not forced.
        if (m_SuspensionHandles.size() > 0)
        {
            LOG.W(TAG, "canResumeDualLensService() - Service is suspended by other component");
            return false;
        }
        else if (m_ZoeController != null && m_ZoeController.isZoeActive.getValue())
        {
            LOG.W(TAG, "canResumeDualLensService() - Zoe is active");
            return false;
        }
        else if (getCameraMode().equals(CameraMode.Video))
        {
            LOG.W(TAG, "canResumeDualLensService() - Camera mode is video");
            return false;
        }
        return true;
    }

    @Override
    protected void deinitializeOverride()
    {
        // Unbinding first also forces a resume, so the remote service isn't left aborted.
        unbindService();
        super.deinitializeOverride();
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // When captures are still pending, unbinding is deferred. onMediaSaved or
            // onCaptureFailedOrCanceled does it once the list empties.
            case MSG_ACTIVITY_PAUSE :
                m_IsActivityPaused = true;
                if (m_OnGoingCaptures.size() == 0)
                {
                    LOG.V(TAG, "handleMessage() - Activity is paused, unbind service");
                    unbindService();
                }
                else
                {
                    LOG.W(TAG, "handleMessage() - Activity is paused but not all media are saved, unbind service later");
                }
                break;

            case MSG_ACTIVITY_RESUME :
                m_IsActivityPaused = false;
                // Does nothing if the connection survived a pause because captures were still
                // pending.
                bindService();
                break;

            default :
                super.handleMessage(msg);
                break;
        }
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        // Get component
        m_ZoeController = this.getCameraThreadComponent(IZoeController.class);

        // Register events
        CameraThread cameraThread = this.getCameraThread();
        // The listener is attached on the activity side. Its callbacks only post messages, so the
        // pause flag and binding change only inside handleMessage.
        this.getCameraActivity().invokeAsync(new Runnable()
        {
            @Override
            public void run()
            {
                HTCCamera cameraActivity = getCameraActivity();
                cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>()
                {
                    @Override
                    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
                    {
                        if (e.newValue)
                        {
                            // Dropping the pending opposite message collapses quick pause/resume
                            // toggles into the latest state.
                            removeMessages(MSG_ACTIVITY_RESUME);
                            sendMessage(DualLensServiceManager.this, MSG_ACTIVITY_PAUSE, true);
                        }
                        else
                        {
                            removeMessages(MSG_ACTIVITY_PAUSE);
                            sendMessage(DualLensServiceManager.this, MSG_ACTIVITY_RESUME, true);
                        }
                    }
                });

                // Covers an activity that was already paused before the listener existed.
                if (cameraActivity.isActivityPaused.getValue())
                {
                    sendMessage(DualLensServiceManager.this, MSG_ACTIVITY_PAUSE);
                }
            }
        });
        cameraThread.mode.addChangedCallback(new PropertyChangedListener<CameraMode>()
        {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e)
            {
                // Video mode aborts the service. Any other mode tries to resume, which still goes
                // through canResumeDualLensService.
                if (e.newValue == CameraMode.Video)
                {
                    suspendDualLensServiceInternal();
                }
                else
                {
                    resumeDualLensServiceInternal(false);
                }
            }
        });
        cameraThread.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>()
        {
            @Override
            public void onPropertyChanged(Property<RecordingState> property, PropertyChangedEventArgs<RecordingState> e)
            {
                switch (e.newValue)
                {
                    // Starting aborts the service and Ready tries to resume. Other states are
                    // ignored, so the service stays aborted through the whole recording.
                    case Starting	:
                        suspendDualLensServiceInternal();
                        break;

                    case Ready	:
                        resumeDualLensServiceInternal(false);
                        break;

                    default :
                        break;
                }
            }
        });
        // Entering Ready resumes the service. The resume then drains paths that
        // startDualLensService deferred while a picture was in progress.
        this.legacyTriggers.add(new Trigger(cameraThread.takingPictureState, TakingPictureState.Ready)
        {
            @Override
            protected void onEnter()
            {
                resumeDualLensServiceInternal(false);
            }
        });
        if (m_ZoeController != null)
        {
            m_ZoeController.isZoeActive.addChangedCallback(new PropertyChangedListener<Boolean>()
            {
                @Override
                public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
                {
                    if (e.newValue)
                    {
                        suspendDualLensServiceInternal();
                    }
                    else
                    {
                        resumeDualLensServiceInternal(false);
                    }
                }
            });
        }
        // Cancellation and failure both remove the capture, since neither reaches a last saved
        // media.
        cameraThread.captureCanceledEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                onCaptureFailedOrCanceled(e.captureHandle);
            }
        });
        cameraThread.captureFailedEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                onCaptureFailedOrCanceled(e.captureHandle);
            }
        });
        cameraThread.captureStartedEvent.addHandler(new EventHandler<CaptureEventArgs>()
        {
            @Override
            public void onEventReceived(Event<CaptureEventArgs> event, Object sender, CaptureEventArgs e)
            {
                // Balanced by removal on the last saved media, or on failure or cancellation.
                m_OnGoingCaptures.add(e.captureHandle);
            }
        });
        cameraThread.addEventHandler(CameraThread.EVENT_MEDIA_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> key, MediaSaveEventArgs e)
            {
                onMediaSaved(e);
            }
        });

        // Bind dual-lens service
        this.bindService();
    }

    //---- onCaptureFailedOrCanceled ----
    final void onCaptureFailedOrCanceled(CaptureHandle captureHandle)
    {
        // Unbinds only when the handle was actually tracked, the activity is paused, and the list
        // is now empty. Example: paused with two captures, the first failure leaves one and
        // nothing happens, and the second empties the list and unbinds.
        if (captureHandle != null && m_OnGoingCaptures.remove(captureHandle) && m_IsActivityPaused && m_OnGoingCaptures.size() == 0)
        {
            LOG.W(TAG, "onCaptureFailedOrCanceled() - Activity is paused and all media are saved, unbind service");
            unbindService();
        }
    }

    //---- onServiceBound ----
    private void onServiceBound(IDuallensService dualLensService)
    {
        LOG.W(TAG, "onServiceBound() - Dual-lens service connected");
        m_DualLensService = dualLensService;

        // Check state again
        if (!this.canResumeDualLensService())
        {
            this.suspendDualLensServiceInternal();
        }
    }

    //---- onMediaSaved ----
    final void onMediaSaved(MediaSaveEventArgs e)
    {
        // Removal comes before any filtering, so every last-media event updates the list, whatever
        // kind of file it is.
        if (e.captureHandle != null && e.isLastMediaInCapture)
        {
            m_OnGoingCaptures.remove(e.captureHandle);
        }
        try
        {
            // Only process image files
            if (!e.mediaInfo.isImage())
            {
                return;
            }
            if (e.mediaInfo.filePath == null)
            {
                return;
            }

            // The image is not dual-lens, don't process
            if (e.mediaInfo.isDualLens == null || !e.mediaInfo.isDualLens)
            {
                return;
            }

            // Only process the following kinds of images :
            // 1. The last image in capture, except burst images other than the cover
            // 2. A cover image which is not a Zoe image
            if (e.isLastMediaInCapture)
            {
                if (e.mediaInfo.filePath.fileName.matches(".+_BURST.+") && !e.mediaInfo.filePath.fileName.matches(".+_COVER\\..+"))
                {
                    return;
                }
            }
            else
            {
                if (!e.mediaInfo.filePath.fileName.matches(".+_COVER\\..+") || e.mediaInfo.filePath.fileName.matches("^ZOE_.+"))
                {
                    return;
                }
            }

            // Dual-lens service may not be created yet
            if (m_DualLensService == null)
            {
                LOG.W(TAG, "onMediaSaved() - No dual-lens service");
                return;
            }
            // Queued first. startDualLensService may keep it for later if a picture or recording
            // is in progress.
            m_FilePathQueue.add(e.mediaInfo.getFullPath());
            this.startDualLensService();
        }
        finally
        {
            // If activity has been paused and all save medias are saved, unbind dual-lens service now
            if (this.m_IsActivityPaused && m_OnGoingCaptures.size() == 0)
            {
                LOG.W(TAG, "onMediaSaved() - Activity is paused and all media are saved, unbind service");
                unbindService();
            }
        }
    }

    //---- resumeDualLensService ----
    @Override
    public void resumeDualLensService(Handle sessionHandle)
    {
        // Check thread
        this.threadAccessCheck();

        // Check handle
        LOG.V(TAG, "resumeDualLensService() - Handle : ", sessionHandle);
        // Null and unknown handles are rejected. Because remove drops the handle, each handle
        // resumes at most once.
        if (sessionHandle == null)
        {
            LOG.W(TAG, "resumeDualLensService() - Null handle");
            return;
        }
        if (!m_SuspensionHandles.remove(sessionHandle))
        {
            LOG.W(TAG, "resumeDualLensService() - Invalid handle");
            return;
        }
        // Only releasing the last handle resumes, and canResumeDualLensService can still refuse.
        if (m_SuspensionHandles.size() == 0)
        {
            resumeDualLensServiceInternal(false);
        }
    }

    //---- resumeDualLensServiceInternal ----
    final void resumeDualLensServiceInternal(boolean forceResume)
    {
        if (m_DualLensService != null)
        {
            // forceResume skips the state checks. unbindService uses it so the remote side isn't
            // left aborted.
            if (!forceResume && !this.canResumeDualLensService())
            {
                LOG.W(TAG, "resumeDualLensServiceInternal() - Resume service later");
            }
            else
            {
                // Resume service
                try
                {
                    LOG.V(TAG, "resumeDualLensServiceInternal()");
                    m_DualLensService.resume();
                }
                catch (Throwable throwable)
                {
                    LOG.E(TAG, "resumeDualLensServiceInternal() - Fail to resume dual-lens service", throwable);
                }

                // Initialize engine
                this.startDualLensService();
            }
        }
    }

    @Override
    public boolean setDualLensServiceState(final String state)
    {
        // Called off the dependency thread, it returns invokeAsync's result rather than the
        // outcome of forceWarp.
        if (!this.isDependencyThread())
        {
            LOG.V(TAG, "setWarpOperation(", state, ") - Called from another thread");
            return this.invokeAsync(new Runnable()
            {
                @Override
                public void run()
                {
                    setDualLensServiceState(state);
                }
            });
        }
        if (m_DualLensService == null)
        {
            LOG.W(TAG, "setWarpOperation() - No dual-lens service");
            return false;
        }

        // Set operation
        try
        {
            LOG.V(TAG, "setWarpOperation(", state, ")");
            // Returns true only when the remote call completes without a RemoteException.
            m_DualLensService.forceWarp(state);
            return true;
        }
        catch (RemoteException e)
        {
            LOG.E(TAG, "setWarpOperation() - Fail to set warp operation", e);
        }
        return false;
    }

    private void startDualLensService()
    {
        if (m_FilePathQueue.size() == 0)
        {
            return;
        }
        if (m_DualLensService == null)
        {
            LOG.W(TAG, "startDualLensService() - No dual-lens service");
            return;
        }

        // Check camera state
        CameraThread cameraThread = this.getCameraThread();
        // Paths stay queued while a picture is in progress. A later resume, such as the Ready
        // trigger, drains them.
        switch (cameraThread.takingPictureState.getValue())
        {
            case Starting :
            case TakingPicture : 
            case Processing : 
                LOG.W(TAG, "startDualLensService() - Taking picture state is " + cameraThread.takingPictureState + ", start service later");
                return;
                
            default :
                break;
        }
        switch (cameraThread.recordingState.getValue())
        {
            case Starting :
            case Started :
            case Pausing :
            case Resuming :
            case Stopping :
                LOG.W(TAG, "startDualLensService() - Recording state is " + cameraThread.recordingState + ", start service later");
                return;

            default :
                break;
        }

        // Dual-lens engine
        while (m_FilePathQueue.size() > 0)
        {
            String filePath = m_FilePathQueue.poll();
            try
            {
                LOG.V(TAG, "startDualLensService() - File path : ", filePath);
                m_DualLensService.initalizeEngine(filePath, "CameraShot");
            }
            catch (Throwable throwable)
            {
                LOG.E(TAG, "startDualLensService() - Fail to notify dual-lens service", throwable);
            }
        }
    }

    @Override
    public Handle suspendDualLensService()
    {
        // Check thread
        this.threadAccessCheck();

        // Check state
        if (!this.isRunning())
        {
            LOG.W(TAG, "suspendDualLensService() - Component is not running");
            return null;
        }

        // Create handle
        SessionHandle sessionHandle = new SessionHandle("DualLensServiceSuspension");
        m_SuspensionHandles.add(sessionHandle);
        LOG.V(TAG, "suspendDualLensService() - Handle : ", sessionHandle, ", handle count : ", m_SuspensionHandles.size());
        // Only the first handle aborts the service. Example: two suspends cause one abort.
        // Resuming with the first handle leaves one entry and nothing happens, and releasing the
        // second resumes the service.
        if (m_SuspensionHandles.size() == 1)
        {
            this.suspendDualLensServiceInternal();
        }
        return sessionHandle;
    }

    //---- suspendDualLensServiceInternal  ----
    final void suspendDualLensServiceInternal()
    {
        // With no proxy this is a no-op. onServiceBound rechecks the state when a connection
        // arrives.
        if (m_DualLensService != null)
        {
            try
            {
                LOG.V(TAG, "suspendDualLensServiceInternal()");
                m_DualLensService.abort();
            }
            catch (Throwable throwable)
            {
                LOG.E(TAG, "suspendDualLensServiceInternal() - Fail to abort dual-lens service", throwable);
            }
        }
    }

    //---- unbindService ----
    private void unbindService()
    {
        if (m_DualLensServiceConnection != null)
        {
            // Resume dual-lens service immediately before unbind it
            this.resumeDualLensServiceInternal(true);

            // Unbind dual-lens service
            if (m_IsServiceBound)
            {
                try
                {
                    LOG.V(TAG, "unbindService() - Unbind dual-lens service");
                    getCameraActivity().unbindService(m_DualLensServiceConnection);
                }
                catch (Throwable throwable)
                {
                    LOG.E(TAG, "unbindService() - Fail to unbind service", throwable);
                }
                finally
                {
                    // Cleared even if unbinding throws, so a second unbind is never attempted.
                    m_IsServiceBound = false;
                }
            }
            // Cleared even when binding had failed, so the next bindService starts over.
            m_DualLensServiceConnection = null;
            m_DualLensService = null;
        }
    }

    //======================================= Inner/Anonymous Classes ========================================
    private final class DualLensServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Stub.asInterface wraps the binder in the AIDL proxy used by every remote call.
            onServiceBound(IDuallensService.Stub.asInterface(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            LOG.W(TAG, "onServiceConnected() - Dual-lens service disconnected");
            // The connection object is kept, so bindService won't bind again. The system may call
            // onServiceConnected again if the service restarts.
            m_DualLensService = null;
        }
    }
}
