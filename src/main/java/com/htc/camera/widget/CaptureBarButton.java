package com.htc.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A button with scaling animation.
 */
public class CaptureBarButton extends View {

	/**
	 * Background scaling states: 0 at rest, 1 shrinking back to 1.0, 2 growing toward 1.3, 3 held
	 * at 1.3.
	 */
	private long m_BackgroundScalingStartTime;
	private float m_BackgroundScale = 1.0f;
	private float m_BackgroundStartScaling;
	private int m_BackgroundScalingState = 0;
	Drawable m_IconDrawable;
	/**
	 * Icon scaling states: 0 at rest, 1 shrinking toward 0.8, 2 growing back to 1.0, 3 held at
	 * 0.8.
	 */
	private long m_IconScalingStartTime;
	private float m_IconScale = 1.0f;
	private float m_IconStartScaling;
	private int m_IconScalingState = 0;
	private boolean m_IsAutoColorOn = true;
	private boolean m_IsAutoScalingEnabled = true;
	private boolean m_IsPressed;
	private Drawable m_StaticIconDrawable;

	/**
	 * Initializes a new instance of {@link CaptureBarButton}.
	 * 
	 * @param context
	 *            The context.
	 * @param attrs
	 *            The attributes.
	 */
	public CaptureBarButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Cancels the scaling of background with animation.
	 */
	public final void cancelBackgroundScaling() {
		this.cancelBackgroundScaling(true);
	}

	/**
	 * Cancels the scaling of background.
	 * 
	 * @param animated
	 *            A value indicating whether to use animation to scaling the background back.
	 */
	public final void cancelBackgroundScaling(final boolean animated) {
		// State 0 is already at rest; state 1 is already shrinking back, so only a non-animated
		// cancel has work to do.
		switch (this.m_BackgroundScalingState) {
		case 0:
			return;
		case 1:
			if (animated) {
				return;
			}
			break;
		}
		if (animated) {
			// Starts shrinking from the current scale so a half-grown background does not jump.
			this.m_BackgroundStartScaling = this.m_BackgroundScale;
			this.m_BackgroundScalingState = 1;
			this.m_BackgroundScalingStartTime = System.nanoTime();
		} else {
			this.m_BackgroundStartScaling = this.m_BackgroundScale = 1.0f;
			this.m_BackgroundScalingState = 0;
		}

		// Animating the view if needed.
		this.invalidate();
	}

	/**
	 * Cancels the scaling of icon with animation.
	 */
	public final void cancelIconScaling() {
		this.cancelIconScaling(true);
	}

	/**
	 * Cancels the scaling of icon.
	 * 
	 * @param animated
	 *            A value indicating whether to use animation to scaling icon back.
	 */
	public final void cancelIconScaling(final boolean animated) {
		// State 0 is at rest; state 2 is already returning, so only an immediate reset continues.
		switch (this.m_IconScalingState) {
		case 0:
			return;
		case 2:
			if (animated) {
				return;
			}
			break;
		}
		if (animated) {
			// Returning starts from the current scale, e.g. 0.9 midway, rather than from 0.8.
			this.m_IconStartScaling = this.m_IconScale;
			this.m_IconScalingState = 2;
			this.m_IconScalingStartTime = System.nanoTime();
		} else {
			this.m_IconStartScaling = this.m_IconScale = 1.0f;
			this.m_IconScalingState = 0;
		}

		// Animating the view if needed.
		this.invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		boolean isDispatchingToNext = true;

		// Handling touches ONLY when enabled.
		if (this.isEnabled()) {
			boolean isInBounds = true;

			// Checking whether the touch in bounds.
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Bounds are inclusive of width and height, so a touch exactly on the right or bottom
			// edge still counts as inside.
			if (x < 0 || x > this.getWidth() || y < 0 || y > this.getHeight()) {
				isInBounds = false;
			}

			// Handling touches based on its type.
			if (isInBounds) {
				// Only down, up and cancel change state; moves inside the bounds leave the pressed
				// look unchanged.
				switch (event.getAction()) {

				// Scaling up and highlighting this button.
				case MotionEvent.ACTION_DOWN:
					if (this.m_IsAutoScalingEnabled) {
						this.scaleUpBackground();
					}
					this.m_IsPressed = true;
					break;

				// Scaling down and resetting this button.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (this.m_IsAutoScalingEnabled) {
						this.cancelBackgroundScaling();
						this.cancelIconScaling();
					}
					this.m_IsPressed = false;
					break;
				}
			}

			// Scaling down and resetting this button if required.
			else {
				if (this.m_IsAutoScalingEnabled) {
					this.cancelBackgroundScaling();
					this.cancelIconScaling();
				}
				this.m_IsPressed = false;
				// Leaving the bounds releases the press and makes this method return false,
				// although the event is still passed to the superclass.
				isDispatchingToNext = false;
			}
		}

		// Continue to dispatch the event.
		super.dispatchTouchEvent(event);
		return isDispatchingToNext;
	}

	@Override
	public void draw(final Canvas canvas) {
		// Drawing background.
		Drawable drawable = this.getBackground();
		if (drawable != null) {
			// Must run before drawing because it sets the bounds and advances the scale animation.
			this.prepareBackgroundDrawable(drawable);
			drawable.draw(canvas);
		}

		// Drawing static icon.
		if (this.m_StaticIconDrawable != null) {
			int drawWidth = this.getWidth();
			int drawHeight = this.getHeight();
			int drawableWidth = this.m_StaticIconDrawable.getIntrinsicWidth();
			int drawableHeight = this.m_StaticIconDrawable.getIntrinsicHeight();
			// Centers the icon at its intrinsic size; an icon larger than the view gets a negative
			// offset and is clipped evenly on both sides.
			int paddingLeft = (drawWidth - drawableWidth) / 2;
			int paddingTop = (drawHeight - drawableHeight) / 2;
			this.m_StaticIconDrawable.setBounds(
				paddingLeft, paddingTop,
				paddingLeft + drawableWidth, paddingTop + drawableHeight);
			this.m_StaticIconDrawable.draw(canvas);
		}

		// Drawing icon drawable.
		if (this.m_IconDrawable != null) {

			// Attempting to color the drawable if needed, or just draw it on
			// canvas.
			this.prepareIconDrawable(this.m_IconDrawable);
			// Tinting applies only while pressed with auto-color on; otherwise the icon is drawn
			// plainly.
			if (this.m_IsPressed && this.m_IsAutoColorOn) {
				ColorMultiplyRenderer.render(
						this.getContext(),
						canvas,
						new RectF(this.m_IconDrawable.getBounds()), new Runnable() {

					@Override
					public void run() {
						CaptureBarButton.this.m_IconDrawable.draw(canvas);
					}
				});
			} else {
				this.m_IconDrawable.draw(canvas);
			}
		}
	}

	@Override
	protected void onVisibilityChanged(final View changedView, final int visibility) {
		// Resetting view when becomes invisible.
		if (visibility == View.INVISIBLE && this.m_IsPressed) {
			this.m_IsPressed = false;
			if (this.m_IsAutoScalingEnabled) {
				this.cancelBackgroundScaling();
				this.cancelIconScaling();
			}
			if (this.m_IsAutoColorOn) {
				this.invalidate();
			}
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Calculates the correct sizes of given drawable for background.
	 * 
	 * @param drawable
	 *            The drawable.
	 */
	private void prepareBackgroundDrawable(final Drawable drawable) {
		int drawableWidth;
		int drawableHeight;

		// Calculating for animations ...
		switch (this.m_BackgroundScalingState) {

		// Scaling background back to normal size ...
		case 1: {
			long diffTime = System.nanoTime() - this.m_BackgroundScalingStartTime;
			// Each transition lasts 60 ms (60,000,000 ns); invalidate keeps frames coming until it
			// ends.
			if (diffTime < 60000000) {
				// Linear from the start scale to 1.0, e.g. starting at 1.3, 30 ms in gives 1.15.
				this.m_BackgroundScale = this.m_BackgroundStartScaling - (diffTime * (this.m_BackgroundStartScaling - 1.0f)) / (float)60000000;
				this.invalidate();
			} else {
				this.m_BackgroundScale = 1.0f;
				this.m_BackgroundScalingState = 0;
			}
			drawableWidth = (int) (drawable.getIntrinsicWidth() * this.m_BackgroundScale);
			drawableHeight = (int) (drawable.getIntrinsicHeight() * this.m_BackgroundScale);
		}
			break;

		// Scaling background with larger size on pressed or highlighted ...
		case 2:
		case 3:

			// For maximum animation scaling.
			int scaledAnimationWidth = (int) (drawable.getIntrinsicWidth()  * 1.3f);
			int scaledAnimationHeight = (int) (drawable.getIntrinsicHeight() * 1.3f);

			// Scaling up to maximum size.
			long diffTime = System.nanoTime() - this.m_BackgroundScalingStartTime;
			if (diffTime < 60000000) {
				// Linear growth to 1.3, e.g. from 1.0, 30 ms in gives 1.15.
				this.m_BackgroundScale = this.m_BackgroundStartScaling + (diffTime * (1.3f - this.m_BackgroundStartScaling)) / (float)60000000;
				this.invalidate();
			} else {
				this.m_BackgroundScale = 1.3f;
				this.m_BackgroundScalingState = 3;
			}
			drawableWidth = (int) (drawable.getIntrinsicWidth() * this.m_BackgroundScale);
			drawableHeight = (int) (drawable.getIntrinsicHeight() * this.m_BackgroundScale);
			break;

		// Calculating for drawable itself.
		default:
			drawableWidth = drawable.getIntrinsicWidth();
			drawableHeight = drawable.getIntrinsicHeight();
			break;
		}

		// Calculating the origin to make the drawable to be centered and scale
		// with normal size.
		int paddingLeft = (this.getWidth() - drawableWidth) / 2;
		int paddingTop = (this.getHeight() - drawableHeight) / 2;

		// Settings the bounds of that drawable.
		drawable.setBounds(
				paddingLeft, paddingTop,
				paddingLeft + drawableWidth, paddingTop + drawableHeight);
	}

	/**
	 * Calculates the correct sizes of given drawable for icon.
	 * 
	 * @param drawable
	 *            The drawable.
	 */
	private void prepareIconDrawable(final Drawable drawable) {
		int drawableWidth;
		int drawableHeight;

		// Calculating for animations ...
		switch (this.m_IconScalingState) {

		// Scaling icon with smaller size ...
		case 3:

			// For minimum animation scaling.
			int scaledAnimationWidth = (int) (drawable.getIntrinsicWidth()  * 0.8f);
			int scaledAnimationHeight = (int) (drawable.getIntrinsicHeight() * 0.8f);

		// State 3 falls through to here: once held at 0.8 the elapsed time exceeds 60 ms and the
		// scale stays at 0.8.
		case 1: {
			long diffTime = System.nanoTime() - this.m_IconScalingStartTime;
			if (diffTime < 60000000) {
				// Linear shrink to 0.8, e.g. from 1.0, 30 ms in gives 0.9.
				this.m_IconScale = this.m_IconStartScaling - (diffTime * (this.m_IconStartScaling - 0.8f)) / (float)60000000;
				this.invalidate();
			} else {
				this.m_IconScale = 0.8f;
				this.m_IconScalingState = 3;
			}
			drawableWidth = (int) (drawable.getIntrinsicWidth() * this.m_IconScale);
			drawableHeight = (int) (drawable.getIntrinsicHeight() * this.m_IconScale);
		}
			break;

		// Scaling icon back to normal size ...
		case 2: {
			long diffTime = System.nanoTime() - this.m_IconScalingStartTime;
			if (diffTime < 60000000) {
				// Linear return to 1.0 from wherever the shrink left off.
				this.m_IconScale = this.m_IconStartScaling + (diffTime * (1.0f - this.m_IconStartScaling)) / (float)60000000;
				this.invalidate();
			} else {
				this.m_IconScale = 1.0f;
				this.m_IconScalingState = 0;
			}
			drawableWidth = (int) (drawable.getIntrinsicWidth() * this.m_IconScale);
			drawableHeight = (int) (drawable.getIntrinsicHeight() * this.m_IconScale);
		}
			break;

		// Calculating for drawable itself.
		default:
			drawableWidth = drawable.getIntrinsicWidth();
			drawableHeight = drawable.getIntrinsicHeight();
			break;
		}

		// Calculating the origin to make the drawable to be centered and scale
		// with normal size.
		int paddingLeft = (this.getWidth() - drawableWidth) / 2;
		int paddingTop = (this.getHeight() - drawableHeight) / 2;

		// Settings the bounds of that drawable.
		drawable.setBounds(
				paddingLeft, paddingTop,
				paddingLeft + drawableWidth, paddingTop + drawableHeight);
	}

	/**
	 * Scales up the background to maximum size.
	 */
	public final void scaleUpBackground() {
		switch (this.m_BackgroundScalingState) {
		case 0:
			// From rest the growth starts at 1.0; states 2 and 3 are left alone so a repeated
			// press does not restart the growth.
			this.m_BackgroundScalingStartTime = System.nanoTime();
			this.m_BackgroundScalingState = 2;
			this.m_BackgroundStartScaling = 1.0f;
			this.invalidate();
			break;
		case 1:
			this.m_BackgroundScalingStartTime = System.nanoTime();
			this.m_BackgroundScalingState = 2;
			// Reverses a shrink in progress from its current scale to avoid a visible jump.
			this.m_BackgroundStartScaling = this.m_BackgroundScale;
			this.invalidate();
			break;
		}
	}

	/**
	 * Sets whether to use auto-coloring for button elements or not.
	 * 
	 * @param state
	 *            A value indicating whether.
	 */
	public final void setAutoColorOn(final boolean state) {
		if (this.m_IsAutoColorOn != state) {
			this.m_IsAutoColorOn = state;
			// Redraws only when pressed, since the color setting changes nothing otherwise.
			if (this.m_IsPressed) {
				this.invalidate();
			}
		}
	}

	/**
	 * Sets whether to use auto-scaling for button elements or not.
	 * 
	 * @param enabled
	 *            A value indicating whether.
	 */
	public final void setAutoScalingEnabled(final boolean enabled) {
		this.m_IsAutoScalingEnabled = enabled;
	}

	@Override
	public void setEnabled(final boolean state) {
		// Releases the press before disabling, because dispatchTouchEvent stops handling touches
		// once disabled and would never see the release.
		if (!state && this.m_IsPressed) {
			this.m_IsPressed = false;
			if (this.m_IsAutoScalingEnabled) {
				this.cancelBackgroundScaling();
				this.cancelIconScaling();
			}
			if (this.m_IsAutoColorOn) {
				this.invalidate();
			}
		}
		super.setEnabled(state);
	}

	/**
	 * Sets the icon drawable for this button.
	 * 
	 * @param drawable
	 *            The drawable.
	 */
	public final void setIcon(final Drawable drawable) {
		if (this.m_IconDrawable != drawable) {
			this.m_IconDrawable = drawable;
			this.invalidate();
		}
	}

	/**
	 * Sets the icon drawable for this button.
	 * 
	 * @param resId
	 *            The identifier of resource.
	 */
	public final void setIconResource(final int resId) {
		// Loaded through the Resources.getDrawable(int) overload, which takes no theme.
		this.setIcon(this.getContext().getResources().getDrawable(resId));
	}

	/**
	 * Sets the icon drawable for this button.
	 * This icon will not run animation and change color while pressed.
	 * 
	 * @param drawable
	 *            The drawable.
	 */
	public final void setStaticIcon(final Drawable drawable) {
		if (this.m_StaticIconDrawable != drawable) {
			this.m_StaticIconDrawable = drawable;
			this.invalidate();
		}
	}

	/**
	 * Sets the icon drawable for this button.
	 * This icon will not run animation and change color while pressed.
	 * 
	 * @param resId
	 *            The identifier of resource.
	 */
	public final void setStaticIconResource(final int resId) {
		this.setStaticIcon(this.getContext().getResources().getDrawable(resId));
	}

}
