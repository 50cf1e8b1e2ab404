/*
 * Runs a full-screen carousel for picking a capture mode. A long vertical swipe across the preview
 * opens it, and a timer, a tap or teardown closes it. Touches from the sliding overlay and from
 * the carousel both go through handleTouchEvent, which feeds a GestureDetector; its onScroll adds
 * up swipe distance and calls updateCarouselStatus. That state machine moves READY to RUNNING when
 * the distance, angle and pointer checks pass, and moves EXIT back to READY through a delayed
 * handler message. While the carousel runs, touch focus is blocked through CaptureUIBlocker and
 * the capture UI is closed; on exit the item nearest the screen middle becomes the capture mode.
 */
package com.htc.camera.component;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.htc.camera.CaptureUIBlocker;
import com.htc.camera.DisplayDevice;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICameraMenuUI;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.ScreenResolution;
import com.htc.camera.TakingPictureState;
import com.htc.camera.UIState;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.CaptureModeChangeEventArgs;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.DepthOfFieldEffect;
import com.htc.camera.effect.DistortionEffect;
import com.htc.camera.property.Property;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.ui.ISwitchCameraCarouselUI;
import com.htc.camera.widget.CarouselItemView;
import com.htc.camera.widget.ElasticScrollView;

import java.util.ArrayList;
import java.util.List;

public class SwitchCameraCarouselUI extends ISwitchCameraCarouselUI {
    /**
     * READY accepts opening swipes and RUNNING means the carousel is shown. EXIT is set only by
     * exitCarousel and lasts until message 1 returns the status to READY.
     */
    public enum CarouselStatus {
        CAROUSEL_STATUS_READY,
        CAROUSEL_STATUS_RUNNING,
        CAROUSEL_STATUS_EXIT
    };
    /**
     * One fifth of the screen height. For a 1920-pixel height this is 384, so the accumulated
     * swipe must go above 384 or below -384 to open.
     */
    private static final int ENTER_CAROUSEL_MOVING_THRESHOLD = DisplayDevice.SCREEN_HEIGHT / 5;
    /**
     * A fixed orientation that picks the scroll axis in onScroll and the sign and cap in
     * updateSwipingDistance; it does not follow getUIRotation().
     */
    private static final UIRotation CAMERA_ORIENTATION = UIRotation.Landscape;
    private ICameraMenuUI mCameraMenuUI;
    private List<CaptureMode> mCaptureModeList = null;
    private ICaptureModeManager mCaptureModeManager = null;
    private View mOnTouchSlidingView = null;
    ElasticScrollView mCaptureModeCarousel;
    /**
     * Where the current gesture started; computeAngle measures from here to the latest tracked
     * point.
     */
    private Point mFingerDownPoint = new Point(0, 0);
    /**
     * Signed sum of scroll deltas along the swipe axis. It restarts at ACTION_DOWN, at up or
     * cancel, and after a successful open, and its sign picks the opening scroll direction.
     */
    private int mTotalSwipingDistance = 0;
    private CaptureUIBlocker mCaptureUIBlockManager = null;
    CarouselStatus mCarouselStatus = CarouselStatus.CAROUSEL_STATUS_READY;
    private boolean mIsChangingZoom = false;
    private boolean mIsInvalidOperation = false;
    /**
     * The last order string seen from the camera menu; the mode list is rebuilt only when a new
     * string differs from it.
     */
    private String mPrevCameraOrderListString = "";
    /**
     * The last two ACTION_MOVE positions of the first pointer, used for the direction of the
     * newest step.
     */
    private Point mPrevFingerPoint = new Point(0, 0);
    private Point mCurrFingerPoint = new Point(0, 0);
    private SwipeDirection mSwipeDirection = SwipeDirection.SWIPE_DIRECTION_NONE;
    private boolean mIsTouchFocusDisabled = false;
    /**
     * Set when a tap scrolls an item to the center, so onScrollStopped closes soon instead of
     * waiting for the idle timeout.
     */
    boolean mIsButtonClicked = false;
    /**
     * The handle returned by blockCaptureUI, kept so unblockFocus can release exactly this block.
     */
    private Handle mTouchFocusBlockHandle;
    private GestureDetector mGestureDetector;

    /**
     * True after a swipe has opened the carousel. It stops the same finger-down from opening it
     * again until the next ACTION_DOWN.
     */
    private boolean mIsFingerDownPointStale = false;
    private enum SwipeAngle {
        SWIPE_ANGLE_NONE, SWIPE_ANGLE_VALID, SWIPE_ANGLE_INVALID
    };
    /**
     * Sticky per gesture: once a check finds the swipe more than 45 degrees off the vertical axis,
     * it stays INVALID until ACTION_DOWN resets it to NONE.
     */
    private SwipeAngle mSwipeAngleType = SwipeAngle.SWIPE_ANGLE_NONE;
    private enum SwipeDirection {
        SWIPE_DIRECTION_UP, SWIPE_DIRECTION_DOWN, SWIPE_DIRECTION_NONE
    }
    /**
     * Turns scroll callbacks into swipe distance, but only while the carousel is not RUNNING.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mCarouselStatus != CarouselStatus.CAROUSEL_STATUS_RUNNING) {
                // GestureDetector reports distanceX and distanceY as the previous position minus
                // the current one along each axis.
                int swipeDistance = CAMERA_ORIENTATION.isPortrait() ? (int) distanceX : (int) distanceY;
                // Nothing accumulates while another component blocks the capture UI or while the
                // capture UI is closed.
                if (!isCaptureUIBlocked() && getCameraActivity().isCaptureUIOpen.getValue()) {
                    updateSwipingDistance(swipeDistance);
                    updateCarouselStatus();
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public SwitchCameraCarouselUI(HTCCamera cameraActivity) {
        super("Switch Camera Carousel", true, cameraActivity, R.id.switch_camera_carousel_layout);
        enablePropertyLogs(PROPERTY_CAROUSEL_UI_STATE, 1);
    }

    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        HTCCamera cameraActivity = getCameraActivity();
        mOnTouchSlidingView = cameraActivity.findViewById(R.id.on_touch_sliding_view);
        // The overlay consumes the event exactly when handleTouchEvent returns true. The activity
        // receives every event afterwards either way.
        mOnTouchSlidingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = handleTouchEvent(event);
                getCameraActivity().handleTouchEvent(event);
                return ret;
            }
        });
        // The detector is fed from handleTouchEvent rather than attached to a view, so both touch
        // listeners and notifyTouchEvent reach it.
        mGestureDetector = new GestureDetector(getCameraActivity(), new GestureListener());
        mCaptureModeCarousel = (ElasticScrollView) cameraActivity.findViewById(R.id.capture_mode_carousel);
        mCaptureModeCarousel.setVerticalScrollBarEnabled(false);
        mCaptureModeCarousel.setPadding(0, 0, ScreenResolution.CURRENT.navigationBarHeight, 0);
        // Returning false lets the ElasticScrollView still handle the event after the carousel
        // logic and the activity have seen it.
        mCaptureModeCarousel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouchEvent(event);
                getCameraActivity().handleTouchEvent(event);
                return false;
            }
        });
        mCaptureModeCarousel.setOnScrollStoppedListener(new ElasticScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // After a tap on an item, any queued close is replaced with one after a delay of
                // 100. After a finger scroll, countdownTimer queues the longer idle close instead.
                if (mIsButtonClicked) {
                    LOG.V(TAG, "onScrollStopped() - button gets clicked");
                    removeMessage(0);
                    sendMessage(0, 100);
                } else {
                    LOG.V(TAG, "onScrollStopped() - button not clicked");
                    countdownTimer();
                }
            }
        });
        mCaptureModeCarousel.setOnScrollRestartListener(new ElasticScrollView.OnScrollRestartListener() {
            @Override
            public void onScrollRestart() {
                LOG.V(TAG, "onScrollRestart()");
                // Resumed scrolling cancels any queued close, so the close delays count from the
                // last stop.
                removeMessage(0);
            }
        });
        mCaptureModeCarousel.setOnAdjustItemsListener(new ElasticScrollView.OnAdjustItemsListener() {
            @Override
            public void onAdjustItems() {
                // Recomputes item scale and alpha each time the view adjusts its items.
                adjustItemsScalingAndOpacity();
            }
        });
        mCaptureModeList = new ArrayList<CaptureMode>();
        mCaptureModeManager = getUIComponent(ICaptureModeManager.class);
        // Follows mode changes made elsewhere only while the carousel is closed; during RUNNING or
        // EXIT the carousel position is left alone.
        mCaptureModeManager.addEventHandler(ICaptureModeManager.EVENT_CAPTURE_MODE_CHANGED, new EventHandler<CaptureModeChangeEventArgs>() {
            @Override
            public void onEventReceived(Object sender, EventKey<CaptureModeChangeEventArgs> key, CaptureModeChangeEventArgs e) {
                if (mCarouselStatus == CarouselStatus.CAROUSEL_STATUS_READY) {
                    updateAppliedCaptureMode();
                }
            }
        });
        // These components are used by touch handling and opening, so they must be resolved here
        // before any touch arrives.
        mCaptureUIBlockManager = getCameraActivity().getComponentManager().getComponent(CaptureUIBlocker.class);
        mCameraMenuUI = getUIComponent(ICameraMenuUI.class);
    }

    @Override
    protected void deinitializeOverride() {
        // Closes an open carousel first, so the focus block is released and the capture UI
        // reopened before the properties are destroyed.
        exitCarousel();
        Property.destroyAllProperties(this);
        super.deinitializeOverride();
    }

    /**
     * Rebuilds mCaptureModeList from the menu's semicolon-separated order string and returns true
     * when the string changed. Tokens keep their order, and each token adds every mode whose name
     * equals it. The token "Main Camera Capture Mode" adds both the photo and the video main mode,
     * and service mode leaves out user-defined modes. A missing menu or null string returns false,
     * and an unchanged string returns false and keeps the list.
     */
    private boolean updateCaptureModeOrderList() {
        boolean isUpdated = false;
        if (mCameraMenuUI != null) {
            String captureModeOrderListString = mCameraMenuUI.getCaptureModeOrderString();
            LOG.V(TAG, "captureModeOrderListString = " + captureModeOrderListString);
            if (captureModeOrderListString != null) {
                if (!mPrevCameraOrderListString.equals(captureModeOrderListString)) {
                    List<CaptureMode> currModeList = mCaptureModeManager.captureModeList.getValue();
                    mPrevCameraOrderListString = captureModeOrderListString;
                    // When the manager has no modes or the string is empty, the old list is kept,
                    // yet the method still returns true.
                    if (currModeList.size() > 0 && captureModeOrderListString.length() > 0) {
                        mCaptureModeList.clear();
                        String delims = ";";
                        String[] tokens = captureModeOrderListString.split(delims);
                        for (String token : tokens) {
                            // The inner loop runs over all modes for each token. A token repeated
                            // in the string adds its mode again, and for "A;Main Camera Capture
                            // Mode" the list is A, then the main modes in the manager's order.
                            for (CaptureMode mode : currModeList) {
                                boolean addMainCameraMode = token.equals("Main Camera Capture Mode")
                                        && (mode.getName().equals("Main Camera (Photo) Mode") || mode.getName().equals(
                                                "Main Camera (Video) Mode"));
                                if (getCameraActivity().isServiceMode()) {
                                    if (!mode.isUserDefined() && (token.equals(mode.getName()) || addMainCameraMode)) {
                                        LOG.V(TAG, "updateCaptureModeOrderList() - add " + token + " into list");
                                        mCaptureModeList.add(mode);
                                    }
                                } else {
                                    if (token.equals(mode.getName()) || addMainCameraMode) {
                                        LOG.V(TAG, "updateCaptureModeOrderList() - add " + token + " into list");
                                        mCaptureModeList.add(mode);
                                    }
                                }
                            }
                        }
                    }
                    isUpdated = true;
                }
            }
        }
        return isUpdated;
    }

    /**
     * Recreates every carousel item only when the order string changed. Each item's id is its
     * index in mCaptureModeList, which the click handler, setCarouselVisibility and
     * updateAppliedCaptureMode rely on.
     */
    private void updateCaptureModeCarousel() {
        boolean isUpdated = updateCaptureModeOrderList();
        if (mCaptureModeList != null && isUpdated) {
            LOG.V(TAG, "updateCaptureModeCarousel() - removeAllItems");
            mCaptureModeCarousel.removeAllItems();
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams( //
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            List<View> carouselViews = new ArrayList<View>();
            for (int i = 0; i < mCaptureModeList.size(); i++) {
                final CarouselItemView view = new CarouselItemView(getCameraActivity(), mCaptureModeList.get(i));
                view.setUIRotationDelegator(new CarouselItemView.UIRotationDelegator() {
                    @Override
                    public UIRotation getCurrentRotation() {
                        // Items query the current rotation on demand instead of storing it.
                        return getUIRotation();
                    }
                });
                view.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the centered item while the scroll is at rest closes at once. A
                        // tap on any other item scrolls it to the center and sets the click flag,
                        // so onScrollStopped closes shortly after it arrives.
                        CarouselItemView currItem = (CarouselItemView) mCaptureModeCarousel.getNearestScreenMiddleItem();
                        if (currItem.getId() == view.getId() && mCaptureModeCarousel.isScrollStopped()) {
                            exitCarousel();
                        } else {
                            LOG.V(TAG, "change capture mode to: " + view.getCaptureMode().getDisplayName());
                            mCaptureModeCarousel.scrollItemToCenter(view, true);
                            mIsButtonClicked = true;
                        }
                    }
                });
                view.setId(i);
                carouselViews.add(view);
            }
            mCaptureModeCarousel.addItem(carouselViews, itemLayoutParams, CarouselItemView.ITEN_HEIGHT);
            mCaptureModeCarousel.requestLayout();
        }
    }

    /**
     * Starts closing only when the state property is neither Closing nor Closed, so repeated calls
     * from timers, taps and teardown close once; it also clears the tap flag.
     */
    final void exitCarousel() {
        UIState state = getProperty(PROPERTY_CAROUSEL_UI_STATE);
        if (state != UIState.Closing && state != UIState.Closed) {
            mCarouselStatus = CarouselStatus.CAROUSEL_STATUS_EXIT;
            updateCarouselStatus();
            mIsButtonClicked = false;
        }
    }

    /**
     * Posts a message to this component with the given delay; handleMessage receives it.
     */
    private boolean sendMessage(int message, long delay) {
        return sendMessage(this, message, delay);
    }

    final void removeMessage(int message) {
        removeMessages(this, message);
    }

    /**
     * Opening fades every item except the centered one from 0 to 1 over 300 ms, and fades the
     * overlay from 0 to 0.8 on a black background. Closing fades those items from 1 to 0 in 100 ms
     * and takes the overlay from 0.8 to 1.0 in 100 ms; message 1 later clears the background. Both
     * branches overwrite the initial values.
     */
    private void setCarouselVisibility(boolean isOpening) {
        float mainFrom = 0.0f, mainTo = 1.0f, carouselFrom = 1.0f, carouselTo = 0.8f;
        if (isOpening) {
            mainFrom = 0.0f;
            mainTo = 1.0f;
            carouselFrom = 0.0f;
            carouselTo = 0.8f;
            mCaptureModeCarousel.setVisibility(View.VISIBLE);
        } else {
            mainFrom = 1.0f;
            mainTo = 0.0f;
            carouselFrom = 0.8f;
            carouselTo = 1.0f;
        }
        // The item nearest the middle is skipped and keeps its alpha.
        CarouselItemView mainItem = (CarouselItemView) mCaptureModeCarousel.getNearestScreenMiddleItem();
        for (int i = 0; i < mCaptureModeCarousel.getItemCount(); i++) {
            if (i != mainItem.getId()) {
                CarouselItemView currItem = (CarouselItemView) mCaptureModeCarousel.getItemAt(i);
                AlphaAnimation fadeAnimation = new AlphaAnimation(mainFrom, mainTo);
                if (isOpening) {
                    fadeAnimation.setDuration(300);
                } else {
                    fadeAnimation.setDuration(100);
                }
                currItem.startAnimation(fadeAnimation);
            }
        }
        final ObjectAnimator animation = ObjectAnimator.ofFloat(mOnTouchSlidingView, "alpha", carouselFrom, carouselTo);
        if (isOpening) {
            mOnTouchSlidingView.setAlpha(carouselFrom);
            mOnTouchSlidingView.setBackgroundColor(0xff000000);
            animation.setDuration(300);
        } else {
            animation.setDuration(100);
        }
        animation.start();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // close the carousel
            exitCarousel();
            break;
        case 1: // finish closing and reset to the ready state
            // Runs after the closing fade; until it does, handleTouchEvent consumes touches
            // because message 1 is still queued.
            mSwipeDirection = SwipeDirection.SWIPE_DIRECTION_NONE;
            mCarouselStatus = CarouselStatus.CAROUSEL_STATUS_READY;
            setReadOnlyProperty(PROPERTY_CAROUSEL_UI_STATE, UIState.Closed);
            mCaptureModeCarousel.setVisibility(View.INVISIBLE);
            mOnTouchSlidingView.setBackgroundColor(0x00000000);
            break;
        case 2: // release the touch focus block
            // Skipped when the carousel has opened in the meantime, so the block taken on open
            // stays until exit.
            if (mCarouselStatus == CarouselStatus.CAROUSEL_STATUS_READY) {
                unblockFocus();
            }
        default:
            break;
        }
    }

    @Override
    public void notifyTouchEvent(MotionEvent event) {
        // Copies the event and moves it to raw screen coordinates, so positions do not depend on
        // the view that received the event.
        MotionEvent absolutedEvent = MotionEvent.obtain(event);
        absolutedEvent.setLocation(event.getRawX(), event.getRawY());
        handleTouchEvent(absolutedEvent);
    }

    /**
     * Returns false without tracking while a picture or video is in progress, the self-timer runs,
     * or a distortion or depth-of-field effect is active; otherwise it returns true. While close
     * message 1 is queued, every event is consumed without tracking. The gesture detector runs
     * before the switch, so onScroll still sees the finger points stored by the previous event.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (isTakingPictureOrRecording() || getCameraActivity().isSelfTimerStarted.getValue() || //
                getCameraActivity().currentEffect.getValue() instanceof DistortionEffect
                || getCameraActivity().currentEffect.getValue() instanceof DepthOfFieldEffect) {
            return false;
        }
        if (hasMessages(1)) {
            return true;
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }

        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // A new finger-down resets everything isOverEnterCarouselThreshold checks, and queues
            // message 2 to release any touch focus block.
            mIsFingerDownPointStale = false;
            mFingerDownPoint.set((int) event.getX(0), (int) event.getY(0));
            mTotalSwipingDistance = 0;
            mSwipeAngleType = SwipeAngle.SWIPE_ANGLE_NONE;
            mPrevFingerPoint.set((int) event.getX(0), (int) event.getY(0));
            mCurrFingerPoint.set((int) event.getX(0), (int) event.getY(0));
            mIsInvalidOperation = false;
            sendMessage(2, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        // Lifting any pointer ends zoom and discards the distance, so a swipe that follows a pinch
        // starts from zero.
        case MotionEvent.ACTION_POINTER_UP:
            mIsChangingZoom = false;
            mTotalSwipingDistance = 0;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger while READY counts as zoom, which stops opening. While RUNNING or
            // EXIT it marks the gesture invalid instead.
            if (mCarouselStatus == CarouselStatus.CAROUSEL_STATUS_READY) {
                mIsChangingZoom = true;
            } else {
                LOG.W(TAG, "Carousel got invalid operations");
                mIsInvalidOperation = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Multi-finger moves outside READY are rejected. Otherwise the first pointer's latest
            // step sets mSwipeDirection; in landscape a move from y=100 to y=130 gives UP.
            if (mCarouselStatus != CarouselStatus.CAROUSEL_STATUS_READY && event.getPointerCount() > 1) {
                LOG.W(TAG, "Carousel doesn't accept multiple pointers operations");
                mIsInvalidOperation = true;
            } else {
                mPrevFingerPoint.set(mCurrFingerPoint.x, mCurrFingerPoint.y);
                mCurrFingerPoint.set((int) event.getX(0), (int) event.getY(0));
                mSwipeDirection = computeSwipeDirection(mPrevFingerPoint, mCurrFingerPoint);
            }
            break;
        default:
            break;
        }

        // An invalid gesture keeps its distance at zero until the next ACTION_DOWN clears the
        // flag, so it cannot open the carousel.
        if (mIsInvalidOperation) {
            mIsChangingZoom = false;
            mTotalSwipingDistance = 0;
            ret = true;
        }

        return ret;
    }

    /**
     * The flag prevents a second block from being taken while one is held.
     */
    private void blockFocus() {
        if (!mIsTouchFocusDisabled) {
            LOG.V(TAG, "blockFocus()");
            mIsTouchFocusDisabled = true;
            mTouchFocusBlockHandle = mCaptureUIBlockManager.blockCaptureUI("Touch focus", 0);
        }
    }

    /**
     * Also drops a queued message 2 so it cannot run later. The flag and handle are reset even
     * when no block is held.
     */
    private void unblockFocus() {
        if (hasMessages(2)) {
            removeMessage(2);
        }
        if (mIsTouchFocusDisabled && mTouchFocusBlockHandle != null) {
            mCaptureUIBlockManager.unblockCaptureUI(mTouchFocusBlockHandle);
        }
        mIsTouchFocusDisabled = false;
        mTouchFocusBlockHandle = null;
    }

    /**
     * Compares one axis only: x when getUIRotation() is portrait, y otherwise. A positive step
     * gives UP, a negative one DOWN, and zero NONE.
     */
    private SwipeDirection computeSwipeDirection(Point srcPoint, Point dstPoint) {
        SwipeDirection result = SwipeDirection.SWIPE_DIRECTION_NONE;
        if (getUIRotation().isPortrait()) {
            if (dstPoint.x - srcPoint.x > 0) {
                result = SwipeDirection.SWIPE_DIRECTION_UP;
            } else if (dstPoint.x - srcPoint.x < 0) {
                result = SwipeDirection.SWIPE_DIRECTION_DOWN;
            }
        } else {
            if (dstPoint.y - srcPoint.y > 0) {
                result = SwipeDirection.SWIPE_DIRECTION_UP;
            } else if (dstPoint.y - srcPoint.y < 0) {
                result = SwipeDirection.SWIPE_DIRECTION_DOWN;
            }
        }
        return result;
    }

    /**
     * With CAMERA_ORIENTATION fixed at Landscape, only that branch runs. The distance is
     * subtracted, so a finger moving toward larger y, with negative distanceY, grows the total.
     * Deltas of -150, -150 and -100 give 400, which passes a 384 threshold; only the upper end is
     * capped, at the screen size.
     */
    private void updateSwipingDistance(int distance) {
        switch (CAMERA_ORIENTATION) {
        case Portrait:
            mTotalSwipingDistance -= distance;
            if (mTotalSwipingDistance >= DisplayDevice.SCREEN_WIDTH) {
                mTotalSwipingDistance = DisplayDevice.SCREEN_WIDTH;
            }
            break;
        case InversePortrait:
            mTotalSwipingDistance += distance;
            if (mTotalSwipingDistance >= DisplayDevice.SCREEN_WIDTH) {
                mTotalSwipingDistance = DisplayDevice.SCREEN_WIDTH;
            }
            break;
        case Landscape:
            mTotalSwipingDistance -= distance;
            if (mTotalSwipingDistance >= DisplayDevice.SCREEN_HEIGHT) {
                mTotalSwipingDistance = DisplayDevice.SCREEN_HEIGHT;
            }
            break;
        case InverseLandscape:
            mTotalSwipingDistance += distance;
            if (mTotalSwipingDistance >= DisplayDevice.SCREEN_HEIGHT) {
                mTotalSwipingDistance = DisplayDevice.SCREEN_HEIGHT;
            }
            break;
        default:
            break;
        }
        LOG.V(TAG, "updateSwipingDistance() - mTotalSwipingDistance: " + mTotalSwipingDistance);
    }

    /**
     * DOWN asks the view to scroll in direction 0 and UP in direction 1; NONE leaves the position
     * unchanged.
     */
    private void scrollCarouselByDirection() {
        LOG.V(TAG, "scrollCarouselByDirection() - " + mSwipeDirection);
        if (mSwipeDirection == SwipeDirection.SWIPE_DIRECTION_DOWN) {
            mCaptureModeCarousel.scrollToNextItem(0);
        } else if (mSwipeDirection == SwipeDirection.SWIPE_DIRECTION_UP) {
            mCaptureModeCarousel.scrollToNextItem(1);
        }
    }

    /**
     * Centers, with the flag false, the carousel item at the index of the list entry whose name
     * matches the current mode. This relies on list index and item position matching, and nothing
     * scrolls when no name matches.
     */
    final void updateAppliedCaptureMode() {
        for (int i = 0; i < mCaptureModeList.size(); i++) {
            if (mCaptureModeList.get(i).getName().equals(mCaptureModeManager.captureMode.getValue().getName())) {
                LOG.V(TAG, "updateAppliedCaptureMode() - " + mCaptureModeManager.captureMode.getValue().getName());
                mCaptureModeCarousel.scrollItemToCenter(mCaptureModeCarousel.getItemAt(i), false);
            }
        }
    }

    private void updateCarouselStatus() {
        switch (mCarouselStatus) {
        case CAROUSEL_STATUS_READY:
            LOG.V(TAG, "updateCarouselStatus() - CAROUSEL_STATUS_READY");
            if (isOverEnterCarouselThreshold()) {
                LOG.V(TAG, "updateCarouselStatus() - isOverEnterCarouselThreshold");
                // Order matters here. The state is Opening while items are built and rotated, so
                // onUIRotationChanged uses rotateButton. The applied mode is centered before the
                // direction scroll moves on from it, and Opened and RUNNING are set last.
                setReadOnlyProperty(PROPERTY_CAROUSEL_UI_STATE, UIState.Opening);
                updateCaptureModeCarousel();
                onUIRotationChanged(CAMERA_ORIENTATION, getUIRotation());
                updateAppliedCaptureMode();
                blockFocus();
                getCameraActivity().cancelAutoFocus();
                setCaptureUIVisibility(false);
                setCarouselVisibility(true);
                scrollCarouselByDirection();
                mCarouselStatus = CarouselStatus.CAROUSEL_STATUS_RUNNING;
                setReadOnlyProperty(PROPERTY_CAROUSEL_UI_STATE, UIState.Opened);
            }
            break;
        case CAROUSEL_STATUS_RUNNING:
            LOG.V(TAG, "updateCarouselStatus() - CAROUSEL_STATUS_RUNNING");
            break;
        case CAROUSEL_STATUS_EXIT:
            LOG.V(TAG, "updateCarouselStatus() - CAROUSEL_STATUS_EXIT");
            // The state becomes Closing at once, which stops repeated exits. Message 1, after a
            // delay of 100, finishes at Closed and READY.
            setReadOnlyProperty(PROPERTY_CAROUSEL_UI_STATE, UIState.Closing);
            removeMessage(0);
            setCarouselVisibility(false);
            sendMessage(1, 100);
            unblockFocus();
            CarouselItemView currItem = (CarouselItemView) mCaptureModeCarousel.getNearestScreenMiddleItem();
            if (currItem != null) {
                CaptureMode newMode = currItem.getCaptureMode();
                // The mode switches only if the centered item differs from the current mode both
                // by equality and by name, and not while the activity is pausing or paused.
                if (mCaptureModeManager.captureMode.getValue().equals(newMode)
                        || mCaptureModeManager.captureMode.getValue().getName().equals(newMode.getName())) {
                    LOG.V(TAG, "updateCarouselStatus() - the same mode: " + newMode.getDisplayName());
                } else {
                    if (getCameraActivity().isActivityPausing.getValue() || getCameraActivity().isActivityPaused.getValue()) {
                        LOG.V(TAG, "updateCarouselStatus() - activity is going to background, skip this mode switching");
                    } else {
                        LOG.V(TAG, "updateCarouselStatus() - change mode to " + newMode.getDisplayName());
                        mCaptureModeManager.setCaptureMode(newMode);
                    }
                }
            }
            // The capture UI is reopened whether or not the mode changed.
            setCaptureUIVisibility(true);
            break;
        }
    }

    /**
     * Queues the idle close, after a delay of 1000, only while RUNNING; a scroll restart removes
     * it.
     */
    final void countdownTimer() {
        if (mCarouselStatus == CarouselStatus.CAROUSEL_STATUS_RUNNING)
            sendMessage(0, 1000);
    }

    private void setCaptureUIVisibility(boolean isOpening) {
        if (isOpening) {
            getCameraActivity().openCaptureUI();
        } else {
            getCameraActivity().closeCaptureUI();
        }
    }

    /**
     * Returns true at most once per finger-down. It needs a total beyond plus or minus
     * ENTER_CAROUSEL_MOVING_THRESHOLD, no zoom and no invalid pointer, and a swipe within 45
     * degrees of vertical at every check so far. Positive totals set DOWN and negative ones UP. On
     * success the distance and angle state reset and the finger-down point is marked stale.
     */
    private boolean isOverEnterCarouselThreshold() {
        boolean result = false;
        if (!mIsFingerDownPointStale) {
            boolean overThreshold = false;
            if (mTotalSwipingDistance > ENTER_CAROUSEL_MOVING_THRESHOLD) {
                overThreshold = true;
                mSwipeDirection = SwipeDirection.SWIPE_DIRECTION_DOWN;
            } else if (mTotalSwipingDistance < -ENTER_CAROUSEL_MOVING_THRESHOLD) {
                overThreshold = true;
                mSwipeDirection = SwipeDirection.SWIPE_DIRECTION_UP;
            }
            final float THRESHOLD_ANGLE = 45;
            // mCurrFingerPoint still holds the position from the previous event here.
            float angle = computeAngle(mFingerDownPoint, mCurrFingerPoint);
            if (angle <= THRESHOLD_ANGLE && mSwipeAngleType != SwipeAngle.SWIPE_ANGLE_INVALID) {
                mSwipeAngleType = SwipeAngle.SWIPE_ANGLE_VALID;
            } else {
                mSwipeAngleType = SwipeAngle.SWIPE_ANGLE_INVALID;
            }
            if (mIsInvalidOperation || mIsChangingZoom || !overThreshold || mSwipeAngleType != SwipeAngle.SWIPE_ANGLE_VALID) {
                LOG.V(TAG, "zoom:" + mIsChangingZoom + ", overThres:" + overThreshold + ", angle:" + mSwipeAngleType + " ("
                        + angle + ")" + ", point:(" + mFingerDownPoint.x + "," + mFingerDownPoint.y + ")->(" + mCurrFingerPoint.x
                        + "," + mCurrFingerPoint.y + ")");
                // A failed check clears any direction set above.
                mSwipeDirection = SwipeDirection.SWIPE_DIRECTION_NONE;
            } else {
                result = true;
                mTotalSwipingDistance = 0;
                mIsFingerDownPointStale = true;
                mSwipeAngleType = SwipeAngle.SWIPE_ANGLE_NONE;
            }
        }
        return result;
    }

    // Angle in degrees between the swipe and the vertical axis
    private float computeAngle(Point pt1, Point pt2) {
        // Applies the law of cosines to the triangle of |dx|, |dy| and the straight distance to
        // get the angle to the x axis, then subtracts it from 90. For dx=3 and dy=4:
        // cos=(9+25-16)/(2*3*5)=0.6, which is 53.13 degrees, so the result is 36.87.
        float oppositeSide = (float) Math.sqrt(Math.pow(pt2.x - pt1.x, 2) + Math.pow(pt2.y - pt1.y, 2));
        float adjacentSide = Math.abs(pt2.x - pt1.x);
        float opoosiSide = Math.abs(pt2.y - pt1.y);
        // Zero sides become 1 to avoid dividing by zero. A pure vertical move with dx=0 and dy=10
        // gives cos=(1+100-100)/20=0.05, about 87.1 degrees, so the result is about 2.9. No
        // movement at all gives 30 degrees, still under 45.
        if (oppositeSide == 0) {
            oppositeSide = 1;
        }
        if (adjacentSide == 0) {
            adjacentSide = 1;
        }
        if (opoosiSide == 0) {
            opoosiSide = 1;
        }
        float rad = (float) Math.acos(((adjacentSide * adjacentSide) + (oppositeSide * oppositeSide) - (opoosiSide * opoosiSide))
                / (2 * adjacentSide * oppositeSide));
        return (90 - (float) (rad * 180.0f / Math.PI));
    }

    /**
     * Maps each item's distance d from the center to a scale and alphas for three button layers
     * and the text, with H the item height. Inside H, p=(H-d)/H scales the button from 0.6667 to 1
     * and raises layer 1 and text alpha from 0.7 to 1, while layer 0 alpha equals p. For d=H/2,
     * p=0.5 gives a scale of about 0.833 and an alpha of 0.85.
     */
    final void adjustItemsScalingAndOpacity() {

        final float SCALE_RATIO_START = 0.6667f;
        final float ALPHA_RATIO_START = 0.7f;
        final float MAX_CENTER_DIST = CarouselItemView.ITEN_HEIGHT;
        List<Integer> midPositions = mCaptureModeCarousel.getItemMiddlePositions();

        // Skips the work, logging the counts, when the carousel has no items or the
        // middle-position list is missing or of another size.
        if (mCaptureModeCarousel.getItemCount() != 0 && midPositions != null
                && mCaptureModeCarousel.getItemCount() == midPositions.size()) {
            for (int i = 0; i < mCaptureModeList.size(); i++) {
                int currDistanceToCenter = mCaptureModeCarousel.getCurrentDistanceFromCenter(i);
                CarouselItemView currModeItem = (CarouselItemView) mCaptureModeCarousel.getItemAt(i);

                float scale = 0.0f, opacity = 0.0f, centerOpacity = 0.0f;
                float opacityToNavBar = ALPHA_RATIO_START;
                float textScale = currModeItem.BASE_TEXT_SCALE_RATIO, textOpacity = ALPHA_RATIO_START;
                if (currDistanceToCenter < MAX_CENTER_DIST) {
                    float percentage = (MAX_CENTER_DIST - currDistanceToCenter) / MAX_CENTER_DIST;
                    centerOpacity = percentage;
                    scale = SCALE_RATIO_START + (1.0f - SCALE_RATIO_START) * percentage;
                    textScale = textScale + (1.0f - textScale) * percentage;
                    opacityToNavBar = ALPHA_RATIO_START + (1.0f - ALPHA_RATIO_START) * percentage;
                    textOpacity = opacityToNavBar;
                } else {
                    // Beyond H, p grows from 0 at d=H to 1 at half the screen height. Layer 2 and
                    // the text then fade from 0.7 to 0, while the button stays at 0.6667 and layer
                    // 0 at 0.
                    float percentage = ((currDistanceToCenter - MAX_CENTER_DIST) / (DisplayDevice.SCREEN_HEIGHT / 2 - MAX_CENTER_DIST));
                    scale = SCALE_RATIO_START;
                    opacity = ALPHA_RATIO_START * (1.0f - percentage);
                }
                currModeItem.scaleButtonBy(scale);
                currModeItem.setButtonAlpha(centerOpacity, 0);
                currModeItem.setButtonAlpha(opacityToNavBar, 1);
                // At or beyond half the screen height, layer 2 and the text are fully hidden.
                if (currDistanceToCenter >= DisplayDevice.SCREEN_HEIGHT / 2) {
                    currModeItem.setButtonAlpha(0.0f, 2);
                } else if (currDistanceToCenter >= MAX_CENTER_DIST && currDistanceToCenter < DisplayDevice.SCREEN_HEIGHT / 2) {
                    currModeItem.setButtonAlpha(opacity, 2);
                } else {
                    currModeItem.setButtonAlpha(opacityToNavBar, 2);
                }
                currModeItem.scaleTextBy(textScale);
                if (currDistanceToCenter >= DisplayDevice.SCREEN_HEIGHT / 2) {
                    currModeItem.setTextAlpha(0.0f);
                } else if (currDistanceToCenter >= MAX_CENTER_DIST && currDistanceToCenter < DisplayDevice.SCREEN_HEIGHT / 2) {
                    currModeItem.setTextAlpha(opacity);
                } else {
                    currModeItem.setTextAlpha(textOpacity);
                }
            }
        } else {
            LOG.W(TAG, "adjustItemsScalingAndOpacity - skip item scaling");
            LOG.W(TAG, "\t\t\t\t\t\t\t - item count: " + mCaptureModeCarousel.getItemCount());
            if (midPositions == null) {
                LOG.W(TAG, "                             - midPositions is null");
            } else {
                LOG.W(TAG, "                             - midPositions size: " + midPositions.size());
            }
        }
    }

    /**
     * Rotates every item's button and text to next, using the item's own rotateButton during
     * Opening and rotateView otherwise. Item scale and alpha are recomputed on each pass.
     */
    @Override
    protected void onUIRotationChanged(UIRotation prev, UIRotation next) {
        for (int i = 0; i < mCaptureModeCarousel.getItemCount(); i++) {
            adjustItemsScalingAndOpacity();
            CarouselItemView modeItem = (CarouselItemView) mCaptureModeCarousel.getItemAt(i);
            if (UIState.Opening == getProperty(ISwitchCameraCarouselUI.PROPERTY_CAROUSEL_UI_STATE)) {
                modeItem.rotateButton(next);
            } else {
                rotateView(modeItem.getModeButton(), next);
            }
            modeItem.getModeText().requestLayout();
            modeItem.rotateText(next);
        }
        // A pending idle close is requeued with a delay of 1000, so a rotation restarts the full
        // wait.
        if (hasMessages(0)) {
            removeMessage(0);
            sendMessage(0, 1000);
        }
    }

    /**
     * Any picture or recording state other than Preparing or Ready counts as busy.
     */
    private boolean isTakingPictureOrRecording() {
        boolean ret = false;
        TakingPictureState takingPictureState = getCameraActivity().takingPictureState.getValue();
        boolean isCapturingPicture = (takingPictureState != TakingPictureState.Preparing && takingPictureState != TakingPictureState.Ready);
        RecordingState recordingState = getCameraActivity().recordingState.getValue();
        boolean isRecording = (recordingState != RecordingState.Preparing && recordingState != RecordingState.Ready);
        if (isCapturingPicture || isRecording) {
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean isCarouselRunning() {
        // True only in RUNNING; EXIT counts as not running.
        return mCarouselStatus.equals(CarouselStatus.CAROUSEL_STATUS_RUNNING);
    }

}
