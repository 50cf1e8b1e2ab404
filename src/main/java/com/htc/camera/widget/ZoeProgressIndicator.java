/*
 * Draws a thin band on the left of a circle centred in the view, spanning 64 degrees, and fills
 * part of it in proportion to a percentage. setupPath builds three paths from the view size: the
 * full band outline, an offset copy used as a shadow, and the filled portion. It runs again on a
 * changed layout, a new percentage or a new shadow side. onDraw paints the shadow, border and
 * translucent background, then passes the progress path to ColorMultiplyRenderer through a
 * runnable that holds the canvas only during that call.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * ZOE progress indicator.
 */
public final class ZoeProgressIndicator extends View {
	//============================================================
    // [Constant] Private
    //============================================================
	private static final int SWEEP_ANGLE_START = (180 - 32);
	/**
	 * The band runs from 148 to 212 degrees. Android angles go clockwise from the positive x axis,
	 * so this is 32 degrees either side of the left-hand direction. The 64.0f sweeps in setupPath
	 * equal END minus START.
	 */
	private static final int SWEEP_ANGLE_END = (180 + 32);
	
	//============================================================
    // [Attribute] Private
    //============================================================
	private Paint m_BackgroundMaskPaint;
	private Paint m_BackgroundPaint, m_BorderPaint, m_ShadowPaint;
	/**
	 * Both mask paints use CLEAR, which erases pixels under the path. onDraw uses them to remove
	 * shadow and the inner border inside the band before filling.
	 */
	private Paint m_BorderMaskPaint;
	private Paint m_ProgressPaint;
	
	private Path m_BackgroundPath;
	private Path m_ProgressPath;
	private Path m_ShadowPath;
	
	/**
	 * Pixel sizes set from density in the constructor: an 8 dp band width, and 1 dp each for the
	 * border and the shadow offset.
	 */
	private int m_ArcWidth;
	private float m_BorderWidth;
	private float m_ShadowOffset;
	private ShadowPosition m_ShadowPosition;
	
	/**
	 * Covers the whole view. Only right and bottom are set, in onLayout, so left and top stay 0.
	 */
	private RectF m_ColorMultiplyBounds;
	private ProgressDrawingRunnable m_ProgressDrawingRunnable;
	
	/**
	 * Drives the sweep in setupPath. onDraw skips the progress draw when it is 0 or less.
	 */
	private int m_ProgressPercentage;
	
	//============================================================
    // [Method] Public / Internal
    //============================================================
	public ZoeProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		m_ArcWidth = (int)(8 * density);
		m_BorderWidth = density;
		m_ShadowOffset = density;
		m_ShadowPosition = ShadowPosition.None;
		m_BackgroundMaskPaint = createPaint(Color.BLACK, PorterDuff.Mode.CLEAR);
		// ARGB colours: translucent black for the background, and half that alpha for the shadow.
		m_BackgroundPaint = createPaint(0x66000000, null);
		m_BorderPaint = createPaint(Color.WHITE, null);
		m_BorderPaint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on the path, so it is doubled. onDraw then clears the inner half,
		// leaving m_BorderWidth outside the band.
		m_BorderPaint.setStrokeWidth(m_BorderWidth * 2);
		m_ShadowPaint = createPaint(0x33000000, null);
		m_BorderMaskPaint = createPaint(Color.BLACK, PorterDuff.Mode.CLEAR);
		m_ProgressPaint = createPaint(Color.WHITE, null);
		m_BackgroundPath = new Path();
		m_ProgressPath = new Path();
		m_ShadowPath = new Path();
		m_ColorMultiplyBounds = new RectF();
		m_ProgressDrawingRunnable = new ProgressDrawingRunnable();
	}
	
	private static Paint createPaint(int color, PorterDuff.Mode mode) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		if (mode != null)
			paint.setXfermode(new PorterDuffXfermode(mode));
		return paint;
	}
	
	public void setProgressPercentage(int ProgressPercentage) {
		// Only a changed value rebuilds the paths and redraws. Before layout, getWidth and
		// getHeight are 0, so the paths stay degenerate until a changed layout rebuilds them.
		if(this.m_ProgressPercentage != ProgressPercentage) {
			this.m_ProgressPercentage = ProgressPercentage;
			this.setupPath(
					this.getWidth(), 
					this.getHeight());
			this.invalidate();
		}
	}
	
	public void setShadowPosition(ShadowPosition shadowPosition) {
		// null is treated as None.
		if(shadowPosition == null) { shadowPosition = ShadowPosition.None; }
		if(this.m_ShadowPosition != shadowPosition) {
			this.m_ShadowPosition = shadowPosition;
			this.setupPath(
					this.getWidth(), 
					this.getHeight());
			this.invalidate();
		}
	}
	
	private void setupPath(int width, int height) {
		// Example: a 100x60 view at density 2 gives size 60, centre (50,30), radiusEnd 30-2-2=26
		// and radiusStart 26-16=10.
		final float size = (float)Math.min(width, height);
		final float cx = (float)width / 2.0f;
		final float cy = (float)height / 2.0f;
		final float radiusEnd = (size / 2.0f) - m_BorderWidth - m_ShadowOffset;
		final float radiusStart = radiusEnd - m_ArcWidth;
		final RectF rectEnd = new RectF(
				cx - radiusEnd, 
				cy - radiusEnd, 
				cx + radiusEnd, 
				cy + radiusEnd);
		final RectF rectStart = new RectF(
				cx - radiusStart, 
				cy - radiusStart, 
				cx + radiusStart, 
				cy + radiusStart);
		// This is the point where the outer arc starts, so arcTo with forceMoveTo false adds no
		// extra segment before the arc.
		final PointF pStart = this.calculateArcEndPoint(
				width, 
				height, 
				radiusEnd, 
				SWEEP_ANGLE_START);
		
		// Setup paths
		this.m_BackgroundPath.reset();
		this.m_BackgroundPath.moveTo(pStart.x, pStart.y);
		this.m_BackgroundPath.arcTo(
				rectEnd, 
				SWEEP_ANGLE_START, 
				64.0f, 
				false);
		
		final PointF pEnd = this.calculateArcEndPoint(
				width, 
				height, 
				radiusStart, 
				SWEEP_ANGLE_END);
		// Crosses to the inner radius at 212 degrees, then sweeps back by -64 to 148 so close()
		// joins the inner and outer starts into a closed band.
		this.m_BackgroundPath.lineTo(pEnd.x, pEnd.y);
		this.m_BackgroundPath.arcTo(
				rectStart, 
				SWEEP_ANGLE_END, 
				-64.0f, 
				false);
		this.m_BackgroundPath.close();
		
		// Setup shadow matrix
		this.m_ShadowPath.reset();
		
		Matrix m;
		// The shadow is the band shifted by m_ShadowOffset toward the chosen side. For None,
		// m_ShadowPath stays empty after reset, and onDraw does not draw it.
		switch(this.m_ShadowPosition) {
			case Top:
				m = new Matrix();
				m.postTranslate(0.0f, -m_ShadowOffset);
				break;
			case Left:
				m = new Matrix();
				m.postTranslate(-m_ShadowOffset, 0.0f);
				break;
			case Right:
				m = new Matrix();
				m.postTranslate(m_ShadowOffset, 0.0f);
				break;
			case Bottom:
				m = new Matrix();
				m.postTranslate(0.0f, m_ShadowOffset);
				break;
			default:
				m = null;
				break;
		}
		
		if(m != null) {
			this.m_BackgroundPath.transform(m, this.m_ShadowPath);
		}
		
		// Setup progress path
		final int sweepRange = (SWEEP_ANGLE_END - SWEEP_ANGLE_START);
		// The angle is truncated to an int. Example: 50 percent gives 64*50/100 = 32 degrees,
		// while 1 percent gives 0.64, which becomes 0.
		final int sweepAngle = (int)((float)sweepRange * (float)this.m_ProgressPercentage / 100.0f);
		final int sweepAngleEnd = SWEEP_ANGLE_START + sweepAngle;
		
		final PointF pProgressStart = this.calculateArcEndPoint(
				width, 
				height, 
				radiusEnd, 
				SWEEP_ANGLE_START);
		this.m_ProgressPath.reset();
		this.m_ProgressPath.moveTo(
				pProgressStart.x, 
				pProgressStart.y);
		this.m_ProgressPath.arcTo(
				rectEnd, 
				SWEEP_ANGLE_START, 
				sweepAngle, 
				false);
		
		// The same band shape as the background, ending at sweepAngleEnd. A sweep of 0 collapses
		// it to a line between the two radii.
		final PointF pProgressEnd = this.calculateArcEndPoint(
				width, 
				height, 
				radiusStart, 
				sweepAngleEnd);
		this.m_ProgressPath.lineTo(
				pProgressEnd.x, 
				pProgressEnd.y);
		this.m_ProgressPath.arcTo(
				rectStart, 
				sweepAngleEnd, 
				-sweepAngle, 
				false);
		this.m_ProgressPath.close();
	}
	
	//============================================================
    // [Method] Overrided / Event handler
    //============================================================
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the shadow first, then clears the band area so the shadow shows only outside the
		// band and not through its translucent fill.
		switch(this.m_ShadowPosition) {
			case Top:
			case Left:
			case Right:
			case Bottom:
				canvas.drawPath(this.m_ShadowPath, this.m_ShadowPaint);
				canvas.drawPath(this.m_BackgroundPath, this.m_BorderMaskPaint);
				break;
		}
		
		// Draw border, mask, and then background
		 canvas.drawPath(this.m_BackgroundPath, this.m_BorderPaint);
		 // Erases the inner half of the border stroke and whatever lies under the band before the
		 // translucent fill.
		 canvas.drawPath(this.m_BackgroundPath, this.m_BackgroundMaskPaint);
		 canvas.drawPath(this.m_BackgroundPath, this.m_BackgroundPaint);
		 
		// Draw color-multiplied progress mask.
		if(this.m_ProgressPercentage > 0) {
			// The runnable reads this field when it runs. The field is set just before the render
			// call and cleared after, so no canvas is kept between frames.
			this.m_ProgressDrawingRunnable.canvas = canvas;
			ColorMultiplyRenderer.render(
					this.getContext(), 
					canvas, 
					this.m_ColorMultiplyBounds, 
					this.m_ProgressDrawingRunnable);
			this.m_ProgressDrawingRunnable.canvas = null;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(
				changed, 
				left, 
				top, 
				right, 
				bottom);
		
		// Paths are rebuilt only when layout reports a change. The bounds below are refreshed on
		// every layout.
		if(changed) {
			final int width = right - left;
			final int height = bottom - top;
			this.setupPath(
					width, 
					height);
		}
		
		this.m_ColorMultiplyBounds.right = this.getWidth();
		this.m_ColorMultiplyBounds.bottom = this.getHeight();
	}
	
	//============================================================
    // [Method] Private
    //============================================================
	private PointF calculateArcEndPoint(int width, int height, float r, int degree) {
		// Normalize the angle
		while(degree < 0) {
			// Adds 360 until the angle is non-negative, and % 360 then keeps it in 0..359.
			// Example: -90 becomes 270.
			degree += 360;
		}
		
		final double radian = ((double)(degree % 360) / 180.0d) * Math.PI;
		
		final PointF p = new PointF();
		// Uses the usual circle formula around the view centre. Because y grows downward, angles
		// run clockwise, matching arcTo.
		p.x = (float)((double)r * Math.cos(radian) + (width / 2));
		p.y = (float)((double)r * Math.sin(radian) + (height / 2));
		
		return p;
	}
	
	//============================================================
    // [Inner Class] Private
    //============================================================
	private final class ProgressDrawingRunnable implements Runnable {
		/**
		 * If run() is called at any other time, this is null and nothing is drawn.
		 */
		public Canvas canvas;
		
		@Override
		public void run() {
			if(this.canvas != null) {
				this.canvas.drawPath(ZoeProgressIndicator.this.m_ProgressPath, ZoeProgressIndicator.this.m_ProgressPaint);
			}
		}
	}
}
