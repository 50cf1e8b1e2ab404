/*
 * Shows and drives the on-screen controls for the live effect currently applied in the camera: a
 * seek bar for strength or size and, for some effects, a circle whose center and radius mark where
 * the effect acts. Applied and canceled events from the effect manager choose the current effect,
 * build the views on first use, seed them from the effect's values and publish the opened states
 * and an initial normalized center. User drags then flow back through onControlBarProgressChanged
 * and onCenterPointChanged into the effect and the effectCenter property. Listeners on activity
 * state show or hide the controls and manage a hint toast; showing needs m_IsControlsNeeded set
 * first.
 */
package com.htc.camera.effect;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.OneValueEventArgs;
import com.htc.camera.R;
import com.htc.camera.ToastComponent;
import com.htc.camera.UIState;
import com.htc.camera.CameraMode;
import com.htc.camera.CameraType;
import com.htc.camera.component.SwitchCameraSlidingUI;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.event.Event;
import com.htc.camera.imaging.Size;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.RotateRelativeLayout;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.trigger.Trigger;
import com.htc.camera.ui.IViewfinder;
import com.htc.camera.widget.EffectControlCircle;

public final class EffectControlUI extends IEffectControlUI {

    EffectControlCircle                   m_EffectCircle;
    /**
     * Handle of the hint toast this class showed; null means no toast is tracked, and
     * onEffectApplied only shows a new one while it is null.
     */
    Handle                                m_ToastHandle;
    SwitchCameraSlidingUI                 m_switchCameraSlidingUI;
    SeekBar                               m_ControlBar;
    /**
     * Set when a hint toast was due while a popup bubble was on screen; the hasPopupBubble
     * listener shows the toast once the bubble closes and clears this flag.
     */
    boolean                               m_IsPenddingShowToast;

    /**
     * Two reusable points used in turn for each newly computed normalized center, so the instance
     * last handed to effectCenter is not overwritten by the next computation.
     */
    private final PointF[]                m_EffectCenterPool = { new PointF(), new PointF() };
    private int                           m_EffectCenterPoolIndex;
    private ISplitPhotoController         m_SplitPhotoController;
    private IViewfinder                   m_Viewfinder;
    private View                          m_IncreaseButton;
    private View                          m_DecreaseButton;
    /**
     * True while the current effect needs the circle or bar; showControls does nothing unless it
     * is set, and cancel or reset clears it.
     */
    boolean                               m_IsControlsNeeded;
    private EffectBase                    m_CurrentEffect;
    /**
     * True only while onEffectApplied seeds the views, so the progress and center callbacks that
     * setProgress or setCenterPoint may fire do not write those seed values back into the effect.
     */
    private boolean                       m_ShowingInitValues;

    /**
     * The layout is not inflated automatically; its views are looked up later, on first use, by
     * initializeUI.
     */
    public EffectControlUI(HTCCamera activity) {
        super("Effect Control UI", true, activity, false);

        disableAutoInflateView();
        setBaseLayoutId(R.layout.effect_control_ui);
    }

    /**
     * Maps seek bar progress linearly from EffectControlCircle.MIN_BORDER_RADIUS at 0 up to
     * preview width / 2.2 at 100; for a preview 1100 pixels wide the top radius is 500, and
     * progress 50 lands halfway between the minimum and 500.
     */
    private int calcEffectRadius(int progress) {
        double maxRadius = getCameraActivity().previewSize.getValue().width / 2.2;
        return (int) ((maxRadius - EffectControlCircle.MIN_BORDER_RADIUS) / 100 * progress + EffectControlCircle.MIN_BORDER_RADIUS);
    }

    /**
     * Inverse of calcEffectRadius, truncated and clamped to 0..100, so a radius at or below the
     * minimum gives 0 and one past width / 2.2 gives 100.
     */
    private int calcControlBarProgress(int radius) {
        double maxRadius = getCameraActivity().previewSize.getValue().width / 2.2;
        int progress = (int) ((radius - EffectControlCircle.MIN_BORDER_RADIUS) / (maxRadius - EffectControlCircle.MIN_BORDER_RADIUS) * 100);

        return (progress >= 100) ? 100 : (progress <= 0) ? 0 : progress;
    }

    /**
     * Cancels only a toast this class is still tracking and forgets its handle; with no handle it
     * does nothing.
     */
    private void cancelToast() {
        ToastComponent toast = getUIComponent(ToastComponent.class);

        if (m_ToastHandle != null) {
            toast.cancelToast(m_ToastHandle);
            m_ToastHandle = null;
        }
    }

    /**
     * Converts a normalized preview position into view coordinates through the viewfinder; if the
     * viewfinder is absent or the mapping fails it logs and returns the point, which may still be
     * at its default origin.
     */
    private Point convertToUIEffectCenter(PointF position) {
        final Point point = new Point();
        if (m_Viewfinder != null && m_Viewfinder.convertFromRelativePreviewPosition(position.x, position.y, point, 0))
            ;
        else
            LOG.E(TAG, "convertToUIEffectCenter() - Fail to map position");

        return point;
    }

    @Override
    protected void deinitializeOverride() {
        // The effect reference is dropped before the base class tears down, so later callbacks
        // find no effect to update.
        m_CurrentEffect = null;
        super.deinitializeOverride();
    }

    /**
     * m_ControlBar is only set by initializeUI, so before the views exist there is nothing to
     * hide.
     */
    final void hideControls() {
        if (m_ControlBar != null) {
            showUI(getBaseLayout(), false, false);
        }
    }

    @Override
    protected void initializeOverride() {
        // Registers every listener that shows or hides the controls; the views themselves are
        // still built later by initializeUI.
        super.initializeOverride();

        m_Viewfinder = getUIComponent(IViewfinder.class);
        m_SplitPhotoController = getUIComponent(ISplitPhotoController.class);
        if (m_SplitPhotoController == null) {
            LOG.W(TAG, "initializeOverride() - No ISplitPhotoController interface");
        }

        final HTCCamera activity = getCameraActivity();
        final IEffectManager effectManager = getUIComponent(IEffectManager.class);

        activity.addEventHandler(HTCCamera.EVENT_DEACTIVATED, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                // The handle is dropped without cancelling, so the next applied effect may show a
                // fresh hint toast.
                m_ToastHandle = null;
            }
        });

        activity.addEventHandler(HTCCamera.EVENT_NEW_INTENT, new EventHandler<EventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                hideControls();
            }
        });

        if (effectManager != null) {
            // Only effects that are also menu items drive these controls; other applied or
            // canceled effects are ignored here.
            effectManager.effectAppliedEvent.addHandler(new com.htc.camera.event.EventHandler<OneValueEventArgs<EffectBase>>() {
                @Override
                public void onEventReceived(Event<OneValueEventArgs<EffectBase>> event, Object sender, OneValueEventArgs<EffectBase> e) {
                    if (e.value instanceof EffectMenuItem) {
                        onEffectApplied(e.value);
                    }
                }
            });

            effectManager.effectCanceledEvent.addHandler(new com.htc.camera.event.EventHandler<OneValueEventArgs<EffectBase>>() {
                @Override
                public void onEventReceived(Event<OneValueEventArgs<EffectBase>> event, Object sender, OneValueEventArgs<EffectBase> e) {
                    if (e.value instanceof EffectMenuItem) {
                        onEffectCanceled(e.value);
                    }
                }
            });
        }

        // The controls follow the settings menu: shown when it closes, hidden in any other state;
        // the listener is registered further down.
        final PropertyChangedListener<UIState> settingsMenuListener = new PropertyChangedListener<UIState>() {

            @Override
            public void onPropertyChanged(Property<UIState> property, PropertyChangedEventArgs<UIState> e) {
                if (e.newValue == UIState.Closed) {
                    showControls();
                }
                else {
                    hideControls();
                }
            }
        };

        activity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                // Shown again once preview starts, but only if the views were already built.
                if (e.newValue && m_ControlBar != null) {
                    showControls();
                }
            }
        });

        activity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>() {
            @Override
            public void onPropertyChanged(Property<CameraMode> property, PropertyChangedEventArgs<CameraMode> e) {
                hideControls();
            }
        });

        activity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(Property<CameraType> property, PropertyChangedEventArgs<CameraType> e) {
                hideControls();
            }
        });

        activity.hasPopupBubble.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                // Acts only when the bubble goes away and controls are wanted; a toast held back
                // in onEffectApplied is shown now.
                if (m_IsControlsNeeded && !e.newValue) {
                    // Show the toast that was held back while a popup bubble was open.
                    if (m_IsPenddingShowToast) {
                        showToast();
                        m_IsPenddingShowToast = false;
                    }
                }
            }
        });

        // While the activity is paused the toast handle is forgotten, like on deactivation.
        this.legacyTriggers.add(new Trigger(activity.isActivityPaused, Boolean.valueOf(true)) {
            @Override
            protected void onEnter() {
                m_ToastHandle = null;
            }
        });

        activity.isCaptureUIOpen.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
                if (e.newValue) {
                    // Opening the capture UI shows the controls only if they were built; closing
                    // it always hides them.
                    if (m_ControlBar != null)
                        showControls();
                }
                else {
                    hideControls();
                }
            }
        });

        if (m_Viewfinder != null) {
            m_Viewfinder.addPropertyChangedCallback(IViewfinder.PROPERTY_PREVIEW_BOUNDS, //
                                                    new com.htc.camera.base.PropertyChangedListener<Rect>() {
                                                        @Override
                                                        public void onPropertyChanged(Object sender,
                                                                                      PropertyKey<Rect> key,
                                                                                      PropertyChangeEventArgs<Rect> e) {
                                                            // Keeps the circle's drawable area aligned with the
                                                            // preview whenever the preview bounds change.
                                                            updateEffectCircleBounds(e.newValue);
                                                        }
                                                    });
        }
        else {
            LOG.E(TAG, "initializeOverride() - No IViewfinder interface");
        }

        activity.settingsMenuState.addChangedCallback(settingsMenuListener);

        // A reset to defaults hides the controls and clears the need flag, so later showControls
        // calls do nothing until an effect is applied again.
        this.legacyTriggers.add(new Trigger(activity.isResettingToDefault, Boolean.valueOf(true)) {
            @Override
            protected void onEnter() {
                hideControls();
                m_IsControlsNeeded = false;
            }
        });
    }

    /**
     * Builds the views once; m_ControlBar acts as the marker, so repeated calls from
     * onEffectApplied and showControls are cheap.
     */
    private void initializeUI() {
        if (m_ControlBar == null) {
            final View baseLayout = getBaseLayout();

            m_EffectCircle = (EffectControlCircle) baseLayout.findViewById(R.id.effect_circle);
            m_ControlBar = (SeekBar) baseLayout.findViewById(R.id.effect_control);
            m_IncreaseButton = baseLayout.findViewById(R.id.intensity_increase);
            m_DecreaseButton = baseLayout.findViewById(R.id.intensity_decrease);
            m_switchCameraSlidingUI = this.getUIComponent(SwitchCameraSlidingUI.class);
            ((RotateRelativeLayout) m_EffectCircle.getParent()).setRotation(UIRotation.Landscape);

            m_EffectCircle.setOnCenterPointChangedListener(new EffectControlCircle.OnCenterPointChangedListener() {
                @Override
                public void onCenterChanged(EffectControlCircle view, Point newCenter) {
                    onCenterPointChanged(newCenter);
                }
            });

            // Touches on the circle are routed onward; returning false at the end lets the
            // circle's own touch handling also run.
            m_EffectCircle.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the center is locked and the main camera is in use, the touch location
                    // is moved to the screen center before dispatch, so the activity acts on the
                    // center instead of on the tapped spot.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!m_EffectCircle.isUserChangeCenterPointAllowed() //
                                && getCameraActivity().cameraType.getValue().isMainCamera()) {
                            event.setLocation(DisplayDevice.SCREEN_WIDTH / 2, DisplayDevice.SCREEN_HEIGHT / 2);
                        }
                        if (m_switchCameraSlidingUI != null && !m_EffectCircle.isUserChangeCenterPointAllowed()) {
                            m_switchCameraSlidingUI.handleTouchEvent(event);
                        }
                        else {
                            getCameraActivity().handleTouchEvent(event);
                        }

                    }
                    else {

                        // For other actions the event goes out at its real location first; with a
                        // locked center on the main camera it is then moved to the screen center
                        // and sent to the activity a second time.
                        if (m_switchCameraSlidingUI != null && !m_EffectCircle.isUserChangeCenterPointAllowed()) {
                            m_switchCameraSlidingUI.handleTouchEvent(event);
                        }
                        else {
                            getCameraActivity().handleTouchEvent(event);
                        }

                        if (!m_EffectCircle.isUserChangeCenterPointAllowed() //
                                && getCameraActivity().cameraType.getValue().isMainCamera()) {
                            event.setLocation(DisplayDevice.SCREEN_WIDTH / 2, DisplayDevice.SCREEN_HEIGHT / 2);
                            getCameraActivity().handleTouchEvent(event);
                        }
                    }
                    return false;
                }
            });

            // A transparent progress drawable hides the bar's track while the bar still takes
            // input.
            m_ControlBar.setProgressDrawable(new ColorDrawable(0));
            m_ControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    effectControlBarTrackingStoppedEvent.raise(EffectControlUI.this, com.htc.camera.event.EventArgs.empty);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    effectControlBarTrackingStartedEvent.raise(EffectControlUI.this, com.htc.camera.event.EventArgs.empty);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onControlBarProgressChanged(progress);
                }
            });

            // On a new preview size the radius and normalized center depend on the preview, so
            // both are recomputed from the current bar progress and circle center.
            getCameraActivity().previewSize.addChangedCallback(new PropertyChangedListener<Size>() {
                @Override
                public void onPropertyChanged(Property<Size> property, PropertyChangedEventArgs<Size> e) {
                    if (e.newValue != null) {
                        onControlBarProgressChanged(m_ControlBar.getProgress());
                        onCenterPointChanged(m_EffectCircle.getCenterPoint());
                    }
                }
            });

            // Runs after the current call so the increase and decrease buttons get the rotation in
            // force once built, fake or system.
            invokeAsync(new Runnable() {
                @Override
                public void run() {
                    final UIRotation rotation = getFakeUIRotation();

                    if (rotation == null) {
                        final UIRotation systemRotation = getUIRotation();
                        onExitingFakeUIRotation(systemRotation, systemRotation);
                    }
                    else {
                        onEnteringFakeUIRotation(rotation, rotation);
                    }
                }
            });

            baseLayout.findViewById(R.id.effect_control_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch area is taller than the bar; shifting y up by half the difference
                    // maps a touch onto the bar's own space, for example a 300-pixel area and a
                    // 100-pixel bar give an offset of -100.
                    event.offsetLocation(0, -((((View) m_ControlBar.getParent()).getHeight() - m_ControlBar.getHeight()) / 2));
                    return m_ControlBar.dispatchTouchEvent(event);
                }
            });
        }
    }

    private void updateControlBar() {
        updateControlBar(false);
    }

    /**
     * Sets the height of the bar's parent to the full screen height, or to the
     * effect_control_bar_height dimension, then asks for a new layout.
     */
    private void updateControlBar(boolean fullscreenForLiveEffect) {
        if (m_ControlBar != null) {
            final ViewGroup.LayoutParams layoutParams =
                    ((View) m_ControlBar.getParent()).getLayoutParams();

            if (fullscreenForLiveEffect) {
                layoutParams.height = DisplayDevice.SCREEN_HEIGHT;
            }
            else {
                layoutParams.height = //
                        getCameraActivity().getResources()//
                                .getDimensionPixelSize(R.dimen.effect_control_bar_height);
            }
            ((View) m_ControlBar.getParent()).requestLayout();
        }
    }

    /**
     * Turns a circle center in view coordinates into a normalized preview point, applies it to
     * effects that have a center and publishes it on effectCenter.
     */
    final void onCenterPointChanged(Point center) {
        if (!m_ShowingInitValues) {
            // Swap the axes when the screen is in portrait rotation.
            if (UIRotation.SCREEN_ROTATION.isPortrait()) {
                // In portrait the axes swap: x becomes hit-rect width minus y and y becomes x, so
                // with width 1080 the point (200, 300) becomes (780, 200).
                final int centerX = getCameraActivity().getPreviewSurfaceHitRect().width() - center.y;
                center.y = center.x;
                center.x = centerX;
            }

            final PointF newCenter = m_EffectCenterPool[m_EffectCenterPoolIndex];
            if (getCameraActivity().screenPointToNormalizedPoint(center.x, center.y, true, newCenter)) {

                // The pool index advances only on a successful conversion; a failed one leaves the
                // same slot to be reused next time.
                m_EffectCenterPoolIndex = (m_EffectCenterPoolIndex + 1) % m_EffectCenterPool.length;

                if (m_CurrentEffect instanceof DistortionEffect) {
                    ((DistortionEffect) m_CurrentEffect).setCenter(newCenter);
                }
                else if (m_CurrentEffect instanceof DepthOfFieldEffect) {
                    ((DepthOfFieldEffect) m_CurrentEffect).setCenter(newCenter);
                }
                else {
                    // Effects without a center leave effectCenter unchanged.
                    return;
                }
                effectCenter.setValue(propertyOwnerKey, newCenter);
            }
        }
    }

    /**
     * Passes progress straight to Distortion, Dots and SplitToningMono effects; Vignette and
     * DepthOfField take it as a radius from calcEffectRadius, which also resizes the circle
     * border.
     */
    final void onControlBarProgressChanged(int progress) {
        if (!m_ShowingInitValues) {
            if (m_CurrentEffect instanceof DistortionEffect) {
                ((DistortionEffect) m_CurrentEffect).setDistortion(progress);
            }
            else if (m_CurrentEffect instanceof VignetteEffect) {
                final int radius = calcEffectRadius(progress);
                ((VignetteEffect) m_CurrentEffect).setRadius(radius);
                m_EffectCircle.setBorderRadius(radius);
            }
            else if (m_CurrentEffect instanceof DepthOfFieldEffect) {
                final int radius = calcEffectRadius(progress);
                ((DepthOfFieldEffect) m_CurrentEffect).setRadius(radius);
                m_EffectCircle.setBorderRadius(radius);
            }
            else if (m_CurrentEffect instanceof DotsEffect) {
                ((DotsEffect) m_CurrentEffect).setDotSize(progress);
            }
            else if (m_CurrentEffect instanceof SplitToningMonoEffect) {
                ((SplitToningMonoEffect) m_CurrentEffect).setColorStrength(progress);
            }
        }
    }

    /**
     * Configures the circle and bar for the new effect, shows the hint toast or defers it, then
     * publishes the opened states and the first normalized center.
     */
    final void onEffectApplied(EffectBase effect) {
        final HTCCamera activity = getCameraActivity();
        boolean haveToShowTheToast = true;

        m_ShowingInitValues = true; // For prevent set wrong value
        m_CurrentEffect = effect;
        m_IsPenddingShowToast = false;

        if (effect instanceof DistortionEffect) {
            m_IsControlsNeeded = true;

            initializeUI();

            // Show controls.
            showControls(); // 'm_IsControlsNeeded' MUST be true before.
            // Distortion has a movable center with a visible marker but no border; the bar holds
            // the distortion amount.
            m_EffectCircle.allowUserChangeCenterPoint(true);
            m_EffectCircle.setCenterPoint(convertToUIEffectCenter(((DistortionEffect) effect).getCenter()));
            m_EffectCircle.setCenterPointVisibility(true);
            m_EffectCircle.setBorderVisibility(false);
            m_EffectCircle.setVisibility(View.VISIBLE);

            m_ControlBar.setProgress(((DistortionEffect) effect).getDistortion());
        }
        else if (effect instanceof VignetteEffect) {
            final int radius = ((VignetteEffect) effect).getRadius();

            m_IsControlsNeeded = true;

            initializeUI();

            // Show controls.
            showControls(); // 'm_IsControlsNeeded' MUST be true before.
            // Vignette keeps its circle centered and locked, showing only the border, and the bar
            // position is derived from the radius.
            m_EffectCircle.allowUserChangeCenterPoint(false);
            m_EffectCircle.setCenterPoint(convertToUIEffectCenter(new PointF(0.5f, 0.5f)));
            m_EffectCircle.setCenterPointVisibility(false);
            m_EffectCircle.setBorderVisibility(true);
            m_EffectCircle.setBorderRadius(radius);
            m_EffectCircle.setVisibility(View.VISIBLE);

            m_ControlBar.setProgress(calcControlBarProgress(radius));
        }
        else if (effect instanceof DepthOfFieldEffect) {
            final int radius = ((DepthOfFieldEffect) effect).getRadius();

            m_IsControlsNeeded = true;

            initializeUI();

            // Show controls.
            showControls(); // 'm_IsControlsNeeded' MUST be true before.
            // Depth of field uses both a movable center and a border radius.
            m_EffectCircle.allowUserChangeCenterPoint(true);
            m_EffectCircle.setCenterPoint(convertToUIEffectCenter(((DepthOfFieldEffect) effect).getCenter()));
            m_EffectCircle.setCenterPointVisibility(true);
            m_EffectCircle.setBorderVisibility(true);
            m_EffectCircle.setBorderRadius(radius);
            m_EffectCircle.setVisibility(View.VISIBLE);

            m_ControlBar.setProgress(calcControlBarProgress(radius));
        }
        else if (effect instanceof DotsEffect) {
            m_IsControlsNeeded = true;

            initializeUI();

            // Show controls.
            showControls(); // 'm_IsControlsNeeded' MUST be true before.
            // Dots and split toning use only the bar; the circle is centered but hidden and takes
            // no space.
            m_EffectCircle.setCenterPointVisibility(false);
            m_EffectCircle.setCenterPoint(convertToUIEffectCenter(new PointF(0.5f, 0.5f)));
            m_EffectCircle.setVisibility(View.GONE);

            m_ControlBar.setProgress(((DotsEffect) effect).getDotSize());
        }
        else if (effect instanceof SplitToningMonoEffect) {
            m_IsControlsNeeded = true;

            initializeUI();

            // Show controls.
            showControls(); // 'm_IsControlsNeeded' MUST be true before.
            m_EffectCircle.setCenterPointVisibility(false);
            m_EffectCircle.setCenterPoint(convertToUIEffectCenter(new PointF(0.5f, 0.5f)));
            m_EffectCircle.setVisibility(View.GONE);

            m_ControlBar.setProgress(((SplitToningMonoEffect) effect).getColorStrength());
        }
        else {
            // Any other effect needs no controls, so the toast and controls are removed and no
            // toast is shown.
            m_IsControlsNeeded = false;
            haveToShowTheToast = false;

            cancelToast();
            hideControls();
        }

        // Seeding is over, so from here bar and circle changes reach the effect again.
        m_ShowingInitValues = false;
        if (m_IsControlsNeeded) {
            // A toast is shown only when none is tracked; while a popup bubble is up it is marked
            // pending instead.
            if (haveToShowTheToast && m_ToastHandle == null) {
                if (!activity.hasPopupBubble.getValue()) {
                    showToast();
                }
                else {
                    m_IsPenddingShowToast = true;
                }
            }
            if (m_Viewfinder != null) {
                updateEffectCircleBounds(m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS));
            }
        }

        // States are opened before the first center is published, so listeners of these states see
        // both values.
        if (m_IsControlsNeeded) {
            // Tell the state to callback with values.
            effectControlState.setValue(propertyOwnerKey, UIState.Opened);
            effectControlBarState.setValue(propertyOwnerKey, UIState.Opened);

            // Trigger the state for the first time.
            final PointF newCenter = m_EffectCenterPool[m_EffectCenterPoolIndex];
            // Here the pool index advances whether or not the conversion below succeeds.
            m_EffectCenterPoolIndex = (m_EffectCenterPoolIndex + 1) % m_EffectCenterPool.length;

            final Point centerPoint = m_EffectCircle.getCenterPoint();

            // Swap the axes when the screen is in portrait rotation.
            if (UIRotation.SCREEN_ROTATION.isPortrait()) {
                final int centerX = getCameraActivity().getPreviewSurfaceHitRect().width() - centerPoint.y;
                centerPoint.y = centerPoint.x;
                centerPoint.x = centerX;
            }

            if (getCameraActivity().screenPointToNormalizedPoint(centerPoint.x,
                                                                 centerPoint.y,
                                                                 true,
                                                                 newCenter)) {
                effectCenter.setValue(propertyOwnerKey, newCenter);
            }
            else {
                // If the circle center cannot be converted, the preview center (0.5, 0.5) is
                // published instead.
                newCenter.set(0.5f, 0.5f);
                effectCenter.setValue(propertyOwnerKey, newCenter);
            }
        }

    }

    /**
     * The effect is always dropped, but states are closed and effectCenter set to null only when
     * the controls were in use.
     */
    final void onEffectCanceled(EffectBase effect) {
        m_CurrentEffect = null;

        if (m_IsControlsNeeded) {
            // Tell the state to trigger.
            effectControlBarState.setValue(propertyOwnerKey, UIState.Closed);
            effectControlState.setValue(propertyOwnerKey, UIState.Closed);
            effectCenter.setValue(propertyOwnerKey, null);

            m_IsControlsNeeded = false;
            hideControls();
        }
    }

    /**
     * The views are shown only when an effect needs them, the capture UI is open and the settings
     * menu is closed; otherwise the call does nothing.
     */
    final void showControls() {
        LOG.V(TAG, "showControls()");
        final HTCCamera activity = this.getCameraActivity();

        if (m_IsControlsNeeded //
                && activity.isCaptureUIOpen.getValue() //
                && activity.settingsMenuState.isValueEquals(UIState.Closed)) {

            initializeUI();

            updateControlBar();

            showUI(getBaseLayout(), true, true);
        }
    }

    final void showToast() {
        final ToastComponent toast = getUIComponent(ToastComponent.class);
        if (toast != null) {
            // The handle is kept so cancelToast and onEffectApplied can tell whether a hint is
            // still tracked.
            m_ToastHandle = toast.showToast(R.string.hint_drag_effect_bar);
        }
    }

    @Override
    protected void onEnteringFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
        // The buttons exist only after initializeUI; during a fake rotation they are turned to
        // angle 0.
        if (m_IncreaseButton != null) { // Is initialized.
            rotateView(m_IncreaseButton, oldRotation, 0);
            rotateView(m_DecreaseButton, oldRotation, 0);
        }
    }

    @Override
    protected void onExitingFakeUIRotation(UIRotation oldRotation, UIRotation newRotation) {
        // Leaving a fake rotation turns the buttons from the old rotation to the new one.
        if (m_IncreaseButton != null) { // Is initialized.
            rotateView(m_IncreaseButton, oldRotation, newRotation);
            rotateView(m_DecreaseButton, oldRotation, newRotation);
        }
    }

    @Override
    protected void onUIRotationChanged(UIRotation oldRotation, UIRotation newRotation) {
        rotateView(m_IncreaseButton, newRotation);
        rotateView(m_DecreaseButton, newRotation);
    }

    /**
     * Pads the circle by the gaps between the preview rect and the screen edges; on a 1920 by 1080
     * screen a preview rect of (240, 0, 1680, 1080) gives padding 240, 0, 240, 0.
     */
    final void updateEffectCircleBounds(Rect previewHitRect) {
        if (m_EffectCircle != null //
                && previewHitRect != null) {

            m_EffectCircle.setPadding(
                                      /* left = */previewHitRect.left,
                                      /* top = */previewHitRect.top,
                                      /* right = */DisplayDevice.SCREEN_WIDTH
                                              - previewHitRect.right,
                                      /* bottom = */DisplayDevice.SCREEN_HEIGHT
                                              - previewHitRect.bottom);
        }
    }
}
