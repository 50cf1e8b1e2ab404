/*
 * Turns touches on the dual-camera preview into split-grip drags, preview moves, corner resizes,
 * pinch resizes and single taps. It acts only while the capture UI is open, recording has started
 * or the action screen is open. onTouch routes each event by pointer count to
 * handleOnePointerTouch or handleTwoPointerTouch. These keep gesture state in this object's fields
 * across one gesture's down, move and up events, and write results back through the outer UI's
 * setSplitRatio and updatePreviewBound. In half-split style one finger drags the split grips; in
 * other styles one finger moves or corner-resizes the preview and two fingers pinch-resize it
 * about its centre, while human-joint style also detects single taps for the activity.
 */
package com.htc.camera.dualcamera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraMode;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.ScreenResolution;
import com.htc.camera.imaging.Size;
import com.htc.camera.ui.IViewfinder;

class DualCameraUI$10 implements View.OnTouchListener {
    /**
     * The values 0 to 4 of these constants match the scaleAnchor literals given to scale and
     * scaleTo: 0 to 3 pick the corner that moves while the opposite corner stays fixed, and 4
     * keeps the centre fixed.
     */
    private final int SCALE_LEFT_TOP = 0;
    private final int SCALE_RIGHT_TOP = 1;
    private final int SCALE_RIGHT_BOTTOM = 2;
    private final int SCALE_LEFT_BOTTOM = 3;
    private final int SCALE_CENTER = 4;
    /**
     * Split-grip flags: a down event sets at most one of them, checking the centre grip first,
     * then the top, then the bottom. All three are cleared on up or cancel, and on any event
     * outside half-split style.
     */
    private boolean m_IsDraggingSplitRatioGrip;
    private boolean m_IsDraggingSplitRatioGripBottom;
    private boolean m_IsDraggingSplitRatioGripTop;
    /**
     * Corner and body flags for one-finger resize and move, chosen on the down event and cleared
     * on up or before the single-tap early return; onTouch also clears m_IsOneTouched when a
     * second finger arrives.
     */
    private boolean m_IsOneLeftBottomTouched;
    private boolean m_IsOneLeftTopTouched;
    private boolean m_IsOneRightBottomTouched;
    private boolean m_IsOneRightTopTouched;
    private boolean m_IsOneTouched;
    private boolean m_IsTwoTouched;
    private long m_LastTouchDownTime;
    /**
     * Pending single-tap state; cancelSingleTap recycles this event and sets it to null, so the
     * same event is not recycled twice.
     */
    MotionEvent m_SingleTapMotionEvent;
    boolean m_IsWaitingForSingleTap;
    private RectF m_InitBound;
    final DualCameraUI dualCameraUI;
    /**
     * Shared by two paths: the start point of a split-grip drag and the start point for the
     * single-tap movement check.
     */
    private final PointF m_DownPosition = new PointF();
    /**
     * Ratios captured when a grip is pressed; each move applies the whole drag distance since the
     * down event to these, not to the last move's result.
     */
    private float m_InitialSplitPrimaryRatioTop;
    private float m_InitialSplitPrimaryRatioBottom;
    /**
     * Current and last handled move points, used to damp large jumps between move events.
     */
    private PointF m_CurrentPoint = new PointF();
    /**
     * Start point of a one-finger move or resize, and first finger of a pinch; m_InitPoint2 and
     * m_InitDistance hold the second finger and the starting spread.
     */
    private PointF m_InitPoint = new PointF();
    private PointF m_InitPoint2 = new PointF();
    private double m_InitDistance;
    private PointF m_LastPoint = new PointF();
    /**
     * The same 10-pixel jump threshold is written as a literal in handleOnePointerTouch.
     */
    private final double MAX_MOVEMENT = 10.0d;
    /**
     * Taken when a grip is pressed and closed on up or cancel; the field then holds whatever
     * CloseableHandle.close returns.
     */
    private CloseableHandle m_HighFpsHandle;
    private final Runnable m_SingleTapRunnable;

    /**
     * The tap runnable is built with a reference to this listener; cancelSingleTap removes it from
     * the outer UI's handler.
     */
    DualCameraUI$10(DualCameraUI ui) {
        this.dualCameraUI = ui;
        this.m_SingleTapRunnable = new SingleTapRunnable(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events are consumed only in the three states below; otherwise false is returned. Events
        // with three or more pointers are also left unhandled.
        boolean handle = false;
        HTCCamera activity = this.dualCameraUI.getCameraActivity();
        boolean handelOK = activity.isActionScreenOpen();
        if (activity.isCaptureUIOpen.getValue().booleanValue() || activity.recordingState.getValue() == RecordingState.Started || handelOK) {
            // While the action screen is open and the detector exists, every event goes to the
            // detector and none reach the resize logic.
            if (handelOK && this.dualCameraUI.m_GestureDetector != null) {
                handle = this.dualCameraUI.m_GestureDetector.onTouchEvent(event);
            } else if (event.getPointerCount() == 1) {
                LOG.V(this.dualCameraUI.TAG, "onTouch(): Action Mask=" + event.getActionMasked() + " - (" + event.getX() + ", " + event.getY() + ") Point count:" + event.getPointerCount());
                handle = handleOnePointerTouch(event);
            } else if (event.getPointerCount() == 2) {
                LOG.V(this.dualCameraUI.TAG, "onTouch(): Action Mask=" + event.getActionMasked() + " - (" + event.getX(0) + ", " + event.getY(0) + "), (" + event.getX(1) + ", " + event.getY(1) + ") Point count:" + event.getPointerCount());
                // Clearing the body-move flag stops a later one-finger move from continuing a body
                // move from m_InitPoint, which handleTwoPointerTouch overwrites with the pinch
                // start.
                this.m_IsOneTouched = false;
                handle = handleTwoPointerTouch(event);
            }
        }
        return handle;
    }

    private boolean handleOnePointerTouch(MotionEvent event) {
        int touchMode = 0;
        // getAction is compared with ACTION_DOWN (0), ACTION_UP (1), ACTION_MOVE (2) and
        // ACTION_CANCEL (3), which match the masked action for single-pointer events.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        boolean isPointerMoving = action == 2;
        Rect splitRatioGripTouchBound;
        if (this.dualCameraUI.captureStyle.equals(IDualCameraController.CaptureStyle.HalfSplit)) {
            // Split grips respond only in photo mode and only when a viewfinder exists.
            if (this.dualCameraUI.m_Viewfinder == null || this.dualCameraUI.getCameraMode() != CameraMode.Photo) {
                return false;
            }
            if (action == 0) {
                Rect previewBounds = this.dualCameraUI.m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS);
                // The bounds are taken as 75% of the full image width, with the image starting a
                // quarter of that width left of the bounds. Bounds left 100 and width 750 give
                // previewWidth 1000 and previewLeft -150.
                float previewWidth = previewBounds.width() / 0.75f;
                float previewLeft = previewBounds.left - previewWidth * 0.25f;
                float imageOffsetFromPreviewLeftTop = (1.0f - this.dualCameraUI.m_SplitPrimaryRatioTop) * previewWidth;
                float imageOffsetFromPreviewLeftBottom = (1.0f - this.dualCameraUI.m_SplitPrimaryRatioBottom) * previewWidth;
                // The centre grip sits at the average of the top and bottom offsets, vertically
                // centred in the bounds, and its hit box is widened by the touch padding on every
                // side.
                int adjustedSplitRatioGripLeft = (int) ((imageOffsetFromPreviewLeftTop + imageOffsetFromPreviewLeftBottom) / 2.0f + previewLeft - this.dualCameraUI.m_SplitRatioGripSize.width / 2 - DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING);
                int adjustedSplitRatioGripTop = previewBounds.top + (previewBounds.height() - this.dualCameraUI.m_SplitRatioGripSize.height) / 2 - DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING;
                splitRatioGripTouchBound = new Rect(adjustedSplitRatioGripLeft, adjustedSplitRatioGripTop, adjustedSplitRatioGripLeft + this.dualCameraUI.m_SplitRatioGripSize.width + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING, this.dualCameraUI.m_SplitRatioGripSize.height + adjustedSplitRatioGripTop + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING);
                if (x >= ((float) splitRatioGripTouchBound.left) && y >= ((float) splitRatioGripTouchBound.top) && x <= ((float) splitRatioGripTouchBound.right) && y <= ((float) splitRatioGripTouchBound.bottom)) {
                    this.m_IsDraggingSplitRatioGrip = true;
                } else {
                    // Top grip: centred on the top ratio's offset and straddling the top edge of
                    // the bounds; tested only when the centre grip was missed.
                    int adjustedSplitRatioGripLeftTop = (int) (previewLeft + imageOffsetFromPreviewLeftTop - this.dualCameraUI.m_SplitRatioGripSize.width / 2 - DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING);
                    int topSplitRatioGripTop = previewBounds.top - this.dualCameraUI.m_SplitRatioGripSize.height / 2 - DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING;
                    splitRatioGripTouchBound = new Rect(adjustedSplitRatioGripLeftTop, topSplitRatioGripTop, adjustedSplitRatioGripLeftTop + this.dualCameraUI.m_SplitRatioGripSize.width + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING, this.dualCameraUI.m_SplitRatioGripSize.height + topSplitRatioGripTop + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING);
                    if (x >= ((float) splitRatioGripTouchBound.left) && y >= ((float) splitRatioGripTouchBound.top) && x <= ((float) splitRatioGripTouchBound.right) && y <= ((float) splitRatioGripTouchBound.bottom)) {
                        this.m_IsDraggingSplitRatioGripTop = true;
                    }
                    if (!this.m_IsDraggingSplitRatioGripTop) {
                        // Bottom grip: the same box on the bottom edge, tested only when the top
                        // grip was missed too.
                        int adjustedSplitRatioGripLeftBottom = (int) (previewLeft + imageOffsetFromPreviewLeftBottom - this.dualCameraUI.m_SplitRatioGripSize.width / 2 - DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING);
                        int bottomSplitRatioGripTop = previewBounds.bottom - this.dualCameraUI.m_SplitRatioGripSize.height / 2 - DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING;
                        splitRatioGripTouchBound = new Rect(adjustedSplitRatioGripLeftBottom, bottomSplitRatioGripTop, adjustedSplitRatioGripLeftBottom + this.dualCameraUI.m_SplitRatioGripSize.width + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING, bottomSplitRatioGripTop + this.dualCameraUI.m_SplitRatioGripSize.height + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING + DualCameraUI.SPLIT_RATIO_GRIP_TOUCH_PADDING);
                        if (x >= ((float) splitRatioGripTouchBound.left) && y >= ((float) splitRatioGripTouchBound.top) && x <= ((float) splitRatioGripTouchBound.right) && y <= ((float) splitRatioGripTouchBound.bottom)) {
                            this.m_IsDraggingSplitRatioGripBottom = true;
                        }
                    }
                }
                // The down point and both starting ratios are saved so every move is computed from
                // the gesture start. touchMode 1 makes the method return true for this down.
                if (this.m_IsDraggingSplitRatioGrip || this.m_IsDraggingSplitRatioGripTop || this.m_IsDraggingSplitRatioGripBottom) {
                    this.m_DownPosition.set(x, y);
                    this.m_InitialSplitPrimaryRatioTop = this.dualCameraUI.m_SplitPrimaryRatioTop;
                    this.m_InitialSplitPrimaryRatioBottom = this.dualCameraUI.m_SplitPrimaryRatioBottom;
                    this.m_HighFpsHandle = this.dualCameraUI.m_OpenGLContext.setDefaultSurfaceRenderingRate(Float.NaN, Float.POSITIVE_INFINITY, 0);
                    touchMode = 1;
                }
            } else if (action == 1 || action == 3) {
                this.m_IsDraggingSplitRatioGrip = false;
                this.m_IsDraggingSplitRatioGripTop = false;
                this.m_IsDraggingSplitRatioGripBottom = false;
                this.m_HighFpsHandle = CloseableHandle.close(this.m_HighFpsHandle);
                touchMode = 1;
            } else if (isPointerMoving && (this.m_IsDraggingSplitRatioGrip || this.m_IsDraggingSplitRatioGripTop || this.m_IsDraggingSplitRatioGripBottom)) {
                float ratioDiff;
                float left;
                float right;
                // Width is recomputed on each move with the same 0.75 rule, rounded to int. Bounds
                // width 750 gives 1000, so a 100-pixel drag to the right gives ratioDiff 0.1 and
                // lowers the dragged ratios by 0.1.
                int previewWidth2 = (int) (0.5f + (((float) this.dualCameraUI.m_Viewfinder.getProperty(IViewfinder.PROPERTY_PREVIEW_BOUNDS).width()) / 0.75f));
                ratioDiff = (event.getX() - this.m_DownPosition.x) / ((float) previewWidth2);
                left = this.m_InitialSplitPrimaryRatioTop;
                right = this.m_InitialSplitPrimaryRatioBottom;
                // The centre grip shifts both ratios, then clamps each into 0.25..0.75 by setting
                // it to the limit and moving the other ratio the opposite way by the same amount.
                // Top 0.3 and bottom 0.5 with ratioDiff 0.1 become 0.2 and 0.4, then top 0.25 and
                // bottom 0.35.
                if (this.m_IsDraggingSplitRatioGrip) {
                    left -= ratioDiff;
                    right -= ratioDiff;
                    if (left < 0.25f) {
                        ratioDiff = 0.25f - left;
                        left += ratioDiff;
                        right -= ratioDiff;
                    } else if (left > 0.75f) {
                        ratioDiff = (left - 1.0f) + 0.25f;
                        left -= ratioDiff;
                        right += ratioDiff;
                    }
                    if (right < 0.25f) {
                        ratioDiff = 0.25f - right;
                        left -= ratioDiff;
                        right += ratioDiff;
                    } else if (right > 0.75f) {
                        ratioDiff = (right - 1.0f) + 0.25f;
                        left += ratioDiff;
                        right -= ratioDiff;
                    }
                } else if (this.m_IsDraggingSplitRatioGripTop) {
                    left -= ratioDiff;
                } else if (this.m_IsDraggingSplitRatioGripBottom) {
                    right -= ratioDiff;
                }
                this.dualCameraUI.setSplitRatio(left, right);
                touchMode = 1;
            }
        } else {
            // Outside half-split style the grip flags are cleared, so a grip drag never carries
            // over into another style.
            this.m_IsDraggingSplitRatioGrip = false;
            this.m_IsDraggingSplitRatioGripTop = false;
            this.m_IsDraggingSplitRatioGripBottom = false;
            if (this.dualCameraUI.captureStyle.equals(IDualCameraController.CaptureStyle.HumanJoint)) {
                this.dualCameraUI.getHandler();
                if (isPointerMoving) {
                    // A pending tap is cancelled once the finger travels more than 3% of the
                    // screen diagonal from the down point; with a 2000-pixel diagonal, that means
                    // more than 60 pixels.
                    if (this.m_IsWaitingForSingleTap && PointF.length(x - this.m_DownPosition.x, y - this.m_DownPosition.y) / ScreenResolution.CURRENT.actualDiagonalLength > 0.03f) {
                        LOG.V(this.dualCameraUI.TAG, "handleOnePointerTouch() - Move too far away, this is not a single tap");
                        cancelSingleTap();
                    }
                } else if (action == 0) {
                    // Any earlier pending tap is dropped first, and a new one starts only when the
                    // down lands inside the preview touch bound.
                    cancelSingleTap();
                    if (this.dualCameraUI.m_PreviewTouchBound.contains(x, y)) {
                        this.m_IsWaitingForSingleTap = true;
                        this.m_DownPosition.set(event.getX(), event.getY());
                        this.m_LastTouchDownTime = System.nanoTime();
                    } else {
                        this.m_LastTouchDownTime = 0;
                    }
                } else if (action == 1) {
                    // On up while still waiting, the tap is replayed to the activity as a full
                    // gesture: first a copy of the up event changed to ACTION_DOWN, then the real
                    // up. The copy comes from obtain and is recycled right after use.
                    if (this.m_IsWaitingForSingleTap) {
                        cancelSingleTap();
                        LOG.V(this.dualCameraUI.TAG, "handleOnePointerTouch() - Single tap");
                        MotionEvent fakeMotionEvent = MotionEvent.obtain(event);
                        fakeMotionEvent.setAction(0);
                        this.dualCameraUI.getCameraActivity().handleTouchEvent(fakeMotionEvent);
                        fakeMotionEvent.recycle();
                        this.dualCameraUI.getCameraActivity().handleTouchEvent(event);
                        // Returns here, so the corner flags are reset before returning.
                        this.m_IsOneLeftTopTouched = false;
                        this.m_IsOneRightTopTouched = false;
                        this.m_IsOneRightBottomTouched = false;
                        this.m_IsOneLeftBottomTouched = false;
                        this.m_IsOneTouched = false;
                        return touchMode != 0;
                    }
                } else if (action == 3) {
                    this.m_LastTouchDownTime = 0;
                }
            }
            // This block runs for every style except half-split, human-joint included, so one down
            // event can start both a tap wait and a move or resize.
            if (isPointerMoving && (this.m_IsOneTouched || this.m_IsOneLeftTopTouched || this.m_IsOneRightTopTouched || this.m_IsOneRightBottomTouched || this.m_IsOneLeftBottomTouched)) {
                double delta;
                RectF newBound;
                float movementX;
                float movementY;
                PointF pointProjectedOnPreviewTLTR;
                PointF pointProjectedOnPreviewBLBR;
                this.m_CurrentPoint.set(x, y);
                // A jump of more than 10 pixels since the last handled move is halved by taking
                // the midpoint. Last (100,100) and current (120,100) give (110,100).
                if (distance(this.m_CurrentPoint, this.m_LastPoint) > 10.0d) {
                    this.m_CurrentPoint.set((this.m_CurrentPoint.x + this.m_LastPoint.x) / 2.0f, (this.m_CurrentPoint.y + this.m_LastPoint.y) / 2.0f);
                }
                // Movement is measured from the down point, and newBound starts from the bound
                // captured at down, so each move replaces the previous result instead of adding to
                // it.
                movementX = this.m_CurrentPoint.x - this.m_InitPoint.x;
                movementY = this.m_CurrentPoint.y - this.m_InitPoint.y;
                delta = 0.0d;
                newBound = new RectF(this.m_InitBound);
                int scaleAnchor = 4;
                // For corner drags, delta is the signed distance from the current point to its projection
                // on the 45-degree line through the initial touch point.
                if (this.m_IsOneTouched) {
                    newBound.offset(movementX, movementY);
                } else if (this.m_IsOneLeftTopTouched) {
                    // Left-top corner: moving down-right (larger x + y) gives a negative delta and
                    // shrinks the bound, while moving up-left grows it. Down at (100,100) and
                    // current (90,90) give a sum of 180, below 200, so the sign is +1 and delta is
                    // about 14.14.
                    float symbol = 0.0f;
                    if (this.m_CurrentPoint.x + this.m_CurrentPoint.y > this.m_InitPoint.x + this.m_InitPoint.y) {
                        symbol = -1.0f;
                    } else if (this.m_CurrentPoint.x + this.m_CurrentPoint.y < this.m_InitPoint.x + this.m_InitPoint.y) {
                        symbol = 1.0f;
                    }
                    // The projected point keeps the down point's x + y and the current point's x -
                    // y, so it is the foot of the perpendicular on the line x + y = constant, and
                    // the distance equals the change in x + y divided by the square root of 2.
                    pointProjectedOnPreviewTLTR = new PointF(((this.m_InitPoint.x + this.m_InitPoint.y) + (this.m_CurrentPoint.x - this.m_CurrentPoint.y)) / 2.0f, ((this.m_InitPoint.x + this.m_InitPoint.y) - (this.m_CurrentPoint.x - this.m_CurrentPoint.y)) / 2.0f);
                    scaleAnchor = 0;
                    delta = symbol * distance(this.m_CurrentPoint, pointProjectedOnPreviewTLTR);
                } else if (this.m_IsOneRightTopTouched) {
                    // Right-top corner: the line is x - y = constant through the down point, and
                    // moving right or up raises x - y and grows the bound.
                    float symbol = 0.0f;
                    if (this.m_CurrentPoint.x - this.m_CurrentPoint.y > this.m_InitPoint.x - this.m_InitPoint.y) {
                        symbol = 1.0f;
                    } else if (this.m_CurrentPoint.x - this.m_CurrentPoint.y < this.m_InitPoint.x - this.m_InitPoint.y) {
                        symbol = -1.0f;
                    }
                    pointProjectedOnPreviewTLTR = new PointF(((this.m_InitPoint.x - this.m_InitPoint.y) + (this.m_CurrentPoint.x + this.m_CurrentPoint.y)) / 2.0f, ((this.m_CurrentPoint.x + this.m_CurrentPoint.y) - (this.m_InitPoint.x - this.m_InitPoint.y)) / 2.0f);
                    scaleAnchor = 1;
                    delta = symbol * distance(this.m_CurrentPoint, pointProjectedOnPreviewTLTR);
                } else if (this.m_IsOneRightBottomTouched) {
                    // Right-bottom corner: same line as the left-top case with the sign flipped,
                    // so moving down-right grows the bound.
                    float symbol = 0.0f;
                    if (this.m_CurrentPoint.x + this.m_CurrentPoint.y > this.m_InitPoint.x + this.m_InitPoint.y) {
                        symbol = 1.0f;
                    } else if (this.m_CurrentPoint.x + this.m_CurrentPoint.y < this.m_InitPoint.x + this.m_InitPoint.y) {
                        symbol = -1.0f;
                    }
                    pointProjectedOnPreviewBLBR = new PointF(((this.m_InitPoint.x + this.m_InitPoint.y) + (this.m_CurrentPoint.x - this.m_CurrentPoint.y)) / 2.0f, ((this.m_InitPoint.x + this.m_InitPoint.y) - (this.m_CurrentPoint.x - this.m_CurrentPoint.y)) / 2.0f);
                    scaleAnchor = 2;
                    delta = symbol * distance(this.m_CurrentPoint, pointProjectedOnPreviewBLBR);
                } else if (this.m_IsOneLeftBottomTouched) {
                    // Left-bottom corner: same line as the right-top case with the sign flipped,
                    // so moving left or down grows the bound.
                    float symbol = 0.0f;
                    if (this.m_CurrentPoint.x - this.m_CurrentPoint.y > this.m_InitPoint.x - this.m_InitPoint.y) {
                        symbol = -1.0f;
                    } else if (this.m_CurrentPoint.x - this.m_CurrentPoint.y < this.m_InitPoint.x - this.m_InitPoint.y) {
                        symbol = 1.0f;
                    }
                    pointProjectedOnPreviewBLBR = new PointF(((this.m_InitPoint.x - this.m_InitPoint.y) + (this.m_CurrentPoint.x + this.m_CurrentPoint.y)) / 2.0f, ((this.m_CurrentPoint.x + this.m_CurrentPoint.y) - (this.m_InitPoint.x - this.m_InitPoint.y)) / 2.0f);
                    scaleAnchor = 3;
                    delta = symbol * distance(this.m_CurrentPoint, pointProjectedOnPreviewBLBR);
                }
                // Only the width is checked against the limits. If width plus delta would pass the
                // max or min preview width, the bound takes that full Size with the same anchor.
                // Otherwise it is scaled by 1 + delta / width, held within 0.5..2, so width 400
                // and delta 40 give 1.1.
                if (delta != 0.0d) {
                    if (((double) newBound.width()) + delta > ((double) this.dualCameraUI.m_MaxPreviewSize.width)) {
                        scaleTo(newBound, this.dualCameraUI.m_MaxPreviewSize, scaleAnchor);
                    } else if (((double) newBound.width()) + delta < ((double) this.dualCameraUI.m_MinPreviewSize.width)) {
                        scaleTo(newBound, this.dualCameraUI.m_MinPreviewSize, scaleAnchor);
                    } else {
                        float ratio = (float) (delta / ((double) newBound.width())) + 1.0f;
                        if (ratio > 2.0f) {
                            ratio = 2.0f;
                        }
                        if (((double) ratio) < 0.5d) {
                            ratio = 0.5f;
                        }
                        scale(newBound, ratio, scaleAnchor);
                    }
                }
                // The result goes through checkOutOfPreviewSurface before updatePreviewBound, and
                // the point is saved for the next jump check.
                this.dualCameraUI.checkOutOfPreviewSurface(newBound);
                this.dualCameraUI.updatePreviewBound(newBound);
                this.m_LastPoint.set(this.m_CurrentPoint);
                touchMode = 1;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down inside the preview touch bound captures the start point and the current
                // bound. The first of resize touch areas 0 to 3 that contains the point picks the
                // corner, in the same order as the anchors; otherwise the whole preview moves.
                if (this.dualCameraUI.m_PreviewTouchBound.contains(event.getX(), event.getY())) {
                    this.m_InitPoint.set(event.getX(), event.getY());
                    this.m_LastPoint.set(this.m_InitPoint);
                    this.m_InitBound = new RectF(this.dualCameraUI.m_PreviewBound);
                    if (this.dualCameraUI.m_PreviewResizedTouchBounds.get(0).contains(this.m_InitPoint.x, this.m_InitPoint.y)) {
                        this.m_IsOneLeftTopTouched = true;
                    } else if (this.dualCameraUI.m_PreviewResizedTouchBounds.get(1).contains(this.m_InitPoint.x, this.m_InitPoint.y)) {
                        this.m_IsOneRightTopTouched = true;
                    } else if (this.dualCameraUI.m_PreviewResizedTouchBounds.get(2).contains(this.m_InitPoint.x, this.m_InitPoint.y)) {
                        this.m_IsOneRightBottomTouched = true;
                    } else if (this.dualCameraUI.m_PreviewResizedTouchBounds.get(3).contains(this.m_InitPoint.x, this.m_InitPoint.y)) {
                        this.m_IsOneLeftBottomTouched = true;
                    } else {
                        this.m_IsOneTouched = true;
                    }
                    this.dualCameraUI.showPreviewResizeUI(true);
                    touchMode = 1;
                } else {
                    // A down outside the touch bound hides the resize UI and reports the event as
                    // not handled.
                    this.dualCameraUI.showPreviewResizeUI(false);
                    touchMode = 0;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                this.m_IsOneLeftTopTouched = false;
                this.m_IsOneRightTopTouched = false;
                this.m_IsOneRightBottomTouched = false;
                this.m_IsOneLeftBottomTouched = false;
                this.m_IsOneTouched = false;
            }
        }
        return touchMode != 0;
    }

    /**
     * A second finger always cancels a pending tap, and half-split style ignores pinches. A pinch
     * starts on ACTION_POINTER_DOWN (5) only if the first finger is inside the preview touch
     * bound. Each ACTION_MOVE (2) resizes about the centre by the change in finger spread, and
     * ACTION_POINTER_UP (6) ends the pinch.
     */
    private boolean handleTwoPointerTouch(MotionEvent event) {
        boolean handle = false;
        cancelSingleTap();
        this.m_LastTouchDownTime = 0;
        if (!this.dualCameraUI.captureStyle.equals(IDualCameraController.CaptureStyle.HalfSplit)) {
            if (event.getActionMasked() == 2 && this.m_IsTwoTouched) {
                float factor;
                // Example: a starting spread of 200 and a current spread of 260 give delta 60, and
                // with width 300 the factor is 1.2, limited to 0.5..2 as in the one-finger path.
                double delta = distance(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1))) - this.m_InitDistance;
                RectF newBound = new RectF(this.m_InitBound);
                if (((double) newBound.width()) + delta > ((double) this.dualCameraUI.m_MaxPreviewSize.width)) {
                    scaleTo(newBound, this.dualCameraUI.m_MaxPreviewSize);
                } else if (((double) newBound.width()) + delta < ((double) this.dualCameraUI.m_MinPreviewSize.width)) {
                    scaleTo(newBound, this.dualCameraUI.m_MinPreviewSize);
                } else {
                    factor = 1.0f + (float) (delta / ((double) newBound.width()));
                    if (factor > 2.0f) {
                        factor = 2.0f;
                    }
                    if (factor < 0.5d) {
                        factor = 0.5f;
                    }
                    scale(newBound, factor);
                }
                this.dualCameraUI.checkOutOfPreviewSurface(newBound);
                this.dualCameraUI.updatePreviewBound(newBound);
                handle = true;
            } else if (event.getActionMasked() == 5) {
                if (this.dualCameraUI.m_PreviewTouchBound.contains(event.getX(0), event.getY(0))) {
                    this.m_InitPoint = new PointF(event.getX(0), event.getY(0));
                    this.m_InitPoint2 = new PointF(event.getX(1), event.getY(1));
                    this.m_InitDistance = distance(this.m_InitPoint, this.m_InitPoint2);
                    this.m_InitBound = new RectF(this.dualCameraUI.m_PreviewBound);
                    this.m_IsTwoTouched = true;
                    handle = true;
                }
            } else if (event.getActionMasked() == 6) {
                this.m_IsTwoTouched = false;
            }
        }
        return handle;
    }

    /**
     * Does nothing when no tap is pending, so it can be called on every down and every pinch
     * event.
     */
    private void cancelSingleTap() {
        if (this.m_IsWaitingForSingleTap) {
            this.m_IsWaitingForSingleTap = false;
            this.dualCameraUI.getHandler().removeCallbacks(this.m_SingleTapRunnable);
            if (this.m_SingleTapMotionEvent != null) {
                this.m_SingleTapMotionEvent.recycle();
                this.m_SingleTapMotionEvent = null;
            }
        }
    }

    private double distance(PointF point1, PointF point2) {
        return Math.sqrt(Math.pow(point1.x - point2.x, 2.0d) + Math.pow(point1.y - point2.y, 2.0d));
    }

    private void scale(RectF bound, float ratio) {
        scale(bound, ratio, 4);
    }

    /**
     * The offsets are the size change with its sign reversed. Width 400 and ratio 1.1 give offsetX
     * -40, so anchor 0 moves left 40 further left while right stays put, and anchor 4 grows each
     * side by 20. Anchors outside 0..4 leave the bound unchanged.
     */
    private void scale(RectF bound, float ratio, int scaleAnchor) {
        float offsetX = bound.width() * (1.0f - ratio);
        float offsetY = bound.height() * (1.0f - ratio);
        switch (scaleAnchor) {
            case 0:
                bound.set(bound.left + offsetX, bound.top + offsetY, bound.right, bound.bottom);
                return;
            case 1:
                bound.set(bound.left, bound.top + offsetY, bound.right - offsetX, bound.bottom);
                return;
            case 2:
                bound.set(bound.left, bound.top, bound.right - offsetX, bound.bottom - offsetY);
                return;
            case 3:
                bound.set(bound.left + offsetX, bound.top, bound.right, bound.bottom - offsetY);
                return;
            case 4:
                bound.inset(offsetX / 2.0f, offsetY / 2.0f);
                return;
            default:
                return;
        }
    }

    private void scaleTo(RectF bound, Size size) {
        scaleTo(bound, size, 4);
    }

    /**
     * Sets the exact Size while the corner opposite the anchor stays fixed. Anchor 4 places the
     * size at the top-left and then shifts it by half the size difference to keep the centre:
     * 400x300 to 200x150 shifts by (100, 75).
     */
    private void scaleTo(RectF bound, Size size, int scaleAnchor) {
        switch (scaleAnchor) {
            case 0:
                bound.set(bound.right - ((float) size.width), bound.bottom - ((float) size.height), bound.right, bound.bottom);
                return;
            case 1:
                bound.set(bound.left, bound.bottom - ((float) size.height), bound.left + ((float) size.width), bound.bottom);
                return;
            case 2:
                bound.set(bound.left, bound.top, bound.left + ((float) size.width), bound.top + ((float) size.height));
                return;
            case 3:
                bound.set(bound.right - ((float) size.width), bound.top, bound.right, bound.top + ((float) size.height));
                return;
            case 4:
                RectF originalBound = new RectF(bound);
                bound.set(bound.left, bound.top, bound.left + ((float) size.width), bound.top + ((float) size.height));
                bound.offset((originalBound.width() - ((float) size.width)) / 2.0f, (originalBound.height() - ((float) size.height)) / 2.0f);
                return;
            default:
                return;
        }
    }
}
