/*
 * Shows a content view in its own application window beside an anchor view, drawn as a bubble with
 * a small triangle pointing at the anchor. showAsDropDown measures the content and wraps it in a
 * PopupBubbleViewContainer when a background drawable exists. It then computes the bubble
 * rectangle (findDropDownPosition) and the triangle rectangle (findTrianglePosition, which reads
 * the stored bubble rectangle), and fixDrawingPosition merges both into the one window added to
 * the WindowManager. Fields such as mExpandDirection, dropdownLayout and triangleLayout carry
 * results from step to step, so that order must hold. A scroll listener on the anchor's tree
 * dismisses and re-shows the popup so it follows the anchor, and update moves or resizes the shown
 * window from the stored bubble layout.
 */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.htc.lib1.cc.R;

import java.lang.ref.WeakReference;

/**
 * Owns the popup's settings and its showing state; mIsShowing and mPopupView are set by
 * showAsDropDown and cleared together by endDismissAnimation, and most setters only take effect at
 * the next show or update.
 */
public class PopupBubbleWindow {
    /**
     * Adds nothing to PopupWindow.OnDismissListener, but setOnDismissListener only accepts this
     * type, so callers must implement this interface.
     */
    public interface PopupDismissListener extends PopupWindow.OnDismissListener {

    }

    /**
     * Root view of the popup window when a background is set: a LinearLayout whose three children
     * are a leading triangle (firstView), a FrameLayout holding the content and the bubble
     * background (containerView), and a trailing triangle (lastView). addView, removeView and the
     * background accessors are redirected to the frame, so outside code treats this as the content
     * frame while the triangle views stay private.
     */
    private class PopupBubbleViewContainer extends LinearLayout {
        private FrameLayout containerView = null;
        private ImageView firstView = null;
        private ImageView lastView = null;
        /**
         * Integer.MIN_VALUE matches no direction constant, so the first updateEnvironment call
         * always applies a layout.
         */
        @ViewDebug.ExportedProperty(category = "CommonControl", mapping = {
        @ViewDebug.IntToString(from = PopupBubbleWindow.EXPAND_DEFAULT, to = "EXPAND_DEFAULT"),
        @ViewDebug.IntToString(from = PopupBubbleWindow.EXPAND_DOWN,    to = "EXPAND_DOWN"),
        @ViewDebug.IntToString(from = PopupBubbleWindow.EXPAND_UP,      to = "EXPAND_UP"),
        @ViewDebug.IntToString(from = PopupBubbleWindow.EXPAND_LEFT,    to = "EXPAND_LEFT"),
        @ViewDebug.IntToString(from = PopupBubbleWindow.EXPAND_RIGHT,   to = "EXPAND_RIGHT") })
        private int previousDirection = Integer.MIN_VALUE;

        /**
         * All three children start GONE; nothing is visible until updateEnvironment picks a
         * triangle and shows the frame.
         */
        public PopupBubbleViewContainer(Context context) {
            super(context);
            // Without this flag the framework never consults getChildDrawingOrder, and the
            // triangle could be painted under the bubble background.
            this.setChildrenDrawingOrderEnabled(true);

            firstView = new ImageView(context);
            firstView.setVisibility(View.GONE);
            firstView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

            lastView = new ImageView(context);
            lastView.setVisibility(View.GONE);
            lastView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

            containerView = new FrameLayout(context);
            containerView.setVisibility(View.GONE);
            containerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

            // Child order is fixed here: firstView is index 0, containerView index 1, lastView
            // index 2; getChildDrawingOrder and the triangle placement in updateEnvironment rely
            // on it.
            addView(firstView);
            addView(containerView);
            addView(lastView);
        }

        /**
         * Every view added with layout params lands in the frame, not in this layout, so this
         * layout keeps its three fixed children. A view that already has a parent is detached
         * first, because the framework refuses a child that still has one; this lets the same
         * content view move into a new container on each show.
         */
        @Override
        public void addView(View view, android.view.ViewGroup.LayoutParams params) {
            if(this.containerView != null) {
                if(view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }

                this.containerView.addView(view, params);
            }
        }

        /**
         * Only views inside the frame can be removed this way; the triangles and the frame itself
         * stay in place.
         */
        @Override
        public void removeView(View view) {
            if(this.containerView != null) {
                this.containerView.removeView(view);
            }
        }

        /**
         * The bubble drawable is set on the frame only, so the triangle views sit outside it and
         * are not covered by its padding. Calls made while containerView is still null are
         * ignored.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void setBackgroundDrawable(Drawable background) {
            if(this.containerView != null) {
                this.containerView.setBackgroundDrawable(background);
            }
        }

        /**
         * Reports the frame's background to match setBackgroundDrawable, or null before the frame
         * exists.
         */
        @Override
        public Drawable getBackground() {
            return (this.containerView != null ? this.containerView.getBackground() : null);
        }

        /**
         * Rebuilds the child layout only when mExpandDirection differs from the last applied
         * direction. UP puts the triangle after the frame in a vertical stack (bubble above the
         * anchor), DOWN before it; LEFT puts it after the frame in a horizontal row (bubble left
         * of the anchor), RIGHT before it. Any other value leaves the triangles as they were but
         * still resizes and shows the frame.
         */
        public void updateEnvironment() {
            if(mExpandDirection != this.previousDirection) {
                // The frame is hidden while orientation and triangle views change and shown again
                // at the end.
                this.containerView.setVisibility(View.GONE);

                switch(mExpandDirection) {
                    case EXPAND_UP:
                        this.firstView.setVisibility(View.GONE);
                        this.lastView.setVisibility(View.VISIBLE);
                        this.lastView.setBackgroundDrawable(mBelowTriangledDrawable);

                        if(this.getOrientation() != LinearLayout.VERTICAL) {
                            this.setOrientation(LinearLayout.VERTICAL);
                        }
                        break;

                    case EXPAND_DOWN:
                        this.lastView.setVisibility(View.GONE);
                        this.firstView.setVisibility(View.VISIBLE);
                        this.firstView.setBackgroundDrawable(mTriangle);

                        if(this.getOrientation() != LinearLayout.VERTICAL) {
                            this.setOrientation(LinearLayout.VERTICAL);
                        }
                        break;
                    case EXPAND_LEFT:
                        this.firstView.setVisibility(View.GONE);
                        this.lastView.setVisibility(View.VISIBLE);
                        this.lastView.setBackgroundDrawable(mExpandLeftTriangledDrawable);

                        if(this.getOrientation() != LinearLayout.HORIZONTAL) {
                            this.setOrientation(LinearLayout.HORIZONTAL);
                        }
                        break;
                    case EXPAND_RIGHT:
                        this.lastView.setVisibility(View.GONE);
                        this.firstView.setVisibility(View.VISIBLE);
                        this.firstView.setBackgroundDrawable(mExpandRightTriangledDrawable);

                        if(this.getOrientation() != LinearLayout.HORIZONTAL) {
                            this.setOrientation(LinearLayout.HORIZONTAL);
                        }
                        break;
                    default:
                        break;
                }

                // Weight 1 with a zero size along the main axis lets the frame take all space the
                // visible triangle leaves; for example, vertical gives width MATCH_PARENT and
                // height 0, horizontal gives width 0 and height MATCH_PARENT.
                LayoutParams params = (LayoutParams)this.containerView.getLayoutParams();
                params.weight = 1;
                params.width = (this.getOrientation() == LinearLayout.VERTICAL ? LayoutParams.MATCH_PARENT : 0);
                params.height = (this.getOrientation() == LinearLayout.VERTICAL ? 0 : LayoutParams.MATCH_PARENT);
                this.containerView.setLayoutParams(params);

                this.containerView.setVisibility(View.VISIBLE);
                this.previousDirection = mExpandDirection;
            }
        }

        /**
         * Moves the visible triangle along the bubble edge by a margin equal to the triangle's
         * offset inside the merged window. fixDrawingPosition passes (mx, 0) for up and down and
         * (0, my) for left and right, so there the second margin set on the frame comes out 0.
         * Example: bubble x 40 and triangle x 120 give mx 80, so the triangle is drawn 80 px from
         * the window's left edge.
         */
        public void updateIndicatorOffset(int vert_offset, int horiz_offset) {
            switch(mExpandDirection) {
                case EXPAND_UP:
                    LinearLayout.LayoutParams lastLayoutParams = (LinearLayout.LayoutParams)this.lastView.getLayoutParams();
                    lastLayoutParams.leftMargin = vert_offset;
                    this.lastView.setLayoutParams(lastLayoutParams);

                    LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    bottomParams.bottomMargin = - horiz_offset;
                    this.containerView.setLayoutParams(bottomParams);
                    break;

                case EXPAND_DOWN:
                    LinearLayout.LayoutParams firstLayoutPrarams = (LinearLayout.LayoutParams)this.firstView.getLayoutParams();
                    firstLayoutPrarams.leftMargin = vert_offset;
                    this.firstView.setLayoutParams(firstLayoutPrarams);

                    LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    topParams.topMargin = - horiz_offset;
                    this.containerView.setLayoutParams(topParams);
                    break;
                case EXPAND_LEFT:
                    LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams)this.lastView.getLayoutParams();
                    leftLayoutParams.topMargin = horiz_offset;
                    this.lastView.setLayoutParams(leftLayoutParams);

                    LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    rightParams.rightMargin = - vert_offset;
                    this.containerView.setLayoutParams(rightParams);
                    break;
                case EXPAND_RIGHT:
                    LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams)this.firstView.getLayoutParams();
                    rightLayoutParams.topMargin = horiz_offset;
                    this.firstView.setLayoutParams(rightLayoutParams);

                    LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams)this.containerView.getLayoutParams();
                    leftParams.leftMargin = - vert_offset;
                    this.containerView.setLayoutParams(leftParams);
                    break;
                default:
                    break;
            }
        }

        /**
         * An ACTION_DOWN outside this view's bounds, or an ACTION_OUTSIDE event (delivered only
         * when FLAG_WATCH_OUTSIDE_TOUCH is set through setOutsideTouchable(true)), dismisses the
         * popup and consumes the event; other events go to normal handling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int x = (int)event.getX();
            final int y = (int)event.getY();

            if((event.getAction() == MotionEvent.ACTION_DOWN) &&
               ((x < this.getLeft()) || (x > this.getRight()) || (y < this.getTop()) || (y > this.getBottom()))) {
                PopupBubbleWindow.this.dismiss();
            } else if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                PopupBubbleWindow.this.dismiss();
            } else {
                return super.onTouchEvent(event);
            }

            return true;
        }

        /**
         * Back and Menu close the popup on release, not on press. The first ACTION_DOWN (repeat
         * count 0) starts key tracking and is consumed. The matching ACTION_UP dismisses only if
         * it was tracked and not canceled. Repeats and untracked releases fall through to the
         * superclass.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                   (event.getRepeatCount() == 0)) {
                    final KeyEvent.DispatcherState dispatcherState = this.getKeyDispatcherState();

                    if(dispatcherState != null) {
                        dispatcherState.startTracking(event, this);
                    }

                    return true;
                } else if(event.getAction() == KeyEvent.ACTION_UP) {
                    final KeyEvent.DispatcherState dispatcherState = this.getKeyDispatcherState();

                    if((dispatcherState != null) && dispatcherState.isTracking(event) && !event.isCanceled()) {
                        PopupBubbleWindow.this.dismiss();

                        return true;
                    }
                }

                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        /**
         * A touch interceptor that returns true takes the whole event, so neither the children nor
         * onTouchEvent see it and outside-touch dismissal is skipped. The interceptor is consulted
         * only here, so it has no effect when no background was set and no container exists.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return PopupBubbleWindow.this.mTouchInterceptor != null &&
                   PopupBubbleWindow.this.mTouchInterceptor.onTouch(this, ev) ? true : super.dispatchTouchEvent(ev);
        }

        /**
         * Accessibility events are sent from the content view when one is set, so they describe
         * the content rather than this wrapper.
         */
        @Override
        public void sendAccessibilityEvent(int eventType) {
            if(PopupBubbleWindow.this.mContentView != null) {
                PopupBubbleWindow.this.mContentView.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }
        }

        /**
         * Swaps the first two draw positions so the frame (child 1) is drawn before firstView
         * (child 0), and lastView (child 2) is drawn last; with three children the order is 1, 0,
         * 2. Both triangles are thus drawn over the bubble background. More than three children
         * throws, which cannot happen while addView routes every added view into the frame.
         */
        @Override
        protected int getChildDrawingOrder(int childCount, int index) {
            if(childCount > 3) {
                throw new RuntimeException("getChildDrawingOrder():" + childCount);
            }

            if(index == 0) {
                return 1;
            } else if(index == 1) {
                return 0;
            }

            return index;
        }
    }

    /**
     * Direction values taken as plain ints by setExpandDirection. EXPAND_DEFAULT asks
     * findDropDownPosition to choose UP or DOWN from the free space around the anchor.
     */
    private static final int EXPAND_DEFAULT = 0;
    private static final int EXPAND_UP = 1;
    private static final int EXPAND_DOWN = 2;
    private static final int EXPAND_LEFT = 3;
    private static final int EXPAND_RIGHT = 4;
    private static final String TAG = "PopupBubbleWindow";
    /**
     * Height in pixels used when the screen clipping in findDropDownPosition leaves the bubble
     * with zero height.
     */
    private final int minWindowHeight = 100;

    /**
     * Weak, so a registered popup does not keep the anchor alive; set by registerForScrollChanged
     * and cleared by unregisterForScrollChanged.
     */
    WeakReference<View> mAnchor;
    /**
     * The view actually added to the WindowManager: the container when a background exists,
     * otherwise the content view itself. Null after dismissal.
     */
    View mPopupView;
    /**
     * Offsets of the last showAsDropDown call, kept so the scroll listener can re-show the popup
     * at the same offsets.
     */
    int mAnchorXoff;
    int mAnchorYoff;
    /**
     * Top of the anchor window's visible display frame, refreshed on every findDropDownPosition
     * call and used as the upper limit when clamping.
     */
    private int status_bar_height = 0;
    /**
     * Scratch rectangle reused by checkWidthLimit to read the background padding without
     * allocating.
     */
    private Rect mTempRect;
    private Context mContext;
    private WindowManager mWindowManager;
    private View mContentView;
    private Drawable mBackground;
    private Drawable mTriangle;
    private PopupDismissListener mOnDismissListener;
    private boolean mIsDropdown;
    private boolean mIsShowing;
    private boolean isViewRemove = true;
    private int mInputMethodMode = PopupWindow.INPUT_METHOD_FROM_FOCUSABLE;
    private int mSoftInputMode = 1; //SOFT_INPUT_STATE_UNCHANGED
    private boolean mFocusable;
    private boolean mTouchable;
    private boolean mOutsideTouchable;
    private boolean mClippingEnabled;
    private int mSplitTouchEnabled;
    /**
     * Extra shift added to the triangle position along the bubble edge in findTrianglePosition,
     * before it is clamped to the bubble.
     */
    private int mCustomizeTriangleOffset;
    /**
     * Width and height modes: WRAP_CONTENT sizes the window from the measured content,
     * MATCH_PARENT passes through to the window, and any other value uses mWidth and mHeight.
     */
    private int mWidthMode;
    private int mHeightMode;
    private int mWidth;
    private int mHeight;
    private View.OnTouchListener mTouchInterceptor;
    private boolean mLayoutInScreen;
    private boolean mAllowScrollingAnchorParent;
    /**
     * Window width and height recorded by preparePopup before any clipping; findDropDownPosition
     * positions from these sizes, not from the clipped ones.
     */
    private int mPopupWidth;
    private int mPopupHeight;
    /**
     * Once findDropDownPosition resolves EXPAND_DEFAULT, the chosen direction is written back
     * here, so later shows keep it unless setExpandDirection is called again.
     */
    private int mExpandDirection;
    /**
     * When true, findDropDownPosition keeps the bubble inside the display with margins;
     * setClipToScreenEnabled also turns off window clipping.
     */
    private boolean mClipToScreen;
    private int mScreenHeight;
    private int mScreenWidth;
    private int mLastHeight;
    private int mLastWidth;
    /**
     * Reused buffers for the anchor's in-window and on-screen locations, written by both position
     * methods.
     */
    private int[] mDrawingLocation;
    private int[] mScreenLocation;
    private int mWindowLayoutType;
    private boolean mIgnoreCheekPress;
    private int mAnimationStyle;
    /**
     * Background padding read by initLimit; it turns content width limits into outer width limits.
     */
    Rect mPopupPadding;
    /**
     * Pixel gaps from resources: the vertical offset separates an up or down bubble from the
     * anchor, the horizontal one is the side margin in that mode, and the Land pair plays the same
     * roles for left and right bubbles.
     */
    private int mBubbleVerticalOffset;
    private int mBubbleHerizontalOffset;
    private int mBubbleLandVerticalOffset;
    private int mBubbleLandHerizontalOffset;
    private int mMarginM2;
    private int mMarginM3;
    private int mHtcFooterBarLandWidth;
    private int mBubblePortraitBottomOffset;
    private Drawable mBelowTriangledDrawable;
    private Drawable mExpandLeftTriangledDrawable;
    private Drawable mExpandRightTriangledDrawable;
    /**
     * Width limits in pixels for checkWidthLimit; they stay at -2 until initLimit runs with
     * display metrics.
     */
    private int mMaxWidth;
    private int mMinWidth;
    private int mMaxContentWidth;
    private int mMinContentWidth;
    private int mMinFooterContentWidth;
    private int mCustomizedContentWidth;
    /**
     * Minimum distance in pixels kept between the triangle and the ends of the bubble edge it sits
     * on.
     */
    private int mTriangleEdgeLimit;
    private boolean mUsePortraitLimitOnly;
    /**
     * Recreated by each constructor. It is added to the anchor's ViewTreeObserver while showing
     * and removed on dismiss.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    public PopupBubbleWindow(Context context) {
        this(context, null);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.popupBubbleWindowStyle);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Styled constructor: sets defaults, reads the bubble background, the triangle drawables and
     * the animation style from the theme, reads margins and offsets from resources, and then
     * computes width limits. Only this constructor sets mBackground, so only popups made through
     * it get the container and visible triangle views.
     */
    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this.mTouchable = true;
        this.mOutsideTouchable = false;
        this.mClippingEnabled = true;
        this.mSplitTouchEnabled = -1;
        this.mAllowScrollingAnchorParent = true;
        this.mDrawingLocation = new int[2];
        this.mScreenLocation = new int[2];
        this.mTempRect = new Rect();
        this.mWindowLayoutType = 1000;
        this.mIgnoreCheekPress = false;
        this.mAnimationStyle = -1;
        this.mPopupPadding = new Rect();
        this.mMaxWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMinWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMaxContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMinContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMinFooterContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mCustomizedContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mUsePortraitLimitOnly = true;
        // Any scroll in the anchor's view tree dismisses the popup and shows it again, so its
        // position is recomputed from the anchor's current location. The dismiss listener is
        // therefore also called on every such scroll. dismiss clears mAnchor, but the local anchor
        // variable keeps the view reachable for the re-show.
        this.mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                View anchor = (PopupBubbleWindow.this.mAnchor != null ? PopupBubbleWindow.this.mAnchor.get() : null);
                View popupView = PopupBubbleWindow.this.mContentView;

                if(anchor == null || popupView == null) {
                    return;
                }

                PopupBubbleWindow.this.dismiss();
                PopupBubbleWindow.this.showAsDropDown(anchor,
                                                      PopupBubbleWindow.this.mAnchorXoff,
                                                      PopupBubbleWindow.this.mAnchorYoff);
            }
        };
        this.dropdownLayout = null;
        this.triangleLayout = null;
        this.mContext = context;
        this.mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PopupBubbleWindow, defStyle, defStyleRes);
        this.mBackground = ta.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleBackground);
        this.mTriangle = ta.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleTriangle);
        this.mBelowTriangledDrawable = ta.getDrawable(R.styleable.PopupBubbleWindow_android_drawable);

        if(this.mBelowTriangledDrawable != null) {
            // Drawable levels run from 0 to 10000, so 5000 is the midpoint; what that level
            // selects depends on the drawable resource.
            this.mBelowTriangledDrawable.setLevel(5000);
        }

        // A bubble expanding right has its triangle on its left side (firstView in a horizontal
        // row), hence the left-triangle attribute; the left-expanding triangle comes from
        // drawableLeft.
        this.mExpandRightTriangledDrawable = ta.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleLeftTriangle);
        this.mExpandLeftTriangledDrawable = ta.getDrawable(R.styleable.PopupBubbleWindow_android_drawableLeft);

        if(this.mExpandLeftTriangledDrawable != null) {
            this.mExpandLeftTriangledDrawable.setLevel(5000);
        }

        int defAnim = this.mAnimationStyle;

        // The theme's default bubble animation is mapped to -1, which makes
        // computeAnimationResource choose a style from the expand direction and triangle position;
        // any other style is used unchanged.
        this.mAnimationStyle = ta.getResourceId(R.styleable.PopupBubbleWindow_popupBubbleAnimationStyle, defAnim);

        if(this.mAnimationStyle == R.style.HtcAnimation_PopupBubbleWindow) {
            this.mAnimationStyle = -1;
        }

        Resources res = context.getResources();

        // getDimension values are truncated to int by the casts, while the footer width uses
        // getDimensionPixelSize, which rounds.
        this.mBubbleVerticalOffset = (int)res.getDimension(R.dimen.bubble_vertical_offset);
        this.mBubbleHerizontalOffset = (int)res.getDimension(R.dimen.bubble_herizontal_offset);
        this.mBubbleLandVerticalOffset = (int)res.getDimension(R.dimen.bubble_land_vertical_offset);
        this.mBubbleLandHerizontalOffset = (int)res.getDimension(R.dimen.bubble_land_herizontal_offset);
        this.mMarginM2 = (int)res.getDimension(R.dimen.margin_m);
        this.mMarginM3 = (int)res.getDimension(R.dimen.margin_s);
        this.mHtcFooterBarLandWidth = res.getDimensionPixelSize(R.dimen.htc_footer_width);
        // The extra bottom gap for downward bubbles is the same size as margin_m.
        this.mBubblePortraitBottomOffset = this.mMarginM2;
        this.mTriangleEdgeLimit = (int)res.getDimension(R.dimen.triangle_edge_limit);

        // Limits are computed while the context is known; the TypedArray is recycled after every
        // attribute has been read.
        this.initLimit();

        ta.recycle();
    }

    /**
     * Recomputes width limits only when the display width changed since the last call, so a
     * rotation triggers new limits and other calls return at once; mScreenWidth starts at 0, so
     * the first call computes. Example with mUsePortraitLimitOnly, a 1080x1920 display, margin 24
     * and footer 96: max width 1080 - 48 = 1032, min width 1080 * 0.7 - 24 = 732, min footer
     * content width 1920 * 0.6 - 24 - 96 = 1032.
     */
    protected void initLimit() {
        DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();

        if((dm == null) || (dm.widthPixels == this.mScreenWidth)) {
            return;
        }

        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;

        this.mMaxWidth = this.mScreenWidth - (this.mMarginM2 * 2);
        this.mMaxContentWidth = this.mMaxWidth;

        // True when the display is narrower than it is tall; it matters only when
        // mUsePortraitLimitOnly is false.
        final boolean landShape = this.mScreenWidth < this.mScreenHeight;

        if(this.mUsePortraitLimitOnly) {
            this.mMinWidth = (int)(Math.min(dm.widthPixels, dm.heightPixels) * 0.7 - this.mMarginM2);
            this.mMinContentWidth = this.mMinWidth;
            this.mMinFooterContentWidth = (int)(Math.max(dm.widthPixels, dm.heightPixels) * 0.6 - this.mMarginM2 - this.mHtcFooterBarLandWidth);
        } else {
            if(landShape) {
                this.mMinWidth = (int)(this.mScreenWidth * 0.7 - this.mMarginM2);
                this.mMinContentWidth = this.mMinWidth;
                this.mMinFooterContentWidth = (int)(this.mScreenHeight * 0.6 - this.mMarginM2 - this.mHtcFooterBarLandWidth);
            } else {
                this.mMinWidth = (int)(this.mScreenWidth * 0.6 - this.mMarginM2 - this.mHtcFooterBarLandWidth);
                this.mMinContentWidth = this.mMinWidth;
                this.mMinFooterContentWidth = this.mMinContentWidth;
            }
        }

        // With a background, twice the left padding is taken from each content limit, and the
        // outer limits are rebuilt by adding left and right padding. Example: max width 1032 with
        // padding 16 on each side gives max content 1000 and max width 1032 again.
        if(this.getBackground() != null) {
            Rect bubblePadding = this.mPopupPadding;

            this.getBackground().getPadding(this.mPopupPadding);
            this.mMaxContentWidth -= bubblePadding.left * 2;
            this.mMinContentWidth -= bubblePadding.left * 2;
            this.mMinFooterContentWidth -= bubblePadding.left * 2;
            this.mMinWidth = this.mMinContentWidth + this.mPopupPadding.left + this.mPopupPadding.right;
            this.mMaxWidth = this.mMaxContentWidth + this.mPopupPadding.left + this.mPopupPadding.right;
        }
    }

    /**
     * Clamps a requested outer width to [mMinWidth, mMaxWidth] after refreshing limits. A positive
     * mCustomizedContentWidth with a background replaces the request with that width plus the
     * background's horizontal padding. Examples with limits 732 and 1032: a request of 500 becomes
     * 732; a custom content width 900 with padding 16 on each side becomes 932. Because max is
     * applied after min, the max wins if the limits cross.
     */
    protected int checkWidthLimit(int width) {
        this.initLimit();

        int newWidth = width;

        if(this.mCustomizedContentWidth > 0 && this.mBackground != null) {
            this.mBackground.getPadding(this.mTempRect);

            newWidth = this.mTempRect.left + this.mTempRect.right + this.mCustomizedContentWidth;
        }

        return Math.min(Math.max(newWidth, this.mMinWidth), this.mMaxWidth);
    }

    public PopupBubbleWindow() {
        this(null, 0, 0);
    }

    public PopupBubbleWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    /**
     * Builds a popup from a content view without styled bubble attributes: mBackground stays null,
     * so the content is shown directly with no container or triangle views, and only the triangle
     * drawable and margins are read from the theme. With a null content view no context is known,
     * so none of these resources or limits are read.
     */
    public PopupBubbleWindow(View contentView, int width, int height, boolean focusable) {
        this.mTouchable = true;
        this.mOutsideTouchable = false;
        this.mClippingEnabled = true;
        this.mSplitTouchEnabled = -1;
        this.mAllowScrollingAnchorParent = true;
        this.mDrawingLocation = new int[2];
        this.mScreenLocation = new int[2];
        this.mTempRect = new Rect();
        this.mWindowLayoutType = 1000;
        this.mIgnoreCheekPress = false;
        this.mAnimationStyle = -1;
        this.mPopupPadding = new Rect();
        this.mMaxWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMinWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMaxContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMinContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mMinFooterContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mCustomizedContentWidth = -2 /*ViewGroup.LayoutParams.WRAP_CONTENT*/;
        this.mUsePortraitLimitOnly = true;
        this.mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                View anchor = (PopupBubbleWindow.this.mAnchor != null ? PopupBubbleWindow.this.mAnchor.get() : null);
                View popupView = PopupBubbleWindow.this.mContentView;

                if(anchor == null || popupView == null) {
                    return;
                }

                PopupBubbleWindow.this.dismiss();
                PopupBubbleWindow.this.showAsDropDown(anchor,
                                                      PopupBubbleWindow.this.mAnchorXoff,
                                                      PopupBubbleWindow.this.mAnchorYoff);
            }
        };
        this.dropdownLayout = null;
        this.triangleLayout = null;

        if(contentView != null) {
            this.mContext = contentView.getContext();

            if(this.mContext != null) {
                this.mWindowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
            }
        }

        // setContentView also fills mContext and mWindowManager if the block above could not.
        this.setContentView(contentView);
        this.setWidth(width);
        this.setHeight(height);
        this.setFocusable(focusable);

        if(this.mContext != null) {
            this.mMarginM2 = (int)this.mContext.getResources().getDimension(R.dimen.margin_m);
            this.mMarginM3 = (int)this.mContext.getResources().getDimension(R.dimen.margin_s);
            this.mHtcFooterBarLandWidth = this.mContext.getResources().getDimensionPixelSize(R.dimen.htc_footer_width);

            TypedArray ta = this.mContext.obtainStyledAttributes(null, R.styleable.PopupBubbleWindow, R.attr.popupBubbleWindowStyle, 0);
            this.mTriangle = ta.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleTriangle);
            ta.recycle();

            this.initLimit();
        }
    }

    public Drawable getBackground() {
        return this.mBackground;
    }

    /**
     * Ignored while showing, because the shown window already holds the previous view. The first
     * non-null content view supplies the context and WindowManager if none were set; later views
     * never replace them.
     */
    public void setContentView(View contentView) {
        if(this.isShowing()) {
            return;
        }

        this.mContentView = contentView;

        if(this.mContentView != null) {
            if(this.mContext == null) {
                this.mContext = this.mContentView.getContext();
            }

            if(this.mWindowManager == null && this.mContext != null) {
                this.mWindowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
            }
        }
    }

    /**
     * Always false, so computeFlags and computeTriangleFlags never add FLAG_SPLIT_TOUCH.
     */
    public boolean isSplitTouchEnabled() {
        return false;
    }

    /**
     * Used only by PopupBubbleViewContainer.dispatchTouchEvent, so it works only when a background
     * is set.
     */
    public void setTouchInterceptor(View.OnTouchListener l) {
        this.mTouchInterceptor = l;
    }

    /**
     * Focus, input method, touch, outside-touch and clipping settings are read by computeFlags at
     * the next show, or by update, which recomputes the bubble flags.
     */
    public void setFocusable(boolean focusable) {
        this.mFocusable = focusable;
    }

    public void setInputMethodMode(int mode) {
        this.mInputMethodMode = mode;
    }

    public void setTouchable(boolean touchable) {
        this.mTouchable = touchable;
    }

    public void setOutsideTouchable(boolean touchable) {
        this.mOutsideTouchable = touchable;
    }

    public void setClippingEnabled(boolean enabled) {
        this.mClippingEnabled = enabled;
    }

    /**
     * Turning on screen clamping also turns off window clipping, which adds FLAG_LAYOUT_NO_LIMITS;
     * the bubble is then kept on screen by the clamping in findDropDownPosition.
     */
    public void setClipToScreenEnabled(boolean enabled) {
        this.mClipToScreen = enabled;
        this.setClippingEnabled(!enabled);
    }

    /**
     * See mWidthMode: WRAP_CONTENT measures the content, MATCH_PARENT is passed to the window, and
     * other values fall back to setWidth and setHeight.
     */
    public void setWindowLayoutMode(int widthSpec, int heightSpec) {
        this.mWidthMode = widthSpec;
        this.mHeightMode = heightSpec;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public boolean isShowing() {
        return this.mIsShowing;
    }

    /**
     * Does nothing when already showing, when there is no content view, or when the anchor has no
     * window token (not attached). The order matters: the bubble layout and direction must exist
     * before the triangle layout is created, because the triangle size depends on the direction,
     * and findTrianglePosition reads dropdownLayout.
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if(this.isShowing() || (this.mContentView == null)) {
            return;
        }

        if(anchor.getWindowToken() == null) {
            return;
        }

        Rect bubblePadding = new Rect();

        if(this.mBackground != null) {
            this.mBackground.getPadding(bubblePadding);
        }

        if((this.mWidthMode == ViewGroup.LayoutParams.WRAP_CONTENT) ||
           (this.mHeightMode == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            // In WRAP_CONTENT mode the window size is the measured content plus background
            // padding; for example, content 300 px wide with padding 20 on each side gives a width
            // of 340.
            this.mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if(this.mWidthMode == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.mWidth = this.mContentView.getMeasuredWidth() +
                          bubblePadding.left +
                          bubblePadding.right;
            this.mLastWidth = this.mWidth;
        }

        if(this.mHeightMode == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.mHeight = this.mContentView.getMeasuredHeight() +
                           bubblePadding.top +
                           bubblePadding.bottom;
            this.mLastHeight = this.mHeight;
        }

        // Registered before the window is added, so the popup follows the anchor from the first
        // scroll.
        this.registerForScrollChanged(anchor, xoff, yoff);

        // Both flags are set before the layout is built; isShowing() is therefore true while the
        // position methods run.
        this.mIsShowing = true;
        this.mIsDropdown = true;

        WindowManager.LayoutParams params = this.createPopupLayout(anchor.getWindowToken());

        // MATCH_PARENT mode bypasses the measured or fixed size and goes straight into the window
        // params.
        if(this.mWidthMode == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = this.mWidthMode;
            this.mLastWidth = this.mWidthMode;
        }

        if(this.mHeightMode == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = this.mHeightMode;
            this.mLastHeight = this.mHeightMode;
        }

        // preparePopup records params.width and params.height as mPopupWidth and mPopupHeight,
        // which findDropDownPosition uses next.
        this.preparePopup(params);

        this.findDropDownPosition(anchor, params, xoff, yoff);

        // Screen clamping can shrink the height to 0 when no room is left; the window then gets
        // minWindowHeight (100 px).
        if(params != null && params.height == 0) {
            params.height = minWindowHeight;
        }

        // Created only after findDropDownPosition, because that call may turn EXPAND_DEFAULT into
        // UP or DOWN, which picks the triangle drawable and size.
        WindowManager.LayoutParams paramsTri = this.createTriangleLayout(anchor.getWindowToken());

        this.findTrianglePosition(anchor, paramsTri, xoff, yoff);

        if(params != null) {
            // The animation is chosen from the separate bubble and triangle rectangles, before
            // they are merged.
            params.windowAnimations = this.computeAnimationResource(params, paramsTri);

            // Gets a merged copy that spans both the bubble and the triangle; dropdownLayout keeps
            // the bubble-only rectangle for update.
            params = this.fixDrawingPosition(params, paramsTri);
            this.invokePopup(params);
        }
    }

    /**
     * Takes effect at the next show; the container applies a new direction only when it differs
     * from the one it last laid out.
     */
    public void setExpandDirection(int expandDirection) {
        this.mExpandDirection = expandDirection;
    }

    /**
     * Builds the view tree for the window and records the window size. It throws
     * IllegalStateException when the content view, context or WindowManager is missing. A new
     * container is created on every show; the content keeps a WRAP_CONTENT height only when its
     * own layout params ask for it, otherwise it fills the frame.
     */
    private void preparePopup(WindowManager.LayoutParams p) {
        if(this.mContentView == null || this.mContext == null || this.mWindowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by " +
                                            "calling setContentView() before attempting to " +
                                            "show the popup.");
        }

        if(this.mBackground != null) {
            final ViewGroup.LayoutParams layoutParams = this.mContentView.getLayoutParams();
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            if((layoutParams != null) && (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            PopupBubbleViewContainer popupViewContainer = new PopupBubbleViewContainer(this.mContext);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 height);

            popupViewContainer.setBackgroundDrawable(this.mBackground);
            // The container's addView detaches the content from any earlier parent, such as the
            // container of a previous show, before adding it to the frame.
            popupViewContainer.addView(this.mContentView, listParams);
            this.mPopupView = popupViewContainer;
        } else {
            this.mPopupView = this.mContentView;
        }

        this.mPopupWidth = p.width;
        this.mPopupHeight = p.height;
    }

    /**
     * Only mPopupView is added to the WindowManager; the triangle params serve only as geometry
     * for the merged window. isViewRemove is cleared once the add call returns.
     */
    private void invokePopup(WindowManager.LayoutParams p) {
        View v = this.mPopupView;

        if(this.mContext != null) {
            p.packageName = this.mContext.getPackageName();
        }

        if(this.mWindowManager != null) {
            this.mWindowManager.addView(this.mPopupView, p);
        }

        this.isViewRemove = false;
    }

    /**
     * LEFT|TOP gravity makes x and y plain offsets from the top-left. The pixel format follows the
     * background's opacity, or TRANSLUCENT without a background. The title carries the hash code,
     * so each instance gets its own window title.
     */
    private WindowManager.LayoutParams createPopupLayout(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        p.gravity = Gravity.LEFT | Gravity.TOP;

        p.width = this.mWidth;
        p.height = this.mHeight;

        if(this.mBackground != null) {
            p.format = this.mBackground.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }

        p.flags = this.computeFlags(p.flags);
        p.type = this.mWindowLayoutType;
        p.token = token;
        p.softInputMode = this.mSoftInputMode;
        p.setTitle("PopupWindow:" + Integer.toHexString(this.hashCode()));

        this.mLastWidth = p.width;
        this.mLastHeight = p.height;

        return p;
    }

    /**
     * Up, down and default bubbles use mTriangle's intrinsic size. Left and right take the width
     * from the right-expanding drawable and the height from the left-expanding one; if either is
     * null, that dimension keeps the LayoutParams constructor's default.
     */
    private WindowManager.LayoutParams createTriangleLayout(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        p.gravity = Gravity.LEFT | Gravity.TOP;

        if((this.mExpandDirection == PopupBubbleWindow.EXPAND_UP) ||
           (this.mExpandDirection == PopupBubbleWindow.EXPAND_DOWN) ||
           (this.mExpandDirection == PopupBubbleWindow.EXPAND_DEFAULT)) {
            p.width = this.mTriangle.getIntrinsicWidth();
            p.height = this.mTriangle.getIntrinsicHeight();
        } else {
            if(this.mExpandRightTriangledDrawable != null) {
                p.width = this.mExpandRightTriangledDrawable.getIntrinsicWidth();
            }

            if(this.mExpandLeftTriangledDrawable != null) {
                p.height = this.mExpandLeftTriangledDrawable.getIntrinsicHeight();
            }
        }

        if(this.mBackground != null) {
            p.format = this.mBackground.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }

        p.flags = this.computeTriangleFlags(p.flags);
        p.type = this.mWindowLayoutType;
        p.token = token;
        p.softInputMode = this.mSoftInputMode;

        return p;
    }

    /**
     * Clears every bit this method manages and then sets them again from the fields, so calling it
     * twice on the same flags gives the same result; update relies on this to detect real changes.
     * FLAG_LAYOUT_IN_SCREEN is not in the cleared mask, so it can only be added. A non-focusable
     * popup that needs the input method, or a focusable one that must not use it, gets
     * FLAG_ALT_FOCUSABLE_IM, which reverses the window's input-method interaction.
     */
    private int computeFlags(int curFlags) {
        curFlags &= ~(
                     WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                     WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                     WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                     WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                     WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                     WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                     WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                     );

        if(this.mIgnoreCheekPress) {
            curFlags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        if(!this.mFocusable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            if(this.mInputMethodMode == PopupWindow.INPUT_METHOD_NEEDED) {
                curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else if(this.mInputMethodMode == PopupWindow.INPUT_METHOD_NOT_NEEDED) {
            curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        if(!this.mTouchable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        if(this.mOutsideTouchable) {
            curFlags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if(!this.mClippingEnabled) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if(this.isSplitTouchEnabled()) {
            curFlags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }

        if(this.mLayoutInScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        return curFlags;
    }

    /**
     * Triangle flags follow the same clear-then-set pattern but always add FLAG_NOT_FOCUSABLE and
     * never watch outside touches.
     */
    private int computeTriangleFlags(int curFlags) {
        curFlags &= ~(
                     WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                     WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                     WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                     WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                     WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                     WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                     WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                     );

        if(this.mIgnoreCheekPress) {
            curFlags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        curFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if(this.mInputMethodMode == PopupWindow.INPUT_METHOD_NEEDED) {
            curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        // the triangle never receives touches
        curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        if(!this.mClippingEnabled) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if(this.isSplitTouchEnabled()) {
            curFlags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }

        if(this.mLayoutInScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        return curFlags;
    }

    /**
     * Splits the bubble into thirds along the edge the triangle sits on and picks a style from
     * where the triangle's centre falls. Example: bubble x 100 width 600 has thirds at 300 and
     * 500; a triangle at x 460 width 40 has its centre at 480, neither east (>500) nor west
     * (<300), so an upward bubble gets DropDownUpBottomCenter. A direction outside UP, DOWN, LEFT
     * and RIGHT returns 0. Any set style other than -1 is used as is.
     */
    private int computeAnimationResource(WindowManager.LayoutParams p, WindowManager.LayoutParams pTri) {
        int animationStyle = 0;
        final boolean isEast = ((pTri.x + (pTri.width / 2f)) > (p.x + (p.width / 3f * 2f)));
        final boolean isWest = ((pTri.x + (pTri.width / 2f)) < (p.x + (p.width / 3f)));
        final boolean isNorth = ((pTri.y + (pTri.height / 2f)) < (p.y + (p.height / 3f)));
        final boolean isSouth = ((pTri.y + (pTri.height / 2f)) > (p.y + (p.height / 3f * 2f)));

        if(this.mAnimationStyle == -1) {
            switch(this.mExpandDirection) {
                case PopupBubbleWindow.EXPAND_UP:
                    if(isEast) {
                        animationStyle = R.style.DropDownUpBottomEast;
                    } else if(isWest) {
                        animationStyle = R.style.DropDownUpBottomWest;
                    } else {
                        animationStyle = R.style.DropDownUpBottomCenter;
                    }

                    break;

                case PopupBubbleWindow.EXPAND_DOWN:
                    if(isEast) {
                        animationStyle = R.style.DropDownDownTopEast;
                    } else if(isWest) {
                        animationStyle = R.style.DropDownDownTopWest;
                    } else {
                        animationStyle = R.style.DropDownDownTopCenter;
                    }

                    break;

                // Left and right bubbles with the triangle near the top or bottom third reuse the
                // vertical drop-down styles; only a central triangle uses DropDownLeft or
                // DropDownRight.
                case PopupBubbleWindow.EXPAND_LEFT:
                    if(isNorth) {
                        animationStyle = R.style.DropDownDownTopEast;
                    } else if(isSouth) {
                        animationStyle = R.style.DropDownUpBottomEast;
                    } else {
                        animationStyle = R.style.DropDownLeft;
                    }

                    break;

                case PopupBubbleWindow.EXPAND_RIGHT:
                    if(isNorth) {
                        animationStyle = R.style.DropDownDownTopWest;
                    } else if(isSouth) {
                        animationStyle = R.style.DropDownUpBottomWest;
                    } else {
                        animationStyle = R.style.DropDownRight;
                    }

                    break;
            }
        } else {
            animationStyle = this.mAnimationStyle;
        }

        return animationStyle;
    }

    /**
     * Computes the bubble window rectangle into outParams and stores it in dropdownLayout.
     * Position uses the anchor's in-window location; the display rectangle and status-bar height
     * only bound the result. Sizes come from mPopupWidth and mPopupHeight and the offsets from
     * resources.
     */
    final void findDropDownPosition(View anchor,
                                    WindowManager.LayoutParams outParams,
                                    int xOffset,
                                    int yOffset) {
        int[] screenLocation = this.mScreenLocation;

        anchor.getLocationOnScreen(screenLocation);

        int[] drawingLocation = this.mDrawingLocation;

        anchor.getLocationInWindow(drawingLocation);

        Rect winFrame = new Rect();

        anchor.getWindowVisibleDisplayFrame(winFrame);
        this.status_bar_height = winFrame.top;

        Rect dmFrame = new Rect();

        if(this.mContext != null) {
            ((WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRectSize(dmFrame);
        }

        anchor.getRootView();

        // Chooses UP when the space below the anchor is smaller than the space above it. Example:
        // display 0 to 1920, anchor at screen y 1500 and 100 px tall, yOffset 0: below is 320,
        // above is 1500, so the bubble goes up. The choice is written back into mExpandDirection.
        if(this.mExpandDirection == PopupBubbleWindow.EXPAND_DEFAULT) {
            this.mExpandDirection = ((dmFrame.bottom - screenLocation[1] - anchor.getHeight() - yOffset) <
                                     (screenLocation[1] - yOffset - dmFrame.top) ? PopupBubbleWindow.EXPAND_UP : PopupBubbleWindow.EXPAND_DOWN);
        }

        // Up and down bubbles are centred on the anchor horizontally and placed one gap above or
        // below it. Example: anchor x 200 and width 100 with a 400 px bubble give x = 200 + 50 -
        // 200 = 50. Left and right bubbles are centred vertically and placed one land gap beside
        // the anchor.
        if((this.mExpandDirection == PopupBubbleWindow.EXPAND_UP) ||
           (this.mExpandDirection == PopupBubbleWindow.EXPAND_DOWN)) {
            outParams.x = drawingLocation[0] + ((anchor.getWidth() / 2) - (outParams.width / 2)) + xOffset;
            outParams.y = mExpandDirection == EXPAND_UP ? drawingLocation[1] + yOffset - mBubbleVerticalOffset - mPopupHeight
                                                        : drawingLocation[1] + yOffset + mBubbleVerticalOffset + anchor.getHeight();
        } else {
            outParams.x = this.mExpandDirection == PopupBubbleWindow.EXPAND_RIGHT ? drawingLocation[0] + anchor.getWidth() + mBubbleLandHerizontalOffset + xOffset
                                                                                  : drawingLocation[0] - outParams.width - mBubbleLandHerizontalOffset + xOffset;
            outParams.y = drawingLocation[1] + (anchor.getHeight() / 2) - (mPopupHeight / 2) + yOffset;
        }

        if(this.mClipToScreen) {
            final int displayWidth = dmFrame.right - dmFrame.left;
            final int displayHeight = dmFrame.bottom - dmFrame.top;
            final int pr = outParams.x + outParams.width;
            final int pb = outParams.y + outParams.height;

            // Up and down clamping: x is held at least one side margin from the left edge and y
            // below the status bar plus a margin. A bubble wider than the display minus both
            // margins is narrowed to fit; for example, a 1080 px display with 24 px margins
            // narrows a 1100 px bubble to 1032 at x 24 + xOffset. Otherwise a right edge past the
            // margin shifts the bubble left.
            if((this.mExpandDirection == PopupBubbleWindow.EXPAND_UP) ||
               (this.mExpandDirection == PopupBubbleWindow.EXPAND_DOWN)) {
                if(outParams.x < this.mBubbleHerizontalOffset) {
                    outParams.x = this.mBubbleHerizontalOffset;
                }

                if(this.mExpandDirection == PopupBubbleWindow.EXPAND_UP) {
                    if(outParams.y < (this.mBubbleHerizontalOffset + this.status_bar_height)) {
                        outParams.y = this.mBubbleHerizontalOffset + this.status_bar_height;
                    }
                } else {
                    if(outParams.y < (this.mBubbleVerticalOffset + this.status_bar_height)) {
                        outParams.y = this.mBubbleVerticalOffset + this.status_bar_height;
                    }
                }

                if((displayWidth - (this.mBubbleHerizontalOffset * 2)) < this.mPopupWidth) {
                    outParams.x = this.mBubbleHerizontalOffset + xOffset;
                    outParams.width = displayWidth - (this.mBubbleHerizontalOffset * 2);
                } else if(pr > (displayWidth - this.mBubbleHerizontalOffset)) {
                    outParams.x -= pr - displayWidth + this.mBubbleHerizontalOffset - xOffset;
                }

                // An upward bubble taller than the room above the anchor is shortened to that room
                // and re-placed one gap above the anchor; a downward bubble whose bottom would
                // pass the bottom margin has its height cut to end at the display bottom minus the
                // side margin.
                if((this.mExpandDirection == PopupBubbleWindow.EXPAND_UP) &&
                   ((this.mDrawingLocation[1] - this.mBubbleVerticalOffset - this.mBubbleHerizontalOffset) - this.status_bar_height) < mPopupHeight) {
                    outParams.height = (this.mDrawingLocation[1] - dmFrame.top - this.mBubbleVerticalOffset - this.mBubbleHerizontalOffset - yOffset) - this.status_bar_height;
                    outParams.y = this.mDrawingLocation[1] + yOffset - outParams.height - this.mBubbleVerticalOffset;
                } else if((this.mExpandDirection == PopupBubbleWindow.EXPAND_DOWN) &&
                          (outParams.y + this.mPopupHeight) > (dmFrame.bottom - this.mBubbleHerizontalOffset - this.mBubblePortraitBottomOffset)) {
                    outParams.height = dmFrame.bottom - this.mBubbleHerizontalOffset - outParams.y;
                }
            } else {
                // Left and right clamping: a top above the status bar plus the land margin is
                // pushed down and its height trimmed to the bottom margin. A bottom overflow
                // shifts the bubble up by the overflow, and if that passes the top limit the
                // bubble is pinned there and shortened.
                if(outParams.y < (this.mBubbleLandVerticalOffset + this.status_bar_height)) {
                    outParams.y = this.mBubbleLandVerticalOffset + yOffset + this.status_bar_height;

                    if(outParams.y + outParams.height > (dmFrame.bottom - this.mBubbleLandVerticalOffset)) {
                        outParams.height = (dmFrame.bottom - this.mBubbleLandVerticalOffset) - outParams.y;
                    }
                }

                if((outParams.y + outParams.height) > (dmFrame.bottom - this.mBubbleLandVerticalOffset)) {
                    int diff = (outParams.y + outParams.height) - (dmFrame.bottom - this.mBubbleLandVerticalOffset);

                    outParams.y -= (diff + yOffset);

                    if(outParams.y < (this.mBubbleLandVerticalOffset + this.status_bar_height)) {
                        outParams.y = this.mBubbleLandVerticalOffset + yOffset + this.status_bar_height;
                        outParams.height = (dmFrame.bottom - this.mBubbleLandVerticalOffset) - outParams.y;
                    }
                }

                // A left bubble that would pass the left margin is narrowed to the space between
                // the margin and the anchor and pinned at the margin; a right bubble past the
                // right margin keeps its x and is narrowed.
                if((this.mExpandDirection == PopupBubbleWindow.EXPAND_LEFT) &&
                   (outParams.x < (dmFrame.left + this.mBubbleLandVerticalOffset))) {
                    outParams.width = this.mDrawingLocation[0] - this.mBubbleLandVerticalOffset - this.mBubbleLandHerizontalOffset - xOffset;
                    outParams.x = dmFrame.left + this.mBubbleLandVerticalOffset + xOffset;
                } else if((this.mExpandDirection == PopupBubbleWindow.EXPAND_RIGHT) &&
                          (pr > (dmFrame.right - this.mBubbleLandVerticalOffset))) {
                    outParams.width = (dmFrame.right - this.mBubbleLandVerticalOffset) - outParams.x;
                }
            }
        }

        // The DISPLAY_CLIP flags make the window manager clip the window to the display.
        outParams.gravity |= Gravity.DISPLAY_CLIP_HORIZONTAL | Gravity.DISPLAY_CLIP_VERTICAL;
        this.dropdownLayout = outParams;
    }

    /**
     * Last bubble and triangle rectangles before merging. findTrianglePosition and update read
     * dropdownLayout, and update reads triangleLayout; the window itself holds the merged copy
     * from fixDrawingPosition.
     */
    WindowManager.LayoutParams dropdownLayout = null;
    WindowManager.LayoutParams triangleLayout = null;

    /**
     * Places the triangle flush with the bubble edge that faces the anchor. For UP its top is one
     * gap above the anchor, exactly where the bubble ends; for DOWN its bottom is one gap below
     * the anchor, where the bubble starts. LEFT starts it at the bubble's right edge and RIGHT
     * ends it at the bubble's left edge. Left and right need both side drawables to be non-null.
     */
    final void findTrianglePosition(View anchor,
                                    WindowManager.LayoutParams outParams,
                                    int xOffset,
                                    int yOffset) {
        int[] drawingLocation = this.mDrawingLocation;

        anchor.getLocationInWindow(drawingLocation);

        Rect bubblePadding = new Rect();

        if(this.mBackground != null) {
            this.mBackground.getPadding(bubblePadding);
        }

        int[] screenLocation = this.mScreenLocation;

        anchor.getLocationOnScreen(screenLocation);

        Rect winFrame = new Rect();

        anchor.getWindowVisibleDisplayFrame(winFrame);

        anchor.getRootView();

        if((this.mExpandDirection == PopupBubbleWindow.EXPAND_UP) ||
           (this.mExpandDirection == PopupBubbleWindow.EXPAND_DOWN)) {
            outParams.x = drawingLocation[0] + (anchor.getWidth() / 2) - (this.mTriangle.getIntrinsicWidth() / 2) + xOffset + this.mCustomizeTriangleOffset;
            outParams.y = this.mExpandDirection == PopupBubbleWindow.EXPAND_UP ? drawingLocation[1] - this.mBubbleVerticalOffset + yOffset
                                                                               : drawingLocation[1] + anchor.getHeight() - this.mTriangle.getIntrinsicHeight() + this.mBubbleVerticalOffset + yOffset;
        } else {
            outParams.x = this.mExpandDirection == PopupBubbleWindow.EXPAND_LEFT ? drawingLocation[0] + xOffset - this.mBubbleLandHerizontalOffset
                                                                                 : drawingLocation[0] + anchor.getWidth() + this.mBubbleLandHerizontalOffset -
                                                                                   this.mExpandLeftTriangledDrawable.getIntrinsicWidth() + xOffset;
            outParams.y = drawingLocation[1] + (anchor.getHeight() / 2) - (this.mExpandRightTriangledDrawable.getIntrinsicHeight() / 2) + yOffset + this.mCustomizeTriangleOffset;
        }

        // Keeps the triangle within the bubble edge minus mTriangleEdgeLimit at each end. Example:
        // bubble x 24 width 1032 with limit 40 allows x from 64 up to 1016 minus the triangle
        // width; a triangle at x 30 moves to 64. Requires dropdownLayout from
        // findDropDownPosition.
        if((this.mExpandDirection == EXPAND_UP) ||
           (this.mExpandDirection == EXPAND_DOWN)) {
            int leftLimit = this.dropdownLayout.x + this.mTriangleEdgeLimit;
            int rightLimit = (this.dropdownLayout.x + this.dropdownLayout.width) - this.mTriangleEdgeLimit;

            if(outParams.x < leftLimit) {
                outParams.x = leftLimit;
            } else if((outParams.x + outParams.width) > rightLimit) {
                outParams.x = rightLimit - outParams.width;
            }
        } else {
            int topLimit = this.dropdownLayout.y + this.mTriangleEdgeLimit;
            int bottomLimit = (this.dropdownLayout.y + this.dropdownLayout.height) - this.mTriangleEdgeLimit;

            if(outParams.y < topLimit) {
                outParams.y = topLimit;
            } else if((outParams.y + outParams.height) > bottomLimit) {
                outParams.y = bottomLimit - outParams.height;
            }
        }

        outParams.gravity |= Gravity.DISPLAY_CLIP_HORIZONTAL | Gravity.DISPLAY_CLIP_VERTICAL;
        this.triangleLayout = outParams;
    }

    /**
     * Returns a copy of the bubble params grown to cover the triangle rectangle (the anchor
     * argument), then moves the container's triangle to match. For UP the y formula reduces to
     * src.y, so the bubble stays on top and the triangle hangs below; for DOWN the window starts
     * at the triangle's y, e.g. bubble y 500 height 300 with triangle y 480 height 20 gives y 480
     * height 320. LEFT keeps the bubble's x, RIGHT starts at the triangle's x. mx and my are the
     * triangle's offsets along the other axis.
     */
    private WindowManager.LayoutParams fixDrawingPosition(WindowManager.LayoutParams src,
                                                          WindowManager.LayoutParams anchor) {
        com.htc.lib1.cc.util.WindowUtil.adjustLayoutParams(src);

        final WindowManager.LayoutParams outParams = new WindowManager.LayoutParams();
        int my = 0;
        int mx = 0;

        // src itself is not resized, so dropdownLayout stays bubble-only and repeated updates do
        // not add the triangle size again.
        outParams.copyFrom(src);

        switch(this.mExpandDirection) {
            case PopupBubbleWindow.EXPAND_UP:
                mx = anchor.x - src.x;
                outParams.height = src.height + anchor.height;
                outParams.y = (anchor.y + anchor.height - outParams.height) +
                              ((src.y + src.height) - anchor.y);
                break;
            case PopupBubbleWindow.EXPAND_DOWN:
                mx = anchor.x - src.x;
                outParams.height = src.height + anchor.height;
                outParams.y = anchor.y;
                break;
            case PopupBubbleWindow.EXPAND_LEFT:
                my = anchor.y - src.y;
                outParams.width = src.width + anchor.width;
                outParams.x = src.x;
                break;
            case PopupBubbleWindow.EXPAND_RIGHT:
                my = anchor.y - src.y;
                outParams.width = src.width + anchor.width;
                outParams.x = anchor.x;
                break;
        }

        // mPopupView is a PopupBubbleViewContainer only when preparePopup had a non-null
        // mBackground; otherwise there are no triangle views to update.
        final PopupBubbleViewContainer v = (this.mPopupView instanceof PopupBubbleViewContainer ? (PopupBubbleViewContainer)this.mPopupView : null);

        if(v != null) {
            v.updateEnvironment();
            v.updateIndicatorOffset(mx, my);
        }

        return outParams;
    }

    /**
     * Removes the scroll listener and clears mAnchor before removing the window, so the removal
     * cannot trigger a re-show.
     */
    public void dismiss() {
        if(this.isShowing() && this.mPopupView != null) {
            this.unregisterForScrollChanged();

            View v = this.mPopupView;
            WindowManager.LayoutParams dropP = this.dropdownLayout;
            WindowManager.LayoutParams triP = this.triangleLayout;

            this.dismissWithoutAnimation();
        }
    }

    public void dismissWithoutAnimation() {
        if(this.isShowing() && this.mPopupView != null) {
            this.endDismissAnimation();
        }
    }

    /**
     * removeViewImmediate takes the window down before returning. A failure is printed and
     * swallowed, and the finally block still clears mPopupView and mIsShowing and calls the
     * dismiss listener, so the popup is treated as closed either way.
     */
    private void endDismissAnimation() {
        try {
            if(this.mWindowManager != null) {
                this.mWindowManager.removeViewImmediate(this.mPopupView);
            }

            this.isViewRemove = true;
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            this.mPopupView = null;
            this.mIsShowing = false;

            if(this.mOnDismissListener != null) {
                Log.i(PopupBubbleWindow.TAG, "call onDismissListener");
                this.mOnDismissListener.onDismiss();
            }
        }
    }

    public void setOnDismissListener(PopupDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    /**
     * Same as the five-argument update with force false, so the window changes only if a value
     * differs.
     */
    public void update(int x, int y, int width, int height) {
        this.update(x, y, width, height, false);
    }

    /**
     * A width or height of -1 leaves that dimension unchanged. Other widths are clamped by
     * checkWidthLimit and, like heights, stored in mWidth or mHeight even when not showing, so a
     * later show in fixed-size mode uses them.
     */
    public void update(int x, int y, int width, int height, boolean force) {
        if(width != -1) {
            width = this.checkWidthLimit(width);
            this.mLastWidth = width;
            this.setWidth(width);
        }

        if(height != -1) {
            this.mLastHeight = height;
            this.setHeight(height);
        }

        if(!this.isShowing() || (this.mContentView == null)) {
            return;
        }

        // Changes are made on the stored bubble-only rectangle, not on the merged params the
        // window holds.
        WindowManager.LayoutParams p = this.dropdownLayout;
        boolean update = force;
        int newWidth = width;

        // A negative mode (WRAP_CONTENT or MATCH_PARENT) replaces the requested size. Example:
        // mode 0 and width 500 with a minimum of 732 give p.width 732, while mode WRAP_CONTENT
        // writes -2 into p.width.
        if(this.mWidthMode < 0) {
            newWidth = this.mWidthMode;
        } else {
            newWidth = this.mLastWidth;
        }

        if((width != -1) && (p.width != newWidth)) {
            this.mLastWidth = newWidth;
            p.width = this.mLastWidth;
            update = true;
        }

        int newHeight = height;

        if(this.mHeightMode < 0) {
            newHeight = this.mHeightMode;
        } else {
            newHeight = this.mLastHeight;
        }

        if((height != -1) && (p.height != newHeight)) {
            this.mLastHeight = newHeight;
            p.height = this.mLastHeight;
            update = true;
        }

        // x and y are absolute window offsets; passing the current values avoids a relayout.
        if(p.x != x) {
            p.x = x;
            update = true;
        }

        if(p.y != y) {
            p.y = y;
            update = true;
        }

        // The animation is chosen again from the new bubble rectangle and the triangle rectangle
        // found at show time; update never moves the triangle.
        int newAnim = this.computeAnimationResource(p, this.triangleLayout);

        if(newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            update = true;
        }

        // computeFlags clears and resets its bits, so the result differs from p.flags only if a
        // setter changed a setting since the last show or update.
        int newFlags = computeFlags(p.flags);

        if(newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if(update) {
            // The merged copy is built fresh from the updated bubble rectangle and the stored
            // triangle rectangle, which also moves the container's triangle views.
            p = this.fixDrawingPosition(p, this.triangleLayout);

            com.htc.lib1.cc.util.WindowUtil.updateViewLayout(this.mPopupView, p, this.mWindowManager);
        }
    }

    /**
     * Clears mAnchor even when the weakly held anchor is already gone, so no stale reference
     * remains.
     */
    private void unregisterForScrollChanged() {
        View anchor = (this.mAnchor != null ? this.mAnchor.get() : null);

        if(anchor != null) {
            anchor.getViewTreeObserver().removeOnScrollChangedListener(this.mOnScrollChangedListener);
        }

        this.mAnchor = null;
    }

    /**
     * Removing the old registration first keeps at most one listener on at most one anchor. The
     * anchor argument keeps the view reachable, so the get() call here cannot return null.
     */
    private void registerForScrollChanged(View anchor, int xoff, int yoff) {
        this.unregisterForScrollChanged();

        this.mAnchor = new WeakReference<View>(anchor);

        ViewTreeObserver vto = this.mAnchor.get().getViewTreeObserver();

        if(vto != null) {
            vto.addOnScrollChangedListener(this.mOnScrollChangedListener);
        }

        this.mAnchorXoff = xoff;
        this.mAnchorYoff = yoff;
    }
}
