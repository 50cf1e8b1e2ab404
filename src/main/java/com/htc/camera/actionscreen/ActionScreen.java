package com.htc.camera.actionscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.camera.CameraThread;
import com.htc.camera.CaptureEventArgs;
import com.htc.camera.CaptureHandle;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.UIState;
import com.htc.camera.component.BaseUIComponent;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.media.MediaEventArgs;
import com.htc.camera.property.Property;

/**
 * Base for screens shown after a capture. The lifecycle is prepare, then open, then close; state
 * moves Closed, Opening, Opened, Closing, Closed and each step refuses to run from the wrong
 * state.
 */
public abstract class ActionScreen extends BaseUIComponent {
    // Fields
    CaptureHandle m_CaptureHandle;
    /**
     * Handle of the UI block taken in close(); it is released and nulled only in
     * completeCloseActionScreen().
     */
    private Handle m_ClosingBlockHandle;
    /**
     * Records a capture failure that arrived while the screen was not opened, so open() can replay
     * it.
     */
    boolean m_IsCaptureFailed;
    boolean m_IsMediaSaved;
    boolean m_IsPrepared;
    /**
     * Holds a save result that arrived before opening; open() replays it only if it still matches
     * the current capture handle.
     */
    MediaSaveEventArgs m_LatestSavedMedia;
    private View m_Layout;
    private int m_LayoutID;

    // Properties
    /**
     * The reason of closing action screen.
     */
    public final Property<ActionScreenCloseReason> closeReason;
    /**
     * Get current state of action screen.
     */
    public final Property<UIState> state;

    // Constructor
    protected ActionScreen(String name, HTCCamera activity, int layoutID) {
        super(name, true, activity, 2131689713);
        m_LayoutID = layoutID;
        // Both properties are read-only from outside; only this component can set them.
        closeReason = Property.createAsReadOnly("ActionScreen.CloseReason", this, ActionScreenCloseReason.Unknown);
        state = Property.createAsReadOnly("ActionScreen.State", this, UIState.Closed);
    }

    // Methods
    /**
     * Close action screen.
     *
     * @param async True to close action screen in asynchronize way.
     */
    public final void close(boolean async) {
        LOG.V(TAG, "close() - start");
        // Closing is allowed only from Opened, so a second close while Closing is ignored.
        if (state.getValue() != UIState.Opened) {
            LOG.W(TAG, "Action screen is already closed");
            return;
        }
        // Block UI
        CaptureUIBlocker uiBlocker = getUIComponent(CaptureUIBlocker.class);
        // With no blocker present, the handle stays null and unblocking later gets null.
        if (uiBlocker != null)
            m_ClosingBlockHandle = uiBlocker.blockCaptureUI("Closing action screen", 0);
        // Update state
        state.setValue(this, UIState.Closing);
        // Close action screen
        closeActionScreen(async);
        // For an async close, the subclass must call completeCloseActionScreen() itself, or the
        // state stays Closing and the UI stays blocked.
        if (!async)
            completeCloseActionScreen();
        LOG.V(TAG, "close() - end");
    }

    /**
     * Close the action screen by specified reason.
     *
     * @param reason Reason of closing action screen.
     * @param async  True to close action screen in asynchronize way.
     */
    public final void close(ActionScreenCloseReason reason, boolean async) {
        // The reason is set before closing, so bound listeners see it once state changes. It is
        // set even if close() then returns early.
        closeReason.setValue(this, reason);
        close(async);
    }

    /**
     * Complete the closing of action screen.<br>
     * You have to call this method if {@link #close(ActionScreenCloseReason, boolean)} or {@link #close(boolean)} was called before with asynchronous closing requested.
     */
    protected final void completeCloseActionScreen() {
        LOG.V(TAG, "completeCloseActionScreen() - start");
        // Guards against completing twice; only the first call after close() does the work.
        if (state.getValue() != UIState.Closing) {
            LOG.W(TAG, "Action screen is not closing");
            return;
        }
        // Unblock UI
        CaptureUIBlocker uiBlocker = getUIComponent(CaptureUIBlocker.class);
        if (uiBlocker != null)
            uiBlocker.unblockCaptureUI(m_ClosingBlockHandle);
        m_ClosingBlockHandle = null;
        // Update state
        state.setValue(this, UIState.Closed);
        // The reason resets to AutoClose, not Unknown, after every close.
        closeReason.setValue(this, ActionScreenCloseReason.AutoClose);
        // Clearing the prepared flag forces prepare() before the next open() and makes late events
        // for the old capture get ignored.
        m_IsPrepared = false;
        m_LatestSavedMedia = null;
        LOG.V(TAG, "completeCloseActionScreen() - end");
    }

    /**
     * Invoked when deinitializing component in overrided class.
     */
    @Override
    protected void deinitializeOverride() {
        // Properties are destroyed before base deinitialization, mirroring initializeOverride(),
        // which binds them after base initialization.
        Property.destroyAllProperties(this);
        super.deinitializeOverride();
    }

    /**
     * Get layout of action screen.
     *
     * @return Layout of action screen.
     */
    protected final View getLayout() {
        return m_Layout;
    }

    /**
     * Get capture handle of target media for capture action screen.
     *
     * @return Capture handle of target media for capture action screen.
     */
    public final CaptureHandle getTargetCaptureHandle() {
        return m_CaptureHandle;
    }

    /**
     * Invoked when initializing component in overrided class.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        // Bind properties
        HTCCamera activity = getCameraActivity();
        // The activity's properties mirror this screen's state and close reason.
        activity.bindProperties(state, activity.actionScreenState);
        activity.bindProperties(closeReason, activity.actionScreenCloseReason);
        // Media event handler
        com.htc.camera.base.EventHandler<MediaEventArgs> mediaEventHandler = (sender, key, args) -> {
            // Events can arrive on other threads; the work is posted so state fields are only
            // touched through invokeAsync. A false return means the post failed and the event is
            // lost.
            if (!invokeAsync(() -> {
                // Events for another capture, or before prepare(), are dropped.
                if (!m_IsPrepared || args.mediaInfo == null || args.captureHandle != m_CaptureHandle)
                    return;
                if (state.getValue() == UIState.Opened) {
                    // The save callback runs at most once per prepared capture, even if both saved
                    // and failed events arrive.
                    if (!m_IsMediaSaved) {
                        m_IsMediaSaved = true;
                        // Both the saved and save-failed events are cast to MediaSaveEventArgs.
                        onMediaSaveCompleted((MediaSaveEventArgs) args);
                    }
                    m_LatestSavedMedia = null;
                } else
                    m_LatestSavedMedia = (MediaSaveEventArgs) args;
            })) {
                LOG.E(TAG, "Cannot handle event '" + key + "'");
            }
        };
        // Add event handlers
        activity.keyDownEvent.addHandler((event, sender, args) -> {
            // While opened, key events are consumed by default; the base onKeyDown/onKeyUp return
            // true.
            if (state.getValue() == UIState.Opened && onKeyDown(args.keyCode, args))
                args.setHandled();
        });
        activity.keyUpEvent.addHandler((event, sender, args) -> {
            if (state.getValue() == UIState.Opened && onKeyUp(args.keyCode, args))
                args.setHandled();
        });
        activity.addEventHandler(HTCCamera.EVENT_MEDIA_SAVE_FAILED, mediaEventHandler);
        activity.addEventHandler(HTCCamera.EVENT_MEDIA_SAVED, mediaEventHandler);
        CameraThread cameraThread = getCameraThread();
        EventHandler<CaptureEventArgs> captureFailedEventHandler = (event, sender, args) -> {
            if (!invokeAsync(() -> {
                if (!m_IsPrepared || args.captureHandle != m_CaptureHandle)
                    return;
                if (state.getValue() == UIState.Opened)
                    onCaptureFailed();
                else
                    m_IsCaptureFailed = true;
            })) {
                LOG.E(TAG, "Cannot handle event '" + event.name + "'");
            }
        };
        // The capture-failed handler is added on the camera thread, while its body runs back on
        // this component's thread.
        cameraThread.invokeAsync(() -> cameraThread.captureFailedEvent.addHandler(captureFailedEventHandler));
    }

    /**
     * Check whether action screen is closing or not.
     *
     * @return True if action screen is closing, false otherwise.
     */
    public final boolean isClosing() {
        return state.getValue() == UIState.Closing;
    }

    /**
     * Check if the target capture handle has media saved.
     *
     * @return true if the target capture handle has media saved, false otherwise.
     */
    protected final boolean isMediaSaved() {
        return m_IsMediaSaved;
    }

    /**
     * Check whether action screen is opened or not.
     *
     * @return True if action screen is opened, false otherwise.
     */
    public final boolean isOpen() {
        return state.getValue() == UIState.Opened;
    }

    /**
     * Check whether action screen is opening or not.
     *
     * @return True if action screen is opening, false otherwise.
     */
    public final boolean isOpening() {
        return state.getValue() == UIState.Opening;
    }

    /**
     * Invoked when capture failed.
     */
    protected void onCaptureFailed() {
        // By default, a capture failure closes synchronously with AutoClose as the reason.
        close(ActionScreenCloseReason.AutoClose, false);
    }

    /**
     * Invoked when key down event received.
     *
     * @param keyCode Key code.
     * @param args    Key event arguments.
     * @return Whether or not to consume this event.<br/>
     * True to consume the event, false otherwise.
     */
    protected boolean onKeyDown(int keyCode, KeyEventArgs args) {
        return true;
    }

    /**
     * Invoked when key up event received.
     *
     * @param keyCode Key code.
     * @param args    Key event arguments.
     * @return Whether or not to consume this event.<br/>
     * True to consume the event, false otherwise.
     */
    protected boolean onKeyUp(int keyCode, KeyEventArgs args) {
        return true;
    }

    /**
     * Invoked when the media save is completed.
     *
     * @param args Media save event arguments.
     */
    protected void onMediaSaveCompleted(MediaSaveEventArgs args) {
    }

    /**
     * Open action screen.
     */
    public final void open() {
        LOG.V(TAG, "open() - start");
        // Opening requires Closed state and a prior prepare(); either failure just logs and
        // returns.
        if (state.getValue() != UIState.Closed) {
            LOG.W(TAG, "Action screen is not closed");
            return;
        }
        if (!m_IsPrepared) {
            LOG.E(TAG, "Action screen is not prepared");
            return;
        }
        // Update state
        state.setValue(this, UIState.Opening);
        // Open action screen
        openActionScreen();
        // Opened is set before replaying deferred events, because both handlers check for Opened.
        state.setValue(this, UIState.Opened);
        // A replayed failure closes the screen by default, so any deferred save that follows is
        // checked against the handle again.
        if (m_IsCaptureFailed) {
            m_IsCaptureFailed = false;
            onCaptureFailed();
        }
        if (m_LatestSavedMedia != null && m_LatestSavedMedia.captureHandle == m_CaptureHandle) {
            m_IsMediaSaved = true;
            onMediaSaveCompleted(m_LatestSavedMedia);
            m_LatestSavedMedia = null;
        }
        LOG.V(TAG, "open() - end");
    }

    /**
     * Prepare action screen for specified capture handle.
     *
     * @param captureHandle Capture handle of target media.
     */
    public final void prepare(CaptureHandle captureHandle) {
        LOG.V(TAG, "prepare() - start");
        // A null handle is only logged; it then matches events that carry a null handle.
        LOG.V(TAG, "prepare() - Capture handle : '", captureHandle != null ? captureHandle.name : "null", "'");
        if (captureHandle == null)
            LOG.W(TAG, "prepare() - Null capture handle");
        // The layout is inflated once and kept for later prepares. A layout ID of 0 or less means
        // no layout, and getLayout() returns null.
        if (m_Layout == null && m_LayoutID > 0) {
            m_Layout = LayoutInflater.from(getCameraActivity()).inflate(m_LayoutID, null);
            ((ViewGroup) getBaseLayout()).addView(m_Layout);
        }
        // Per-capture flags are reset before the new handle is set, so earlier results do not
        // carry over.
        m_IsCaptureFailed = false;
        m_IsMediaSaved = false;
        m_CaptureHandle = captureHandle;
        prepareActionScreen(captureHandle);
        // Set last, so events are ignored until the subclass has finished preparing.
        m_IsPrepared = true;
        LOG.V(TAG, "prepare() - end");
    }

    /**
     * Close action screen.
     *
     * @param async True to close action screen in asynchronize way.
     */
    protected abstract void closeActionScreen(boolean async);

    /**
     * Open action screen.
     */
    protected abstract void openActionScreen();

    /**
     * Prepare action screen.
     *
     * @param captureHandle Capture handle of target media.
     */
    protected abstract void prepareActionScreen(CaptureHandle captureHandle);
}
