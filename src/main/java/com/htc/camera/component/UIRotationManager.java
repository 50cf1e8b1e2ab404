/*
 * Turns device orientation readings into the shared UI rotation property. It damps rapid
 * back-and-forth changes, honours named rotation locks and, when the feature is enabled, clears a
 * temporary fake rotation once the user interacts. Readings enter through the
 * OrientationEventListener callback, or through polled accelerometer values until the listener's
 * first callback, and both paths end in onRotationChanged(actual, force). That method updates the
 * rotation property, the camera thread's capture rotation and the navigation bar. The list of lock
 * handles and the isRotationLocked property decide whether readings are applied now or replayed
 * from m_LastDeviceOrientation at the last unlock.
 */
package com.htc.camera.component;

import android.os.Message;
import android.os.SystemClock;
import android.view.OrientationEventListener;

import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.IZoomBar;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraType;
import com.htc.camera.base.EventKey;
import com.htc.camera.effect.IEffectControlUI;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ui.IViewfinder;

import java.util.ArrayList;

/**
 * This component manages the current UI rotation.
 */
final class UIRotationManager extends IUIRotationManager
{
    /**
     * Counts consecutive rotation changes that arrive less than 600 ms apart. It stops at
     * SHAKE_PREVENTION_THRESHOLD and is reset to 0 by a slower change or by exitShakePrevention.
     */
    private int m_ShakePreventionCounter;
    /**
     * While true, rotation changes are recorded in m_ActualRotation but not applied;
     * exitShakePrevention clears it and replays the recorded rotation.
     */
    private boolean m_IsShakePreventionEntered;
    /**
     * Elapsed-realtime timestamp of the last call to onRotationChanged that got past the
     * same-rotation check, including calls whose rotation was withheld.
     */
    private long m_LastRotationChangeTime;
    /**
     * Last rotation passed to onRotationChanged, whether or not it was applied; it serves both as
     * the repeat filter and as the value replayed after shake prevention. Setting it to null
     * forces the next request through.
     */
    UIRotation m_ActualRotation;
    /**
     * Queue used to enable or disable the listener off the caller's thread; when no such component
     * is found the runnables run inline.
     */
    private TaskQueueComponent m_SharedBackgroundWorker;
    /** Indicate whether the first rotation change event is received after enable the orientation listener. **/
    private boolean m_IsFirstOrientationChange;
    /**
     * Each positive count discards one listener callback before any property is touched;
     * startOrientationListener sets it to 0.
     */
    private int m_OrientationDropCounter;

    /**
     * Five fast changes in a row switch shake prevention on.
     */
    private static final int SHAKE_PREVENTION_THRESHOLD = 5;
    /**
     * Handler message ids: the exit message is posted with a 300 ms delay, and the polling message
     * repeats every 100 ms until accelerometer data exists.
     */
    private static final int MESSAGE_EXIT_SHAKE_PREVENTION = 10001;
    private static final int MESSAGE_POLLING_GSENSOR = 10002;

    /**
     * Initialize a new instance of UIRotationManager class.
     * @param cameraActivity The camera activity to which the UIRotationManager is registered.
     */
    UIRotationManager(HTCCamera cameraActivity)
    {
        super("UI Rotation Manager", true, cameraActivity, false);
        this.isRotationLocked.enableLogs(4);
        this.rotation.enableLogs(4);

        // Create orientation listener.
        this.m_OrientationListener = new OrientationEventListener(cameraActivity)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Forwards each reading, in degrees or ORIENTATION_UNKNOWN, to the outer class.
                UIRotationManager.this.onOrientationChanged(orientation);
            }
        };

        // Update property value.
        this.disableFakeUIRotation();
        this.disableUIRotationChangeNotification();
    }

    /**
     * The runnable to start orientation listener.
     */
    private final Runnable m_StartOrientationListenerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Checked again when the task actually runs, because a queued enable may execute after
            // the component has stopped.
            if(UIRotationManager.this.isRunningOrInitializing())
            {
                UIRotationManager.this.m_OrientationListener.enable();
                LOG.V(UIRotationManager.this.TAG, "Orientation listener enabled");
            }
        }
    };

    /**
     * The runnable to stop orientation listener.
     */
    private final Runnable m_StopOrientationListenerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            UIRotationManager.this.m_OrientationListener.disable();
            // Clearing this lets the accelerometer polling path apply an orientation again until a
            // fresh listener callback arrives.
            UIRotationManager.this.m_IsOrientationListenerChanged = false;
            LOG.V(UIRotationManager.this.TAG, "Orientation listener disabled");
        }
    };

    /**
     * Enter the shake prevention.
     */
    private void enterShakePrevention()
    {
        LOG.V(this.TAG, "enterShakePrevention()");
        // Without a running listener, the flag is not set and no exit message is posted.
        if(!this.isOrientationListenerStarted.getValue())
        {
            LOG.W(this.TAG, "enterShakePrevention() - Orientation listener is not started");
            return;
        }

        // Enter shake prevention.
        this.m_IsShakePreventionEntered = true;
        // The exit message ends prevention 300 ms later and applies whatever rotation was
        // requested last.
        this.sendMessage(this, MESSAGE_EXIT_SHAKE_PREVENTION, 300, true);
    }

    /**
     * Exit the shake prevention.
     */
    private void exitShakePrevention()
    {
        LOG.V(this.TAG, "exitShakePrevention()");
        if(this.m_IsShakePreventionEntered)
        {
            this.m_IsShakePreventionEntered = false;
            this.m_ShakePreventionCounter = 0;
            // Drops any still-pending exit message so a stop-triggered exit does not replay a
            // second time.
            this.removeMessages(MESSAGE_EXIT_SHAKE_PREVENTION);

            UIRotation actualRotation = this.m_ActualRotation;
            // Nulling the stored rotation defeats the same-rotation check so the withheld value is
            // applied. Example: exit fires 300 ms after the last change, so that change counts as
            // fast; the counter was just reset to 0, so it only rises to 1 and the rotation goes
            // through.
            this.m_ActualRotation = null;
            this.onRotationChanged(actualRotation);
        }
    }

    /**
     * -1 means no reading yet. Each known listener reading overwrites it, and the stopping handler
     * sets it to 0.
     */
    int m_LastDeviceOrientation = -1;

    @Override
    public int getAvailableDeviceOrientation(){
        // Callers get 0 while no reading has arrived.
        return (m_LastDeviceOrientation!=-1)? m_LastDeviceOrientation : 0;
    }

    @Override
    protected void handleMessage(Message message)
    {
        switch(message.what)
        {
            case MESSAGE_EXIT_SHAKE_PREVENTION:
            {
                this.exitShakePrevention();
                break;
            }
            case MESSAGE_POLLING_GSENSOR:
            {
                // Polling is only a fallback until the listener reports; after its first callback,
                // listener readings take over and polling results are ignored.
                if(!m_IsOrientationListenerChanged){
                    int deviceOrientation = getGSensorOrientation();
                    // -2 is getGSensorOrientation's marker for all-zero accelerometer values.
                    if(deviceOrientation==-2){// No accelerometer values yet, poll again
                        sendMessage(this, MESSAGE_POLLING_GSENSOR, 100, true);
                        break;
                    }
                    UIRotation actualRotation = UIRotation.fromDeviceOrientation(deviceOrientation);
                    // Passing false leaves the capture rotation untouched for polled readings.
                    this.onRotationChanged(actualRotation, false);
                }
                break;
            }
            default:
            {
                super.handleMessage(message);
                break;
            }
        }
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        // Get UI component.
        this.m_SharedBackgroundWorker = this.getUIComponent(TaskQueueComponent.class);
        // May be null; the preview trigger below is then skipped and an error is logged.
        IViewfinder viewfinder = this.getUIComponent(IViewfinder.class);

        // Add event handler and callback.
        final HTCCamera cameraActivity = this.getCameraActivity();
        // With fake rotation enabled, opening a popup counts as user interaction and clears the
        // fake rotation.
        if(FeatureConfig.isInitialFakeRotationEnabled())
        {
            cameraActivity.popupOpeningEvent.addHandler(new EventHandler<EventArgs>()
            {
                @Override
                public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args)
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });
        }
        // On resume, unless locked, the rotation is set back to SCREEN_ROTATION without moving the
        // capture rotation, and the fake landscape rotation is restored.
        cameraActivity.addEventHandler(HTCCamera.EVENT_RESUMING, new com.htc.camera.base.EventHandler<com.htc.camera.base.EventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<com.htc.camera.base.EventArgs> key, com.htc.camera.base.EventArgs args)
            {
                if(!UIRotationManager.this.isRotationLocked.getValue())
                {
                    UIRotationManager.this.onRotationChanged(UIRotation.SCREEN_ROTATION, false);
                    if(FeatureConfig.isInitialFakeRotationEnabled())
                    {
                        UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, UIRotation.Landscape);
                    }
                }
            }
        });
        cameraActivity.addEventHandler(HTCCamera.EVENT_STOPPING, new com.htc.camera.base.EventHandler<com.htc.camera.base.EventArgs>()
        {
            @Override
            public void onEventReceived(Object sender, EventKey<com.htc.camera.base.EventArgs> key, com.htc.camera.base.EventArgs args)
            {
                if(!UIRotationManager.this.isRotationLocked.getValue())
                {
                    // Written directly rather than through onRotationChanged, so shake timing,
                    // capture rotation and the navigation bar are left as they were.
                    UIRotationManager.this.m_ActualRotation = UIRotation.SCREEN_ROTATION;
                    if (FeatureConfig.isInitialFakeRotationEnabled()) {
                        UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, UIRotation.Landscape);
                    }
                    UIRotationManager.this.rotation.setValue(UIRotationManager.this.propertyOwnerKey, UIRotation.SCREEN_ROTATION);
                }
                // Reset last device orientation when the activity is stopping.
                m_LastDeviceOrientation=0;
            }
        });
        cameraActivity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
            {
                // Pausing stops the listener. Resuming resets capture rotation to landscape; the
                // first reading after restart overwrites it when rotation is unlocked.
                if(args.newValue)
                {
                    UIRotationManager.this.stopOrientationListener();
                }
                else
                {
                    // Reset capture rotation to landscape.
                    UIRotationManager.this.getCameraThread().setCaptureRotation(UIRotation.Landscape);
                }
            }
        });
        cameraActivity.isAccelerometerStarted.addChangedCallback(new PropertyChangedListener<Boolean>()
        {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args)
            {
                // A fresh accelerometer start triggers an immediate poll unless rotation is locked
                // or the listener has already reported; stopping the accelerometer cancels pending
                // polls.
                if(args.newValue){
                    if(!UIRotationManager.this.isRotationLocked.getValue() && !UIRotationManager.this.m_IsOrientationListenerChanged){
                        UIRotationManager.this.sendMessage(UIRotationManager.this, MESSAGE_POLLING_GSENSOR, true);
                    }
                }
                else{
                    UIRotationManager.this.removeMessages(MESSAGE_POLLING_GSENSOR);
                }
            }
        });

        // Add trigger.
        if(viewfinder != null)
        {
            this.triggers.add(new com.htc.camera.data.Trigger<Boolean>(viewfinder, IViewfinder.PROPERTY_IS_PREVIEW_RESOURCE_READY, true)
            {
                @Override
                protected void onEnter()
                {
                    HTCCamera cameraActivity = UIRotationManager.this.getCameraActivity();
                    // Skipped on low-end devices and while paused; startOrientationListener itself
                    // ignores repeat calls while the listener is marked started.
                    if (!DisplayDevice.isLowEndDevice() &&
                            !cameraActivity.isActivityPaused.getValue())
                    {
                        UIRotationManager.this.startOrientationListener();
                    }
                }
            });
        }
        else
        {
            LOG.E(this.TAG, "initializeOverride() - No IViewFinder interface");
        }

        this.legacyTriggers.add(new Trigger(cameraActivity.isPreviewStarted, true)
        {
            @Override
            protected void onEnter()
            {
                // Preview start is a second entry point; both triggers may fire without enabling
                // the listener twice.
                UIRotationManager.this.startOrientationListener();
            }
        });

        // Each handler in this block clears fakeRotation on a user action: camera switch outside
        // pause, flash button, popup bubble, touch focus, leaving quick launch, record or capture
        // start, and dragging the effect or zoom bar.
        if(FeatureConfig.isInitialFakeRotationEnabled())
        {
            // Resolve UI component.
            IEffectControlUI effectControl = this.getUIComponent(IEffectControlUI.class);
            IZoomBar zoomBar = this.getUIComponent(IZoomBar.class);

            cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>()
            {
                @Override
                public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> args)
                {
                    HTCCamera cameraActivity = UIRotationManager.this.getCameraActivity();
                    // Camera type changes made while pausing or paused do not count as user
                    // interaction.
                    if (cameraActivity.isActivityPausing.getValue() ||
                            cameraActivity.isActivityPaused.getValue())
                    {
                        return;
                    }

                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });

            cameraActivity.flashButtonClickedEvent.addHandler(new EventHandler<EventArgs>()
            {
                @Override
                public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args)
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });

            this.legacyTriggers.add(new Trigger(cameraActivity.hasPopupBubble, true)
            {
                @Override
                protected void onEnter()
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });

            this.legacyTriggers.add(new Trigger(cameraActivity.isAutoFocusing, true)
            {
                @Override
                protected void onEnter()
                {
                    // Only touch-initiated focusing clears the fake rotation; other focus modes
                    // keep it.
                    if (UIRotationManager.this.getCameraActivity().focusMode.isValueEquals(AutoFocusMode.Touch))
                    {
                        UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                    }
                }
            });

            // Fires when the quick launch state turns false.
            this.legacyTriggers.add(new Trigger(cameraActivity.isQuickLaunchState, false)
            {
                @Override
                protected void onEnter()
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });

            this.legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Starting)
            {
                @Override
                protected void onEnter()
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });

            this.legacyTriggers.add(new Trigger(cameraActivity.takingPictureState, TakingPictureState.Starting)
            {
                @Override
                protected void onEnter()
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            });

            // Refresh capture rotation when the fake rotation is cleared.
            this.legacyTriggers.add(new Trigger(UIRotationManager.this.fakeRotation, null)
            {
                @Override
                protected void onEnter()
                {
                    // Once the fake rotation is gone, the capture rotation is realigned with the
                    // real rotation property.
                    UIRotationManager.this.getCameraThread().setCaptureRotation(UIRotationManager.this.rotation.getValue());
                }
            });

            // Listen effect control UI and zoom bar.
            EventHandler<EventArgs> touchedEventListener = new EventHandler<EventArgs>()
            {
                @Override
                public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args)
                {
                    UIRotationManager.this.fakeRotation.setValue(UIRotationManager.this.propertyOwnerKey, null);
                }
            };
            // Either component may be absent; the shared handler is attached only where present.
            if(effectControl != null)
            {
                effectControl.effectControlBarTrackingStartedEvent.addHandler(touchedEventListener);
            }
            if(zoomBar != null)
            {
                zoomBar.zoomBarTrackingStartedEvent.addHandler(touchedEventListener);
            }
        }

        // Start orientation listener.
        this.startOrientationListener();
    }

    /**
     * Returns null when not running. Only the first outstanding lock sets isRotationLocked and
     * applies its rotation; with one lock already held, a second lockRotation call just adds a
     * handle and its rotation argument is ignored.
     */
    @Override
    public Handle lockRotation(String name, UIRotation rotation)
    {
        LOG.V(this.TAG, "lockRotation('", name, "', ", rotation, ")");
        this.threadAccessCheck();

        // Check running state.
        if(!this.isRunning())
        {
            LOG.E(this.TAG, "lockRotation() - Component is not running");
            return null;
        }

        // Create handle.
        LockHandle handle = new LockHandle(name);
        this.m_LockHandles.add(handle);
        LOG.V(this.TAG, "lockRotation() - New handle : '", name, "' [", handle.hashCode() ,"]");
        LOG.V(this.TAG, "lockRotation() - Handle count : ", this.m_LockHandles.size());
        if(this.m_LockHandles.size() == 1)
        {
            // Lock rotation change.
            this.isRotationLocked.setValue(this.propertyOwnerKey, true);
            if (rotation != null) {
                // Nulling the stored rotation makes the requested rotation apply even if it equals
                // the last one; shake prevention can still hold it back.
                this.m_ActualRotation = null;
                this.onRotationChanged(rotation, false);
            }
            // Uses the rotation property rather than the argument, so the capture rotation matches
            // what was actually applied.
            this.getCameraThread().setCaptureRotation(this.rotation.getValue());
        }
        return handle;
    }

    /**
     * Set on every listener callback, including dropped and unknown ones, and cleared when the
     * listener is disabled; while true, accelerometer polling is not used.
     */
    boolean m_IsOrientationListenerChanged = false;
    final OrientationEventListener m_OrientationListener;

    /**
     * Every callback that is not dropped is stored in deviceOrientation. Only known angles update
     * m_LastDeviceOrientation, and they change rotation only when unlocked.
     */
    final void onOrientationChanged(int orientation)
    {
        this.m_IsOrientationListenerChanged = true;
        // Discard some orientation.
        if(this.m_OrientationDropCounter > 0) {
            --this.m_OrientationDropCounter;
            return;
        }

        // Update device orientation.
        this.deviceOrientation.setValue(this.propertyOwnerKey, orientation);
        // An unknown reading still reaches the deviceOrientation property, but rotation and the
        // last known angle are left unchanged.
        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
        {
            LOG.W(this.TAG, "onOrientationChanged() - Unknown orientation");
            return;
        }

        // Map orientation to UIRotation and change UI rotation.
        m_LastDeviceOrientation = orientation;
        // The first callback after a start passes null as the previous rotation, so the mapping is
        // not based on a rotation held from before the restart.
        UIRotation oldRotation = this.m_IsFirstOrientationChange ? null : this.rotation.getValue();
        UIRotation actualRotation = UIRotation.fromDeviceOrientation(oldRotation, orientation);
        // The first reading sets capture rotation at once when unlocked, replacing the landscape
        // default set on resume.
        if(this.m_IsFirstOrientationChange && !this.isRotationLocked.getValue())
        {
            // Update capture rotation when receiving first orientation.
            this.getCameraThread().setCaptureRotation(actualRotation);
        }
        this.m_IsFirstOrientationChange = false;

        // While locked, the angle is kept only in m_LastDeviceOrientation, which unlockRotation
        // replays.
        if (!this.isRotationLocked.getValue()) {
            this.onRotationChanged(actualRotation);
        }
    }

    /**
     * Called when UI rotation change required.
     * @param actualRotation The actual UI rotation.
     */
    private void onRotationChanged(UIRotation actualRotation)
    {
        // Capture rotation follows only while the activity is not paused.
        this.onRotationChanged(actualRotation, !this.getCameraActivity().isActivityPaused.getValue());
    }

    /**
     * Called when UI rotation change required.
     * @param actualRotation The actual UI rotation.
     * @param forceCaptureRotation True to set capture rotation, false otherwise.
     */
    final void onRotationChanged(UIRotation actualRotation, boolean forceCaptureRotation)
    {
        // Apply same rotation.
        if(this.m_ActualRotation == actualRotation)
        {
            return;
        }
        this.m_ActualRotation = actualRotation;

        // Check shake changed.
        long ticks = SystemClock.elapsedRealtime();
        // Example: changes at 0, 300, 500, 800 and 1000 ms after a slow one raise the counter to
        // 1, 2, 3, 4 and then 5. The fifth change reaches the threshold, enters prevention and is
        // withheld.
        boolean isRotationChangedTooFast = ticks - this.m_LastRotationChangeTime < 600;
        this.m_LastRotationChangeTime = ticks;

        // Enter/exit shake prevention.
        if(isRotationChangedTooFast)
        {
            // The counter stays at five while changes keep coming fast, so each further fast
            // change re-enters prevention.
            if (this.m_ShakePreventionCounter < SHAKE_PREVENTION_THRESHOLD)
            {
                ++this.m_ShakePreventionCounter;
            }
            if (this.m_ShakePreventionCounter >= SHAKE_PREVENTION_THRESHOLD)
            {
                this.enterShakePrevention();
                return;
            }
        }
        else
        {
            // A slow change that arrives during prevention is dropped; the exit message applies
            // the latest rotation instead.
            if (this.m_IsShakePreventionEntered)
            {
                LOG.W(this.TAG, "onRotationChanged() - Shake prevention");
                return;
            }
            this.m_ShakePreventionCounter = 0;
        }

        // Remove fake rotation.
        if(FeatureConfig.isInitialFakeRotationEnabled())
        {
            if (!this.fakeRotation.isValueEquals(null)) {
                // A pending fake rotation is kept through a real change only when neither
                // condition holds, which includes being in quick launch state.
                if (this.rotation.equals(this.fakeRotation) ||
                        !this.getCameraActivity().isQuickLaunchState.getValue()) {
                    this.fakeRotation.setValue(this.propertyOwnerKey, null);
                }
            }
        }

        // Notify to other components.
        this.rotation.setValue(this.propertyOwnerKey, actualRotation);
        if (forceCaptureRotation) {
            this.getCameraThread().setCaptureRotation(actualRotation);
        }
        // The navigation bar receives the device orientation carried by the applied rotation.
        getCameraActivity().setNavBarAutoRotate(true, actualRotation.deviceOrientation);
    }


    /**
     * Start orientation listener of the camera device.
     */
    final void startOrientationListener()
    {
        // Check property value.
        if(!this.isOrientationListenerStarted.getValue())
        {
            // The started flag is set only when a sensor is supported and is set before a queued
            // enable runs; without a sensor, each call repeats the state reset below.
            LOG.V(this.TAG, "startOrientationListener()");
            if(DisplayDevice.supportSensor()) {
                if (this.m_SharedBackgroundWorker != null) {
                    this.m_SharedBackgroundWorker.enqueueTask(this.m_StartOrientationListenerRunnable);
                } else {
                    this.m_StartOrientationListenerRunnable.run();
                }
                this.isOrientationListenerStarted.setValue(this.propertyOwnerKey, true);
            }

            // Initialize property.
            this.m_IsFirstOrientationChange = true;
            this.m_OrientationDropCounter = 0;
        }
    }

    /**
     * Stop orientation listener of the camera device.
     */
    final void stopOrientationListener()
    {
        // Check property value.
        if(this.isOrientationListenerStarted.getValue())
        {
            // Stopping also ends shake prevention, which replays a withheld rotation; capture
            // rotation is skipped when the activity is paused.
            LOG.V(this.TAG, "stopOrientationListener()");
            if(DisplayDevice.supportSensor()) {
                if (this.m_SharedBackgroundWorker != null) {
                    this.m_SharedBackgroundWorker.enqueueTask(this.m_StopOrientationListenerRunnable);
                } else {
                    this.m_StopOrientationListenerRunnable.run();
                }
                this.isOrientationListenerStarted.setValue(this.propertyOwnerKey, false);
            }

            // Exit shake prevention.
            this.exitShakePrevention();
        }
    }

    @Override
    public void unlockRotation(Handle handle)
    {
        // Null, foreign and already removed handles are logged and ignored, so unlocking twice
        // leaves the lock count unchanged.
        this.threadAccessCheck();

        // Check running state.
        if(!this.isRunning())
        {
            LOG.E(this.TAG, "unlockRotation() - Component is not running");
            return;
        }

        // Check handle.
        if(handle == null)
        {
            LOG.W(this.TAG, "unlockRotation() - Null handle");
            return;
        }
        if(!(handle instanceof LockHandle))
        {
            LOG.E(this.TAG, "unlockRotation() - Invalid handle");
            return;
        }
        LOG.V(this.TAG, "unlockRotation('", handle.name, "' [", handle.hashCode() ,"])");

        // Remove handle.
        if(!this.m_LockHandles.remove(handle))
        {
            LOG.E(this.TAG, "unlockRotation() - Invalid handle");
            return;
        }
        LOG.V(this.TAG, "unlockRotation() - Handle count : ", this.m_LockHandles.size());
        // Only removing the last handle unlocks. Paused activities return to SCREEN_ROTATION;
        // otherwise the last known device angle is mapped and applied, or nothing happens if no
        // reading has arrived.
        if(this.m_LockHandles.size() == 0)
        {
            // Unlock rotation change.
            this.isRotationLocked.setValue(this.propertyOwnerKey, false);

            // Change rotation by device orientation.
            if(this.getCameraActivity().isActivityPaused.getValue())
            {
                this.onRotationChanged(UIRotation.SCREEN_ROTATION);
            }
            else if(m_LastDeviceOrientation != -1)
            {
                this.onRotationChanged(UIRotation.fromDeviceOrientation(m_LastDeviceOrientation));
            }
        }
    }

    /**
     * Handle for requesting rotation lock.
     */
    private static final class LockHandle extends Handle
    {
        /**
         * Initialize a new instance of the LockHandle class.
         * @param name The name of the handle.
         */
        public LockHandle(String name)
        {
            super(name);
        }
    }

    /**
     * Outstanding locks; each lockRotation call adds a new handle, and the changes from zero to
     * one handle and back toggle isRotationLocked.
     */
    private final ArrayList<LockHandle> m_LockHandles = new ArrayList<LockHandle>();

    /**
     * Get G-Sensor orientation
     * @return int
     */
    public int getGSensorOrientation()
    {
        int orientation = -1;
        float[] values = getCameraActivity().accelerometerValues.getValue();
        if(values[0] == 0.0F && values[1] ==0.0F && values[2] == 0.0F)
        {
            LOG.W(this.TAG, "GSensor X:"+values[0]+",Y:"+values[1]+",Z:"+values[2]);
            return -2;
        }
        // Negating the values yields the gravity vector the angle is computed from.
        float X = -values[0];
        float Y = -values[1];
        float Z = -values[2];

        // Requires the horizontal magnitude to be at least half of the Z component, meaning a tilt
        // of about 26.6 degrees or more from flat.
        if( (X * X + Y * Y) * 4.0F >= Z * Z)
        {
            // Degrees per radian.
            float OneEightyOverPi = 57.29577957855f;
            float rotang = (float)Math.atan2(-Y, X);
            // Example: values (0, 9.8, 0) give atan2(9.8, 0), which is 90 degrees, so the result
            // is 0. Values (9.8, 0, 0) give 180 degrees, so 90 - 180 = -90, which the loops below
            // turn into 270.
            orientation = 90 - Math.round(rotang * OneEightyOverPi);

            // Normalises the angle into the range 0 to 359.
            while(orientation >= 360)
            {
                orientation -= 360;
            }
            while(orientation < 0)
            {
                orientation += 360;
            }
        }
        LOG.V(this.TAG, "GSensor orientation:" + orientation);
        return orientation;
    }
}
