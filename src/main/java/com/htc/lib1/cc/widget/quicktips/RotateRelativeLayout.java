/*
 * A RelativeLayout that shows its children turned by a quarter-turn mode from 0 to 3, set through
 * setRotation. setRotation stores the mode and requests layout. onMeasure then swaps the measure
 * specs as needed and calls rotateMeasureMent, which rebuilds a rotation matrix and its inverse.
 * Drawing and dirty rectangles go through the inverse matrix, while touch points go through the
 * forward matrix. Both matrices reflect only the last measure pass, so a new mode takes effect
 * once layout runs.
 */
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewDebug.ExportedProperty;
import android.view.ViewDebug.IntToString;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class RotateRelativeLayout extends RelativeLayout
{
	private String TAG = "RotateRelativeLayout";
    @ExportedProperty(category = "CommonControl")
    private boolean mIsInverse = false;
    @ExportedProperty(category = "CommonControl")
    private boolean mIsArrowStyle = false;
	
    /**
     * Maps incoming touch coordinates into the children's unrotated space; it is rebuilt on each
     * measure.
     */
    private Matrix rotMatrix = new Matrix();    //< Rotate matrix
    private Matrix invMatrix = new Matrix();    //< Inverse Rotate matrix
    private RectF newRectF = new RectF();

    @ExportedProperty(category = "CommonControl", mapping = {
            @IntToString(from = 0, to = "SCREEN_MODE_PORTRAIT"),
            @IntToString(from = 1, to = "SCREEN_MODE_LANDSCAPE"),
            @IntToString(from = 2, to = "SCREEN_MODE_IPORTRAIT"),
            @IntToString(from = 3, to = "SCREEN_MODE_ILANDSCAPE") })
    private int current_orientation_mode = 0;        // Default is SCREEN_MODE_PORTRAIT.
    
    public RotateRelativeLayout(Context context)
    {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Only portrait lays out as is; the other modes swap the coordinates.
        if (current_orientation_mode == 0 && (current_orientation_mode != 2))
            super.onLayout(changed, left, top, right, bottom);
        else
            super.onLayout(changed, top, left, bottom, right);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(current_orientation_mode == 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else if (current_orientation_mode == 2)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // mIsInverse is true when the previous and new modes differ by an even step, such as 1
            // to 3. In that case the specs pass through unswapped unless the arrow style is set.
            if ((mIsInverse == false) || (mIsArrowStyle == true)) {
                super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        
        // Remap matrix for hit/touch position adjust 
        rotateMeasureMent();
    }
    
    protected void rotateMeasureMent() {
        // Portrait modes don't need to rotate the measurement.
        if (current_orientation_mode == 2 || current_orientation_mode == 0)  
            ;
        else 
            setMeasuredDimension( getMeasuredHeight(), getMeasuredWidth()); // Change the height and width for DISPATCH.
             
        // In mode 1, rotating by 90 sends (x, y) to (-y, x), and the translate adds the measured
        // height after the swap. With a height of 100, the point (10, 20) maps to (80, 10).
        rotMatrix.reset();  //< Matrix set to identity; 
        switch (current_orientation_mode) {
        case 0: // SCREEN_MODE_PORTRAIT
            rotMatrix.setRotate(0);
            rotMatrix.postTranslate(0, 0);
            break;
        case 1: // SCREEN_MODE_LANDSCAPE
            rotMatrix.setRotate(90);
            rotMatrix.postTranslate(getMeasuredHeight(), 0);
            break;
        case 2: // SCREEN_MODE_IPORTRAIT
            rotMatrix.setRotate(180);
            rotMatrix.postTranslate(getMeasuredWidth(), getMeasuredHeight());
            break;
        case 3: // SCREEN_MODE_ILANDSCAPE
            rotMatrix.setRotate(270);
            rotMatrix.postTranslate(0, getMeasuredWidth());
            break;
        }
        // invert fills invMatrix with the inverse. Quarter-turn rotations plus translations are
        // always invertible, so the copy made here is always overwritten.
        invMatrix = new Matrix(rotMatrix);
        rotMatrix.invert(invMatrix);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        canvas.save();
        // Children draw in unrotated coordinates, and the inverse matrix turns that output into
        // this view's rotated frame.
        canvas.concat(invMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        float[] events = {
                event.getX(), event.getY()
        };
        rotMatrix.mapPoints(events);
        // The event is changed in place, so anything reading it after dispatch sees the mapped
        // coordinates.
        event.setLocation(events[0], events[1]);
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event)
    {
        // Inverse Rotate the move distance.
        if (current_orientation_mode == 2) {
            event.setLocation(-event.getX(), -event.getY());
        } else if (current_orientation_mode == 1) {
            // Trackball values are treated as deltas, so only the rotation is applied, without a
            // translation. In mode 1, the vector (1, 0) becomes (0, 1).
            event.setLocation(-event.getY(), event.getX());
        } else if (current_orientation_mode == 3) {
            event.setLocation(event.getY(), -event.getX());
        }
        
        return super.dispatchTrackballEvent(event);
    }
    
    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty)
    {
        // The child's dirty rectangle is moved into this view's coordinates. It is then rotated by
        // the inverse matrix and rounded outward to whole pixels.
        dirty.offset(location[0], location[1]);
        newRectF.set(dirty);
        invMatrix.mapRect(newRectF);
        newRectF.roundOut(dirty);
        invalidate(dirty);
        // Returning null stops the parent walk here, because this view already called invalidate
        // with the rotated rectangle.
        return null;
    }

    /**
     * Set the rotation and measure and relayout the widget.
     * 
     * @param orientation new orientation to rotate.
     **/
    public void setRotation(int orientation) {
        // A value of -1 leaves the mode and the matrices unchanged.
        if (orientation == -1)
            return;
        
        /*Check that is 0, 180 degree or 90, 270 degree case.*/
        mIsInverse = ((current_orientation_mode-orientation)%2 == 0) ? true : false;
        current_orientation_mode = orientation;
        requestLayout();
        invalidate();
    }

    protected void setRotation(int orientation, boolean isArrowStyle) {
        mIsArrowStyle = isArrowStyle;
        setRotation(orientation);
    }
    
    @Override
    @ExportedProperty(category = "CommonControl")
    public float getRotation() {
        // This returns the mode index, not degrees, so mode 3 gives 3.0.
        return current_orientation_mode;
    }
}
