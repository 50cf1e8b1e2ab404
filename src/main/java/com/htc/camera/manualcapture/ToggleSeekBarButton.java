/*
 * Manual-capture control made of a fixed-size button and a vertical seek bar, both aligned to the
 * bottom of this layout. The button is three full-size layers in one container: a content layer,
 * an indicator layer, and a transparent top layer that takes touches and shows or hides the seek
 * bar on each press. Each layer draws through a method of the outer class. The content layer shows
 * a drawable, or otherwise text with an optional unit. The indicator layer shows a drawable, or
 * otherwise text. Layer positions come from drawable bounds, which are worked out from dimension
 * resources and the current rotation and are recomputed when rotation or content changes. Value,
 * range, marker and listener calls are passed on to the SoundVerticalSeekBar.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.camera.CameraApplication;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.ViewUtil;
import com.htc.camera.widget.ShadowTextDrawable;
import com.htc.lib1.cc.R;

import java.util.List;

/**
 * Toggle SeekBar Button works on "Manual Capture"
 */
public class ToggleSeekBarButton extends RelativeLayout {

	// ===========================
	// Variables
	// ===========================

	// Custom attributes
	private static final int DEFAULT_TEXT_COLOR;
	/**
	 * These text defaults are read once from a style in the static block; every text set through
	 * setButtonContentText takes its typeface, color and size from them.
	 */
	private static final float DEFAULT_TEXT_SIZE;
	private static final Typeface DEFAULT_TYPEFACE;

	// Paint
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Half-transparent black paint with a 2-pixel normal blur mask, set up in the constructor.
	 */
	private final Paint m_ShadowPaint = new Paint();
	private final BlurMaskFilter m_BlurFilter = new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.NORMAL);

	// Objects
	protected HTCCamera m_Context;

	// Constants
	private final int m_ButtonMarginLeft;
	/**
	 * The button container and the seek bar share this width, and the centering maths in the bound
	 * helpers uses it. The left margin in the line above is subtracted from horizontal offsets and
	 * given as a negative margin to the seek bar and its background.
	 */
	private final int m_ButtonWidth;
	protected int m_ButtonContentTextSize;
	protected int m_ButtonContentTextUnitSize;
	/**
	 * Stroke width for the white outline paint and for the circle seek bar background.
	 */
	private int m_StrokeWidth;
	
	// Views
	protected RelativeLayout m_ButtonViewContainer;
	/**
	 * Container height, used to flip and center vertical offsets when the view is rotated.
	 */
	private final int m_ButtonHeight;
	protected View m_ButtonView;
	protected View m_ButtonIndicatorView;
	/**
	 * Indicator offset at rotation 0; the other rotations are derived from it in
	 * updateButtonIndicatorDrawableBound.
	 */
	private int m_ButtonIndicatorMarginLeft;
	private int m_ButtonIndicatorMarginTop;
	protected View m_ButtonContentView;
	/**
	 * Content text offset at rotation 0, used the same way by
	 * updateButtonContentTextDrawableBound.
	 */
	private int m_ButtonContentMarginLeft;
	private int m_ButtonContentMarginTop;
	
	// SeekBar
	protected CircleSeekBarDrawable m_CircleSeekBarDrawable;
	protected SoundVerticalSeekBar m_SeekBar;
	protected Drawable m_CircleSeekBarThumbDrawable;
	
	// Options/flags
	private boolean m_IsSeekBarExpanded;
	/**
	 * When set, this drawable is drawn instead of the indicator text drawable.
	 */
	protected Drawable m_ButtonIndicatorDrawable;
	protected Drawable m_ButtonContentDrawable;
	private ShadowTextDrawable m_ButtonIndicatorTextDrawable;
	private ShadowTextDrawable m_ButtonContentTextDrawable;
	private ShadowTextDrawable m_ButtonContentUnitTextDrawable;
	/**
	 * Expected to be 0, 90, 180 or 270; any other value leaves the rotation-0 offsets in place
	 * when bounds are computed.
	 */
	private int m_RotationDegree;


    // ===========================
    // Construction
    // ===========================
	static {
		// The attribute array lists textSize before textColor, so index 0 is the size and index 1
		// is the color. A missing color falls back to opaque white, and a missing size falls back
		// to -1. This runs at class load and uses the application instance returned by
		// CameraApplication.current().
		TypedArray attributes = CameraApplication.current().obtainStyledAttributes(R.m.b_button_primary_m, new int[] { android.R.attr.textSize, android.R.attr.textColor });
		DEFAULT_TEXT_COLOR = attributes.getColor(1, 0xFFFFFFFF);
		DEFAULT_TEXT_SIZE = attributes.getDimension(0, -1f);
		DEFAULT_TYPEFACE = ViewUtil.getTypefaceFromStyle(R.m.b_button_primary_m);
	}
	public ToggleSeekBarButton(Context context, AttributeSet attrs) {
		// The context is cast to HTCCamera, so inflating this view with any other Context throws
		// ClassCastException.
		super(context, attrs);

		// Objects
		this.m_Context = (HTCCamera) context;

		// Constants
		this.m_ButtonMarginLeft = this.m_Context.getResources().getDimensionPixelSize(2131231109);
		this.m_ButtonWidth = this.m_Context.getResources().getDimensionPixelSize(2131231110);
		this.m_ButtonContentTextSize = this.m_Context.getResources().getDimensionPixelSize(2131231097);
		this.m_ButtonContentTextUnitSize = this.m_Context.getResources().getDimensionPixelSize(2131231098);
		this.m_StrokeWidth = this.m_Context.getResources().getDimensionPixelSize(2131231119);

		// Paint/color
		this.m_Paint.setStyle(Paint.Style.STROKE);
		// Opaque white outline whose stroke width comes from the same resource used for the circle
		// seek bar.
		this.m_Paint.setColor(0xFFFFFFFF);
		this.m_Paint.setStrokeWidth(this.m_StrokeWidth);
		this.m_ShadowPaint.setColor(0x7F000000);
		this.m_ShadowPaint.setMaskFilter(this.m_BlurFilter);

		// === Button ===
		// Button view
		// - Button view container
		this.m_ButtonViewContainer = new RelativeLayout(this.m_Context);
		this.m_ButtonHeight = this.m_Context.getResources().getDimensionPixelSize(2131231104);
		// The container has a fixed width and height and sits at the bottom edge of this layout.
		RelativeLayout.LayoutParams buttonViewContainerLayoutParams = new RelativeLayout.LayoutParams(this.m_ButtonWidth, this.m_ButtonHeight);
		buttonViewContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.m_ButtonViewContainer.setLayoutParams(buttonViewContainerLayoutParams);
		// - Button view
		this.m_ButtonView = new View(this.m_Context) {
			@Override
			public void onDraw(Canvas canvas) {
				ToggleSeekBarButton.this.drawOnButton(canvas);
			}
		};
		RelativeLayout.LayoutParams buttonViewLayoutParamsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.m_ButtonView.setLayoutParams(buttonViewLayoutParamsLayoutParams);
		// The seek bar toggles only on ACTION_DOWN, so one tap toggles once. Returning true for
		// every action consumes the whole touch sequence.
		this.m_ButtonView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ToggleSeekBarButton.this.toggleSeekBar();
				}
				return true;
			}
		});

		// Button indicator view
		this.m_ButtonIndicatorView = new View(this.m_Context) {
			@Override
			public void onDraw(Canvas canvas) {
				ToggleSeekBarButton.this.drawOnIndicator(canvas);
			}
		};
		this.m_ButtonIndicatorMarginLeft = this.m_Context.getResources().getDimensionPixelSize(2131231106);
		this.m_ButtonIndicatorMarginTop = this.m_Context.getResources().getDimensionPixelSize(2131231107);
		// All three layers fill the container; offsets are applied through drawable bounds so that
		// setRotation on a layer turns it about the container center.
		RelativeLayout.LayoutParams buttonIndicatorViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.m_ButtonIndicatorView.setLayoutParams(buttonIndicatorViewLayoutParams);
		// Button content view
		this.m_ButtonContentView = new View(this.m_Context) {
			@Override
			public void onDraw(Canvas canvas) {
				ToggleSeekBarButton.this.drawOnContent(canvas);
			}
		};
		this.m_ButtonContentMarginLeft = this.m_Context.getResources().getDimensionPixelSize(2131231095);
		this.m_ButtonContentMarginTop = this.m_Context.getResources().getDimensionPixelSize(2131231096);
		RelativeLayout.LayoutParams buttonContentViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.m_ButtonContentView.setLayoutParams(buttonContentViewLayoutParams);
		
		// === SeekBar ===
		this.m_SeekBar = new SoundVerticalSeekBar(this.m_Context);

		// - Dimensions about SeekBar
		final int circleSeekBarDrawableRadius = this.m_Context.getResources().getDimensionPixelSize(2131231113);
		final int circleSeekBarDrawableIndicatorRadius = this.m_Context.getResources().getDimensionPixelSize(2131231112);
		final int circleSeekBarDrawableGapRadius = this.m_Context.getResources().getDimensionPixelSize(2131231111);
		final int seekBarBottomMargin = this.m_Context.getResources().getDimensionPixelSize(2131231118);
		final int seekBarContainerHeight = this.m_Context.getResources().getDimensionPixelSize(2131231115);
		final int seekBarExtendAreaLength = this.m_Context.getResources().getDimensionPixelSize(2131231114);
		final int seekBarSwitchAreaLength = this.m_Context.getResources().getDimensionPixelSize(2131231120);
		final int seekBarIndicatorAreaMargin = this.m_Context.getResources().getDimensionPixelSize(2131231116);
		final int seekBarIndicatorTextSize = this.m_Context.getResources().getDimensionPixelSize(2131231117);
		
		// The seek bar uses the button width and its own container height, and is raised from the
		// bottom by seekBarBottomMargin.
		RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(this.m_ButtonWidth, seekBarContainerHeight);
		seekBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		seekBarLayoutParams.setMargins(0, 0, 0, seekBarBottomMargin);
		this.m_SeekBar.setLayoutParams(seekBarLayoutParams);

		// Circle progress bar
		this.m_CircleSeekBarDrawable = new CircleSeekBarDrawable(this.m_Context, 
				this.m_ButtonWidth, seekBarContainerHeight,
				circleSeekBarDrawableRadius, circleSeekBarDrawableIndicatorRadius, circleSeekBarDrawableGapRadius, this.m_StrokeWidth);
		this.m_CircleSeekBarDrawable.setMarginLeft(-this.m_ButtonMarginLeft);
		this.m_CircleSeekBarThumbDrawable = this.m_Context.getResources().getDrawable(2130837747);
		
		this.m_SeekBar.setBackground(this.m_CircleSeekBarDrawable);
		this.m_SeekBar.setThumb(this.m_CircleSeekBarThumbDrawable);
		this.m_SeekBar.setExtendAreaLength(seekBarExtendAreaLength);
		this.m_SeekBar.setSwitchAreaLenth(seekBarSwitchAreaLength);
		this.m_SeekBar.setIndicatorAreaMargin(seekBarIndicatorAreaMargin);
		this.m_SeekBar.setIndicatorTextSize(seekBarIndicatorTextSize);
		this.m_SeekBar.setMarginLeft(-this.m_ButtonMarginLeft);
		this.m_SeekBar.setPadding(0, 0, 0, 0);
		// The seek bar starts hidden, matching m_IsSeekBarExpanded's initial false.
		this.m_SeekBar.setVisibility(View.GONE);

		// Order sets stacking: content below, indicator above it, touch layer on top, so the touch
		// layer receives touches first.
		this.m_ButtonViewContainer.addView(this.m_ButtonContentView);
		this.m_ButtonViewContainer.addView(this.m_ButtonIndicatorView);
		this.m_ButtonViewContainer.addView(this.m_ButtonView);
		// The seek bar is added after the button container, so it draws above the container
		// wherever the two overlap.
		this.addView(this.m_ButtonViewContainer);
		this.addView(this.m_SeekBar);
	}

	
	// ===========================
	// Drawing
	// ===========================
	/**
	 * Draw on Button view
	 */
	final void drawOnButton(Canvas canvas) {
		// Logs the current rotation on each draw; nothing is painted on the canvas here.
		LOG.V("ToggleSeekBarButton", "drawOnButton() - rotation:", this.m_RotationDegree);

	}

	/**
	 * Draw on Indicator view
	 */
	final void drawOnIndicator(Canvas canvas) {
		// An indicator drawable, when set, hides the indicator text drawable; with neither set,
		// nothing is drawn.
		if (this.m_ButtonIndicatorDrawable != null) {
			this.m_ButtonIndicatorDrawable.draw(canvas);
		} 
		else if (this.m_ButtonIndicatorTextDrawable != null) {
			this.m_ButtonIndicatorTextDrawable.draw(canvas);
		}
	}

	/**
	 * Draw on Content view
	 */
	final void drawOnContent(Canvas canvas) {
		// The unit text is drawn only on the text path, never with a content drawable.
		if (this.m_ButtonContentDrawable != null) {
			this.m_ButtonContentDrawable.draw(canvas);
		}
		else if (this.m_ButtonContentTextDrawable != null) {
			this.m_ButtonContentTextDrawable.draw(canvas);
			if (this.m_ButtonContentUnitTextDrawable != null) {
				this.m_ButtonContentUnitTextDrawable.draw(canvas);
			}
		}
	}

	// ===========================
	// Getters
	// ===========================
	public int getProgress() {
		return this.m_SeekBar.getProgress();
	}

	/**
	 * Get the calculated position bounds for the thumb
	 */
	public Rect getThumbBounds() {
		// Thumb position comes straight from the seek bar's own calculation.
		return this.m_SeekBar.getThumbBounds();
	}
	
	// ===========================
	// UI Utility
	// ===========================
	private void refreshButton() {
		// Invalidates all three layers so the next draw uses the latest bounds and drawables.
		this.m_ButtonView.invalidate();
		this.m_ButtonIndicatorView.invalidate();
		this.m_ButtonContentView.invalidate();
	}

	// ===========================
	// Setters
	// ===========================
	/**
	 * Rotate rotation degree
	 * @param degree 0, 90, 180, 270
	 */
	public void rotate(int degree) {
		// Only the indicator, content and seek bar are rotated. The top touch layer and the
		// container keep their orientation, so the touch area does not move.
		this.m_RotationDegree = degree;

		this.m_ButtonIndicatorView.setRotation(this.m_RotationDegree);
		this.m_ButtonContentView.setRotation(this.m_RotationDegree);
		this.m_SeekBar.setRotation(this.m_RotationDegree);
		
		this.updateButtonIndicatorDrawableBound();
		// Only the indicator drawable and the content text get new bounds here; a content drawable
		// keeps the bounds computed in setButtonContentDrawable.
		this.updateButtonContentTextDrawableBound();
	}

	public void setOnSeekBarChangeListener(SoundVerticalSeekBar.OnSeekBarChangeListener listener) {
		this.m_SeekBar.setOnSeekBarChangeListener(listener);
	}
	
	public void setButtonIndicatorDrawable(Drawable drawable) {
		this.m_ButtonIndicatorDrawable = drawable;
		// Bounds are computed from the drawable's intrinsic size and the current rotation.
		this.updateButtonIndicatorDrawableBound();
	}
	
	public void setButtonContentDrawable(Drawable drawable) {
		this.m_ButtonContentDrawable = drawable;

		if (this.m_ButtonContentDrawable != null) {
			int width = this.m_ButtonContentDrawable.getIntrinsicWidth();
			int height = this.m_ButtonContentDrawable.getIntrinsicHeight();
			
			// Centers the drawable in the container, then shifts it left by the button margin.
			// Example: button 120x100, drawable 40x40, margin 10 gives left 60-20-10=30, top
			// 50-20=30, bounds (30,30,70,70).
			int left = this.m_ButtonWidth / 2 - width / 2 - this.m_ButtonMarginLeft;
			int top = this.m_ButtonHeight / 2 - height / 2;
			
			this.m_ButtonContentDrawable.setBounds(new Rect(
					left, top,
					width + left,
					height + top));
		}
		this.refreshButton();
	}

	/**
	 * The text drawable is created on first use and reused afterwards, and its style is always
	 * reset to the static defaults.
	 */
	public void setButtonContentText(String text, int textSize) {
		if (this.m_ButtonContentTextDrawable == null) {
			this.m_ButtonContentTextDrawable = new ShadowTextDrawable(text);
		} else {
			this.m_ButtonContentTextDrawable.setText(text);
		}
		this.m_ButtonContentTextDrawable.setTypeface(ToggleSeekBarButton.DEFAULT_TYPEFACE);
		this.m_ButtonContentTextDrawable.setColor(ToggleSeekBarButton.DEFAULT_TEXT_COLOR);
		this.m_ButtonContentTextDrawable.setTextSize(ToggleSeekBarButton.DEFAULT_TEXT_SIZE);
		// The bound update runs after styling, so it reads the drawable's intrinsic size after the
		// typeface and size are applied.
		this.updateButtonContentTextDrawableBound();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The enabled state is passed to every layer and to the seek bar, and they are dimmed to
		// 30% opacity while disabled.
		super.setEnabled(enabled);
		
		this.m_ButtonView.setEnabled(enabled);
		this.m_ButtonIndicatorView.setEnabled(enabled);
		this.m_ButtonContentView.setEnabled(enabled);
		this.m_SeekBar.setEnabled(enabled);

		if (enabled) {
			this.m_ButtonView.setAlpha(1.0f);
			this.m_ButtonIndicatorView.setAlpha(1.0f);
			this.m_ButtonContentView.setAlpha(1.0f);
			this.m_SeekBar.setAlpha(1.0f);
		} 
		else {
			this.m_ButtonView.setAlpha(0.3f);
			this.m_ButtonIndicatorView.setAlpha(0.3f);
			this.m_ButtonContentView.setAlpha(0.3f);
			this.m_SeekBar.setAlpha(0.3f);
		}
	}
	
	/**
	 * This setter and those below pass values straight to the seek bar; this class does not
	 * range-check them.
	 */
	public void setMax(int max) {
		this.m_SeekBar.setMax(max);
	}
	
	public void setProgress(int progress) {
		this.m_SeekBar.setProgress(progress);
	}
	
	public void setSeekBarIndicatorAlignMode(SoundVerticalSeekBar.AlignMode mode) {
		this.m_SeekBar.setIndicatorAlignMode(mode);
	}
	
	public void setSeekBarLightOnEnabled(boolean enabled) {
		this.m_SeekBar.setLightOnEnabled(enabled);
	}
	
	public void setSeekBarMarker(List<String> indicatorValues) {
		this.m_SeekBar.setIndicatorValues(indicatorValues);
	}
	
	public void setSeekBarData(List<MModeData> mModeOption) {
		this.m_SeekBar.setSeekBarData(mModeOption);
	}

	public void setSeekBarMarkerDrawable(List<Drawable> indicatorDrawables) {
		this.m_SeekBar.setIndicatorDrawables(indicatorDrawables);
	}
	// ===========================
	// Logics
	// ===========================
	final void toggleSeekBar() {
		// Visibility and m_IsSeekBarExpanded are always changed together, so the flag matches what
		// is on screen.
		if (this.m_IsSeekBarExpanded) {
			this.m_SeekBar.setVisibility(View.GONE);
			this.m_IsSeekBarExpanded = false;
			this.refreshButton();
		} 
		else {
			this.m_SeekBar.setVisibility(View.VISIBLE);
			this.m_IsSeekBarExpanded = true;
			this.refreshButton();
		}
	}
	
	/**
	 * Does nothing when already collapsed; expand below does nothing when already expanded.
	 */
	public void collapse() {
		if (this.m_IsSeekBarExpanded) {
			this.toggleSeekBar();
		}
	}
	
	public void expand() {
		if (!this.m_IsSeekBarExpanded) {
			this.toggleSeekBar();
		}
	}


	// ===========================
	// Internal methods
	// ===========================
	private void updateButtonIndicatorDrawableBound() {
		// Example with a 120x100 button, 20x20 drawable, indicator margins 20 left and 8 top, and
		// button margin 10. At 0° the bounds start at (10,8). At 90°: left = 60-10 = 50, top =
		// 100-8-20+5 = 77. At 180° the offset is mirrored: (120-10-20, 100-8-20) = (90,72). At
		// 270°: left = 50, top = 8-5 = 3.
		if (this.m_ButtonIndicatorDrawable != null) {
			int width = this.m_ButtonIndicatorDrawable.getIntrinsicWidth();
			int height = this.m_ButtonIndicatorDrawable.getIntrinsicHeight();
			int left = this.m_ButtonIndicatorMarginLeft - this.m_ButtonMarginLeft;
			int top = this.m_ButtonIndicatorMarginTop;
			
			// There is no default case: an unlisted degree keeps the rotation-0 offsets.
			switch (this.m_RotationDegree) {
			case 0:
				break;
			case 90:
				left = this.m_ButtonWidth / 2 - width / 2;
				top = this.m_ButtonHeight - top - height + this.m_ButtonMarginLeft / 2; 
				break;
			case 180:
				left = this.m_ButtonWidth - left - width;
				top = this.m_ButtonHeight - top - height;
				break;
			case 270:
				left = this.m_ButtonWidth / 2 - width / 2; 
				top = top - this.m_ButtonMarginLeft / 2;
				break;
			}
			
			this.m_ButtonIndicatorDrawable.setBounds(new Rect(
					left, top, 
					width + left,
					height + top));
			// The layers are refreshed only when a drawable exists; with a null drawable, no
			// bounds are set.
			this.refreshButton();
		}
	}

	/**
	 * Same rotation rules as the indicator, using the content text margins and the text drawable's
	 * intrinsic size.
	 */
	private void updateButtonContentTextDrawableBound() {
		if (this.m_ButtonContentTextDrawable != null) {
			int width = this.m_ButtonContentTextDrawable.getIntrinsicWidth();
			int height = this.m_ButtonContentTextDrawable.getIntrinsicHeight();
			int left = this.m_ButtonContentMarginLeft - this.m_ButtonMarginLeft;
			int top = this.m_ButtonContentMarginTop;

			// The text does not have to be square: at 90° and 270° it is centered horizontally
			// using its own width, and the vertical flip uses its height.
			switch (this.m_RotationDegree) {
			case 0:
				break;
			case 90:
				left = this.m_ButtonWidth / 2 - width / 2;
				top = this.m_ButtonHeight - top - height + this.m_ButtonMarginLeft / 2; 
				break;
			case 180:
				left = this.m_ButtonWidth - left - width;
				top = this.m_ButtonHeight - top - height;
				break;
			case 270:
				left = this.m_ButtonWidth / 2 - width / 2; 
				top = top - this.m_ButtonMarginLeft / 2;
				break;
			}

			this.m_ButtonContentTextDrawable.setBounds(new Rect(
					left, top,
					width + left,
					height + top));
			this.refreshButton();
		}
	}

}
