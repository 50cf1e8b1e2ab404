/*
 * Draws a seek-bar decoration. It shows a white stroked circle near the top-right corner with a
 * blurred shadow under its lower half, an optional filled overlay inside it, and a label rotated
 * about its center. A bent white line with a drop shadow runs from the circle down to the bottom
 * edge. The constructor sets up the paints and label, then refresh() turns the size, radius,
 * margins and stroke width into cached geometry that draw() only reads. Geometry changes therefore
 * go through refresh(), while rotation and the overlay flag are read directly at draw time.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.LOG;
import com.htc.camera.ViewUtil;
import com.htc.camera.widget.ColorMultiplyRenderer;
import com.htc.camera.widget.ShadowTextDrawable;

public class CircleSeekBarDrawable extends Drawable {

    private static final int DEFAULT_TEXT_COLOR;
    private static final float DEFAULT_TEXT_SIZE;
    private static final Typeface DEFAULT_TYPEFACE;

    private CircleInfo m_Circle;
    private CircleInfo m_LightOnCircle;
    private RectF m_ShadowRect;
    private boolean m_IsLightOn = true;
    private Path m_LinePath = new Path();
    private Path m_LineShadowPath = new Path();
    /**
     * Left edge of the span whose horizontal middle carries the vertical run of the line; zero
     * until setMarginLeft() is called.
     */
    private int m_MarginLeft;
    private int m_Radius;
    private int m_CircleTopMargin;
    private int m_CircleRightMargin;
    private int m_StrokeWidth;
    private int m_Height;
    private int m_Width;
    private int m_Rotation;
    private final BlurMaskFilter m_BlurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.NORMAL);
    private final Paint m_OverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_ShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_StrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShadowTextDrawable m_TopTextDrawable;

    static {
        // Label color, size and typeface come from one style resource, read once at class load; a
        // missing color falls back to white and a missing size to -1.
        TypedArray a = CameraApplication.current().obtainStyledAttributes(2130903371, new int[] {android.R.attr.textSize, android.R.attr.textColor});
        DEFAULT_TEXT_COLOR = a.getColor(1, Color.WHITE);
        DEFAULT_TEXT_SIZE = a.getDimension(0, -1.f);
        DEFAULT_TYPEFACE = ViewUtil.getTypefaceFromStyle(2130903371);
    }

    public static class CircleInfo {
        public float cX;
        public float cY;
        public float radius;
        public boolean solid;
        public CircleInfo(float cX, float cY, float radius, boolean solid) {
            this.cX = cX;
            this.cY = cY;
            this.radius = radius;
            this.solid = solid;
        }
    }

    public CircleSeekBarDrawable(Context context, int width, int height, int radius, int circleTopMargin, int circleRightMargin, int strokeWidth) {
        m_StrokePaint.setStyle(Paint.Style.STROKE);
        m_StrokePaint.setColor(Color.WHITE);
        m_StrokePaint.setStrokeWidth(strokeWidth);
        m_StrokePaint.setStrokeJoin(Paint.Join.MITER);

        m_OverlayPaint.setStyle(Paint.Style.FILL);
        m_OverlayPaint.setColor(ColorMultiplyRenderer.getCategoryColor(context));

        m_ShadowPaint.setStrokeWidth(strokeWidth);
        m_ShadowPaint.setStyle(Paint.Style.STROKE);
        m_ShadowPaint.setColor(0x7F000000);
        m_ShadowPaint.setMaskFilter(m_BlurFilter);

        m_TopTextDrawable = new ShadowTextDrawable();
        m_TopTextDrawable.setText("A");
        m_TopTextDrawable.setColor(DEFAULT_TEXT_COLOR);
        m_TopTextDrawable.setTextSize(DEFAULT_TEXT_SIZE);
        m_TopTextDrawable.setTypeface(DEFAULT_TYPEFACE);

        m_Width = width;
        m_Height = height;
        m_Radius = radius;
        m_CircleTopMargin = circleTopMargin;
        m_CircleRightMargin = circleRightMargin;
        m_StrokeWidth = strokeWidth;
        refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        // Shadows are drawn first so the white strokes sit on top; the 0 to 180 degree arc is the
        // lower half, drawn in a rectangle shifted down by the stroke width.
        canvas.drawPath(m_LineShadowPath, m_ShadowPaint);
        canvas.drawPath(m_LinePath, m_StrokePaint);
        canvas.drawArc(m_ShadowRect, 0, 180, false, m_ShadowPaint);
        canvas.drawCircle(m_Circle.cX, m_Circle.cY, m_Circle.radius, m_StrokePaint);

        if (m_IsLightOn) {
            // The overlay radius ends at the inner edge of the outline stroke, so the fill does
            // not cover the white ring.
            canvas.drawCircle(m_LightOnCircle.cX, m_LightOnCircle.cY, m_LightOnCircle.radius, m_OverlayPaint);
        }

        if(m_TopTextDrawable != null) {
            // Rotating by the angle and then by its negative about the same center puts the canvas
            // back without save/restore.
            canvas.rotate(m_Rotation, m_Circle.cX, m_Circle.cY);
            m_TopTextDrawable.draw(canvas);
            canvas.rotate(-m_Rotation, m_Circle.cX, m_Circle.cY);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        //We don't support.
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        //We don't support.
    }

    public void setMarginLeft(int marginLeft) {
        m_MarginLeft = marginLeft;
        refresh();
    }

    /**
     * Only stores the angle; it shows at the next draw(), and nothing here requests one.
     */
    public void setRotation(int rotation) {
        m_Rotation = rotation;
    }

    public void setLightOn(boolean isLightOn) {
        if (isLightOn) {
            m_IsLightOn = true;
        } else {
            m_IsLightOn = false;
        }
    }

    private void refresh() {
        // With width 200, right margin 10, top margin 10 and radius 20, the center is (170, 30).
        float cX = m_Width - m_CircleRightMargin - m_Radius;
        float cY = m_CircleTopMargin + m_Radius;
        m_Circle = new CircleInfo(cX, cY, m_Radius, false);
        // strokeWidth/2 is integer division, so a stroke width of 3 gives radius - 1.
        m_LightOnCircle = new CircleInfo(cX, cY, m_Radius - m_StrokeWidth/2, false);
        m_ShadowRect = new RectF(cX - m_Radius, cY - m_Radius + m_StrokeWidth, cX + m_Radius, cY + m_Radius + m_StrokeWidth);

        // Setup text location
        int textWidth = m_TopTextDrawable.getIntrinsicWidth();
        int textHeight = m_TopTextDrawable.getIntrinsicHeight();
        m_TopTextDrawable.setBounds(new Rect((int) (cX - textWidth / 2), (int) (cY - textHeight / 2), (int) (cX + textWidth / 2), (int) (cY + textHeight / 2)));

        // Line starts where the 45-degree diagonal through the circle center crosses the lower half of the circle
        float y1 = (float) ((4.f * cY + Math.sqrt(16.f * cY * cY - (cY * (2.f * cY) - m_Radius * m_Radius) * 8.f)) / 4.0);
        float x1 = (cX + cY) - y1;

        // x2 is the integer middle of the span from m_MarginLeft to the right edge, and y2 keeps
        // the point on the x + y = cX + cY diagonal; with margin 0 and width 200 it is (100, 100).
        float x2 = m_MarginLeft + ((m_Width - m_MarginLeft) / 2);
        float y2 = (cX + cY) - x2;
        float x3 = x2;
        // The end point mirrors x1 about x2 on the bottom edge, and y3 keeps the last segment at
        // 45 degrees with the same horizontal reach as the first; with height 300, x4 ≈ 44.14 and
        // y3 ≈ 244.14.
        float x4 = x2 - (x1 - x2);
        float y4 = m_Height;
        float y3 = x4 + y4 - x2;

        m_LinePath.reset();
        m_LinePath.moveTo(x1, y1);
        m_LinePath.lineTo(x2, y2);
        m_LinePath.lineTo(x3, y3);
        m_LinePath.lineTo(x4, y4);

        m_LineShadowPath.reset();
        // The shadow line is the same path moved 2 px right and down.
        float shadowOffset = 2;
        m_LineShadowPath.moveTo(x1 + shadowOffset, y1 + shadowOffset);
        m_LineShadowPath.lineTo(x2 + shadowOffset, y2 + shadowOffset);
        m_LineShadowPath.lineTo(x3 + shadowOffset, y3 + shadowOffset);
        m_LineShadowPath.lineTo(x4 + shadowOffset, y4 + shadowOffset);

        LOG.V("CircleSeekBarDrawable", "refresh() - x1:", x1, " y1:", y1, " x2:", x2, " y2:", y2, " x3:", x3, " y3:", y3, " x4:", x4, " y4:", y4);
    }
}
