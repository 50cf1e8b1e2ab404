/*
 * Drives an on-screen zoom slider for the camera activity. It finds its views in the capture UI
 * and keeps the SeekBar's max and progress in step with the activity's zoomRange and zoomValue.
 * User drags and volume-key steps are sent to changeZoom. Work is queued as handler messages 10001
 * to 10004, so key presses and the auto-hide timer run through handleMessage rather than inline.
 * m_IsUpdatingZoom is a guard shared by syncFromCurrentZoom and the seek listener, so progress set
 * from code is not echoed back as a new zoom request. Many activity properties and events hide the
 * bar, and each show schedules its own hide 5000 ms later.
 */
package com.htc.camera.component;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.IZoomBar;
import com.htc.camera.LOG;
import com.htc.camera.Range;
import com.htc.camera.RecordingState;
import com.htc.camera.UIState;
import com.htc.camera.VolumeKeyType;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.input.KeyEventArgs;
import com.htc.camera.mainbar.IExpandableMenuUI;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.trigger.Trigger;
import com.htc.lib1.useragree.R;

/**
 * Zoom bar UI for controlling camera's zoom.
 */
public final class ZoomBar extends IZoomBar {
    SeekBar m_ZoomBar;
    View m_ZoomInButton;
    View m_ZoomOutButton;
    View m_ZoomBarContainer;
    /**
     * Fetched in initializeOverride only when not already set. Its isMenuExpanded property drives
     * updateZoomBar, and the recording triggers read it when they fire.
     */
    IExpandableMenuUI m_ExpandableMenuUI;
    /**
     * True while progress is being set from code or while changeZoom runs from the listener.
     * onProgressChanged ignores any change made during that window.
     */
    boolean m_IsUpdatingZoom;

    /**
     * Initializes a new instance of the ZoomBar class.
     * 
     * @param cameraActivity The related {@link HTCCamera} object.
     */
    public ZoomBar(HTCCamera cameraActivity) {
        super("Zoom Bar", true, cameraActivity, false);
    }

    /**
     * Returns whether a zoom change may proceed. Focusing state 1 asks the activity to cancel
     * autofocus and returns that call's result, state 0 returns true at once, and any other state
     * returns false, so the zoom request is dropped.
     */
    final boolean cancelAutoFocus() {
        HTCCamera cameraActivity = getCameraActivity();

        switch (cameraActivity.getFocusingState()) {
            case 1:
                return cameraActivity.cancelAutoFocus();

            case 0:
                return true;
        }

        return false;
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 10001: // Sync from current zoom
                syncFromCurrentZoom();
                break;

            // arg1 is a signed step: +1 for volume up, -1 for volume down. Nothing happens unless
            // the activity is neither idle nor paused, no popup or dialog is shown, and the
            // capture UI is open or recording has started. Autofocus must also be cancellable, and
            // the capture UI must not be blocked.
            case 10002: // Change zoom by offset (arg1)
                if (m_ZoomBar != null) {
                    HTCCamera cameraActivity = getCameraActivity();

                    if (!cameraActivity.isIdleOrPaused()) {
                        if (!cameraActivity.hasPopupBubble.getValue().booleanValue()) {
                            if (!cameraActivity.hasDialog.getValue().booleanValue()) {
                                if (cameraActivity.isCaptureUIOpen.getValue().booleanValue() || (cameraActivity.recordingState.getValue() == RecordingState.Started)) {
                                    if (this.cancelAutoFocus() && !cameraActivity.isCaptureUIBlocked.getValue().booleanValue()) {
                                        // A press while the bar is hidden only reveals it. Only
                                        // later presses, made while it is visible, move the zoom.
                                        if (m_ZoomBarContainer.getVisibility() != View.VISIBLE) {
                                            showZoomBar();
                                        } else {
                                            // SeekBar clamps progress to 0..max, so with progress
                                            // 30 and max 30 a +1 step stays at 30. Calling the
                                            // listener directly applies the result through the
                                            // same checks as a drag.
                                            m_ZoomBar.setProgress(m_ZoomBar.getProgress() + msg.arg1);
                                            m_ZoomBarListener.onProgressChanged(m_ZoomBar, m_ZoomBar.getProgress(), true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 10003: // Show zoom bar
                showZoomBar();
                break;

            case 10004: // Hide zoom bar
                hideZoomBar();
                break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * This works before initialization too. Pending show and hide messages are cancelled and
     * zoomBarState becomes Closed even when the container is null.
     */
    final void hideZoomBar() {
        if (m_ZoomBarContainer != null) {
            // Hide only if it exists.
            this.showUI(m_ZoomBarContainer, false, this.isEnableAnimation());
        }
        // Dropping queued 10003 and 10004 messages stops an earlier show or auto-hide from firing
        // after this explicit hide.
        this.removeMessages(10003);
        this.removeMessages(10004);

        this.zoomBarState.setValue(this.propertyOwnerKey, UIState.Closed);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        HTCCamera cameraActivity = getCameraActivity();

        // The views must be found first, because the touch forwarder, setProgressDrawable and the
        // layout methods below dereference them.
        m_ZoomBarContainer = cameraActivity.getCaptureUiContainer().findViewById(R.id.zoom_bar_container);
        m_ZoomBarBackground = m_ZoomBarContainer.findViewById(R.id.zoom_bar_background);
        m_ZoomBar = (SeekBar) m_ZoomBarContainer.findViewById(R.id.zoom_bar);
        m_ZoomInButton = m_ZoomBarContainer.findViewById(R.id.zoom_in_btn);
        m_ZoomOutButton = m_ZoomBarContainer.findViewById(R.id.zoom_out_btn);

        View view = m_ZoomBarContainer.findViewById(R.id.zoom_bar_BO);
        // Touches on zoom_bar_BO are forwarded to the SeekBar with y shifted by -(top - diff). top
        // is the container height minus the bar height, and diff is half of that gap. For example,
        // a 300 px container and a 100 px bar give top 200 and diff 100, so a touch at y 150
        // reaches the SeekBar at y 50.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                int barContainerHeight = m_ZoomBarContainer.getHeight();
                int zoomBarHeight = m_ZoomBar.getHeight();
                int top = barContainerHeight - zoomBarHeight;
                int diff = (barContainerHeight - zoomBarHeight) / 2;

                me.offsetLocation(0, -(top - diff));
                return m_ZoomBar.dispatchTouchEvent(me);
            }
        });

        // Reset the zoom bar.
        this.syncFromCurrentZoom();

        // Hide the progress track.
        m_ZoomBar.setProgressDrawable(new ColorDrawable(0x0));

        // Register the event handler for zoom bar value changing.
        m_ZoomBar.setOnSeekBarChangeListener(m_ZoomBarListener);

        // Handles volume key control.
        cameraActivity.keyDownEvent.addHandler(new EventHandler<KeyEventArgs>() {
            @Override
            public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args) {
                // This acts only when settings map the volume keys to zoom. Each step is posted as
                // message 10002 instead of being applied inline, and the key is marked handled.
                // Other keys return early and stay unhandled.
                if (getSettings().volumeKeyControlType.equals(VolumeKeyType.Zoom)) {
                    switch (args.keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            sendMessage(ZoomBar.this, 10002, 1, 0, null, true);
                            break;

                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            sendMessage(ZoomBar.this, 10002, -1, 0, null, true);
                            break;

                        default:
                            return;
                    }

                    args.setHandled();
                }
            }
        });
        cameraActivity.keyUpEvent.addHandler(new EventHandler<KeyEventArgs>() {
            @Override
            public void onEventReceived(Event<KeyEventArgs> event, Object sender, KeyEventArgs args) {
                // The matching key-up events are marked handled too, in step with the key-down
                // handler.
                if (getSettings().volumeKeyControlType.equals(VolumeKeyType.Zoom)) {
                    switch (args.keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            args.setHandled();
                            break;
                    }
                }
            }
        });

        // Hides the zoom bar when camera reset.
        cameraActivity.restartingCameraEvent.addHandler(new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Event<EventArgs> event, Object sender, EventArgs args) {
                ZoomBar.this.hideZoomBar();
            }
        });
        cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, new com.htc.camera.base.EventHandler<com.htc.camera.base.EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<com.htc.camera.base.EventArgs> key, com.htc.camera.base.EventArgs args) {
                ZoomBar.this.hideZoomBar();
            }
        });

        // This raw listener is shared by cameraMode and cameraType, so any change of either one
        // hides the bar.
        PropertyChangedListener hideOnChange = new PropertyChangedListener() {
            @Override
            public void onPropertyChanged(Property property, PropertyChangedEventArgs args) {
                hideZoomBar();
            }
        };

        cameraActivity.cameraMode.addChangedCallback(hideOnChange);
        cameraActivity.cameraType.addChangedCallback(hideOnChange);
        // Only a popup appearing hides the bar. A popup closing does not reopen it.
        cameraActivity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                if (args.newValue.booleanValue()) {
                    hideZoomBar();
                }
            }
        });

        // Clear the zoom button animations when the activity is no longer paused.
        this.legacyTriggers.add(new Trigger(cameraActivity.isActivityPaused, Boolean.FALSE) {
            @Override
            protected void onEnter() {
                m_ZoomInButton.clearAnimation();
                m_ZoomOutButton.clearAnimation();
            }
        });

        cameraActivity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                if (!args.newValue.booleanValue()) {
                    hideZoomBar();
                }
            }
        });

        // Locking the zoom hides the bar. Unlocking it does not reopen it, and the next zoom value
        // change or key press shows it again.
        cameraActivity.isZoomLocked.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                if (args.newValue.booleanValue()) {
                    hideZoomBar();
                }
            }
        });

        // A zoom value change from any source shows the bar, which also restarts its 5000 ms
        // auto-hide. It then resyncs with the guard set, so the resulting setProgress is not sent
        // back to changeZoom.
        cameraActivity.zoomValue.addChangedCallback(new PropertyChangedListener<Integer>() {
            @Override
            public void onPropertyChanged(Property<Integer> property, PropertyChangedEventArgs<Integer> args) {
                ZoomBar.this.showZoomBar();
                ZoomBar.this.syncFromCurrentZoom();
            }
        });
        // A new range changes the SeekBar max, so the bar is resynced without being shown.
        cameraActivity.zoomRange.addChangedCallback(new PropertyChangedListener<Range<Integer>>() {
            @Override
            public void onPropertyChanged(Property<Range<Integer>> property, PropertyChangedEventArgs<Range<Integer>> args) {
                ZoomBar.this.syncFromCurrentZoom();
            }
        });

        // When recording enters Stopping, the layout is refreshed if the menu is expanded, and the
        // bar is then hidden.
        this.legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Stopping) {
            @Override
            protected void onEnter() {
                if (m_ExpandableMenuUI.isMenuExpanded.getValue().booleanValue()) {
                    updateZoomBar(m_ExpandableMenuUI.isMenuExpanded.getValue().booleanValue());
                }

                hideZoomBar();
            }
        });

        this.legacyTriggers.add(new Trigger(cameraActivity.recordingState, RecordingState.Started) {
            @Override
            protected void onEnter() {
                if (m_ExpandableMenuUI.isMenuExpanded.getValue().booleanValue()) {
                    updateZoomBar(false);
                }
            }
        });

        // A value that is already assigned is kept, and the lookup runs before isMenuExpanded is
        // first read below.
        if (m_ExpandableMenuUI == null) {
            m_ExpandableMenuUI = getUIComponent(IExpandableMenuUI.class);
        }
        m_ExpandableMenuUI.isMenuExpanded.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> args) {
                updateZoomBar(args.newValue.booleanValue());
            }
        });

        // Apply the initial layout.
        updateZoomBarParams();
        // This reads the container height before updateZoomBar overwrites it, so the top margin
        // uses the height from the layout.
        updateZoomBar(m_ExpandableMenuUI.isMenuExpanded.getValue().booleanValue());

        // The isZoomLocked callback reacts only to later changes, so a zoom that is already locked
        // is handled here.
        if (cameraActivity.isZoomLocked.getValue().booleanValue()) {
            this.hideZoomBar();
        }
    }

    /**
     * Centres the container vertically with topMargin = (SCREEN_HEIGHT - height) / 2, so 1920 and
     * 600 give 660. The progress drawable's intrinsic width serves as zoomBarHeight for the
     * horizontal offsets. With width 40 and margin_m 16, the SeekBar's leftMargin is 40 - (20 -
     * 16) + 4 = 40, and the background's is 56. Integer division truncates odd values.
     */
    private void updateZoomBarParams() {
        if (m_ZoomBarContainer != null) {
            int zoomBarHeight = getResources().getDrawable(R.drawable.zoom_bar_progress).getIntrinsicWidth();
            int marginM = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_m);
            int marginXS = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_xs);
            int spacing = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.spacing);
            int normalizeOffsetY = (DisplayDevice.SCREEN_HEIGHT - m_ZoomBarContainer.getLayoutParams().height) / 2;

            ((ViewGroup.MarginLayoutParams) m_ZoomBarContainer.getLayoutParams()).topMargin = normalizeOffsetY;

            if (m_ZoomBar != null) {
                m_ZoomBar.setPadding(spacing + marginXS, 0, spacing + marginXS, 0);
                ((ViewGroup.MarginLayoutParams) m_ZoomBar.getLayoutParams()).leftMargin = zoomBarHeight - ((zoomBarHeight / 2) - marginM) + 4;
            }

            if (m_ZoomBarBackground != null) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) m_ZoomBarBackground.getLayoutParams();

                lp.leftMargin = zoomBarHeight + marginM;
                lp.topMargin = marginXS + 5;
            }
        }
    }

    /**
     * Sets the container to the zoom_bar_height dimension and the background 10 px shorter, so 400
     * gives 390. requestLayout is needed because layout params are changed in place, and that
     * alone does not re-run layout.
     */
    final void updateZoomBar(boolean isExpend) {
        if (m_ZoomBarContainer != null) {
            int barHeight;
            int marginXs = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.margin_xs);
            int heightDelta = ((DisplayDevice.SCREEN_HEIGHT - m_ZoomBarContainer.getLayoutParams().height));

            ViewGroup.LayoutParams lp = m_ZoomBarContainer.getLayoutParams();
            RelativeLayout.LayoutParams lpBG = (RelativeLayout.LayoutParams) m_ZoomBarBackground.getLayoutParams();

            lp.height = getCameraActivity().getResources().getDimensionPixelSize(R.dimen.zoom_bar_height);

            barHeight = lp.height;
            lpBG.height = barHeight - 10;

            m_ZoomBarBackground.requestLayout();
            m_ZoomBarContainer.requestLayout();
        }
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation fromRotation, UIRotation toRotation) {
        // While a fake rotation runs, the zoom buttons are rotated from fromRotation with 0 as the
        // target. The end of the rotation applies toRotation.
        rotateView(m_ZoomInButton, fromRotation, 0);
        rotateView(m_ZoomOutButton, fromRotation, 0);
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation fromRotation, UIRotation toRotation) {
        rotateView(m_ZoomInButton, fromRotation, toRotation);
        rotateView(m_ZoomOutButton, fromRotation, toRotation);
    }

    @Override
    protected void onUIRotationChanged(UIRotation prevRotation, UIRotation newRotation) {
        // Only the two buttons rotate. The slider itself keeps its orientation.
        rotateView(m_ZoomInButton, newRotation);
        rotateView(m_ZoomOutButton, newRotation);
    }

    /**
     * Showing requires all of these: the activity not paused, the preview started, the container
     * present, and no zoom lock or popup. It also requires the rear camera, unless FeatureConfig
     * allows the same features on all cameras. Showing is not animated, while hiding is.
     */
    final void showZoomBar() {
        HTCCamera cameraActivity = getCameraActivity();

        // Only supports when the preview started, and the zoom is supported.
        if (!cameraActivity.isActivityPaused.getValue().booleanValue() && cameraActivity.isPreviewStarted.getValue().booleanValue() && (m_ZoomBarContainer != null)) {
            if (!cameraActivity.cameraType.getValue().isFrontCamera() || FeatureConfig.supportSameFeaturesForAllCameras()) {
                if (!cameraActivity.isZoomLocked.getValue().booleanValue() && !cameraActivity.hasPopupBubble.getValue().booleanValue()) {
                    this.syncFromCurrentZoom();
                    this.showUI(m_ZoomBarContainer, true, false);
                    // The bar is now visible, so any queued show request would be redundant.
                    this.removeMessages(10003);
                    this.zoomBarState.setValue(this.propertyOwnerKey, UIState.Opened);

                    // Auto-hide after 5 seconds.
                    this.removeMessages(10004);
                    // Each successful show restarts the timer, so repeated zoom changes keep the
                    // bar visible until 5 s after the last one.
                    this.sendMessage(this, 10004, 5000L);
                }
            }
        }

    }

    /**
     * Maps the range onto the SeekBar as max = maximum - minimum, so [0, 30] gives max 30.
     * Progress is then set to zoomValue as it stands. The guard flag is held throughout, so the
     * listener does not treat these updates as user requests.
     */
    final void syncFromCurrentZoom() {
        LOG.V(TAG, "syncFromCurrentZoom()");

        if (m_ZoomBar != null) {
            HTCCamera cameraActivity = getCameraActivity();
            Range<Integer> valueRange = cameraActivity.zoomRange.getValue();

            m_IsUpdatingZoom = true;

            if (valueRange != null) {
                LOG.V(TAG, "syncFromCurrentZoom() - [" + valueRange.minimum + ", " + valueRange.maximum + "]");

                m_ZoomBar.setMax(valueRange.maximum - valueRange.minimum);
                m_ZoomBar.setProgress(cameraActivity.zoomValue.getValue().intValue());
            } else {
                LOG.W(TAG, "syncFromCurrentZoom() - No zoom range");

                // Clean it up while no range available.
                m_ZoomBar.setMax(0);
            }

            m_IsUpdatingZoom = false;
        }
    }

    /**
     * Shared by the SeekBar registration and the direct call in handleMessage, so key steps and
     * drags follow one path.
     */
    private SeekBar.OnSeekBarChangeListener m_ZoomBarListener = new ZoomBarSeekListener();

    /**
     * Sized in updateZoomBar and offset in updateZoomBarParams. Both methods check or assume it
     * was found in initializeOverride.
     */
    private View m_ZoomBarBackground;

    private class ZoomBarSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Raises the tracking events so other components can react when a drag begins or ends.
            zoomBarTrackingStoppedEvent.raise(ZoomBar.this, EventArgs.empty);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            zoomBarTrackingStartedEvent.raise(ZoomBar.this, EventArgs.empty);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made while the guard is set come from code and are ignored.
            if (!m_IsUpdatingZoom) {
                HTCCamera cameraActivity = getCameraActivity();

                // If zooming is not allowed, the bar snaps back to the current zoom. That happens
                // when autofocus could not be cancelled, the capture UI is blocked, or the
                // self-timer is running.
                if (cancelAutoFocus() && !cameraActivity.isCaptureUIBlocked.getValue().booleanValue() && !cameraActivity.isSelfTimerStarted.getValue().booleanValue()) {
                    // The flag is held while changeZoom runs, so progress updates it causes are
                    // not treated as new requests.
                    m_IsUpdatingZoom = true;

                    cameraActivity.changeZoom(progress);

                    m_IsUpdatingZoom = false;
                } else {
                    syncFromCurrentZoom();
                }
            }
        }
    }

    /**
     * Always true, so hideZoomBar always animates.
     */
    private boolean isEnableAnimation() {
        return true;
    }
}
