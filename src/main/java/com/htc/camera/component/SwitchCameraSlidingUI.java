/*
 * Turns a vertical swipe that begins at the top or bottom edge of the preview into a switch
 * between the main-camera, selfie and split-capture groups, or between front and main camera when
 * dual camera runs in the Normal capture style. Touches arrive in handleTouchEvent, which records
 * where the fingers went down and feeds a GestureDetector; GestureListener.onScroll adds up
 * m_SlidingDistance and advances m_SlidingState from BEGIN_DRAG_THRESHOLD to DRAGGING_TILT to
 * WAITING_STARTPREVIEW. The container slide-in animation performs the switch when it ends, and
 * toNextCaptureMode picks the neighbouring group from m_CaptureModes, preferring the last mode
 * name saved for that group by saveCaptureMode. Preview-started and first-preview-frame callbacks
 * post a message that hides the UI and returns the state to BEGIN_DRAG_THRESHOLD, which reopens
 * the gesture. Handles from disableSliding suspend all of this until they are returned.
 */
package com.htc.camera.component;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.htc.camera.CameraType;
import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.DisplayDevice;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.SlidingControlComponent;
import com.htc.camera.TakingPictureState;
import com.htc.camera.ViewUtil;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;
import com.htc.camera.capturemode.CaptureModeEventArgs;
import com.htc.camera.capturemode.FrontCameraCaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.capturemode.MainCameraCaptureMode;
import com.htc.camera.capturemode.MainPhotoCaptureMode;
import com.htc.camera.capturemode.MainVideoCaptureMode;
import com.htc.camera.capturemode.PhotoBoothCaptureMode;
import com.htc.camera.capturemode.UserCaptureMode;
import com.htc.camera.dualcamera.HumanJointCaptureMode;
import com.htc.camera.dualcamera.IDualCameraController;
import com.htc.camera.effect.DepthOfFieldEffect;
import com.htc.camera.effect.DistortionEffect;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.EisScene;
import com.htc.camera.effect.HdrScene;
import com.htc.camera.event.EventArgs;
import com.htc.camera.mainbar.IExpandableMenuUI;
import com.htc.camera.manualcapture.ManualCaptureScene;
import com.htc.camera.panorama.PanoramaCaptureMode;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.splitcapture.ISplitPhotoController;
import com.htc.camera.splitcapture.ISplitVideoController;
import com.htc.camera.splitcapture.SplitCaptureMode;
import com.htc.camera.zoe.ZoeCaptureMode;

import java.util.ArrayList;
import java.util.List;

public final class SwitchCameraSlidingUI extends SlidingControlComponent {
    /**
     * Receives scroll steps from mGestureDetector and drives the sliding state machine; onScroll
     * is the only place m_SlidingDistance grows during a drag.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                final float distanceX, final float distanceY) {
            // GestureDetector reports distanceX and distanceY as previous position minus current
            // position, so a finger moving right or down gives a negative value. Portrait slides
            // along X, every other rotation along Y.
            if (m_UIRotation.isPortrait()) {
                m_SlidingMoving = (int) distanceX;
            } else {
                m_SlidingMoving = (int) distanceY;
            }
            // The step is tracked even while the capture UI is blocked or closed; only the
            // distance and state updates below are skipped then.
            updateMaxSlidingMoving(m_SlidingMoving);
            // Both conditions must hold, so no drag can begin or advance while another component
            // blocks the capture UI or the capture UI is closed.
            if (!isCaptureUIBlocked() && getCameraActivity().isCaptureUIOpen.getValue().booleanValue()) {
                updateSlidingDistance(m_SlidingMoving);
                changeStatusBySliding();
            }
            // Returns the superclass result, so this listener never claims the scroll for itself.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * Message code for the hide request; arg1 is 0 when it comes from the first preview frame and
     * 1 when it comes from preview start, as set in sendHideUIMessage.
     */
    private static final int HIDE_UI_OR_FIRST_PREVIEW_FRAME_RECEIVED = 10002;
    /**
     * A quarter of the screen height; because updateSlidingDistance doubles each step, a 1920 px
     * tall screen gives a 480 threshold that the finger reaches after about 240 px of travel.
     */
    private static final int BEGIN_ANIMATION_MOVING_THRESHOLD = DisplayDevice.SCREEN_HEIGHT / 4;
    /**
     * Which way the drag crossed the threshold: a positive sliding distance gives TOP_OF_LANDSCAPE
     * and steps forward through m_CaptureModes, a negative one gives TOP_OF_INVERSELANDSCAPE and
     * steps backward.
     */
    enum TouchFromArea {
        TOP_OF_LANDSCAPE, TOP_OF_INVERSELANDSCAPE
    }
    /**
     * Groups the swipe cycles through; many concrete capture modes map onto each, see
     * getSwipeCaptureMode.
     */
    enum SwipeCaptureMode {
        MAIN_CAMERA, SELFIE, SPLIT_CAPTURE
    }
    /**
     * BEGIN_DRAG_THRESHOLD accepts new gestures, DRAGGING_TILT means the threshold was crossed and
     * the icons are shown, WAITING_STARTPREVIEW means the switch is committed and gestures are
     * ignored until hideSlidingUI runs.
     */
    enum SlidingState {
        BEGIN_DRAG_THRESHOLD, DRAGGING_TILT, WAITING_STARTPREVIEW
    }
    private ViewGroup m_Container;
    private View m_OnTouchSlidingView;
    private boolean m_IsOneFingerSwipe;
    private ImageView m_TypeImageViewTopOfInverseLand;
    private ImageView m_TypeImageViewTopOfLand;
    private ImageView m_TypeImageView;
    /**
     * Starts out null and is first set by cancelDragging or hideSlidingUI.
     */
    SlidingState m_SlidingState;
    /**
     * Set when a further finger or a zoom change is seen; while true,
     * isOverBeginAnimationThreshold fails, and only changeStatusByMotionUp clears it.
     */
    boolean m_IsChangingZoom;
    /**
     * Accumulated doubled scroll distance along the sliding axis; the sign gives the direction and
     * only the upper end is clamped to the screen size.
     */
    int m_SlidingDistance;
    private CaptureUIBlocker mCaptureUIBlockManager;
    ICaptureModeManager m_CaptureModeManager;
    private Handle mShowSystemBarHandle;
    IDualCameraController m_DualCameraController;
    private Handle mSwitchingCameraBlockHandle;
    private ViewPropertyAnimator m_Animator;
    private Point m_Point1Down = new Point(DisplayDevice.SCREEN_CENTER_X, DisplayDevice.SCREEN_CENTER_Y);
    private Point m_Point2Down = new Point(DisplayDevice.SCREEN_CENTER_X, DisplayDevice.SCREEN_CENTER_Y);
    private Point m_PointMoving = new Point();
    private UIRotation m_UIRotation;
    /**
     * Group of the capture mode in use, refreshed each time preview starts.
     */
    SwipeCaptureMode m_CurrentSwipeCaptureMode;
    /**
     * Ring of supported groups, always in MAIN_CAMERA, SELFIE, SPLIT_CAPTURE order with
     * unsupported ones left out; indices into it wrap with modulo in reset2DAnimation and
     * toNextCaptureMode.
     */
    List<SwipeCaptureMode> m_CaptureModes = new ArrayList<SwipeCaptureMode>();
    /**
     * Keeps m_CaptureModes from being filled again on later preview starts.
     */
    boolean m_CaptureModesInitialized;
    /**
     * Set as a side effect of isOverBeginAnimationThreshold and read later by reset2DAnimation and
     * switchCaptureMode.
     */
    private TouchFromArea m_TouchFromArea;
    /**
     * When true, the hide request from preview start is ignored and only the first-frame request
     * hides the UI.
     */
    private boolean m_NeedWaitFirstFrameReady;
    /**
     * Records a rotation that arrived during DRAGGING_TILT so hideSlidingUI can apply it later.
     */
    private boolean m_PendingUIRotation;
    /**
     * Reset to 0 on each ACTION_DOWN and updated per scroll step by updateMaxSlidingMoving.
     */
    private int m_MaxSlidingMoving;
    private GestureDetector mGestureDetector;
    private int m_SlidingMoving;
    /**
     * One entry per outstanding disableSliding call; sliding gestures are handled only while the
     * list is empty.
     */
    private List<Handle> m_DisableSlidingHandles = new ArrayList<Handle>();
    private boolean mIsTouchDownOnEdge;
    private IExpandableMenuUI m_ExpandableMenuUI;
    /**
     * Last used capture mode name per group, loaded from settings, rewritten by saveCaptureMode
     * and set to null when that mode is deleted; toNextCaptureMode tries these before scanning the
     * mode list.
     */
    String m_LastMainCameraCaptureModeName;
    String m_LastFrontCameraCaptureModeName;
    String m_LastSplitCameraCaptureModeName;
    String m_LastHumanJointCameraCaptureModeName;
    private ISplitVideoController m_SplitVideoController;
    private ISplitPhotoController m_SplitPhotoController;

    /**
     * Returns a new handle that keeps sliding off until it is passed to enableSliding. Only the
     * first outstanding handle cancels a drag in progress, since later ones find it already
     * cancelled; cameraMode is not used here.
     */
    @Override
    public Handle disableSliding(final int cameraMode) {
        threadAccessCheck();
        Handle handle = new Handle("DisableSliding");
        m_DisableSlidingHandles.add(handle);
        LOG.V(TAG, "disableSliding() - Create handle : ", handle, ", handle count : ", m_DisableSlidingHandles.size());
        if (m_DisableSlidingHandles.size() == 1)
            cancelDragging();
        return handle;
    }

    /**
     * Removing the last handle re-enables gestures on the next touch but does not restore any drag
     * that disableSliding cancelled. A handle that was never issued or was already returned is
     * only logged.
     */
    @Override
    public void enableSliding(final Handle handle, final int cameraMode) {
        threadAccessCheck();
        if(handle == null)
            LOG.V(TAG, "enableSliding() - Null handle");
        else if (!m_DisableSlidingHandles.remove(handle)) {
            LOG.W(TAG, "enableSliding() - Invalid handle");
        } else
            LOG.V(TAG, "enableSliding() - Handle : ", handle, ", handle count : ", m_DisableSlidingHandles.size());
    }

    /**
     * Handles the hide request posted by sendHideUIMessage; other codes go to the superclass.
     */
    @Override
    protected void handleMessage(final Message msg) {
        switch (msg.what) {
			case HIDE_UI_OR_FIRST_PREVIEW_FRAME_RECEIVED: {
                // With an HDR, EIS or manual scene active at drag start, the preview-start request
                // (arg1 1) is skipped so the UI stays up until the first frame request (arg1 0)
                // arrives.
                if (m_NeedWaitFirstFrameReady && msg.arg1 != 0) {
                    LOG.V(TAG, "wait for first preview callback to hide sliding ui");
                } else {
                    hideSlidingUI();
                }
            break;
            }

        default:
            super.handleMessage(msg);
            break;
        }
    }

    /**
     * Always passes the event on to the activity and returns true, so the sliding view consumes
     * every touch whether or not a slide is possible.
     */
    public boolean handleTouchEvent(final MotionEvent event) {
        // Sliding is off while any disable handle exists, while the self timer runs, or while a
        // distortion or depth-of-field effect is current.
        if (m_DisableSlidingHandles.size() == 0 && !getCameraActivity().isSelfTimerStarted.getValue().booleanValue()

                && !(getCameraActivity().currentEffect.getValue() instanceof DistortionEffect) && !(getCameraActivity().currentEffect.getValue() instanceof DepthOfFieldEffect)) {
            // The detector is created only in hideSlidingUI, so scrolls produce no sliding until
            // the first hide request has been handled.
            if (mGestureDetector != null){
                mGestureDetector.onTouchEvent(event);
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // In one-finger mode both recorded points take the single finger, so the edge test
                // checks that one position twice.
                if (m_IsOneFingerSwipe) {
                    if (m_SlidingState == SlidingState.BEGIN_DRAG_THRESHOLD) {
                        m_Point1Down.set((int) event.getX(0), (int) event.getY(0));
                        m_Point2Down.set(m_Point1Down.x, m_Point1Down.y);
                    }
                }
                // mIsTouchDownOnEdge is decided from the down points. If they were not set above,
                // they still hold the screen centre from resetTouchDownPt(), so the gesture only
                // counts as an edge touch once a second finger sets them.
                m_MaxSlidingMoving = 0;
                mIsTouchDownOnEdge = ifTouchOnEdge();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // In two-finger mode the first two pointers become the down points only while no
                // drag is under way.
                if (!m_IsOneFingerSwipe && m_SlidingState == SlidingState.BEGIN_DRAG_THRESHOLD) {
                    m_Point1Down.set((int) event.getX(0), (int) event.getY(0));
                    m_Point2Down.set((int) event.getX(1), (int) event.getY(1));
                    mIsTouchDownOnEdge = ifTouchOnEdge();
                } else {
                    // Any other extra finger is treated as a pinch, which stops the threshold from
                    // being crossed until the fingers lift.
                    m_IsChangingZoom = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Updates the moving point only while a switch is not already committed.
                if (m_SlidingState != SlidingState.WAITING_STARTPREVIEW) {
                    m_PointMoving.set((int) event.getX(), (int) event.getY());
                }
                break;

            // Lifting any one finger also ends the gesture, because ACTION_POINTER_UP is handled
            // the same as ACTION_UP.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                changeStatusByMotionUp();
                break;

            }
        }
        // Runs even when sliding is disabled, so the activity's own touch handling does not depend
        // on this component's state.
        getCameraActivity().handleTouchEvent(event);
        return true;
    }

    /**
     * Abandons any drag: hides the container, returns to BEGIN_DRAG_THRESHOLD and releases the
     * capture UI block. It is called from disableSliding, the stopping event, recording or picture
     * start, and a failed switch.
     */
    final void cancelDragging() {
        m_Container.setVisibility(View.GONE);
        m_SlidingState = SlidingState.BEGIN_DRAG_THRESHOLD;
        m_SlidingDistance = 0;
        if (mCaptureUIBlockManager != null)
            mCaptureUIBlockManager.unblockCaptureUI(mSwitchingCameraBlockHandle);
        resetTouchDownPt();
        LOG.V(TAG, "cancelDragging");
    }

	/**
	 * Ends a gesture when a finger lifts. Zoom flag, down points and distance are cleared first,
	 * so the next touch starts from scratch.
	 */
	private void changeStatusByMotionUp() {
        m_IsChangingZoom = false;
        resetTouchDownPt();
        m_SlidingDistance = 0;
        // Below the threshold the icons are simply hidden; past it, lifting the finger commits the
        // switch; once committed, lifting changes nothing.
        switch(m_SlidingState){
        case BEGIN_DRAG_THRESHOLD:
            m_Container.setVisibility(View.GONE);
            LOG.V(TAG, "BeginDragThreshold changeStatusByMotionUp");
            break;
        case DRAGGING_TILT:
            autoSlidingDown2DAnimation();
            resetTouchDownPt();
            LOG.V(TAG, "DraggingTilt changeStatusByMotionUp");
            break;
        case WAITING_STARTPREVIEW:
            LOG.V(TAG, "WaitingStratPreview changeStatusByMotionUp");
            break;
        }
    }

    /**
     * Called after each accepted scroll step; DRAGGING_TILT lasts only until the next step, which
     * commits the switch just as lifting the finger would.
     */
    private void changeStatusBySliding() {
        switch (m_SlidingState) {
            case BEGIN_DRAG_THRESHOLD:
                // Also records the drag direction in m_TouchFromArea, which reset2DAnimation reads
                // straight after.
                if (isOverBeginAnimationThreshold()) {
                    m_SlidingDistance = 0;
                    // Chooses the icons and moves the container a screen height off-screen before
                    // it is shown.
                    reset2DAnimation();
                    if (m_ExpandableMenuUI != null) {
                        m_ExpandableMenuUI.closeExpandableMenu();
                    }
                    showUI(m_Container, true, false);
							EffectBase scene = getCameraActivity().currentScene.getValue();
							// These scenes make the UI wait for the first preview frame instead of
							// preview start before it hides.
							if (scene instanceof HdrScene || scene instanceof EisScene || scene instanceof ManualCaptureScene) {
                        m_NeedWaitFirstFrameReady = true;
                    } else {
                        m_NeedWaitFirstFrameReady = false;
                    }
                    // The state is set before the animator is cancelled, so an end callback for
                    // the cancelled animation finds DRAGGING_TILT and starts no switch.
                    m_SlidingState = SlidingState.DRAGGING_TILT;
                    m_Animator.cancel();
                    getCameraActivity().cancelAutoFocus();
                }
                break;

            // The second step past the threshold commits the switch and clears the down points so
            // the edge test fails for the rest of this gesture.
            case DRAGGING_TILT:
                autoSlidingDown2DAnimation();
                resetTouchDownPt();
                break;

            default:
                break;
        }
    }

    /**
     * Finds the views, sets up the animator, hooks the touch view and registers the property and
     * event callbacks that reset or hide the sliding UI.
     */
    @Override
    protected void initializeOverride() {
        super.initializeOverride();

        HTCCamera activity = getCameraActivity();
        m_TypeImageViewTopOfLand = (ImageView) activity.findViewById(R.id.switching_camera_type_top_of_land);
        m_TypeImageViewTopOfInverseLand = (ImageView) activity.findViewById(R.id.switching_camera_type_top_of_inverseland);
        m_TypeImageView = (ImageView) activity.findViewById(R.id.switching_camera_type);
        m_OnTouchSlidingView = activity.findViewById(R.id.view_handle_touch_sliding);

        // The parent of the center icon is the container that is shown, hidden and animated as a
        // whole.
        m_Container = (ViewGroup) m_TypeImageView.getParent();
        m_Animator = m_Container.animate();
        // Slides run 450 ms with a strongly decelerating curve; every translationY call on this
        // animator uses these settings and this listener.
        m_Animator.setDuration(450);
        m_Animator.setInterpolator(new DecelerateInterpolator(3.8f));
        m_Animator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Only a committed slide switches anything; animations that end in another state
                // only log.
                if (m_SlidingState == SlidingState.WAITING_STARTPREVIEW) {
                    if (m_DualCameraController == null) {
                        m_DualCameraController = getUIComponent(IDualCameraController.class);
                    }
                    // With dual camera enabled in the Normal capture style the swipe changes
                    // camera, otherwise it changes capture mode; a failed switch hides the UI
                    // through cancelDragging.
                    if (m_DualCameraController != null && m_DualCameraController.isDualCameraEnabled.getValue().booleanValue() && m_DualCameraController.captureStyle.equals(IDualCameraController.CaptureStyle.Normal)) {
                        if (!switchCamera()) {
                            cancelDragging();
                        }
                    } else {
                        if (!switchCaptureMode()) {
                            cancelDragging();
                        }
                    }
                }

                LOG.V(TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
                LOG.V(TAG, "onAnimationStart");
                // Raises the sliding event as the slide-in begins; switchCamera raises it again
                // just before it switches.
                getCameraActivity().switchingCameraSlidingEvent.raise(this, EventArgs.empty);
            }
        });
        // Seeds m_UIRotation, which onScroll and updateSlidingDistance read; the state is still
        // null here, so the rotation is applied at once.
        onUIRotationChanged(m_UIRotation, getUIRotation());

        mCaptureUIBlockManager = getCameraActivity().getComponentManager().getComponent(CaptureUIBlocker.class);
        m_ExpandableMenuUI = getUIComponent(IExpandableMenuUI.class);

        // Every touch on the dedicated sliding view goes through handleTouchEvent.
        m_OnTouchSlidingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return handleTouchEvent(event);
            }
        });

        m_CaptureModeManager = getUIComponent(ICaptureModeManager.class);
        if (m_CaptureModeManager != null) {
            // In service mode the remembered names stay null, so toNextCaptureMode always scans
            // the mode list.
            if (!activity.isServiceMode()) {
                m_LastMainCameraCaptureModeName = getSettings().getString("pref_last_main_camera_capture_mode");
                m_LastFrontCameraCaptureModeName = getSettings().getString("pref_last_front_camera_capture_mode");
                m_LastSplitCameraCaptureModeName = getSettings().getString("pref_last_split_camera_capture_mode");
                m_LastHumanJointCameraCaptureModeName = getSettings().getString("pref_last_human_joint_capture_mode");
            }

            // The mode being left is saved before the change, so each group remembers the mode
            // last used in it.
            m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGING, new EventHandler<CaptureModeChangeEventArgs>() {
                @Override
                public void onEventReceived(final Object sender, final EventKey<CaptureModeChangeEventArgs> key, final CaptureModeChangeEventArgs e) {
                    saveCaptureMode(e.oldCaptureMode);
                }
            });
        } else {
            LOG.E(TAG, "initializeOverride() - No ICaptureModeManager interface");
        }

        // First preview frame sends a request with arg1 0, which hides the UI even when
        // first-frame waiting is on.
        activity.isFirstPreviewFrameReceived.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(final Property<Boolean> sender, final PropertyChangedEventArgs<Boolean> e) {
                if (e.newValue.booleanValue()) {
                    sendHideUIMessage(true);
                }
            }
        });

        // Preview start both requests a hide and refreshes the current group, so the next swipe
        // steps from the mode now in use.
        activity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {
            @Override
            public void onPropertyChanged(final Property<Boolean> sender, final PropertyChangedEventArgs<Boolean> e) {
                if (e.newValue.booleanValue()) {
                    sendHideUIMessage(false);
                    if (m_CaptureModeManager != null) {
                        m_CurrentSwipeCaptureMode = getSwipeCaptureMode(m_CaptureModeManager.captureMode.getValue());
                    }
                    // Built only once from the mode list present at the first preview start; the
                    // fixed add order sets the swipe cycle order.
                    if (!m_CaptureModesInitialized) {
                        if (isMainCaptureModeSupported()) {
                            m_CaptureModes.add(SwipeCaptureMode.MAIN_CAMERA);
                        }
                        if (isSelfieCaptureModeSupported()) {
                            m_CaptureModes.add(SwipeCaptureMode.SELFIE);
                        }
                        if (isSplitCaptureModeSupported()) {
                            m_CaptureModes.add(SwipeCaptureMode.SPLIT_CAPTURE);
                        }
                        m_CaptureModesInitialized = true;
                    }
                }
            }
        });

        // A zoom change marks a pinch and drops any accumulated distance, so a zoom gesture cannot
        // also trigger a switch.
        activity.zoomValue.addChangedCallback(new PropertyChangedListener<Integer>() {
            @Override
            public void onPropertyChanged(final Property<Integer> sender, final PropertyChangedEventArgs<Integer> e) {
                m_IsChangingZoom = true;
                m_SlidingDistance = 0;
            }
        });

        // Shows the full screen switch icon when the camera type changes, unless the activity is
        // paused or the device supports a wide-screen second camera.
        activity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
            @Override
            public void onPropertyChanged(final Property<CameraType> sender, final PropertyChangedEventArgs<CameraType> e) {
                if (!getCameraActivity().isActivityPaused.getValue().booleanValue() && !DisplayDevice
                        .supportWideScreen2ndCamera())
                    showFullScreenSwitchTypeIcon();
            }
        });

        // Stopping the activity, starting a recording and starting a picture each cancel any drag
        // in progress.
        activity.addEventHandler(HTCCamera.EVENT_STOPPING, new EventHandler<com.htc.camera.base.EventArgs>() {
            @Override
            public void onEventReceived(final Object sender, final EventKey<com.htc.camera.base.EventArgs> key, final com.htc.camera.base.EventArgs e) {
                cancelDragging();
            }
        });

        activity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
            @Override
            public void onPropertyChanged(final Property<RecordingState> sender, final PropertyChangedEventArgs<RecordingState> e) {
                if (e.newValue.equals(RecordingState.Starting)) {
                    cancelDragging();
                }
            }
        });

        activity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>() {
            @Override
            public void onPropertyChanged(final Property<TakingPictureState> sender, final PropertyChangedEventArgs<TakingPictureState> e) {
                if (e.newValue.equals(TakingPictureState.Starting)) {
                    cancelDragging();
                }
            }
        });

       if (m_CaptureModeManager != null) {
            m_CaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_DELETED, new EventHandler<CaptureModeEventArgs>() {
                @Override
                public void onEventReceived(final Object sender, final EventKey<CaptureModeEventArgs> key, final CaptureModeEventArgs e) {
                    // Clears only the first remembered name that matches, so the next swipe into
                    // that group falls back to scanning the mode list.
                    if (e.captureMode != null) {
                        String capturemodeToDisable = e.captureMode.getName();
                        if (capturemodeToDisable.equals(m_LastMainCameraCaptureModeName)) {
                            m_LastMainCameraCaptureModeName = null;
                        } else if (capturemodeToDisable.equals(m_LastFrontCameraCaptureModeName)) {
                            m_LastFrontCameraCaptureModeName = null;
                        } else if (capturemodeToDisable.equals(m_LastSplitCameraCaptureModeName)) {
                            m_LastSplitCameraCaptureModeName = null;
                        } else if (capturemodeToDisable.equals(m_LastHumanJointCameraCaptureModeName)) {
                            m_LastHumanJointCameraCaptureModeName = null;
                        }
                    }
                }
           });
        }
    }
    
    /**
     * Maps a capture mode to its swipe group, unwrapping a user mode to its default mode first.
     * Checks run main, selfie, split in that order, and a mode in none of them keeps the current
     * group.
     */
    final SwipeCaptureMode getSwipeCaptureMode(final CaptureMode captureMode) {
        // The current group is the fallback, so an unknown mode returns whatever
        // m_CurrentSwipeCaptureMode holds, null before the first preview start.
        SwipeCaptureMode nowSwipeCaptureMode = m_CurrentSwipeCaptureMode; // default value
        CaptureMode nowCaptureMode = captureMode; //default value
        if (captureMode instanceof UserCaptureMode) {
            nowCaptureMode = ((UserCaptureMode) captureMode).getDefaultCaptureMode();
        }
        if (isMainCaptureModeGroup(nowCaptureMode)) {
            nowSwipeCaptureMode = SwipeCaptureMode.MAIN_CAMERA;
        } else if (isSelfieCaptureModeGroup(nowCaptureMode)) {
            nowSwipeCaptureMode = SwipeCaptureMode.SELFIE;
        } else if (isSplitCaptureMode(nowCaptureMode)) {
            nowSwipeCaptureMode = SwipeCaptureMode.SPLIT_CAPTURE;
        } else {
            LOG.W(TAG, "getCurrentSwipeCaptureMode() - !!! not a swipeCaptureMode:" + nowCaptureMode);
        }
        LOG.V(TAG, "getCurrentSwipeCaptureMode() - nowSwipeCaptureMode:", nowSwipeCaptureMode);
        return nowSwipeCaptureMode;
    }

    /**
     * Scans the list from the end. A user mode wrapping a MainCameraCaptureMode wins and stops the
     * scan; otherwise the earliest main photo, video or camera mode is kept. Example: [MainPhoto,
     * Zoe, MainVideo] scans index 2, then 1, then 0 and returns index 0; returns null when no such
     * mode exists or the manager is missing.
     */
    private CaptureMode getMainCaptureMode() {
        int idxLastMainPhotoCaptureMode = -1;
        int idxLastUserCaptureMode = -1;
        CaptureMode outMainCaptureMode = null;
        if (m_CaptureModeManager != null) {
            List<CaptureMode> listCaptureMode = m_CaptureModeManager.captureModeList.getValue();
            for (int i = listCaptureMode.size() - 1; i >= 0; i--) {
                CaptureMode cap = listCaptureMode.get(i);
                if (cap instanceof UserCaptureMode && ((UserCaptureMode) cap).getDefaultCaptureMode() instanceof MainCameraCaptureMode) {
                    idxLastUserCaptureMode = i;
                    break;
                } else if (cap instanceof MainPhotoCaptureMode || cap instanceof  MainVideoCaptureMode
					|| cap instanceof MainCameraCaptureMode) {
                    idxLastMainPhotoCaptureMode = i;
                }
            }
            // The user-mode match is applied second so it overrides any plain main mode found.
            if (idxLastMainPhotoCaptureMode != -1) {
                outMainCaptureMode = listCaptureMode.get(idxLastMainPhotoCaptureMode);
            }
            if (idxLastUserCaptureMode != -1) {
                outMainCaptureMode = listCaptureMode.get(idxLastUserCaptureMode);
            }
        }
        if (idxLastMainPhotoCaptureMode == -1 && idxLastUserCaptureMode == -1) {
            LOG.E(TAG, "getMainCaptureMode() - no MainCaptureMode !!!");
        }
        return outMainCaptureMode;
    }

    /**
     * Same scan as getMainCaptureMode for selfie: the last user mode wrapping a
     * FrontCameraCaptureMode, else the earliest FrontCameraCaptureMode, else null.
     */
    private CaptureMode getSelfieCaptureMode() {
        int idxUserCaptureMode = -1;
        int idxSelfieCaptureMode = -1;
        CaptureMode outSelfieCaptureMode = null;
        if (m_CaptureModeManager != null) {
            List<CaptureMode> listCaptureMode = m_CaptureModeManager.captureModeList.getValue();
            for (int i = listCaptureMode.size() - 1; i >= 0; i--) {
                CaptureMode cap = listCaptureMode.get(i);
                if (cap instanceof UserCaptureMode && ((UserCaptureMode) cap).getDefaultCaptureMode() instanceof FrontCameraCaptureMode) {
                    idxUserCaptureMode = i;
                    break;
                } else if (cap instanceof FrontCameraCaptureMode) {
                    idxSelfieCaptureMode = i;
                }
            }
            if (idxSelfieCaptureMode != -1) {
                outSelfieCaptureMode = listCaptureMode.get(idxSelfieCaptureMode);
            }
            if (idxUserCaptureMode != -1) {
                outSelfieCaptureMode = listCaptureMode.get(idxUserCaptureMode);
            }
        }
        if (idxSelfieCaptureMode == -1 && idxUserCaptureMode == -1) {
            LOG.E(TAG, "getSelfieCaptureMode() - no SelfieCaptureMode !!!");
        }
        return outSelfieCaptureMode;
    }

    /**
     * Same scan for split capture: the last user mode whose default is a SplitCaptureMode, else
     * the earliest SplitCaptureMode, else null.
     */
    private CaptureMode getSplitCaptureMode() {
        int idxUserCaptureMode = -1;
        int idxSplitCaptureMode = -1;
        CaptureMode outSplitCaptureMode = null;
        if (m_CaptureModeManager != null) {
            List<CaptureMode> listCaptureMode = m_CaptureModeManager.captureModeList.getValue();
            for (int i = listCaptureMode.size() - 1; i >= 0; i--) {
                CaptureMode cap = listCaptureMode.get(i);
                if (cap instanceof UserCaptureMode && isSplitCaptureMode(((UserCaptureMode) cap).getDefaultCaptureMode())) {
                    idxUserCaptureMode = i;
                    break;
                } else if (isSplitCaptureMode(cap)) {
                    idxSplitCaptureMode = i;
                }
            }
            if (idxSplitCaptureMode != -1) {
                outSplitCaptureMode = listCaptureMode.get(idxSplitCaptureMode);
            }
            if (idxUserCaptureMode != -1) {
                outSplitCaptureMode = listCaptureMode.get(idxUserCaptureMode);
            }
        }
        if (idxSplitCaptureMode == -1 && idxUserCaptureMode == -1) {
            LOG.E(TAG, "getSplitCaptureMode() - no SplitCaptureMode !!!");
        }
        return outSplitCaptureMode;
    }

    /**
     * Ends a committed or shown slide: hides the container, returns to BEGIN_DRAG_THRESHOLD and
     * releases the capture UI block. This is the only place that leaves WAITING_STARTPREVIEW.
     */
    private void hideSlidingUI() {
        showUI((View) m_TypeImageView.getParent(), false, true);
        if (mShowSystemBarHandle != null) {
            getCameraActivity().hideNavigationBar(mShowSystemBarHandle);
            mShowSystemBarHandle = null;
        }
        m_SlidingState = SlidingState.BEGIN_DRAG_THRESHOLD;
        m_SlidingDistance = 0;
        if (mCaptureUIBlockManager != null)
            mCaptureUIBlockManager.unblockCaptureUI(mSwitchingCameraBlockHandle);
        LOG.V(TAG, "isFirstPreviewFrameReceived m_SlidingDistance:" + m_SlidingDistance);
        // Created lazily here, so the first hide request is what turns the scroll gesture on.
        if (mGestureDetector == null)
            mGestureDetector = new GestureDetector(getCameraActivity(), new GestureListener());
        // Applies a rotation that was held back during a drag now that the drag is over.
        if (m_PendingUIRotation) {
            onUIRotationChanged(m_UIRotation, getUIRotation());
        }
    }

    /**
     * arg1 is 0 for the first preview frame and 1 for preview start; handleMessage uses it to pick
     * which request may hide the UI.
     */
    final void sendHideUIMessage(final boolean isFirstPreview) {
        sendMessage(this, HIDE_UI_OR_FIRST_PREVIEW_FRAME_RECEIVED, isFirstPreview ? 0 : 1, 0, null);
    }

    /**
     * Rotates only the icons that are visible.
     */
    @Override
    protected void onUIRotationChanged(final UIRotation prevUIRotation, final UIRotation uiRotation) {

        if (m_TypeImageView != null && m_TypeImageView.getVisibility() == View.VISIBLE)
            rotateView(m_TypeImageView, uiRotation);

        if (m_TypeImageViewTopOfInverseLand != null && m_TypeImageViewTopOfInverseLand.getVisibility() == View.VISIBLE)
            rotateView(m_TypeImageViewTopOfInverseLand, uiRotation);

        if (m_TypeImageViewTopOfLand != null && m_TypeImageViewTopOfLand.getVisibility() == View.VISIBLE)
            rotateView(m_TypeImageViewTopOfLand, uiRotation);

        // During DRAGGING_TILT the rotation is deferred so onScroll keeps the same axis and sign
        // for the rest of the drag.
        if (m_SlidingState == SlidingState.DRAGGING_TILT) {
            m_PendingUIRotation = true;
        } else {
            m_PendingUIRotation = false;
            m_UIRotation = uiRotation;
            LOG.V(TAG, "m_UIRotation :" + m_UIRotation);
        }
    }


    /**
     * True when both down points lie in the bottom sixth or both lie in the top sixth; on a 1920
     * px tall screen that means both y values above 1600 or both below 320.
     */
    private boolean ifTouchOnEdge() {
        return m_Point1Down.y > (DisplayDevice.SCREEN_HEIGHT * 5 / 6) && m_Point2Down.y > (DisplayDevice.SCREEN_HEIGHT * 5 / 6)
                || m_Point1Down.y < (DisplayDevice.SCREEN_HEIGHT / 6) && m_Point2Down.y < (DisplayDevice.SCREEN_HEIGHT / 6);
    }

    /**
     * Holds the value computed at the last down event; resetTouchDownPt clears it.
     */
    public boolean isTouchOnEdge() {
        return mIsTouchDownOnEdge;
    }
    
    /**
     * In service mode the main group is the main photo, video and camera modes; otherwise it is
     * the main camera, Zoe, panorama and human-joint modes.
     */
    private boolean isMainCaptureModeGroup(final CaptureMode captureMode) {
        boolean isMainCaptureModeGroup = false;
        if (getCameraActivity().isServiceMode()){
             isMainCaptureModeGroup = captureMode instanceof MainPhotoCaptureMode || captureMode instanceof MainVideoCaptureMode
				|| captureMode instanceof MainCameraCaptureMode;
        }
        else{
             isMainCaptureModeGroup = captureMode instanceof MainCameraCaptureMode || 
									captureMode instanceof ZoeCaptureMode || 
									captureMode instanceof PanoramaCaptureMode|| 
									captureMode instanceof HumanJointCaptureMode;
        }
        return isMainCaptureModeGroup;
    }

    /**
     * True when any mode in the current list falls in the main group; false when the manager is
     * missing or the list holds none.
     */
    final boolean isMainCaptureModeSupported() {
        boolean isSupport = false;
        if (m_CaptureModeManager != null) {
            List<CaptureMode> listCaptureMode = m_CaptureModeManager.captureModeList.getValue();
            for (int i = listCaptureMode.size() - 1; i >= 0; i--) {
                if (isMainCaptureModeGroup(listCaptureMode.get(i))) {
                    isSupport = true;
                    break;
                }
            }
        }
        LOG.V(TAG, "isMainCaptureModeSupported() isSupport:", isSupport);
        return isSupport;
    }
    
    /**
     * Photo booth counts as a selfie mode for grouping, though getSelfieCaptureMode picks only
     * FrontCameraCaptureMode entries.
     */
    private boolean isSelfieCaptureModeGroup(final CaptureMode captureMode) {
        return (captureMode instanceof FrontCameraCaptureMode || captureMode instanceof PhotoBoothCaptureMode);
    }

    /**
     * True when any listed mode belongs to the selfie group.
     */
    final boolean isSelfieCaptureModeSupported() {
        boolean isSupport = false;
        if (m_CaptureModeManager != null) {
            List<CaptureMode> listCaptureMode = m_CaptureModeManager.captureModeList.getValue();
            for (int i = listCaptureMode.size() - 1; i >= 0; i--) {
                if (isSelfieCaptureModeGroup(listCaptureMode.get(i))) {
                    isSupport = true;
                    break;
                }
            }
        }
        LOG.V(TAG, "isSelfieCaptureModeSupported() isSupport:", isSupport);
        return isSupport;
    }
    
    private boolean isSplitCaptureMode(final CaptureMode captureMode) {
        return captureMode instanceof SplitCaptureMode;
    }
    
    /**
     * True when any listed mode is a SplitCaptureMode.
     */
    final boolean isSplitCaptureModeSupported() {
        boolean isSupport = false;
        if (m_CaptureModeManager != null) {
            List<CaptureMode> listCaptureMode = m_CaptureModeManager.captureModeList.getValue();
            for (int i = listCaptureMode.size() - 1; i >= 0; i--) {
                if (isSplitCaptureMode(listCaptureMode.get(i))) {
                    isSupport = true;
                    break;
                }
            }
        }
        LOG.V(TAG, "isSplitCaptureModeSupported() isSupport:", isSupport);
        return isSupport;
    }

    /**
     * Example with a threshold of 480: a distance of 500 sets TOP_OF_LANDSCAPE and -500 sets
     * TOP_OF_INVERSELANDSCAPE. The direction is stored even when the final result is false.
     */
    private boolean isOverBeginAnimationThreshold() {
        boolean isOver = false;
        if (m_SlidingDistance > BEGIN_ANIMATION_MOVING_THRESHOLD) {
            m_TouchFromArea = TouchFromArea.TOP_OF_LANDSCAPE;
            isOver = true;
        }
        if (m_SlidingDistance < -BEGIN_ANIMATION_MOVING_THRESHOLD) {
            m_TouchFromArea = TouchFromArea.TOP_OF_INVERSELANDSCAPE;
            isOver = true;
        }
        // Crossing the distance is not enough: the gesture must have begun on an edge and must not
        // be a zoom.
        return isTouchOnEdge() && !m_IsChangingZoom && isOver;
    }

    /**
     * Rewrites the event to raw screen coordinates before handling, so the edge test compares
     * screen positions; the caller's event object is changed.
     */
    public void notifyTouchEvent(final MotionEvent event) {
        event.setLocation(event.getRawX(), event.getRawY());
        handleTouchEvent(event);
    }

    /**
     * Slides the mode icons fully in; the switch starts when the animation ends.
     */
    private void autoSlidingDown2DAnimation() {
        m_SlidingState = SlidingState.WAITING_STARTPREVIEW;
        // The container starts a full screen height off-screen, placed by reset2DAnimation, and
        // this animates it back to 0.
        m_Animator.translationY(0);
    }

    /**
     * Hides the container, moves it a screen height above or below according to the drag
     * direction, and sets the three icons from the groups around the current one.
     */
    private void reset2DAnimation() {
        m_Container.setVisibility(View.GONE);
        int arraySize = m_CaptureModes.size();
        int idxNext = 0, idxModeCenter = 0, idxModeTopOfLand = 0;
        // The center icon shows the target group: one step forward for TOP_OF_LANDSCAPE and one
        // step back for TOP_OF_INVERSELANDSCAPE, matching toNextCaptureMode.
        switch (m_TouchFromArea) {

        case TOP_OF_LANDSCAPE:
            m_Container.setTranslationY(-DisplayDevice.SCREEN_HEIGHT);
            if (arraySize > 0) {
                // Example with [MAIN_CAMERA, SELFIE, SPLIT_CAPTURE] and SELFIE current: top icon
                // index 0, center 2, inverse icon 1. A current group missing from the list gives
                // index -1 for the inverse icon, which the range check below turns into
                // MAIN_CAMERA.
                idxModeTopOfLand = (m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode) + 2) % arraySize;
                idxModeCenter = (m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode) + 1) % arraySize;
                idxNext = m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode);
            }
            break;

        case TOP_OF_INVERSELANDSCAPE:
            m_Container.setTranslationY(DisplayDevice.SCREEN_HEIGHT);
            if (arraySize > 0) {
                // Example with the same three groups and SELFIE current: top icon 1, center
                // (1+3-1)%3 = 0, inverse icon (1+3-2)%3 = 2.
                idxModeTopOfLand = m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode);
                idxModeCenter = (m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode) + arraySize - 1) % arraySize;
                idxNext = (m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode) + arraySize - 2) % arraySize;
            }
            break;
        }

        SwipeCaptureMode nextSwipeCaptureMode = SwipeCaptureMode.MAIN_CAMERA;
        SwipeCaptureMode modeCenter = nextSwipeCaptureMode;
        SwipeCaptureMode previousSwipeCaptureMode = nextSwipeCaptureMode;
        // Out-of-range indices, including every index when the list is empty, leave the
        // MAIN_CAMERA default and are logged.
        if (0 <= idxModeTopOfLand && idxModeTopOfLand < arraySize) {
            previousSwipeCaptureMode = m_CaptureModes.get(idxModeTopOfLand);
        } else {
            LOG.E(TAG, "reset2DAnimation() - arraySize:" + arraySize + " idxModeTopOfLand:" + idxModeTopOfLand);
        }
        
        // Each group has its own icon resource, and the same resource is used for that group on
        // both side icons.
        switch (previousSwipeCaptureMode) {
        case MAIN_CAMERA:
            m_TypeImageViewTopOfLand.setBackgroundResource(2130837585);
            break;
        case SELFIE:
            m_TypeImageViewTopOfLand.setBackgroundResource(2130837642);
            break;
        case SPLIT_CAPTURE:
            m_TypeImageViewTopOfLand.setBackgroundResource(2130837649);
            break;
        default:
            m_TypeImageViewTopOfLand.setBackgroundResource(0);
            LOG.E(TAG, "reset2DAnimation() - unknown previousSwipeCaptureMode:" + previousSwipeCaptureMode);
            break;
        }

        if (0 <= idxModeCenter && idxModeCenter < arraySize) {
            modeCenter = m_CaptureModes.get(idxModeCenter);
        } else {
            LOG.E(TAG, "reset2DAnimation() - arraySize:" + arraySize + " idxModeCenter:" + idxModeCenter);
        }
        
        // only the main camera sets a center icon
        switch (modeCenter) {
        case MAIN_CAMERA:
            m_TypeImageView.setBackgroundResource(2130837727);
            break;
        case SELFIE:
            break;
        case SPLIT_CAPTURE:
            break;
        default:
            LOG.E(TAG, "reset2DAnimation() - unknown SwipeCaptureMode:" + modeCenter);
            break;
        }

        // Same range check for the inverse-side icon.
        if (0 <= idxNext && idxNext < arraySize) {
            nextSwipeCaptureMode = m_CaptureModes.get(idxNext);
        } else {
            LOG.E(TAG, "reset2DAnimation() - arraySize:" + arraySize + " idxModeTopOfInverseLand:" + idxNext);
        }
        
        switch (nextSwipeCaptureMode) {
        case MAIN_CAMERA:
            m_TypeImageViewTopOfInverseLand.setBackgroundResource(2130837585);
            break;
        case SELFIE:
            m_TypeImageViewTopOfInverseLand.setBackgroundResource(2130837642);
            break;
        case SPLIT_CAPTURE:
            m_TypeImageViewTopOfInverseLand.setBackgroundResource(2130837649);
            break;
        default:
            m_TypeImageViewTopOfInverseLand.setBackgroundResource(0);
            LOG.E(TAG, "reset2DAnimation() - unknown nextSwipeCaptureMode:" + nextSwipeCaptureMode);
            break;
        }

        // Both side icons are dimmed to half opacity so the center icon stands out.
        m_TypeImageViewTopOfInverseLand.setAlpha(0.5f);
        m_TypeImageViewTopOfLand.setAlpha(0.5f);

    }

    /**
     * Resets both down points to the screen center and clears the edge flag.
     */
    private void resetTouchDownPt() {
        m_Point1Down.set(DisplayDevice.SCREEN_CENTER_X, DisplayDevice.SCREEN_CENTER_Y);
        m_Point2Down.set(DisplayDevice.SCREEN_CENTER_X, DisplayDevice.SCREEN_CENTER_Y);
        mIsTouchDownOnEdge = false;
    }

    /**
     * Remembers the mode being left as the last one of its group, both in memory and in settings.
     * Nothing is saved when the swipe switches cameras (dual camera on in Normal style) or in
     * service mode.
     */
    final void saveCaptureMode(final CaptureMode nowCaptureMode) {
        if (m_DualCameraController == null) {
            m_DualCameraController = getComponent(IDualCameraController.class);
        }
        if (m_SplitVideoController == null && FeatureConfig.isSplitCaptureModeSupported()) {
            m_SplitVideoController = getComponent(ISplitVideoController.class);
        }
        if (m_SplitPhotoController == null && FeatureConfig.isSplitCaptureModeSupported()) {
            m_SplitPhotoController = getComponent(ISplitPhotoController.class);
        }
        // getValue is unboxed directly, relying on isDualCameraEnabled holding a value whenever
        // the controller exists.
        if (m_DualCameraController == null || !m_DualCameraController.isDualCameraEnabled.getValue()
				|| !m_DualCameraController.captureStyle.equals(IDualCameraController.CaptureStyle.Normal)) {
            if (getCameraActivity().isServiceMode()) return;
            SwipeCaptureMode swipeCaptureMode = getSwipeCaptureMode(nowCaptureMode);
            switch(swipeCaptureMode){
            case MAIN_CAMERA :
                // Only a main camera mode, plain or wrapped in a user mode, is remembered; Zoe,
                // panorama and human-joint modes map to the main group but leave the saved name
                // unchanged.
                if (nowCaptureMode instanceof MainCameraCaptureMode || 
                    (nowCaptureMode instanceof UserCaptureMode && 
                     ((UserCaptureMode) nowCaptureMode).getDefaultCaptureMode() instanceof MainCameraCaptureMode)) {
                        m_LastMainCameraCaptureModeName = nowCaptureMode.getName();
                        getSettings().set("pref_last_main_camera_capture_mode", m_LastMainCameraCaptureModeName);
                }
                break;
                
            case SELFIE :
                // Likewise only front camera modes are remembered for selfie, so a photo booth
                // mode leaves the saved name unchanged.
                if (nowCaptureMode instanceof FrontCameraCaptureMode ||
                    (nowCaptureMode instanceof UserCaptureMode &&
                     ((UserCaptureMode) nowCaptureMode).getDefaultCaptureMode() instanceof FrontCameraCaptureMode)) {
                    m_LastFrontCameraCaptureModeName = nowCaptureMode.getName();
                    getSettings().set("pref_last_front_camera_capture_mode", m_LastFrontCameraCaptureModeName);
                }
                break;
            case SPLIT_CAPTURE:
                // Any split mode is remembered.
                m_LastSplitCameraCaptureModeName = nowCaptureMode.getName();
                getSettings().set("pref_last_split_camera_capture_mode", m_LastSplitCameraCaptureModeName);
                break;
            default :
                LOG.W(TAG, "saveCaptureMode() - not support capturemode:" + nowCaptureMode);
                break;
            }
        }
    }

    /**
     * Releases the capture UI block, then switches to the other camera in the current camera mode;
     * a false return makes the animation listener cancel the drag.
     */
    final boolean switchCamera() {
        if(mCaptureUIBlockManager != null)
            mCaptureUIBlockManager.unblockCaptureUI(mSwitchingCameraBlockHandle);
        final HTCCamera activity = getCameraActivity();
        activity.switchingCameraSlidingEvent.raise(this, EventArgs.empty);
        // Any camera that is not the main one switches to Main, and the main one switches to
        // Front.
        CameraType nextCameraType = activity.cameraType.getValue().isMainCamera() ? CameraType.Front : CameraType.Main;
        return activity.switchMode(nextCameraType, getCameraMode());
    }

    /**
     * Releases the capture UI block first, then returns whether the capture mode changed; false
     * leads to cancelDragging.
     */
    final boolean switchCaptureMode() {
        if(mCaptureUIBlockManager != null)
            mCaptureUIBlockManager.unblockCaptureUI(mSwitchingCameraBlockHandle);
        boolean result = false;
        if (m_CaptureModeManager == null) {
            LOG.E(TAG, "switchCaptureMode() - No ICaptureModeManager interface");
        } else {
            result = toNextCaptureMode(m_TouchFromArea);
        }
        return result;
    }

    /**
     * Steps one group through m_CaptureModes in the drag direction and switches to the best mode
     * in that group. It returns false when the step lands on the current group or the chosen mode
     * is already active.
     */
    private boolean toNextCaptureMode(final TouchFromArea touchFromArea) {
        boolean result = false;
        if (m_CaptureModeManager == null) {
            LOG.E(TAG, "toNextCaptureMode() - No ICaptureModeManager interface");
        } else {
            int idxNext = 0;
            String lastModeSetting = null;
            CaptureMode nextCaptureMode = null;
            // Example with [MAIN_CAMERA, SELFIE] and MAIN_CAMERA current: forward gives (0+1)%2 =
            // 1 and backward gives (0+2-1)%2 = 1, so with two groups both directions reach the
            // same target.
            if (m_CaptureModes.size() > 0) {
                if (touchFromArea == TouchFromArea.TOP_OF_LANDSCAPE) {
                    idxNext = (m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode) + 1) % m_CaptureModes.size();
                } else {
                    idxNext = (m_CaptureModes.indexOf(m_CurrentSwipeCaptureMode) + m_CaptureModes.size() - 1) % m_CaptureModes.size();
                }
            } else {
                LOG.E(TAG, "toNextCaptureMode() - m_CaptureModes.size is 0 !!!");
            }
            SwipeCaptureMode nextSwipeCaptureMode = m_CaptureModes.get(idxNext);
            // With only one supported group the step lands on itself and nothing changes.
            if (m_CurrentSwipeCaptureMode == nextSwipeCaptureMode) {
                LOG.E(TAG, "toNextCaptureMode() - SameMode m_CurrentSwipeCaptureMode" + m_CurrentSwipeCaptureMode + " nextSwipeCaptureMode:" + nextSwipeCaptureMode + " touchFromArea:" + touchFromArea);
            } else {
                LOG.V(TAG, "toNextCaptureMode() - ", nextSwipeCaptureMode, " idxNext:", idxNext, " touchFromArea:" + touchFromArea);
                switch (nextSwipeCaptureMode) {
                case MAIN_CAMERA:
                    // The remembered name is preferred; the list scan is used only when no name is
                    // stored for the group.
                    if (m_LastMainCameraCaptureModeName != null) {
                        lastModeSetting = m_LastMainCameraCaptureModeName;
                    } else {
                        nextCaptureMode = getMainCaptureMode();
                    }
                    break;
                case SELFIE:
                    if (m_LastFrontCameraCaptureModeName != null) {
                        lastModeSetting = m_LastFrontCameraCaptureModeName;
                    } else {
                        nextCaptureMode = getSelfieCaptureMode();
                    }
                    break;
                case SPLIT_CAPTURE:
                    if (m_LastSplitCameraCaptureModeName != null) {
                        lastModeSetting = m_LastSplitCameraCaptureModeName;
                    } else {
                        nextCaptureMode = getSplitCaptureMode();
                    }
                    break;
                default:
                    LOG.E(TAG, "toNextCaptureMode() - unknown SwipeCaptureMode:" + nextSwipeCaptureMode);
                    break;
                }
                // Compares the name with the current mode's name, or the found mode with the
                // current mode, so switching to the mode already in use is skipped.
                if ((lastModeSetting != null && lastModeSetting.equals(m_CaptureModeManager.captureMode.getValue().getName()))
                        || (nextCaptureMode != null && nextCaptureMode.equals(m_CaptureModeManager.captureMode.getValue()))) {
                    LOG.E(TAG, "toNextCaptureMode() - the same mode");
                } else if (lastModeSetting != null) {
                    result = m_CaptureModeManager.setCaptureMode(lastModeSetting);
                } else if(nextCaptureMode != null){
                    result = m_CaptureModeManager.setCaptureMode(nextCaptureMode);
                } else {
                    // Reached when the target group has no remembered name and no listed mode; the
                    // main group is used instead.
                    LOG.W(TAG, "toNextCaptureMode() - no avaliable capture mode set to MainCaptureMode");
                    if (m_LastMainCameraCaptureModeName != null) {
                        result = m_CaptureModeManager.setCaptureMode(m_LastMainCameraCaptureModeName);
                    } else {
                        result = m_CaptureModeManager.setCaptureMode(getMainCaptureMode());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shows the center icon full screen with no margins, rotated to the surface angle. The
     * distance is set to the full slide length and stays there until the next hide request clears
     * it.
     */
    final void showFullScreenSwitchTypeIcon() {
        ViewUtil.setMargin(m_Container, 0, 0, 0, 0);
        m_TypeImageView.setRotation(getUIRotation().getSurfaceDegrees());
        m_Container.setVisibility(View.VISIBLE);
        switch (m_UIRotation) {
        case Portrait:
        case InversePortrait:
            // Portrait rotations slide along the screen width, landscape ones along the height.
            m_SlidingDistance = DisplayDevice.SCREEN_WIDTH;
            break;
        case Landscape:
        case InverseLandscape:
            m_SlidingDistance = DisplayDevice.SCREEN_HEIGHT;
            break;
        default:
            break;
        }
    }

    /**
     * Keeps the largest-magnitude step, except that any small nonzero step overrides it. Example:
     * steps 10, 2, 5 give 10, then 2 (because |2| < 4), then 5.
     */
    void updateMaxSlidingMoving(final int nowSliding) {
        if (Math.abs(nowSliding) < 4 && nowSliding != 0) {
            m_MaxSlidingMoving = nowSliding;
        }
        if (Math.abs(nowSliding) > Math.abs(m_MaxSlidingMoving)) {
            m_MaxSlidingMoving = nowSliding;
        }
    }

    /**
     * Adds twice each scroll step to m_SlidingDistance, with a sign chosen per rotation so the
     * same physical direction always gives the same sign. Nothing is added while a switch is
     * committed.
     */
    private void updateSlidingDistance(final int slidingMoving) {

        if (m_SlidingState != SlidingState.WAITING_STARTPREVIEW) {
            switch (m_UIRotation) {
            case Portrait:
                // Portrait example: the finger moves 15 px right, distanceX is -15, and the
                // distance grows by 30; InversePortrait flips the sign.
                m_SlidingDistance += -(slidingMoving * 2);
                // Only the upper end is clamped; a long slide the other way may go below minus the
                // screen width.
                if (m_SlidingDistance >= DisplayDevice.SCREEN_WIDTH) {
                    m_SlidingDistance = DisplayDevice.SCREEN_WIDTH;
                }
                break;

            case InversePortrait:
                m_SlidingDistance += (slidingMoving * 2);
                if (m_SlidingDistance >= DisplayDevice.SCREEN_WIDTH) {
                    m_SlidingDistance = DisplayDevice.SCREEN_WIDTH;
                }
                break;

            case Landscape:
                // Landscape uses the Y step the same way: 15 px down adds 30, and InverseLandscape
                // flips the sign.
                m_SlidingDistance += -(slidingMoving * 2);
                if (m_SlidingDistance >= DisplayDevice.SCREEN_HEIGHT) {
                    m_SlidingDistance = DisplayDevice.SCREEN_HEIGHT;
                }
                break;

            case InverseLandscape:
                m_SlidingDistance += (slidingMoving * 2);
                if (m_SlidingDistance >= DisplayDevice.SCREEN_HEIGHT) {
                    m_SlidingDistance = DisplayDevice.SCREEN_HEIGHT;
                }
                break;
            }
        }
    }

}
