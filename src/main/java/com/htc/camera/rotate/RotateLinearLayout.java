/*
 * Lays out, draws and routes input for its children as if the layout were turned by quarter turns.
 * mCurrentOrientation holds a surface rotation, and RotationUtils.toInverseRotation turns it into
 * the quarter turns to undo; an odd count swaps width and height in measure and layout. Each
 * measure pass ends in rotateMeasureMent, which rebuilds rotMatrix (this view's frame to the
 * children's) and invMatrix (the reverse). Touch uses rotMatrix, while drawing and invalidation
 * use invMatrix.
 */
package com.htc.camera.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.htc.camera.widget.LinearLayout;

public class RotateLinearLayout extends LinearLayout {
    /**
     * Starting at the screen's own rotation gives toInverseRotation a result of zero quarter
     * turns, so nothing is rotated until an orientation is set.
     */
    private int mCurrentOrientation = UIRotation.SCREEN_ROTATION.surfaceRotation;
    private int mTempOrientation = UIRotation.SCREEN_ROTATION.surfaceRotation;
    private Matrix rotMatrix = new Matrix();
    private Matrix invMatrix = new Matrix();
    private RectF newRectF = new RectF();

    public RotateLinearLayout(Context context) {
        super(context);
    }

    public RotateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children get the swapped frame that onMeasure measured them in.
        if (RotationUtils.toInverseRotation(this.mCurrentOrientation) % 2 > 0) {
            super.onLayout(changed, top, left, bottom, right);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against swapped limits; rotateMeasureMent then swaps the result so
        // the parent sees the outer size.
        if (RotationUtils.toInverseRotation(this.mCurrentOrientation) % 2 > 0) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        rotateMeasureMent();
    }

    // Swaps the measured size for quarter turns and rebuilds the rotation matrix and its inverse.
    protected void rotateMeasureMent() {
        int inverseOrientation = RotationUtils.toInverseRotation(this.mCurrentOrientation);
        if (inverseOrientation % 2 > 0) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
        this.rotMatrix.reset();
        switch (inverseOrientation) {
            case 0:
                this.rotMatrix.setRotate(0.0f);
                this.rotMatrix.postTranslate(0.0f, 0.0f);
                break;
            case 1:
                // If the children are 100 wide, the outer height is 100, so outer point (10, 30)
                // maps to (100 - 30, 10) = (70, 10).
                this.rotMatrix.setRotate(90.0f);
                this.rotMatrix.postTranslate(getMeasuredHeight(), 0.0f);
                break;
            case 2:
                this.rotMatrix.setRotate(180.0f);
                this.rotMatrix.postTranslate(getMeasuredWidth(), getMeasuredHeight());
                break;
            case 3:
                this.rotMatrix.setRotate(270.0f);
                this.rotMatrix.postTranslate(0.0f, getMeasuredWidth());
                break;
        }
        // A rotation plus a translation is always invertible, so invert overwrites the copied
        // values with the inverse.
        this.invMatrix = new Matrix(this.rotMatrix);
        this.rotMatrix.invert(this.invMatrix);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Children draw in their own frame and invMatrix carries that into this view's frame; save
        // and restore keep the transform from reaching later drawing.
        canvas.concat(this.invMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float[] src = new float[]{event.getX(), event.getY()};
        float[] dst = new float[]{0.0f, 0.0f};
        this.rotMatrix.mapPoints(dst, src);
        event.setLocation(dst[0], dst[1]);
        // The event is dispatched in the children's frame, then moved back so callers still see
        // this view's coordinates.
        boolean ret = super.dispatchTouchEvent(event);
        event.setLocation(src[0], src[1]);
        return ret;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball values are relative motion, so only the rotation is applied, with no
        // translation; one quarter turn makes (x, y) into (-y, x).
        switch (RotationUtils.toInverseRotation(this.mCurrentOrientation)) {
            case 0:
                event.setLocation(event.getX(), event.getY());
                break;
            case 1:
                event.setLocation(-event.getY(), event.getX());
                break;
            case 2:
                event.setLocation(-event.getX(), -event.getY());
                break;
            case 3:
                event.setLocation(event.getY(), -event.getX());
                break;
        }
        return super.dispatchTrackballEvent(event);
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // The child's dirty rect is offset by its position, mapped through invMatrix into this
        // view's frame and rounded out so partly covered pixels stay dirty.
        dirty.offset(location[0], location[1]);
        this.newRectF.set(dirty);
        this.invMatrix.mapRect(this.newRectF);
        this.newRectF.roundOut(dirty);
        invalidate(dirty);
        return super.invalidateChildInParent(location, dirty);
    }

    public void setOrientationDelay(int degrees) {
        // Stored only; onAnimationEnd applies it.
        this.mTempOrientation = degrees;
    }

    @Override
    public void setOrientation(int degrees) {
        // -1 and an unchanged value are ignored; otherwise a new measure pass rebuilds the
        // matrices.
        if (this.mCurrentOrientation != degrees && degrees != -1) {
            this.mCurrentOrientation = degrees;
            requestLayout();
            invalidate();
        }
    }

    public final void setRotation(UIRotation rotation) {
        setOrientation(rotation.surfaceRotation);
    }

    @Override
    public int getOrientation() {
        return this.mCurrentOrientation;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // The stored value is applied without setOrientation's -1 and same-value checks.
        this.mCurrentOrientation = this.mTempOrientation;
        requestLayout();
        invalidate();
    }
}
