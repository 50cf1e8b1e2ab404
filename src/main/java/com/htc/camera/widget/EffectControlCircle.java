/*
 * Draws a filled dot and a stroked ring around one center point, and lets a single finger move
 * that point when allowed. Touch events and setPadding both route through setCenterPoint, which
 * clamps x between the horizontal paddings, stores the point, redraws and notifies the listener.
 * The ring radius and the visibility of both circles are set from outside, while the center can
 * also change by touch.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.R;
import com.htc.camera.debug.Debugger;

public final class EffectControlCircle extends View {
    public interface OnCenterPointChangedListener {
        void onCenterChanged(EffectControlCircle view, Point center);
    }

    /**
     * Static, and overwritten by every constructor, so all instances share the values of the last
     * one built; MIN_BORDER_RADIUS reads the same dimension as CENTER_RADIUS.
     */
    public static int MIN_BORDER_RADIUS = 40;
    private static int CENTER_RADIUS = 40;
    private static int CIRCLE_BORDER_WIDTH = 5;
    private boolean m_AllowUserChangeCenter;
    private int m_BorderRadius = 200;
    private Point m_Center = new Point();
    private final Paint m_PaintBorder = new Paint();
    private final Paint m_PaintCenter = new Paint();
    private OnCenterPointChangedListener m_OnCenterPointChangedListener;
    private boolean m_ShowBorder = true;
    private boolean m_ShowCenter = true;

    public EffectControlCircle(Context context, AttributeSet attrs) {
        super(context,attrs);
        CENTER_RADIUS = context.getResources().getDimensionPixelSize(R.dimen.effect_control_point_radius);
        MIN_BORDER_RADIUS = context.getResources().getDimensionPixelSize(R.dimen.effect_control_point_radius);
        CIRCLE_BORDER_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.effect_control_circle_border_width);
        // Alpha 100 of 255 makes both circles a translucent light grey; the border is stroked and
        // the center is filled.
        this.m_PaintBorder.setARGB(100, 230, 230, 230);
        this.m_PaintBorder.setStyle(Paint.Style.STROKE);
        this.m_PaintBorder.setAntiAlias(true);
        this.m_PaintBorder.setStrokeWidth((float) CIRCLE_BORDER_WIDTH);
        this.m_PaintCenter.setARGB(100, 230, 230, 230);
        this.m_PaintCenter.setAntiAlias(true);
    }

    public void allowUserChangeCenterPoint(boolean allow) {
        this.m_AllowUserChangeCenter = allow;
    }

    public final Point getCenterPoint() {
        // Returns a copy so that callers cannot move the center without going through
        // setCenterPoint.
        return new Point(this.m_Center);
    }

    public final boolean isUserChangeCenterPointAllowed() {
        return this.m_AllowUserChangeCenter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.m_ShowCenter) {
            canvas.drawCircle((float) this.m_Center.x, (float) this.m_Center.y, (float) CENTER_RADIUS, this.m_PaintCenter);
        }
        if (this.m_ShowBorder) {
            canvas.drawCircle((float) this.m_Center.x, (float) this.m_Center.y, (float) this.m_BorderRadius, this.m_PaintBorder);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-finger touches leave the center alone, but every event is consumed because true is
        // always returned.
        if (this.m_AllowUserChangeCenter && event.getPointerCount() == 1) {
            setCenterPoint(new Point((int) event.getX(), (int) event.getY()));
        }
        super.onTouchEvent(event);
        return true;
    }

    public void setBorderRadius(int radius) {
        this.m_BorderRadius = radius;
        invalidate();
    }

    public void setBorderVisibility(boolean show) {
        this.m_ShowBorder = show;
        invalidate();
    }

    public void setCenterPoint(Point center) {
        if (center == null) {
            Debugger.printArgumentNullLog("center");
            throw new IllegalArgumentException("center in NULL in setCenterPoint()");
        }
        int viewWidth = getWidth();
        // Before layout the width is 0, so the point is taken unclamped; y is never clamped in
        // either case.
        if (viewWidth > 0) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            // The caller's Point is changed in place, and this same object is what the listener
            // receives.
            if (center.x < paddingLeft) {
                center.x = paddingLeft;
            }
            // Example: width 500 with padding 20 left and 30 right turns x 10 into 20 and x 490
            // into 470.
            if (center.x > viewWidth - paddingRight) {
                center.x = viewWidth - paddingRight;
            }
        }
        this.m_Center.set(center.x, center.y);
        invalidate();
        if (this.m_OnCenterPointChangedListener != null) {
            this.m_OnCenterPointChangedListener.onCenterChanged(this, center);
        }
    }

    public void setCenterPointVisibility(boolean show) {
        this.m_ShowCenter = show;
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // setPadding may run from the View constructor before fields are initialized
        if (this.m_Center != null) {
            // Re-applying the current center clamps it against the new padding and notifies the
            // listener.
            setCenterPoint(new Point(this.m_Center.x, this.m_Center.y));
        }
    }

    public void setOnCenterPointChangedListener(OnCenterPointChangedListener listener) {
        this.m_OnCenterPointChangedListener = listener;
    }
}
