/*
 * Plays short sounds held in memory through a SoundPool, counts audio focus requests made to the
 * system audio service, adjusts volume and shows the volume panel on volume keys, and checks which
 * process holds the audio input. loadSoundToMemory registers a SoundHandle and starts an
 * asynchronous load. playInMemorySound returns a StreamHandle that either plays at once or waits
 * in its sound's pendingStreams until the load listener plays it, and stopInMemorySound stops or
 * unqueues that stream. The handle list, load flags and sound IDs are shared between callers and
 * the load callback, so they are read and written under the component's own monitor. Each focus
 * request raises a counter that delayed abandon messages lower, and deinitialization blocks new
 * requests before draining that counter.
 */
package com.htc.camera.component;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Build;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IAudioManager;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.Util;
import com.htc.camera.UIState;
import com.htc.camera.RecordingState;
import com.htc.camera.VolumeKeyType;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements IAudioManager on top of the platform audio service that the constructor obtains from
 * the activity.
 */
final class AudioManager extends ServiceCameraComponent implements IAudioManager
{
    /***************************************** Member Variable *****************************************/

    private static final     String                                       HTC_TAG                  = "AudioManager(Camera)";
    /**
     * Posted through sendMessage with a delay, so a requestAudioFocus call arriving in that window
     * can cancel it with removeMessages.
     */
    private static final     int                                          MSG_ABANDON_AUDIO_FOCUS  = 10001;
    /**
     * Posted with sendAsyncMessage and handled in handleAsyncMessage, which plays the StreamHandle
     * carried in the message.
     */
    private static final     int                                          MSG_PLAY_IN_MEMORY_SOUND = 10011;
    /**
     * Stream type the SoundPool uses when the shutter sound is forced. The constructor reads it by
     * reflection from the platform class and uses a fixed fallback if that fails. It is static, so
     * every construction overwrites it.
     */
    private static           int                                          STREAM_SYSTEM_ENFORCED;
    /**
     * The same value is passed to both requestAudioFocus and abandonAudioFocus, so the abandon
     * call names the same listener as the request.
     */
    private static final     android.media.AudioManager.OnAudioFocusChangeListener m_AudioFocusChangeListener = null;
    /**
     * Saved ring volume, or -1 when nothing is saved. restoreAudioStreamVolume writes it back and
     * resets it while holding the class lock.
     */
    private static volatile  int                                          m_OriginalVolumeRing   = -1;
    /**
     * Both adjustment flags are static and are cleared together under the class lock by
     * restoreAudioStreamVolume.
     */
    private static volatile  boolean                                      m_IsAlarmVolumeAdjusted;
    private static volatile  boolean                                      m_IsRingVolumeAdjusted;
    /**
     * Chooses the SoundPool stream type in resetSoundPool. It is read again on SIM operator
     * changes, and any change rebuilds the pool.
     */
    private                  boolean                                      m_ForceShutterSound    = FeatureConfig.forceSutterSound();
    /**
     * Ringer mode saved when muting on platforms older than N, or -1 when none is saved.
     */
    private                  int                                          m_OriginalRingMode     = -1;
    private                  SoundPool                                    m_SoundPool;
    /**
     * Guards the focus counter's decrement and the request gate, so a request cannot raise the
     * count after deinitialization has closed the gate.
     */
    private final            Object                                       m_AudioFocusLock       = new Object();
    /**
     * Number of focus requests that did not throw and have not yet been abandoned. The double
     * check in abandonAudioFocusInternal keeps it from going below zero.
     */
    private volatile         int                                          m_AudioFocusCount;
    /**
     * Cleared once by deinitializeOverride. After that, requestAudioFocus only logs a warning.
     */
    private volatile         boolean                                      m_CanRequestAudioFocus = true;
    final                    android.media.AudioManager                   m_SysAudioManager;
    /**
     * Every sound loaded so far. resetSoundPool reloads each one into the new pool, and the load
     * listener finds handles here by sound ID.
     */
    final                    ArrayList<SoundHandle>                       m_SoundHandles         = new ArrayList<SoundHandle>();
    final                    String[]                                     highPriorityProcessList = {"com.kineto.smartwifi"};
    /**
     * Runs onSimOperatorChanged on the dependency thread, posting it there with invokeAsync when
     * the property event arrives on another thread.
     */
    final                    PropertyChangedListener<String>              m_SimOperatorChangedCallback = new PropertyChangedListener<String>()
    {
        @Override
        public void onPropertyChanged(Object sender, PropertyKey<String> key, PropertyChangeEventArgs<String> args)
        {
            if (isDependencyThread())
            {
                onSimOperatorChanged();
            }
            else
            {
                invokeAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onSimOperatorChanged();
                    }
                });
            }
        }
    };
    /**
     * Marks a sound as loaded, then plays any streams that were requested before the load
     * finished.
     */
    private final            SoundPool.OnLoadCompleteListener             m_SoundLoadedListener  = new SoundPool.OnLoadCompleteListener()
    {
        @Override
        public void onLoadComplete(SoundPool soundPool, int soundId, int status)
        {
            LOG.V(HTC_TAG, "onLoadComplete(soundId=", soundId, ", status=", status, ")");
            // SoundPool reports a status of 0 for a successful load.
            boolean isLoaded = (status == 0);
            SoundHandle targetSound = null;
            // The sound is marked loaded whatever the status, so later plays go straight to the
            // pool. Queued streams are replayed only when the status is 0.
            synchronized(AudioManager.this)
            {
                for (SoundHandle sound : m_SoundHandles)
                {
                    if (sound.soundId == soundId)
                    {
                        sound.isLoaded = true;
                        targetSound = sound;
                        break;
                    }
                }
            }
            if (targetSound != null && isLoaded)
            {
                // The list is iterated outside the lock. This is safe because once isLoaded is
                // set, playInMemorySound no longer adds to it.
                for (StreamHandle stream : targetSound.pendingStreams)
                {
                    LOG.V(HTC_TAG, "onLoadComplete() - Play pending sound : ", stream.name, " [", stream.hashCode(), "]");
                    // With Bluetooth A2DP output, one-shot sounds (loop count 0) go through the
                    // async handler instead of playing on this callback. The same choice is made
                    // in the public playInMemorySound.
                    if (m_SysAudioManager.isBluetoothA2dpOn() && stream.loopCount == 0)
                    {
                        sendAsyncMessage(MSG_PLAY_IN_MEMORY_SOUND, 0, 0, stream);
                    }
                    else
                    {
                        playInMemorySound(stream);
                    }
                }
                // Clearing after replay means each queued stream plays once. On a failed load the
                // queue is left as it is.
                targetSound.pendingStreams.clear();
            }
        }
    };

    /***************************************** Constructor *****************************************/

    AudioManager(HTCCamera activity, CameraThread dependency)
    {
        // The system audio service must be set before the reflection below and before
        // resetSoundPool, which both use it.
        super("Audio Manager", true, activity, dependency, true);
        m_SysAudioManager = (android.media.AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        try
        {
            // The field is looked up by name. Any exception, such as a missing field, falls back
            // to a fixed value in the catch.
            Field field = m_SysAudioManager.getClass().getDeclaredField("STREAM_SYSTEM_ENFORCED");
            STREAM_SYSTEM_ENFORCED = field.getInt(m_SysAudioManager);
            LOG.V(HTC_TAG, "STREAM_SYSTEM_ENFORCED:" + STREAM_SYSTEM_ENFORCED);
        }
        catch (Exception e)
        {
            STREAM_SYSTEM_ENFORCED = 7;
        }
        // Runs last because the pool's stream type depends on m_ForceShutterSound and on
        // STREAM_SYSTEM_ENFORCED, which is set just above.
        resetSoundPool();
    }

    /***************************************** Protected method *****************************************/
    @Override
    protected void handleMessage(Message msg)
    {
        // Only the delayed abandon message is handled here. All other messages go to the base
        // component.
        switch(msg.what)
        {
            case MSG_ABANDON_AUDIO_FOCUS:
            {
                abandonAudioFocusInternal();
            }
            break;

            default:
            {
                super.handleMessage(msg);
            }
            break;
        }
    }

    @Override
    protected void handleAsyncMessage(Message msg)
    {
        switch(msg.what)
        {
            case MSG_PLAY_IN_MEMORY_SOUND:
            {
                // The stream given to sendAsyncMessage arrives as element 0 of an Object array.
                Object[] args = (Object[])msg.obj;
                playInMemorySound((StreamHandle)args[0]);
            }
            break;

            default:
            {
                super.handleAsyncMessage(msg);
            }
            break;
        }
    }

    @Override
    public void abandonAudioFocus()
    {
        // The abandon is deferred by 150 on this component's handler. A requestAudioFocus call in
        // between removes any pending abandon, so sounds played back to back do not drop focus and
        // take it again.
        sendMessage(this, MSG_ABANDON_AUDIO_FOCUS, 150);
    }

    private void abandonAudioFocusInternal()
    {
        // Unlocked pre-check. The count is checked again under the lock before the decrement, so
        // concurrent callers cannot push it below zero.
        if (m_AudioFocusCount <= 0)
        {
            return;
        }

        // Abandon audio focus
        synchronized (m_AudioFocusLock)
        {
            if (m_AudioFocusCount <= 0)
            {
                LOG.W(HTC_TAG, "abandonAudioFocusInternal() - Audio focus count is 0, skip abandon");
                return;
            }
            else
            {
                --m_AudioFocusCount;
            }
        }
        // The counter has already been lowered before this system call, so an abandon that throws
        // still reduces the count.
        if (m_SysAudioManager != null)
        {
            try
            {
                m_SysAudioManager.abandonAudioFocus(m_AudioFocusChangeListener);
            }
            catch (Exception e)
            {
                LOG.W(HTC_TAG, "MSG_ABANDON_AUDIO_FOCUS - Abandon audio focus failed");
            }
        }
    }

    @Override
    protected void deinitializeOverride()
    {
        // Mirrors the registration in initializeOverride and makes the same choice of thread:
        // directly on the UI thread, otherwise posted to the application.
        if(FeatureConfig.isSimCardStateMonitorNeeded())
        {
            if (getDependencyThreadType() == DependencyThreadType.UIThread)
            {
                CameraApplication.current().removePropertyChangedCallback(CameraApplication.PROPERTY_SIM_OPERATOR, m_SimOperatorChangedCallback);
            }
            else
            {
                CameraApplication.current().invokeAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CameraApplication.current().removePropertyChangedCallback(CameraApplication.PROPERTY_SIM_OPERATOR, m_SimOperatorChangedCallback);
                    }
                });
            }
        }

        // Released under the component monitor, so it cannot overlap a load, since loads run under
        // the same monitor.
        synchronized (this)
        {
            m_SoundPool.release();
        }

        LOG.W(HTC_TAG, "deinitializeOverride() - Abandon audio focus : " + m_AudioFocusCount);
        synchronized (m_AudioFocusLock)
        {
            // Closing the gate first stops new requests from raising the count while the loop
            // below drains it.
            m_CanRequestAudioFocus = false;
        }
        // Calls the internal abandon directly instead of posting delayed messages, so every
        // outstanding focus is released before the base deinitialization runs.
        while (m_AudioFocusCount > 0)
        {
            abandonAudioFocusInternal();
        }

        super.deinitializeOverride();
    }

    @Override
    public CameraMode getCameraMode()
    {
        // On the camera thread the mode is read from the thread's own property, and on any other
        // thread from the activity's copy. getCameraType below makes the same split.
        if (Thread.currentThread() == getCameraThread())
        {
            return getCameraThread().mode.getValue();
        }
        else
        {
            return getCameraActivity().cameraMode.getValue();
        }
    }

    @Override
    public CameraType getCameraType()
    {
        if (Thread.currentThread() == getCameraThread())
        {
            return getCameraThread().cameraType.getValue();
        }
        else
        {
            return getCameraActivity().cameraType.getValue();
        }
    }

    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        // The volume panel triggers and key handlers are registered only when initialization runs
        // on the main thread. The SIM callback further down is registered on any thread.
        final HTCCamera activity = getCameraActivity();
        if (Thread.currentThread() == activity.getMainLooper().getThread())
        {
            // Reset volume panel to portrait while the activity is paused
            legacyTriggers.add(new Trigger(activity.isActivityPaused, Boolean.valueOf(true))
            {
                @Override
                protected void onEnter()
                {
                    // Direction 0 is ADJUST_SAME, so the volume does not change, and no flag is
                    // passed, so no panel is shown.
                    setVolumePanelOrientation(UIRotation.Portrait, 0, false);
                }

                @Override
                protected void onExit()
                {
                    setVolumePanelOrientation(getUIRotation(), 0, false);
                }
            });

            // Update volume panel orientation when the action screen opens
            activity.actionScreenState.addChangedCallback(new com.htc.camera.property.PropertyChangedListener<UIState>()
            {
                @Override
                public void onPropertyChanged(Property<UIState> sender, PropertyChangedEventArgs<UIState> args)
                {
                    // Other action screen states are ignored. Only opening it refreshes the panel.
                    if (UIState.Opened == args.newValue)
                    {
                        setVolumePanelOrientation(getUIRotation(), 0, false);
                    }
                }
            });

            activity.keyDownEvent.addHandler(new EventHandler<KeyEventArgs>()
            {
                @Override
                public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs eventArgs)
                {
                    if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_UP || eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    {
                        // The key is consumed only when volume keys have no camera function and
                        // isVolumeKeyHintShown is true. While recording is starting, running or
                        // stopping, the key is still consumed but the volume is not changed.
                        if (getSettings().volumeKeyControlType.equals(VolumeKeyType.None) && getSettings().isVolumeKeyHintShown.getValue().booleanValue())
                        {
                            eventArgs.setHandled();
                            if(getCameraActivity().recordingState.getValue() != RecordingState.Starting
                                    && getCameraActivity().recordingState.getValue() != RecordingState.Started
                                    && getCameraActivity().recordingState.getValue() != RecordingState.Stopping)
                            {
                                if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                                {
                                    // Raises or lowers the volume by one step and passes
                                    // FLAG_SHOW_UI so the system panel appears.
                                    setVolumePanelOrientation(getUIRotation(), android.media.AudioManager.ADJUST_RAISE, true);
                                }
                                else if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                                {
                                    setVolumePanelOrientation(getUIRotation(), android.media.AudioManager.ADJUST_LOWER, true);
                                }
                            }
                        }
                    }
                }
            });

            activity.keyUpEvent.addHandler(new EventHandler<KeyEventArgs>()
            {
                @Override
                public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs eventArgs)
                {
                    if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_UP || eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    {
                        // Consumes the matching key-up only while recording is starting, running
                        // or stopping, under the same settings check as key-down. Otherwise the
                        // key-up is left unhandled.
                        if (getSettings().volumeKeyControlType.equals(VolumeKeyType.None) && getSettings().isVolumeKeyHintShown.getValue().booleanValue()
                        && (getCameraActivity().recordingState.getValue() == RecordingState.Starting
                                || getCameraActivity().recordingState.getValue() == RecordingState.Started
                                || getCameraActivity().recordingState.getValue() == RecordingState.Stopping)
                                )
                        {
                            eventArgs.setHandled();
                            return;
                        }
                    }
                }
            });

            // Pairs with onMonitoredComponentAdded, which checks for this interface to hook the
            // dialog's key events.
            startMonitoringComponent(IRotateDialogManager.class);
        }

        if(FeatureConfig.isSimCardStateMonitorNeeded())
        {
            if (getDependencyThreadType() == DependencyThreadType.UIThread)
            {
                // Same thread choice as the removal in deinitializeOverride.
                CameraApplication.current().addPropertyChangedCallback(CameraApplication.PROPERTY_SIM_OPERATOR, m_SimOperatorChangedCallback);
            }
            else
            {
                CameraApplication.current().invokeAsync(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CameraApplication.current().addPropertyChangedCallback(CameraApplication.PROPERTY_SIM_OPERATOR, m_SimOperatorChangedCallback);
                    }
                });
            }
        }
    }

    @Override
    protected void onMonitoredComponentAdded(Component component)
    {
        if (component instanceof IRotateDialogManager)
        {
            // Unlike the activity handler, this one ignores isVolumeKeyHintShown and the recording
            // state. Any volume key with no camera function changes the volume and shows the
            // panel.
            getUIComponent(IRotateDialogManager.class).dialogKeyDownEvent.addHandler(new EventHandler<KeyEventArgs>()
            {
                @Override
                public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs eventArgs)
                {
                    if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_UP || eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    {
                        if (getSettings().volumeKeyControlType.equals(VolumeKeyType.None))
                        {
                            eventArgs.setHandled();
                            if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                            {
                                setVolumePanelOrientation(getUIRotation(), android.media.AudioManager.ADJUST_RAISE, true);
                            }
                            else if (eventArgs.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                            {
                                setVolumePanelOrientation(getUIRotation(), android.media.AudioManager.ADJUST_LOWER, true);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isBluetoothA2dpOn()
    {
        return m_SysAudioManager.isBluetoothA2dpOn();
    }

    @Override
    public boolean isWiredHeadsetOn()
    {
        return m_SysAudioManager.isWiredHeadsetOn();
    }

    @Override
    public Handle loadSoundToMemory(int resourceId)
    {
        LOG.V(HTC_TAG, "loadSoundToMemory(", resourceId, ")");
        // The thread check comes before the running check, so a call from the wrong thread is
        // caught even when the component is stopped.
        threadAccessCheck();

        if (!isRunning())
        {
            LOG.E(HTC_TAG, "loadSoundToMemory() - Component is not running");
            return null;
        }

        SoundHandle handle;
        synchronized(this)
        {
            // The load is asynchronous, and the handle stays unloaded until m_SoundLoadedListener
            // reports its ID. For example, resource 5 loaded as sound ID 3 gets the name
            // "Resource-5-3".
            int soundId = m_SoundPool.load(getCameraActivity(), resourceId, 1);
            handle = new SoundHandle("Resource-" + resourceId + "-" + soundId, resourceId, soundId);
            // The add happens under the same lock the load listener takes, so even a fast load
            // callback waits and then finds this handle.
            m_SoundHandles.add(handle);
            LOG.V(HTC_TAG, "loadSoundToMemory() - Sound ID = ", soundId);
        }
        return handle;
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation oldUIRotation, UIRotation newUIRotation)
    {
        // The panel is updated only on the main thread. The base class is notified on every
        // thread.
        if(Thread.currentThread() == getCameraActivity().getMainLooper().getThread())
        {
            setVolumePanelOrientation(newUIRotation, 0, false);
        }
        super.onExitingFakeUIRotation(oldUIRotation, newUIRotation);
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldUIRotation, UIRotation newUIRotation)
    {
        if(Thread.currentThread() == getCameraActivity().getMainLooper().getThread())
        {
            setVolumePanelOrientation(newUIRotation, 0, false);
        }
        super.onUIRotationChanged(oldUIRotation, newUIRotation);
    }

    @Override
    public void requestAudioFocus()
    {
        // Cancels any pending delayed abandon before counting a new request.
        removeMessages(MSG_ABANDON_AUDIO_FOCUS);
        requestAudioFocus(android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void requestAudioFocus(int durationHint)
    {
        synchronized (m_AudioFocusLock)
        {
            if (m_CanRequestAudioFocus)
            {
                // Request audio focus
                if (m_SysAudioManager != null)
                {
                    try
                    {
                        // The count rises whenever the call does not throw. The value it returns
                        // is not read.
                        m_SysAudioManager.requestAudioFocus(m_AudioFocusChangeListener, android.media.AudioManager.STREAM_MUSIC, durationHint);
                        ++m_AudioFocusCount;
                    }
                    catch (Exception e)
                    {
                        LOG.E(HTC_TAG, "requestAudioFocus() - Fail to request audio focus");
                    }
                }
                else
                {
                    LOG.W(HTC_TAG, "requestAudioFocus() - Audio manager is null");
                }
            }
            else
            {
                LOG.W(HTC_TAG, "requestAudioFocus() - Already deinitialized");
            }
        }
    }

    private void resetSoundPool()
    {
        LOG.V(HTC_TAG, "resetSoundPool()");
        if (m_SoundPool != null)
        {
            LOG.V(HTC_TAG, "resetSoundPool() - Release sound pool");
            m_SoundPool.release();
        }
        // Pool with at most one stream playing at a time and a source quality argument of 0. The
        // stream type is the forced type or the ring stream, depending on the shutter flag.
        m_SoundPool = new SoundPool(1, (m_ForceShutterSound) ? STREAM_SYSTEM_ENFORCED : android.media.AudioManager.STREAM_RING, 0);
        m_SoundPool.setOnLoadCompleteListener(m_SoundLoadedListener);
        // Existing handles keep their identity but get fresh sound IDs and are marked unloaded, so
        // plays queue until the listener reports each reload.
        for (SoundHandle handle : m_SoundHandles)
        {
            handle.isLoaded = false;
            handle.soundId = m_SoundPool.load(getCameraActivity(), handle.resourceId, 1);
        }
    }

    final void onSimOperatorChanged()
    {
        // Ignored while the component is not running, because the pool may already be released.
        if (!isRunning())
        {
            return;
        }
        boolean forceShutterSound = FeatureConfig.forceSutterSound();
        // The pool is rebuilt only when the forced-shutter result actually changes, since
        // rebuilding reloads every sound.
        if (forceShutterSound != m_ForceShutterSound)
        {
            LOG.W(HTC_TAG, "onSimOperatorChanged() - Force shutter sound state has been changed to " + forceShutterSound);
            m_ForceShutterSound = forceShutterSound;
            resetSoundPool();
        }
    }

    @Override
    public Handle playInMemorySound(Handle handle, int loopCount, boolean requestAudioFocus)
    {
        // Handle checks come before the thread check, so a null or sound-less handle returns null
        // without the thread check running.
        if (handle == null)
        {
            LOG.E(HTC_TAG, "playInMemorySound() - Null handle");
            return null;
        }
        if (!(handle instanceof SoundHandle))
        {
            LOG.E(HTC_TAG, "playInMemorySound() - Invalid handle");
            return null;
        }

        threadAccessCheck();
        if (!isRunning())
        {
            LOG.E(HTC_TAG, "playInMemorySound() - Component is not running");
            return null;
        }

        LOG.V(HTC_TAG, "playInMemorySound(", handle.name, ")");
        SoundHandle sound = (SoundHandle)handle;
        // A new StreamHandle is made for every call, so one sound can have several streams. A
        // sound named "Resource-5-3" gives "Stream-Resource-5-3".
        StreamHandle stream = new StreamHandle("Stream-" + sound.name, sound, loopCount, requestAudioFocus);
        LOG.V(HTC_TAG, "playInMemorySound() - Stream handle : ", stream.name, " [", stream.hashCode(), "]");
        synchronized(this)
        {
            // Checked under the lock shared with the load listener. The stream is either queued
            // before the listener sets isLoaded or played directly here.
            if (!sound.isLoaded)
            {
                sound.pendingStreams.add(stream);
                LOG.W(HTC_TAG, "playInMemorySound() - Sound is not loaded yet, play later");
                // The returned handle is already valid for stopInMemorySound, which removes it
                // from the queue.
                return stream;
            }
        }

        // One-shot sounds on Bluetooth A2DP are posted to the async handler. Looping sounds and
        // other outputs play on the calling thread.
        if (m_SysAudioManager.isBluetoothA2dpOn() && loopCount == 0)
        {
            sendAsyncMessage(MSG_PLAY_IN_MEMORY_SOUND, 0, 0, stream);
        }
        else
        {
            playInMemorySound(stream);
        }

        return stream;
    }

    final void playInMemorySound(StreamHandle stream)
    {
        // Request audio focus
        if (stream.audioFocus)
        {
            LOG.V(HTC_TAG, "playInMemorySound() - Request audio focus");
            requestAudioFocus();
        }

        try
        {
            // Play sound
            int soundId, loops;
            // The sound ID is copied under the lock because resetSoundPool can replace it.
            synchronized(this)
            {
                soundId = stream.sound.soundId;
                loops = stream.loopCount;
            }
            // Plays at volume 1.0 on both channels, with priority 1 and normal rate. SoundPool
            // returns 0 when playback fails.
            int streamId = m_SoundPool.play(soundId, 1.0f, 1.0f, 1, loops, 1.0f);
            synchronized (this)
            {
                // On failure streamId keeps its earlier value, which is 0 for a new handle.
                if (streamId != 0)
                {
                    stream.streamId = streamId;
                }
                else
                {
                    LOG.E(HTC_TAG, "playInMemorySound() - Failed");
                }
            }
        }
        finally
        {
            // Abandon audio focus
            if (stream.audioFocus)
            {
                LOG.V(HTC_TAG, "playInMemorySound() - Abandon audio focus");
                abandonAudioFocus();
            }
        }
    }

    @Override
    public void stopInMemorySound(Handle handle)
    {
        if (handle == null)
        {
            LOG.W(HTC_TAG, "stopInMemorySound() - Null handle");
            return;
        }
        // Only stream handles can be stopped. Passing the SoundHandle returned by
        // loadSoundToMemory is rejected.
        if (!(handle instanceof StreamHandle))
        {
            LOG.E(HTC_TAG, "stopInMemorySound() - Invalid handle");
            return;
        }

        threadAccessCheck();
        if (!isRunning())
        {
            LOG.E(HTC_TAG, "stopInMemorySound() - Component is not running");
            return;
        }

        LOG.V(HTC_TAG, "stopInMemorySound(", handle.name, ")");
        synchronized(this)
        {
            StreamHandle sound = (StreamHandle)handle;
            // For a loaded sound, the stream's loop is cleared between pause and stop.
            if (sound.sound.isLoaded)
            {
                m_SoundPool.pause(sound.streamId);
                m_SoundPool.setLoop(sound.streamId, 0);
                m_SoundPool.stop(sound.streamId);
            }
            else
            {
                // A stream still waiting for its load is removed from the pending list so the load
                // listener will not play it.
                sound.sound.pendingStreams.remove(sound);
            }
        }
    }

    @Override
    public void restoreAudioStreamVolume()
    {
        LOG.V(HTC_TAG, "restoreAudioStreamVolume()");
        // The class lock is used because the saved volume and adjustment flags are static and
        // shared by all instances.
        synchronized (AudioManager.class)
        {
            if (m_OriginalVolumeRing != -1)
            {
                m_SysAudioManager.setStreamVolume(android.media.AudioManager.STREAM_RING, m_OriginalVolumeRing, 0);
                m_OriginalVolumeRing = -1;
            }
            m_IsAlarmVolumeAdjusted = false;
            m_IsRingVolumeAdjusted = false;
        }
    }

    @Override
    public void setParameters(String parameter)
    {
        m_SysAudioManager.setParameters(parameter);
    }

    @Override
    public void setNotificationStreamMute(boolean mute)
    {
        // On N and later this method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // Mute by switching the ring mode to silent, remembering the previous mode to restore it later
            LOG.V(HTC_TAG, "setNotificationStreamMute() - State: ", mute);
            if (mute)
            {
                // Each mute call overwrites the saved mode with whatever mode is current.
                m_OriginalRingMode = m_SysAudioManager.getRingerMode();
                LOG.V(HTC_TAG, "setNotificationStreamMute() - Change ring mode: ", m_OriginalRingMode, " -> ", android.media.AudioManager.RINGER_MODE_SILENT);
                m_SysAudioManager.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
            }
            else if (m_OriginalRingMode != -1)
            {
                // Reset ring mode if mode is not changed externally
                int mode = m_SysAudioManager.getRingerMode();
                // The saved mode is restored only if the ringer is still silent, so a mode changed
                // elsewhere while muted is kept.
                if(mode == android.media.AudioManager.RINGER_MODE_SILENT)
                {
                    LOG.V(HTC_TAG, "setNotificationStreamMute() - Reset ring mode: ", mode, " -> ", m_OriginalRingMode);
                    m_SysAudioManager.setRingerMode(m_OriginalRingMode);
                }
                // The saved mode is forgotten either way, so a second unmute without a mute does
                // nothing.
                m_OriginalRingMode = -1;
            }
        }
    }

    final void setVolumePanelOrientation(UIRotation rotation, int direction, boolean showPanel)
    {
        // The rotation argument is not used here. Only the direction and whether to show the
        // system panel affect the adjustVolume call.
        if (showPanel)
        {
            m_SysAudioManager.adjustVolume(direction, android.media.AudioManager.FLAG_SHOW_UI);
        }
        else
        {
            m_SysAudioManager.adjustVolume(direction, 0);
        }
    }

    public int getOwnAudioResourceProcessId()
    {
        // A non-empty value is parsed as a decimal PID. A null, empty or unparsable value, or
        // zero, all give 0.
        String occupyPidString = m_SysAudioManager.getParameters("ACTIVE_TX_PID");
        if (occupyPidString != null && occupyPidString.length() > 0)
        {
            LOG.V(HTC_TAG, "getOwnAudioResourceProcessId() - Audio occupied resource pid:" + occupyPidString);
            int occupyPid = 0;
            try
            {
                occupyPid = Integer.parseInt(occupyPidString);
                if (occupyPid != 0)
                {
                    return occupyPid;
                }
            }
            catch (Throwable t)
            {
                LOG.V(HTC_TAG, "getOwnAudioResourceProcessId exception:" + t);
            }
        }
        return 0;
    }

    @Override
    public boolean forceReleaseAudioResource()
    {
        AudioRecord audioRecord = null;
        try
        {
            // Opens a recorder at 44100 Hz on the camcorder source. Being able to initialize it
            // shows whether the audio input can be taken.
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 44100, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Recreate the recorder up to 5 times, 100ms apart, while it stays uninitialized
            int retryCount = 0;
            // While the recorder stays uninitialized, it is released and recreated up to 5 times,
            // 100 apart. An interrupted sleep is logged and the retry goes on.
            while (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED && retryCount < 5)
            {
                LOG.W(HTC_TAG, "triggerForceReleaseAudioResource() - audioRecord.getState():" + audioRecord.getState() + ", retry:" + retryCount);
                audioRecord.release();
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    LOG.W(HTC_TAG, "triggerForceReleaseAudioResource() - Sleep has been interrupted");
                }
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 44100, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                retryCount++;
            }
            // Returns true only if retries were needed and one succeeded before the fifth. Success
            // on the first try gives 0 and false; two failures then success give 2 and true; five
            // failures stop the loop at 5 and give false.
            if (retryCount > 0 && retryCount < 5)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LOG.E("Audio Manager", "triggerForceReleaseAudioResource() - " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Every path releases the last recorder, so this check never keeps the input open.
            if (audioRecord != null)
            {
                audioRecord.release();
            }
        }
    }

    @Override
    public ProcessType checkOwnAudioResourceProcess()
    {
        // check audio occupy resource process
        ProcessType result = ProcessType.None;
        // A matching PID means the camera holds the resource, and the result stays None. A PID of
        // 0 from a failed query goes on to the name lookup.
        int occupyPid = getOwnAudioResourceProcessId();
        if (occupyPid == Process.myPid())
        {
            LOG.V(HTC_TAG, "checkOwnAudioResourceProcess() - Audio resource is occupied by camera");
        }
        else
        {
            LOG.V(HTC_TAG, "checkOwnAudioResourceProcess() - Audio resource is occupied by pid " + occupyPid);
            String processName = Util.getProcessNameByPid(getCameraActivity(), occupyPid);
            // A null or empty name leaves None. A name found in highPriorityProcessList returns
            // its own ProcessType value. Any other named process gives Can_Kill.
            if (processName != null && !processName.isEmpty())
            {
                for (int index = 0 ; index < (highPriorityProcessList.length) ; index++)
                {
                    if (processName.equals(highPriorityProcessList[index]))
                    {
                        if (processName.equals("com.kineto.smartwifi"))
                        {
                            result = ProcessType.Kineto_SmartWifi;
                        }
                        else
                        {
                            result = ProcessType.Other_HightPriority_Process;
                        }
                        return result;
                    }
                }
                result = ProcessType.Can_Kill;
            }
        }
        return result;
    }

    /***************************************** Inner class *****************************************/

    static class SoundHandle extends Handle
    {
        /**
         * Streams requested before the load finished. The load listener drains it, and
         * stopInMemorySound removes entries from it.
         */
        public final ArrayList<StreamHandle> pendingStreams;
        public final int resourceId;
        /**
         * Replaced by resetSoundPool whenever the pool is rebuilt. It is read and written under
         * the owning component's monitor.
         */
        public int soundId;
        /**
         * Set by the load listener and cleared by resetSoundPool. While false, new streams are
         * queued instead of played.
         */
        public boolean isLoaded;

        public SoundHandle(String name, int resourceId, int soundId)
        {
            super(name);
            this.pendingStreams = new ArrayList<StreamHandle>();
            this.resourceId = resourceId;
            this.soundId = soundId;
        }
    }

    static class StreamHandle extends Handle
    {
        public final SoundHandle sound;
        public final int loopCount;
        /**
         * Set after a successful play and otherwise left at 0. stopInMemorySound passes it to the
         * pool.
         */
        public int streamId;
        /**
         * When true, playback requests focus before play and queues its delayed abandon
         * afterwards.
         */
        public final boolean audioFocus;

        public StreamHandle(String name, SoundHandle sound, int loopCount, boolean audioFocus)
        {
            super(name);
            this.sound = sound;
            this.loopCount = loopCount;
            this.audioFocus = audioFocus;
        }
    }
}
