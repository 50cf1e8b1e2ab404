/*
 * Draws a focus indicator image over the viewfinder and moves it to the centre of the latest focus
 * area. It switches between an animated focusing drawable, an idle drawable for a failed or
 * pending result, and a focused drawable. Autofocus controller events drive it: a start event
 * positions the view and starts the animation, a finish event shows the result and later hides it,
 * and a cancel event hides it. Callers can override it through setFocusIndicatorState, which keeps
 * a list of closeable handles in which only the newest one drives the view, and automatic updates
 * are held back while any handle is open. It also shows or closes an exposure and focus lock
 * bubble toast, and hides the indicator on pause, camera switch, capture processing and recording
 * stop.
 */
package com.htc.camera.component;

import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.htc.camera.AutoFocusEventArgs;
import com.htc.camera.AutoFocusMode;
import com.htc.camera.CameraType;
import com.htc.camera.CloseableHandle;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HandleList;
import com.htc.camera.IAutoFocusController;
import com.htc.camera.IBubbleToastManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.ViewUtil;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.panorama.IPanoramaController;
import com.htc.camera.panorama.PanoramaType;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.shoppingcamera.ShoppingCaptureMode;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ui.ICameraPreviewOverlay;
import com.htc.camera.ui.IFocusIndicator;
import com.htc.camera.ui.IViewfinder;

/**
 * Component that owns the indicator view. initializeOverride must run first, because every other
 * path relies on the view, the drawables and the component references it sets up.
 */
final class FocusIndicator extends CameraComponent implements IFocusIndicator
{
    /**
     * Relative preview rectangle centred on (0.5, 0.5) with a width and height of 0.25. Only its
     * centre is used, as the fallback position whenever the stored focus area is empty.
     */
    private static final RectF CENTER_RECTF = new RectF(0.375f, 0.375f, 0.625f, 0.625f);

    /**
     * Shown while in the Focusing state. It is stopped whenever the state leaves Focusing, so it
     * does not keep running behind another drawable or a hidden view.
     */
    private AnimationDrawable m_AnimatedIndicatorDrawable;

    IAutoFocusController m_AutoFocusController;

    ICaptureModeManager m_CaptureModeManager;

    private IDualCameraController m_DualCameraController;

    private Drawable m_FocusedIndicatorDrawable;

    private Drawable m_IdleIndicatorDrawable;

    /**
     * Height and width both come from the animated drawable. updateFocusIndicatorPosition uses
     * them to centre and clamp whichever drawable is showing.
     */
    private int m_IndicatorHeight;

    private ImageView m_IndicatorImageView;

    /**
     * Tracks which drawable is set and whether the view is visible. Invisible is the only state in
     * which the view is hidden, and the show and hide paths use it to avoid redundant showUI
     * calls.
     */
    private IndicatorState m_IndicatorState = IndicatorState.Invisible;

    private int m_IndicatorWidth;

    /**
     * Written only for the main camera and only while the activity is not paused.
     */
    private boolean m_LastFocusResult;

    private IPanoramaController m_PanoramaController;
    private ICameraPreviewOverlay m_PreviewOverlay;

    private ISplitPhotoController m_SplitPhotoController;

    private ISplitVideoController m_SplitVideoController;

    private IViewfinder m_Viewfinder;

    /**
     * Focus rectangle in relative preview coordinates, already mirrored for the front camera. An
     * empty rectangle means the indicator goes to CENTER_RECTF. It is cleared on camera type
     * change and on pause.
     */
    RectF m_LastFocusArea = new RectF();

    /**
     * While true, FocusMoving start events are ignored. It is set when an indicator is shown or
     * preview starts, and cleared by the SKIP_FOCUS_LOCK message after Delays.SKIP_FOCUS_LOCK.
     */
    boolean m_SkipNextIndicator = false;

    /**
     * Kept in step with the focus area: mirrored the same way for the front camera, or copied from
     * the already mirrored focus area when set through a handle.
     */
    private RectF m_LastMeteringArea = new RectF();

    /**
     * Non-null exactly while this class has a lock toast open. This stops a second toast from
     * being opened on top of the first.
     */
    private Handle m_BubbleToastHandle;

    /**
     * External overrides in the order they were added. The last entry's state is the one applied.
     * A non-empty list makes canShowFocusIndicator return true and stops autofocus events from
     * changing the drawable.
     */
    private final HandleList<SetIndicatorStateCloseableHandle> m_SetIndicatorStateHandleList = new HandleList<SetIndicatorStateCloseableHandle>();

    FocusIndicator(HTCCamera cameraActivity)
    {
        super("Focus Indicator", true, cameraActivity);
    }

    /**
     * The indicator shown before capture is allowed under exactly the same rules as the
     * sensor-driven indicator.
     */
    private boolean canShowPreCaptureFocusIndicator()
    {
        return this.canShowSensorFocusIndicator();
    }

    /**
     * Decides in this order: no view gives false; any open override handle gives true; a paused
     * activity gives false; recording that is Started or Paused gives true; otherwise the result
     * follows whether the capture UI is open.
     */
    private boolean canShowFocusIndicator()
    {
        boolean canShowIndicator = false;
        if (m_IndicatorImageView != null)
        {
            // External request = alway show == true

            if (!m_SetIndicatorStateHandleList.isEmpty())
            {
                canShowIndicator = true;
            }
            else
            {
                final HTCCamera cameraActivity = this.getCameraActivity();

                if (cameraActivity.isActivityPaused.getValue())
                {
                    canShowIndicator = false;
                }
                else
                {
                    if (cameraActivity.recordingState.checkValueEquality(RecordingState.Started)
                            || cameraActivity.recordingState.checkValueEquality(RecordingState.Paused))
                    {
                        canShowIndicator = true;
                    }
                    else
                    {
                        canShowIndicator = cameraActivity.isCaptureUIOpen.getValue();
                    }
                }
            }
        }
        return canShowIndicator;
    }

    /**
     * Returns false if the feature flag is off, panorama is active, dual camera is enabled in
     * HalfSplit style, or split photo or split video capture is active. Each controller check is
     * skipped when that component was not found.
     */
    private boolean canShowSensorFocusIndicator()
    {
        if (!FeatureConfig.isShowSensorFocusIndicator())
        {
            return false;
        }

        if (m_PanoramaController != null
                && m_PanoramaController.isPanoramaActive.getValue())
        {
            return false;
        }

        if (m_DualCameraController != null
                && m_DualCameraController.isDualCameraEnabled.getValue())
        {
            if (m_DualCameraController.captureStyle.equals(IDualCameraController.CaptureStyle.HalfSplit))
            {
                return false;
            }
        }

        if (m_SplitPhotoController != null
                && m_SplitPhotoController.isSplitCaptureActive.getValue())
        {
            return false;
        }

        if (m_SplitVideoController != null
                && m_SplitVideoController.isSplitCaptureActive.getValue())
        {
            return false;
        }

        return true;
    }

    /**
     * Handles three messages. FOCUS_FINISHED_DELAY carries the Boolean focus result in obj.
     * FOCUS_LOCK_DELAY is posted after a result is shown; it hides the indicator and then lets the
     * lock toast appear. SKIP_FOCUS_LOCK ends the FocusMoving skip window.
     */
    @Override
    protected void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
            case Messages.FOCUS_FINISHED_DELAY:
                this.onAutoFocusFinished((Boolean) msg.obj, true);
                break;
            case Messages.FOCUS_LOCK_DELAY:
                // The indicator is hidden first so that m_IndicatorState is no longer Focusing,
                // which showFocusLockToast requires. By the time this delayed message runs it is
                // no longer queued, so the hasMessages check there also passes.
                hideFocusIndicator();
                showFocusLockToast(true);
                break;
            case Messages.SKIP_FOCUS_LOCK:
                m_SkipNextIndicator = false;
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Returns early when already Invisible, so repeated calls from many listeners cost nothing.
     * Otherwise it hides the view and drops any queued delayed finish, so a late result cannot
     * redraw the hidden indicator.
     */
    final void hideFocusIndicator()
    {
        if (m_IndicatorImageView != null)
        {
            switch (m_IndicatorState)
            {
                case Invisible:
                {
                    return;
                }
                case Focusing:
                {
                    // The animation is stopped before hiding so it does not keep cycling on an
                    // invisible view. Idle and Focused need no stop.
                    m_AnimatedIndicatorDrawable.stop();

                    break;
                }
            }
            m_IndicatorState = IndicatorState.Invisible;
            showUI(m_IndicatorImageView, false, false);
            removeMessages(Messages.FOCUS_FINISHED_DELAY);
        }
    }

    /**
     * One-time setup: it loads the drawables, inflates the view stub, looks up the collaborating
     * components and subscribes to every event. Inflating a ViewStub replaces it in its parent, so
     * this setup cannot be repeated.
     */
    @Override
    protected void initializeOverride()
    {
        super.initializeOverride();

        // The cast requires this resource to be an animation drawable, otherwise a
        // ClassCastException is thrown here.
        m_AnimatedIndicatorDrawable = (AnimationDrawable) getDrawable(2130838019);
        m_IdleIndicatorDrawable = getDrawable(2130837543);
        m_FocusedIndicatorDrawable = getDrawable(2130837551);

        m_IndicatorWidth = m_AnimatedIndicatorDrawable.getIntrinsicWidth();
        m_IndicatorHeight = m_AnimatedIndicatorDrawable.getIntrinsicHeight();

        //Subscribe events
        final HTCCamera activity = getCameraActivity();

        final ViewGroup fullScreenCaptureUiContainer = activity.getFullScreenCaptureUiContainer();
        final int focusIndicatorViewStubId = R.id.focus_indicator;
        ViewStub viewStub = (ViewStub) fullScreenCaptureUiContainer.findViewById(focusIndicatorViewStubId);
        // The stub must still be present in the full-screen container. findViewById returns null
        // after an earlier inflation, which would make this call fail.
        View focusIndicatorView = viewStub.inflate();

        View view = focusIndicatorView.findViewById(R.id.focus_indicator_image_view);
        m_IndicatorImageView = (ImageView) view;

        m_AutoFocusController = getComponent(IAutoFocusController.class);
        m_Viewfinder = getComponent(IViewfinder.class);
        m_PreviewOverlay = getComponent(ICameraPreviewOverlay.class);
        m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);

        m_PanoramaController = getComponent(IPanoramaController.class);

        m_DualCameraController = getComponent(IDualCameraController.class);

        m_SplitPhotoController = getComponent(ISplitPhotoController.class);

        m_SplitVideoController = getComponent(ISplitVideoController.class);

        // Shared by the camera-switch and camera-mode-switch events, since both only need the
        // indicator hidden.
        final EventHandler<EventArgs> switchingHandler = new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(final Event<EventArgs> e, final Object source, final EventArgs args)
            {
                hideFocusIndicator();
            }
        };

        if (m_AutoFocusController != null)
        {
            m_AutoFocusController.autoFocusCanceledEvent.addHandler(new EventHandler<AutoFocusEventArgs>() {
                @Override
                public void onEventReceived(final Event<AutoFocusEventArgs> e, final Object source, final AutoFocusEventArgs args)
                {
                    onAutoFocusCanceled(args);
                }
            });
            m_AutoFocusController.autoFocusFinishedEvent.addHandler(new EventHandler<AutoFocusEventArgs>() {
                @Override
                public void onEventReceived(final Event<AutoFocusEventArgs> e, final Object source, final AutoFocusEventArgs args)
                {
                    // BeforeCapture results are shown at once, after cancelling any queued delayed
                    // finish, because a capture follows. Other modes deliver the result after a
                    // 200 delay through FOCUS_FINISHED_DELAY.
                    if (args.focusMode == AutoFocusMode.BeforeCapture)
                    {
                        removeMessages(Messages.FOCUS_FINISHED_DELAY);
                        onAutoFocusFinished(args.isSuccessful, true);//direct action
                    }
                    else
                    {
                        sendMessage(FocusIndicator.this, Messages.FOCUS_FINISHED_DELAY, 0, 0, args.isSuccessful, 200L, true);
                    }
                    LOG.V(TAG, "_onAutoFocusFinished:" + args.focusMode);
                }
            });
            m_AutoFocusController.autoFocusStartingEvent.addHandler(new EventHandler<AutoFocusEventArgs>() {
                @Override
                public void onEventReceived(final Event<AutoFocusEventArgs> e, final Object source, final AutoFocusEventArgs args)
                {
                    LOG.V(TAG, "_onAutoFocusStarting:" + args.focusMode + ",Skip:" + m_SkipNextIndicator);
                    // Skip window example: a Touch start at time 0 is shown and opens the window.
                    // A FocusMoving start during the window is ignored, while Touch, Sensor or
                    // BeforeCapture starts are still handled. The window is not extended by starts
                    // inside it, only reopened by the first start after it ends.
                    if (m_SkipNextIndicator)
                    {
                        // Focus moving is skipped while the skip window is active
                        if (args.focusMode != AutoFocusMode.FocusMoving)
                        {
                            onAutoFocusStarting(args);
                        }
                    }
                    else // Skip the next focus moving for a while, to avoid always showing the focus indicator
                    {
                        onAutoFocusStarting(args);
                        m_SkipNextIndicator = true;
                        sendMessage(FocusIndicator.this, Messages.SKIP_FOCUS_LOCK, Delays.SKIP_FOCUS_LOCK, true);
                    }
                    // Drops any pending delayed finish from an earlier focus run, so that stale
                    // result cannot replace the new animation.
                    removeMessages(Messages.FOCUS_FINISHED_DELAY);
                }
            });
            // Each change of the lock state opens or closes the toast. The exceptions are
            // PanoramaPlus while a picture is being taken and shopping capture mode; in those
            // cases the change is ignored here.
            m_AutoFocusController.isAutoFocusLocked.addChangedCallback(new PropertyChangedListener<Boolean>() {
                @Override
                public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> args)
                {
                    boolean bCanSnowNow = true;
                    if (m_CaptureModeManager != null)
                    {
                        CaptureMode mode = m_CaptureModeManager.captureMode.getValue();
                        if (mode != null && mode.panoramaType.getValue() == PanoramaType.PanoramaPlus
                                && (getCameraActivity().takingPictureState.getValue() == TakingPictureState.TakingPicture))
                        {
                            bCanSnowNow = false;
                        }
                        else if (mode instanceof ShoppingCaptureMode)
                        {
                            bCanSnowNow = false;
                        }
                    }

                    if (bCanSnowNow)
                    {
                        showFocusLockToast(args.newValue);
                    }
                }
            });
        }
        else
        {
            LOG.E(TAG, "initializeOverride() - No IAutoFocusController interface");
        }

        // Deactivation hides the indicator so it is not left on screen when the activity comes
        // back.
        activity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new com.htc.camera.base.EventHandler<com.htc.camera.base.EventArgs>() {
            @Override
            public void onEventReceived(final Object source, final EventKey<com.htc.camera.base.EventArgs> key, final com.htc.camera.base.EventArgs args)
            {
                hideFocusIndicator();
            }
        });

        activity.switchingCameraEvent.addHandler(switchingHandler);
        activity.switchingCameraModeEvent.addHandler(switchingHandler);

        // The stored area is cleared because front and back cameras use opposite mirroring, so the
        // old rectangle would map to the wrong place.
        activity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(final Property<CameraType> property, final PropertyChangedEventArgs<CameraType> args)
            {
                m_LastFocusArea.setEmpty();

                hideFocusIndicator();
            }
        });
        activity.isActivityPaused.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> args)
            {
                if (args.newValue)
                {
                    m_LastFocusArea.setEmpty();
                    hideFocusIndicator();
                }
            }
        });
        activity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> args)
            {
                if (!args.newValue)
                {
                    hideFocusIndicator();
                }
            }
        });
        // On preview start the toast is synced with the current lock value. The skip window is
        // then restarted from now, after removing any pending message, so automatic FocusMoving
        // starts right after preview start are not drawn.
        activity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(final Property<Boolean> property, final PropertyChangedEventArgs<Boolean> args)
            {
                if (args.newValue) // preview started
                {
                    if (m_AutoFocusController != null)
                    {
                        showFocusLockToast(m_AutoFocusController.isAutoFocusLocked.getValue());
                    }
                    m_SkipNextIndicator = true;
                    removeMessages(Messages.SKIP_FOCUS_LOCK);
                    sendMessage(FocusIndicator.this, Messages.SKIP_FOCUS_LOCK, Delays.SKIP_FOCUS_LOCK);
                }
            }
        });
        // Processing and Reviewing hide the indicator. TakingPicture closes the lock toast in
        // PanoramaPlus or shopping mode, matching the lock listener, which will not reopen it
        // then.
        activity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
            @Override
            public void onPropertyChanged(final Property<TakingPictureState> property, final PropertyChangedEventArgs<TakingPictureState> args)
            {
                switch (args.newValue)
                {
                    case Processing:
                    case Reviewing:
                        hideFocusIndicator();
                        break;

                    case TakingPicture:
                    {
                        if (m_CaptureModeManager != null)
                        {
                            CaptureMode mode = m_CaptureModeManager.captureMode.getValue();
                            if (mode != null)
                            {
                                if (mode.panoramaType.getValue() == PanoramaType.PanoramaPlus
                                        || mode instanceof ShoppingCaptureMode)
                                {
                                    showFocusLockToast(false);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        });
        // The indicator is hidden when recording stops or enters review. Started and Paused are
        // left alone, since canShowFocusIndicator allows the indicator during recording.
        activity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
            @Override
            public void onPropertyChanged(final Property<RecordingState> property, final PropertyChangedEventArgs<RecordingState> args)
            {
                switch (args.newValue)
                {
                    case Stopping:
                    case Reviewing:
                        hideFocusIndicator();
                        break;
                }
            }
        });

        // Close the focus lock toast when the action screen
        // starts opening
        legacyTriggers.add(new Trigger(activity.actionScreenState, UIState.Opening) {
            @Override
            protected void onEnter()
            {
                showFocusLockToast(false);
            }
        });
    }

    /**
     * With an override handle open, a cancel leaves the externally set state on screen.
     */
    final void onAutoFocusCanceled(final AutoFocusEventArgs args)
    {
        if (m_SetIndicatorStateHandleList.isEmpty())
        {
            hideFocusIndicator();
        }
    }

    /**
     * The result is drawn only when no override is open and the indicator is already visible, so a
     * finish without a shown start does not make it appear. It is drawn with bHideDelay true, so
     * it hides itself after Delays.FOCUS_LOCK.
     */
    final void onAutoFocusFinished(final boolean bFocusResult, final boolean bFromTouch)
    {
        final HTCCamera activity = getCameraActivity();
        if (getCameraType().isMainCamera() && !activity.isActivityPaused.getValue())
        {
            m_LastFocusResult = bFocusResult;
        }

        if (m_SetIndicatorStateHandleList.isEmpty()
                && m_IndicatorState != IndicatorState.Invisible)
        {
            showFocusIndicator(bFocusResult, bFromTouch, true);
        }
    }

    /**
     * Steps: bail out when paused, in PanoramaPlus for non-touch modes, or in shopping mode. Then
     * it stores the first focus and metering areas, moves the view for non-face modes, stops if an
     * override is open, and finally chooses the visual for the focus mode.
     */
    final void onAutoFocusStarting(final AutoFocusEventArgs args)
    {
        if (getCameraActivity().isActivityPaused.getValue())
        {
            return;
        }

        if (m_CaptureModeManager != null)
        {
            CaptureMode mode = m_CaptureModeManager.captureMode.getValue();
            if (mode != null && mode.panoramaType.getValue() == PanoramaType.PanoramaPlus
                    && args.focusMode != AutoFocusMode.Touch)
            {
                return;
            }

            if (mode instanceof ShoppingCaptureMode)
            {
                return;
            }
        }

        if (args.focusAreas != null && args.focusAreas.length > 0 && args.focusAreas[0] != null)
        {
            RectF rectf = args.focusAreas[0];
            if (getCameraType().isFrontCamera())
            {
                // Horizontal flip for the front camera, where x becomes 1 - x and left and right
                // swap. For example, left 0.1 and right 0.3 become left 0.7 and right 0.9, while
                // top and bottom stay the same.
                rectf = new RectF(1 - rectf.right, rectf.top, 1 - rectf.left, rectf.bottom);
            }

            m_LastFocusArea.set(rectf);
        }
        else
        {
            m_LastFocusArea.setEmpty();
        }

        // Only the first metering rectangle is kept. A null or empty array, or a null first entry,
        // clears the stored metering area.
        if (args.meteringAreas != null && args.meteringAreas.length > 0 && args.meteringAreas[0] != null)
        {
            RectF rectf = args.meteringAreas[0];
            if (getCameraType().isFrontCamera())
            {
                rectf = new RectF(1 - rectf.right, rectf.top, 1 - rectf.left, rectf.bottom);
            }

            m_LastMeteringArea.set(rectf);
        }
        else
        {
            m_LastMeteringArea.setEmpty();
        }

        // Face mode hides the indicator and skips repositioning below, leaving the view where the
        // last non-face event put it.
        if (args.focusMode == AutoFocusMode.Face)
        {
            // hide indicator
            this.hideFocusIndicator();
        }

        if (args.focusMode != AutoFocusMode.Face)
        {
            this.updateFocusIndicatorPosition(m_LastFocusArea.isEmpty() ? CENTER_RECTF : m_LastFocusArea);
        }

        // Stored areas and the view position are already updated at this point even when an
        // override handle is open. Only the drawable and visibility are left to the override.
        if (m_SetIndicatorStateHandleList.size() > 0)
        {
            return;
        }

        switch (args.focusMode)
        {
            case Face:
            {
                // do nothing
                break;
            }
            // Shows the idle drawable without animation. Passing bFromTouch true bypasses
            // canShowFocusIndicator, and bHideDelay false keeps it on screen until the finish
            // event.
            case BeforeCapture:
            {
                if (this.canShowPreCaptureFocusIndicator())
                {
                    this.showFocusIndicator(false, true, false);
                }
                break;
            }
            // Sensor and FocusMoving starts need both the sensor rules and the general visibility
            // rule. Touch below needs only the general rule.
            case Sensor:
            case FocusMoving:
            {
                if (this.canShowSensorFocusIndicator() && this.canShowFocusIndicator())
                {
                    this.startFocusingAnimation(args.focusMode);
                }
                break;
            }
            case Touch:
            {
                if (this.canShowFocusIndicator())
                {
                    this.startFocusingAnimation(args.focusMode);
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    /**
     * Closing the newest handle pops it and reapplies the new newest handle's stored state and
     * areas. Closing an older handle only removes it, with no visible change. When the list
     * becomes empty nothing is hidden or reset here, so the display stays as it was until the next
     * autofocus event.
     */
    private void onClosingSetIndicatorStateCloseableHandle(
            final SetIndicatorStateCloseableHandle handle,
            final int closeReason)
    {
        if (m_SetIndicatorStateHandleList.isLastHandle(handle))
        {
            LOG.V(TAG, "onClosingSetIndicatorStateCloseableHandle() - Removing the last handle");
            m_SetIndicatorStateHandleList.removeLast();

            if (!m_SetIndicatorStateHandleList.isEmpty())
            {
                FocusIndicatorState state = m_SetIndicatorStateHandleList.getLast().state;
                // These are the areas cloned when that handle was created. Later
                // setFocusIndicatorState calls on it change its state but not its areas.
                RectF[] focusAreas = m_SetIndicatorStateHandleList.getLast().focusAreas;

                LOG.V(TAG, "onClosingSetIndicatorStateCloseableHandle() - Apply the new handle's state(" + state.toString() + ") "
                        + "with area[0] = " + (focusAreas == null || focusAreas.length == 0 ? "null" : String.valueOf(focusAreas[0])));

                // A null array keeps the current position. A non-null array whose first entry is
                // missing or null resets the areas, which places the indicator at the centre.
                if (focusAreas != null)
                {
                    if (focusAreas != null && focusAreas.length > 0 && focusAreas[0] != null)
                    {
                        RectF rectf = focusAreas[0];
                        if (getCameraType().isFrontCamera())
                        {
                            rectf = new RectF(1 - rectf.right, rectf.top, 1 - rectf.left, rectf.bottom);
                        }

                        m_LastFocusArea.set(rectf);
                        // Copied from the focus area after mirroring, so the metering area is not
                        // flipped a second time.
                        m_LastMeteringArea.set(m_LastFocusArea);
                    }
                    else
                    {
                        m_LastFocusArea.setEmpty();
                        m_LastMeteringArea.setEmpty();
                    }
                    this.updateFocusIndicatorPosition(m_LastFocusArea.isEmpty() ? CENTER_RECTF : m_LastFocusArea);
                }

                switch (state)
                {
                    case NONE:
                    {
                        this.hideFocusIndicator();
                        break;
                    }
                    case FOCUSING:
                    {
                        this.startFocusingAnimation(null);
                        break;
                    }
                    case FOCUS_FAILED:
                    {
                        this.showFocusIndicator(false, true, false);
                        break;
                    }
                    case FOCUS_SUCCESS:
                    {
                        this.showFocusIndicator(true, true, false);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            else
            {
                LOG.V(TAG, "onClosingSetIndicatorStateCloseableHandle() - No handle left in the handle list");
            }
        }
        else
        {
            final boolean isRemoved = m_SetIndicatorStateHandleList.remove(handle);
            if (isRemoved)
            {
                LOG.V(TAG, "onClosingSetIndicatorStateCloseableHandle() - Handle removed");
            }
            else
            {
                LOG.E(TAG, "onClosingSetIndicatorStateCloseableHandle() - Unable to remove target handle");
            }
        }
    }

    /**
     * A valid handle must be one of this class's handles and still in the list, otherwise null is
     * returned and nothing changes. For a known handle only its state is replaced. An invalid
     * handle creates and appends a new one holding a clone of the areas. The state and areas are
     * applied only when the result is the newest handle; older ones are applied later as newer
     * handles close.
     */
    @Override
    public CloseableHandle setFocusIndicatorState(CloseableHandle handle, FocusIndicatorState state, int priority, RectF[] focusAreas)
    {
        SetIndicatorStateCloseableHandle result = null;
        SetIndicatorStateCloseableHandle removedHandle = null;
        if (CloseableHandle.isValid(handle))
        {
            if (!(handle instanceof SetIndicatorStateCloseableHandle))
            {
                LOG.E(TAG, "setFocusIndicatorState() - Invalid handle type, skip process");
                return result;
            }

            removedHandle = (SetIndicatorStateCloseableHandle)handle;

            int itemIndex = m_SetIndicatorStateHandleList.indexOf(removedHandle);
            if (itemIndex < 0)
            {
                // cannot find the old handle, won't change anything
                LOG.E(TAG, "setFocusIndicatorState() - Unrecognized handle, skip process");
                return result;
            }
            else
            {
                // update only state
                result = (SetIndicatorStateCloseableHandle)handle;
                LOG.V(TAG, "setFocusIndicatorState() - Update new state = " + state.toString() + " to item index = " + itemIndex);
                ((SetIndicatorStateCloseableHandle)handle).state = state;
            }
        }
        else
        {
            LOG.V(TAG, "setFocusIndicatorState() - Add new handle to the handle list with state = " + state.toString());

            // clone copies only the array. The RectF objects inside are still shared with the
            // caller.
            result = new SetIndicatorStateCloseableHandle(state, focusAreas != null ? focusAreas.clone() : null);
            m_SetIndicatorStateHandleList.add(result);
        }

        // For an updated existing handle, the passed areas are applied here when it is newest,
        // even though they are not stored in it.
        if (m_SetIndicatorStateHandleList.isLastHandle(result))
        {
            if (focusAreas != null)
            {
                // Same rule as the closing path: a present first rectangle is mirrored for the
                // front camera and stored, anything else resets the indicator to the centre.
                if (focusAreas != null && focusAreas.length > 0 && focusAreas[0] != null)
                {
                    RectF rectf = focusAreas[0];
                    if (getCameraType().isFrontCamera())
                    {
                        rectf = new RectF(1 - rectf.right, rectf.top, 1 - rectf.left, rectf.bottom);
                    }

                    m_LastFocusArea.set(rectf);
                    m_LastMeteringArea.set(m_LastFocusArea);
                }
                else
                {
                    m_LastFocusArea.setEmpty();
                    m_LastMeteringArea.setEmpty();
                }
                this.updateFocusIndicatorPosition(m_LastFocusArea.isEmpty() ? CENTER_RECTF : m_LastFocusArea);
            }

            switch (state)
            {
                case NONE:
                {
                    this.hideFocusIndicator();
                    break;
                }
                case FOCUSING:
                {
                    this.startFocusingAnimation(null);
                    break;
                }
                case FOCUS_FAILED:
                {
                    this.showFocusIndicator(false, true, false);
                    break;
                }
                case FOCUS_SUCCESS:
                {
                    this.showFocusIndicator(true, true, false);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        else
        {
            LOG.V(TAG, "setFocusIndicatorState() - not the lastest handle, skip process");
        }
        return (CloseableHandle)result;
    }

    /**
     * bFromTouch bypasses canShowFocusIndicator. From Invisible the view is shown, and from
     * Focusing the animation is stopped. bHideDelay true queues FOCUS_LOCK_DELAY to hide the
     * indicator later, while false cancels any queued hide so the result stays visible.
     */
    private void showFocusIndicator(final boolean focusResult, final boolean bFromTouch, final boolean bHideDelay)
    {
        if (bFromTouch || this.canShowFocusIndicator())
        {
            switch (m_IndicatorState)
            {
                case Invisible:
                    showUI(m_IndicatorImageView, true, false);
                    break;

                case Focusing:
                    m_AnimatedIndicatorDrawable.stop();
                    break;
            }

            if (focusResult)
            {
                m_IndicatorImageView.setImageDrawable(m_FocusedIndicatorDrawable);
                m_IndicatorState = IndicatorState.Focused;
            }
            else
            {
                m_IndicatorImageView.setImageDrawable(m_IdleIndicatorDrawable);
                m_IndicatorState = IndicatorState.Idle;
            }
            if (!bHideDelay)
            {
                removeMessages(Messages.FOCUS_LOCK_DELAY);
            }
            else
            {
                sendMessage(this, Messages.FOCUS_LOCK_DELAY, 0, 0, null, Delays.FOCUS_LOCK, true);
            }
        }
    }

    /**
     * A toast is wanted only when the caller passes true, the camera has autofocus, the controller
     * reports locked, no animation is running and no delayed hide is queued. A wanted toast opens
     * once and hides the indicator first. Any other case closes the current toast and forgets its
     * handle.
     */
    final void showFocusLockToast(final boolean isLocked)
    {
        LOG.V(TAG, "showFocusLockToast:" + isLocked);

        final boolean needShow = isLocked && getCameraActivity().hasAutoFocus.getValue()
                && m_AutoFocusController != null
                && m_AutoFocusController.isAutoFocusLocked.getValue()
                && m_IndicatorState != IndicatorState.Focusing
                && !hasMessages(Messages.FOCUS_LOCK_DELAY);

        final IBubbleToastManager bubbleToastManager = getUIComponent(IBubbleToastManager.class);
        if (bubbleToastManager != null)
        {
            if (needShow)
            {
                if (m_BubbleToastHandle == null)
                {
                    hideFocusIndicator();

                    // A FeatureConfig flag picks which of two lock message strings the toast
                    // shows.
                    if (FeatureConfig.isVerizon())
                    {
                        m_BubbleToastHandle = bubbleToastManager.showBubbleToast(R.string.ae_and_af_locked_vzw);
                    }
                    else
                    {
                        m_BubbleToastHandle = bubbleToastManager.showBubbleToast(R.string.ae_and_af_locked);
                    }
                }
            }
            else
            {
                {
                    // This runs on every call that does not want a toast, including when no toast
                    // is open, in which case a null handle is passed.
                    bubbleToastManager.closeBubbleToast(m_BubbleToastHandle);
                    m_BubbleToastHandle = null;
                }
            }
        }
        else
        {
            LOG.W(TAG, "No IBubbleToastManager interface");
        }
    }

    /**
     * The animation is stopped before start so it restarts from its first frame, because
     * AnimationDrawable.start does nothing while already running. Any queued delayed hide is
     * cancelled so the view is not hidden mid-animation.
     */
    private void startFocusingAnimation(final AutoFocusMode focusMode)
    {
        if (m_IndicatorImageView != null)
        {
            LOG.V(TAG, "startFocusingAnimation m_IndicatorState:" + m_IndicatorState + ",isrunning:" + m_AnimatedIndicatorDrawable.isRunning());
            m_IndicatorImageView.setImageDrawable(m_AnimatedIndicatorDrawable);
            m_AnimatedIndicatorDrawable.stop();
            m_AnimatedIndicatorDrawable.start();
            if (m_IndicatorState == IndicatorState.Invisible)
            {
                showUI(m_IndicatorImageView, true, false);
            }
            m_IndicatorState = IndicatorState.Focusing;
            removeMessages(Messages.FOCUS_LOCK_DELAY);
        }
    }

    /**
     * Converts the rectangle's relative centre to a screen point through the viewfinder. If the
     * conversion reports failure, the view keeps its previous position.
     */
    private void updateFocusIndicatorPosition(final RectF rect)
    {
        if (m_Viewfinder != null)
        {
            Point centerPoint = new Point();
            final boolean isGetCenterPoint = m_Viewfinder.convertFromRelativePreviewPosition(rect.centerX(), rect.centerY(), centerPoint, 0);

            if (isGetCenterPoint)
            {
                this.updateFocusIndicatorPosition(centerPoint.x, centerPoint.y);
            }
        }
    }

    /**
     * Places the view so its centre lands on the point, clamped to stay fully on screen, and
     * applies the result as top-left margins.
     */
    private void updateFocusIndicatorPosition(final int screenPositionX, final int screenPositionY)
    {
        if (m_IndicatorImageView != null)
        {
            final int screenWidth;
            final int screenHeight;
            // In portrait the two DisplayDevice dimensions are used swapped.
            if (UIRotation.SCREEN_ROTATION.isPortrait())
            {
                screenWidth = DisplayDevice.SCREEN_HEIGHT;
                screenHeight = DisplayDevice.SCREEN_WIDTH;
            }
            else
            {
                screenWidth = DisplayDevice.SCREEN_WIDTH;
                screenHeight = DisplayDevice.SCREEN_HEIGHT;
            }

            final int indicatorLeftPosition = screenPositionX - (m_IndicatorWidth / 2);
            final int indicatorTopPosition = screenPositionY - (m_IndicatorHeight / 2);
            final int minLeftPosition = 0;
            final int minTopPosition = 0;
            final int maxLeftPosition = screenWidth - m_IndicatorWidth;
            final int maxTopPosition = screenHeight - m_IndicatorHeight;
            final int resultLeftPosition;
            final int resultTopPosition;
            // Clamp example with a 100-wide indicator on a 1080-wide screen: centre x 30 gives
            // left -20, which clamps to 0. Centre x 1060 gives left 1010, which clamps to the
            // maximum of 980.
            if (indicatorLeftPosition < minLeftPosition)
            {
                resultLeftPosition = minLeftPosition;
            }
            else if (indicatorLeftPosition > maxLeftPosition)
            {
                resultLeftPosition = maxLeftPosition;
            }
            else
            {
                resultLeftPosition = indicatorLeftPosition;
            }

            if (indicatorTopPosition < minTopPosition)
            {
                resultTopPosition = minTopPosition;
            }
            else if (indicatorTopPosition > maxTopPosition)
            {
                resultTopPosition = maxTopPosition;
            }
            else
            {
                resultTopPosition = indicatorTopPosition;
            }

            ViewUtil.setMargin(m_IndicatorImageView, resultLeftPosition, resultTopPosition, 0, 0);
        }
    }

    /**
     * Invisible hides the view. Idle, Focusing and Focused match the idle, animated and focused
     * drawables.
     */
    enum IndicatorState
    {
        Invisible, Idle, Focusing, Focused
    }

    /**
     * Codes handled by handleMessage. They are posted and removed by the event listeners and the
     * show and hide methods.
     */
    private class Messages
    {
        public static final int FOCUS_FINISHED_DELAY = 10001;

        public static final int FOCUS_LOCK_DELAY = 10002;

        public static final int SKIP_FOCUS_LOCK = 10003;

        Messages()
        {

        }
    }

    /**
     * Delays passed to sendMessage. FOCUS_LOCK sets when a shown result is hidden, and
     * SKIP_FOCUS_LOCK sets how long FocusMoving starts are ignored.
     */
    private class Delays
    {
        public static final long FOCUS_LOCK = 200;

        public static final long SKIP_FOCUS_LOCK = 1000;

        Delays()
        {

        }
    }

    /**
     * Entry in the override list. Closing it, by any reason, calls back into FocusIndicator so the
     * list and the display are updated.
     */
    class SetIndicatorStateCloseableHandle extends CloseableHandle
    {
        /**
         * state can be changed in place by setFocusIndicatorState, while focusAreas is fixed at
         * creation and reapplied when this handle becomes the newest again.
         */
        FocusIndicatorState state;
        RectF[] focusAreas;

        public SetIndicatorStateCloseableHandle(FocusIndicatorState state, RectF[] focusAreas)
        {
            super("SetIndicatorState");
            this.state = state;
            this.focusAreas = focusAreas;
        }

        @Override
        protected void onClose(int reason)
        {
            FocusIndicator.this.onClosingSetIndicatorStateCloseableHandle(this, reason);
        }
    }
}
