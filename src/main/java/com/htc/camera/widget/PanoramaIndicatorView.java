/*
 * Draws a panorama capture guide made of two dashed line segments through the view centre. The
 * segments turn to follow the device orientation and leave a gap of the spinner radius around the
 * centre. A frame indicator bitmap slides horizontally, and when a direction is set a second
 * bitmap is drawn one half-width ahead of it. Setters store state and then redraw only the
 * affected area through invalidateView. A shared Handler re-posts messages 1 and 2 every 10 ms,
 * which eases m_CurrentOrientation and m_CurrentDeltaX toward their targets.
 * updateHorizontalLineEndPoints turns the current orientation into the four end points that onDraw
 * strokes.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.htc.camera.rotate.UIRotation;

public class PanoramaIndicatorView extends View
{
	private Drawable m_FrameIndicatorImage;
	private Drawable m_FrameIndicatorImageActive;
	private int m_PanoramaDirection;

	/**
	 * Time of the previous setDeviceOrientation call, used to let small changes through once 300
	 * ms have passed since that call.
	 */
	private long m_LastDeviceOrientationUpdateTime;
	private final Handler m_Handler;

	/**
	 * Landscape device orientation angle, read once from UIRotation, that anchors the line angle
	 * calculation.
	 */
	private static final int DEVICE_ORIENTATION_LANDSCAPE;

	static
	{
		DEVICE_ORIENTATION_LANDSCAPE = UIRotation.Landscape.deviceOrientation;
	}

	private final float m_FrameIndicatorAnimationSpeed;
	private final int m_FrameIndicatorOffsetX;
	private final int m_FrameIndicatorOffsetY;
	private final int m_HorizontalLineOffsetX;
	private final int m_HorizontalLineOffsetY;
	private int m_SpinnerRadius;
	/**
	 * Target horizontal offset of the frame indicator, which m_CurrentDeltaX eases toward; onDraw
	 * maps 1 to the left edge, 0 to the centre and -1 to the right edge.
	 */
	private float m_DeltaX;
	private int m_DeviceOrientation;
	private final Paint m_HorizontalLinePen;
	/**
	 * End points in fixed order: 0 border start, 1 spinner start, 2 border end, 3 spinner end;
	 * onDraw strokes 1 to 0 and 3 to 2.
	 */
	private final Point[] m_HorizontalLineEndPoints;
	private float m_CurrentDeltaX;
	/**
	 * Displayed line orientation in degrees, stepped toward m_DeviceOrientation and wrapped by
	 * checkCurrentOrientation.
	 */
	private double m_CurrentOrientation;

	private boolean m_IsFrameIndicatorActive;
	private boolean m_ShowFrameIndicator;
	/**
	 * 0 makes offset changes jump at once; any other value animates them.
	 */
	private int m_FrameIndicatorUpdateType = 1;

	private boolean m_ShowNextFrameIndicator;
	/**
	 * Degrees added to the line angle before it is reduced modulo 180; setBaseDegree changes it
	 * and recomputes the lines.
	 */
	private int baseDegree;

	public PanoramaIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.m_PanoramaDirection = 0;
		// The four points are updated in place by updateHorizontalLineEndPoints rather than
		// reallocated.
		this.m_HorizontalLineEndPoints = new Point[] { new Point(), new Point(), new Point(), new Point() };
		this.m_ShowNextFrameIndicator = true;
		this.baseDegree = 180;

		Resources resources = context.getResources();
		this.m_FrameIndicatorAnimationSpeed = resources.getFraction(2131231383, 1, 1);
		this.m_FrameIndicatorOffsetX = resources.getDimensionPixelOffset(2131231136);
		this.m_FrameIndicatorOffsetY = resources.getDimensionPixelOffset(2131231137);
		this.m_HorizontalLineOffsetX = resources.getDimensionPixelOffset(2131231140);
		this.m_HorizontalLineOffsetY = resources.getDimensionPixelOffset(2131231141);
		this.m_SpinnerRadius = resources.getDimensionPixelSize(2131231143);
		// Each handler re-posts its own message while its value has not settled, so a pending
		// message of a type means that animation is still running.
		this.m_Handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					updateOrientation();
					break;
				case 2:
					updateFrameOffset();
					break;
				default:
					break;
				}
			}
		};

		float pathDash = resources.getDimensionPixelOffset(2131231139);
		float pathDash2 = resources.getDimensionPixelOffset(2131231138);
		this.m_HorizontalLinePen = new Paint();
		this.m_HorizontalLinePen.setColor(ColorMultiplyRenderer.getCategoryColor(getContext()));
		this.m_HorizontalLinePen.setStrokeWidth(resources.getDimensionPixelSize(2131231142));
		this.m_HorizontalLinePen.setStyle(Paint.Style.STROKE);
		this.m_HorizontalLinePen.setAntiAlias(true);
		// The two dimensions alternate as dash and gap lengths, with a phase of 1.
		this.m_HorizontalLinePen.setPathEffect(new DashPathEffect(new float[] { pathDash, pathDash2, pathDash, pathDash2 }, 1.0F));

		// getWidth and getHeight are still 0 in the constructor, so onLayout recomputes these
		// points once the view has a size.
		updateHorizontalLineEndPoints();
	}

	/**
	 * Marks dirty the full-width band that holds the frame indicator, joined with the bounding box
	 * of the line end points grown by the stroke width. Callers run it before and after a change
	 * so that both the old and the new positions are repainted. It does nothing until the view has
	 * a positive size.
	 */
	private void invalidateView()
	{
		int width = getWidth();
		int height = getHeight();
		if ((width > 0) && (height > 0))
		{
			Rect rect1;
			Rect rect2;
			if (this.m_ShowFrameIndicator)
			{
				// The indicator drawable must be a BitmapDrawable, and the band is centred on the
				// bitmap height; e.g. view height 600 and bitmap height 80 give rows 260 to 340.
				int indicatorHeight = ((BitmapDrawable) this.m_FrameIndicatorImage).getBitmap().getHeight();
				int mTop = (height - indicatorHeight) / 2;
				rect1 = new Rect(0, mTop, width, mTop + indicatorHeight);
			}
			else
			{
				rect1 = new Rect();
			}

			// The box starts as an empty rect at (0,0) and each end point stretches it outward.
			rect2 = new Rect();
			for (int i = 3; i >= 0; i--)
			{
				Point pt = this.m_HorizontalLineEndPoints[i];
				int x = pt.x;
				int y = pt.y;
				if (x < rect2.left)
				{
					rect2.left = x;
				}
				else if (x > rect2.right)
				{
					rect2.right = x;
				}

				if (y < rect2.top)
				{
					rect2.top = y;
				}
				else if (y > rect2.bottom)
				{
					rect2.bottom = y;
				}
			}

			int strokeSize = (int) this.m_HorizontalLinePen.getStrokeWidth();
			rect2.left -= strokeSize;
			rect2.top -= strokeSize;
			rect2.right += strokeSize;
			rect2.bottom += strokeSize;

			// When the indicator is hidden rect1 is empty, so the union is just the line box.
			rect1.union(rect2);
			invalidate(rect1);
		}
	}

	/**
	 * Strokes both segments first. If the frame indicator is shown, it then eases m_CurrentDeltaX
	 * into a position and draws the bitmaps there.
	 */
	protected void onDraw(Canvas canvas)
	{
		Bitmap localBitmap;
		double d1;
		int n1;
		int n2;
		int width = getWidth();
		int height = getHeight();
		Path firstPath = new Path();
		Path secondPath = new Path();

		firstPath.moveTo(this.m_HorizontalLineEndPoints[1].x, this.m_HorizontalLineEndPoints[1].y);
		firstPath.lineTo(this.m_HorizontalLineEndPoints[0].x, this.m_HorizontalLineEndPoints[0].y);
		secondPath.moveTo(this.m_HorizontalLineEndPoints[3].x, this.m_HorizontalLineEndPoints[3].y);
		secondPath.lineTo(this.m_HorizontalLineEndPoints[2].x, this.m_HorizontalLineEndPoints[2].y);

		canvas.drawPath(firstPath, this.m_HorizontalLinePen);
		canvas.drawPath(secondPath, this.m_HorizontalLinePen);

		if (this.m_ShowFrameIndicator)
		{
			double d2;
			// This easing curve is odd-symmetric around 0: the inner half uses exponent 1.23 and
			// the outer half exponent 0.8, and they meet at ±0.5 and end at ±1. For example, 0.25
			// gives about 0.213 and 0.75 gives about 0.787.
			if (this.m_CurrentDeltaX >= 0.0F)
			{
				if (this.m_CurrentDeltaX <= 0.5D)
				{
					d1 = Math.pow(2.0F * this.m_CurrentDeltaX, 1.23D) / 2.0D;
				}
				else
				{
					d1 = Math.pow(2.0D * (this.m_CurrentDeltaX - 0.5D), 0.8D) / 2.0D + 0.5D;
				}
			}
			else if (this.m_CurrentDeltaX >= -0.5D)
			{
				d1 = -(Math.pow(2.0F * -this.m_CurrentDeltaX, 1.23D) / 2.0D);
			}
			else
			{
				d1 = -(Math.pow(2.0D * (-this.m_CurrentDeltaX - 0.5D), 0.8D) / 2.0D) - 0.5D;
			}

			// With width 1000 and d1 0.213, the centre is 0.787 * 500 = 393, and then the X offset
			// is added.
			int mCenterX = (int) ((1.0D - d1) * (width / 2));
			int mPosX = mCenterX + this.m_FrameIndicatorOffsetX;
			n1 = height / 2;
			int mY = this.m_FrameIndicatorOffsetY + n1;

			// The main indicator shows the active image only while no direction is set.
			if (!this.m_IsFrameIndicatorActive || this.m_PanoramaDirection != 0)
			{
				localBitmap = ((BitmapDrawable) this.m_FrameIndicatorImage).getBitmap();
			}
			else
			{
				localBitmap = ((BitmapDrawable) this.m_FrameIndicatorImageActive).getBitmap();
			}

			n1 = localBitmap.getWidth();
			n2 = localBitmap.getHeight();
			canvas.drawBitmap(localBitmap, mPosX - n1 / 2, mY - n2 / 2, null);

			// The second indicator is drawn only when it is enabled and a direction is set.
			if ((!this.m_ShowNextFrameIndicator) || (this.m_PanoramaDirection == 0))
			{
				return;
			}

			if (!this.m_IsFrameIndicatorActive)
			{
				localBitmap = ((BitmapDrawable) this.m_FrameIndicatorImage).getBitmap();
			}
			else
			{
				localBitmap = ((BitmapDrawable) this.m_FrameIndicatorImageActive).getBitmap();
			}

			// Direction 2 places the next indicator one half-width right of the main one (2 - d1);
			// any other nonzero direction places it one half-width left (0 - d1).
			if (this.m_PanoramaDirection == 2)
			{
				d2 = 2.0D;
			}
			else
			{
				d2 = 0.0D;
			}

			int nextX = (int) ((d2 - d1) * (width / 2));
			canvas.drawBitmap(localBitmap, nextX + this.m_FrameIndicatorOffsetX - n1 / 2, mY - n2 / 2, null);
		}
	}

	/**
	 * The end points depend on the view size, so every layout pass recomputes them.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		updateHorizontalLineEndPoints();
	}

	/**
	 * A value is taken only if it is a multiple of 90, differs from the last taken value by more
	 * than 1 degree, or arrives 300 ms or more after the previous call. The time is recorded on
	 * every call, whether or not the value is taken. If an orientation step is already pending,
	 * only the target changes, and the running loop picks it up.
	 */
	public final void setDeviceOrientation(int deviceOrientation)
	{
		long lastDeviceOrientationUpdateTime = this.m_LastDeviceOrientationUpdateTime;
		boolean isReachFixedLandscape = (deviceOrientation % 90) == 0;
		boolean deviceOrientationChanged = Math.abs(deviceOrientation - this.m_DeviceOrientation) > 1;
		this.m_LastDeviceOrientationUpdateTime = SystemClock.elapsedRealtime();

		if (isReachFixedLandscape || deviceOrientationChanged || this.m_LastDeviceOrientationUpdateTime - lastDeviceOrientationUpdateTime >= 300L)
		{
			this.m_DeviceOrientation = deviceOrientation;
			if (!this.m_Handler.hasMessages(1))
			{
				updateOrientation();
			}
		}
	}

	/**
	 * Redraws only while the indicator is shown, since the flag affects nothing else.
	 */
	public final void setFrameIndicatorActivity(boolean isActive)
	{
		this.m_IsFrameIndicatorActive = isActive;
		if (this.m_ShowFrameIndicator)
		{
			invalidateView();
		}
	}

	/**
	 * Switching to type 0 while an offset step is pending finishes that animation at once.
	 */
	public void setFrameIndicatorUpdateType(int updateType)
	{
		this.m_FrameIndicatorUpdateType = updateType;
		if ((updateType == 0) && (this.m_Handler.hasMessages(2)))
		{
			updateFrameOffset();
		}
	}

	/**
	 * Showing invalidates the whole view; hiding only stores the flag.
	 */
	public final void setFrameIndicatorVisibility(boolean isShow)
	{
		this.m_ShowFrameIndicator = isShow;
		if (this.m_ShowFrameIndicator)
		{
			invalidate();
		}
	}

	public void setNextFrameIndicatorVisibility(boolean isShow)
	{
		this.m_ShowNextFrameIndicator = isShow;
		invalidateView();
	}

	public final void setPanoramaDirection(int direction)
	{
		this.m_PanoramaDirection = direction;
		if (this.m_ShowFrameIndicator)
		{
			invalidateView();
		}
	}

	/**
	 * Invalidates the old line area, moves the lines to the new base, and then invalidates the new
	 * area.
	 */
	public void setBaseDegree(int degree)
	{
		invalidateView();

		this.baseDegree = degree;
		updateHorizontalLineEndPoints();

		invalidateView();
	}

	/**
	 * Each step drops pending step messages and then either snaps to the target or moves
	 * m_FrameIndicatorAnimationSpeed of the remaining gap, posting the next step 10 ms later. For
	 * example, a speed of 0.25 from 0 toward 1 gives 0.25, then 0.4375.
	 */
	final void updateFrameOffset()
	{
		int nextTime = 0;
		this.m_Handler.removeMessages(2);

		double deltaDiff = this.m_DeltaX - this.m_CurrentDeltaX;
		// nextTime is still 0 here, so this tests for update type 0.
		if (Math.abs(deltaDiff) <= 0.01D
			|| this.m_FrameIndicatorUpdateType == nextTime)
		{
			this.m_CurrentDeltaX = this.m_DeltaX;
			invalidateView();
		}
		else
		{
			this.m_CurrentDeltaX = ((float) (deltaDiff * this.m_FrameIndicatorAnimationSpeed)) + this.m_CurrentDeltaX;
			invalidateView();
			nextTime = 10;
			this.m_Handler.sendEmptyMessageDelayed(2, nextTime);
		}
	}

	/**
	 * Finds where a line through the view centre at the current angle meets the view border and a
	 * circle of m_SpinnerRadius, then shifts all four points by the line offsets.
	 */
	private void updateHorizontalLineEndPoints()
	{
		int borderStartX;
		int borderStartY;
		int borderEndX;
		int borderEndY;
		int spinnerStartX;
		int spinnerStartY;
		int spinnerEndX;
		int spinnerEndY;
		double tan;
		int width = getWidth();
		int height = getHeight();

		// Wraps the current orientation before it enters the angle.
		checkCurrentOrientation();

		// Line angle in degrees, modulo 180
		double degree = (DEVICE_ORIENTATION_LANDSCAPE - this.m_CurrentOrientation + this.baseDegree) % 180.0D;
		double radian = 3.141592653589793D * (degree / 180.0D);
		double sin = Math.sin(radian);
		double cos = Math.cos(radian);

		// tan is not finite at 90 degrees, so it is set explicitly; the vertical case itself is
		// handled below.
		if (degree != 90.0D)
		{
			tan = Math.tan(radian);
		}
		else
		{
			tan = Double.POSITIVE_INFINITY;
		}

		// Angle of the view diagonal, which separates lines that leave through the side edges from
		// lines that leave through the top and bottom.
		double atan = Math.atan((double) height / width);

		// Within 0.1 degree of vertical, the line is drawn exactly vertical so the huge tan values
		// are never used.
		if (Math.abs(degree - 90.0D) > 0.1D)
		{
			// Outer end points lie on the view border
			if (radian <= atan)
			{
				// The line leaves through the left and right edges. For a 1000x500 view at 10
				// degrees, tan is 0.176, so start y is 250 - 88.16, cast to 161, and end y is 339.
				borderStartY = (int) (height / 2 - tan * (width / 2));
				borderEndY = height - borderStartY;
				borderStartX = 0;
				borderEndX = width;
			}
			else if (radian <= 3.141592653589793D - atan)
			{
				// The line leaves through the top and bottom; start x is where it crosses y = 0.
				borderStartX = (int) (width / 2 - height / (tan * 2.0D));
				borderStartY = 0;
				borderEndX = width - borderStartX;
				borderEndY = height;
			}
			else
			{
				// Past 180 minus the diagonal angle the slope is negative, so the line starts at
				// the right edge and leaves through the left.
				borderStartY = (int) (tan * (width / 2) + (double) (height / 2));
				borderEndX = 0;
				borderEndY = height - borderStartY;
				borderStartX = width;
			}

			// Inner end points lie on the spinner circle
			spinnerStartX = (int) (width / 2 - this.m_SpinnerRadius * cos);
			// The inner points sit one radius from the centre, on either side along the line
			// direction.
			spinnerStartY = (int) (height / 2 - this.m_SpinnerRadius * sin);
			spinnerEndX = (int) (cos * this.m_SpinnerRadius + (double) (width / 2));
			spinnerEndY = (int) (sin * this.m_SpinnerRadius + (double) (height / 2));
		}
		else
		{
			// Vertical line
			spinnerEndX = width / 2;
			spinnerStartY = height / 2 - this.m_SpinnerRadius;
			spinnerEndY = height / 2 + this.m_SpinnerRadius;
			spinnerStartX = spinnerEndX;
			borderStartY = 0;
			borderStartX = spinnerEndX;
			borderEndX = spinnerEndX;
			borderEndY = height;
		}

		// The same offset is applied to every point, so the whole pattern shifts together.
		borderStartX += this.m_HorizontalLineOffsetX;
		borderStartY += this.m_HorizontalLineOffsetY;
		spinnerStartX += this.m_HorizontalLineOffsetX;
		spinnerStartY += this.m_HorizontalLineOffsetY;
		borderEndX += this.m_HorizontalLineOffsetX;
		borderEndY += this.m_HorizontalLineOffsetY;
		spinnerEndX += this.m_HorizontalLineOffsetX;
		spinnerEndY += this.m_HorizontalLineOffsetY;
		this.m_HorizontalLineEndPoints[0].set(borderStartX, borderStartY);
		this.m_HorizontalLineEndPoints[1].set(spinnerStartX, spinnerStartY);
		this.m_HorizontalLineEndPoints[2].set(borderEndX, borderEndY);
		this.m_HorizontalLineEndPoints[3].set(spinnerEndX, spinnerEndY);
	}

	/**
	 * Each step takes the shortest signed difference to the target, then either snaps within 0.3
	 * degree or moves 30 percent of the difference and posts the next step 10 ms later. For
	 * example, current 350 and target 10 give -340, which becomes +20, so current moves to 356.
	 */
	final void updateOrientation()
	{
		int nextTime = 0;
		this.m_Handler.removeMessages(1);
		double deltaOrientation = this.m_DeviceOrientation - this.m_CurrentOrientation;
		if (deltaOrientation > 180.0D)
		{
			deltaOrientation -= 360.0D;
		}
		else if (deltaOrientation < -180.0D)
		{
			deltaOrientation += 360.0D;
		}

		if (Math.abs(deltaOrientation) <= 0.3D)
		{
			// Invalidating around the recompute repaints both the old and the new line positions.
			invalidateView();
			this.m_CurrentOrientation = this.m_DeviceOrientation;
			updateHorizontalLineEndPoints();
			invalidateView();
		}
		else
		{
			invalidateView();
			this.m_CurrentOrientation += deltaOrientation * 0.3D;
			updateHorizontalLineEndPoints();
			invalidateView();

			nextTime = 10;
			this.m_Handler.sendEmptyMessageDelayed(1, nextTime);
		}
	}

	/**
	 * Applies at most one 360-degree correction in each direction.
	 */
	private void checkCurrentOrientation()
	{
		if (this.m_CurrentOrientation > 360.0D)
		{
			this.m_CurrentOrientation -= 360.0D;
		}

		if (this.m_CurrentOrientation < 0.0D)
		{
			this.m_CurrentOrientation += 360.0D;
		}
	}
}
