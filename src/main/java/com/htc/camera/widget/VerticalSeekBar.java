/*
 * Turns the stock SeekBar upright by swapping width and height when measuring and sizing, and by
 * rotating the canvas before the base draws. Touch handling is replaced so that progress comes
 * from the touch's Y position, with the top giving the maximum. The listener passed to
 * setOnSeekBarChangeListener is kept here and not handed to the base, so only this class calls the
 * tracking and progress callbacks.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Vertical SeekBar
 */
public class VerticalSeekBar extends SeekBar
{

	public VerticalSeekBar(final Context context)
	{
		super(context);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measures with the specs swapped and then swaps the result back, so the base lays out a
		// horizontal bar whose length is this view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c)
	{
		c.save();
		// Rotating -90 degrees about the origin moves the drawing above the view. The -height
		// shift along the rotated x axis brings it back into bounds, putting the bar's start at
		// the bottom and its end at the top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		// Canvas must also be flipped horizontally (not done here).
		super.onDraw(c);
		c.restore();
	}

	private int currentWidth, currentHeight, oldWidth, oldHeight;

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The base is told the swapped size so its track spans the height. The real values are
		// saved so setProgress can replay them.
		super.onSizeChanged(h, w, oldh, oldw);

		currentWidth = w;
		currentHeight = h;
		oldWidth = oldw;
		oldHeight = oldh;
	}

	public void setProgress(int progress)
	{
		// onTouchEvent compares against lastProgress to decide whether to call onProgressChanged.
		this.lastProgress = progress;
		super.setProgress(progress);
		// Replays the saved size, so the base lays out its track and thumb again with the swapped
		// size after the progress change.
		onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);
	}

	private OnSeekBarChangeListener onChangeListener;

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener)
	{
		this.onChangeListener = onChangeListener;
	}

	private int lastProgress = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int progress = 0;
		boolean result = false;
		// When the view is disabled, false is returned for every event.
		final boolean bIsEnabled = isEnabled();
		if (bIsEnabled)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				result = true;
				if (onChangeListener != null)
					onChangeListener.onStartTrackingTouch(this);

				// Y grows downward, so subtracting from max makes the top the maximum. Example:
				// max 100, height 200, y 50 gives 100 - 25 = 75. A finger beyond the view gives a
				// value out of range, which is clamped next.
				progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
				// Ensure progress stays within boundaries
				if (progress < 0)
				{
					progress = 0;
				}
				if (progress > this.getMax())
				{
					progress = this.getMax();
				}
				// Draw progress
				if (progress != lastProgress)
				{
					// Only enact listener if the progress has actually changed
					if (onChangeListener != null)
						onChangeListener.onProgressChanged(this, progress, true);
				}
				this.setProgress(progress);
				setPressed(false);
				setSelected(true);
				break;

			case MotionEvent.ACTION_MOVE:
				result = true;

				// The base still sees the move event before progress is overwritten from Y.
				super.onTouchEvent(event);

				progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
				// Ensure progress stays within boundaries
				if (progress < 0)
				{
					progress = 0;
				}
				if (progress > this.getMax())
				{
					progress = this.getMax();
				}
				// Draw progress
				if (progress != lastProgress)
				{
					// Only enact listener if the progress has actually changed
					if (onChangeListener != null)
						onChangeListener.onProgressChanged(this, progress, true);
				}
				this.setProgress(progress);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				setPressed(false);
				setSelected(true);
				break;

			// Up ends tracking without changing progress, so the value set during down or move
			// stays.
			case MotionEvent.ACTION_UP:
				result = true;
				if (onChangeListener != null)
					onChangeListener.onStopTrackingTouch(this);
				setPressed(false);
				setSelected(false);
				break;

			case MotionEvent.ACTION_CANCEL:
				result = true;
				super.onTouchEvent(event);

				setPressed(false);
				setSelected(false);
				break;

			// Other actions are reported as handled, so the rest of the gesture keeps arriving.
			default:
				result = true;
				break;
			}
		}
		return result;
	}
}
