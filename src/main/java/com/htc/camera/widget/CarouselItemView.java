/*
 * Builds one row of a capture-mode carousel for a single CaptureMode. At the parent's right edge
 * it stacks three ImageViews: a circle background, a pressed-state drawable, and the mode icon
 * drawn onto a circle-sized bitmap. Left of the icon it adds two text views, one used in the
 * landscape rotations and one in the portrait rotations. The caller drives it with rotateButton,
 * rotateText, the alpha setters and the scale methods. The UIRotationDelegator must be set before
 * getModeText, setTextAlpha, scaleTextBy or any text draw, since each of these queries it.
 */
package com.htc.camera.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import com.htc.camera.DisplayDevice;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.useragree.R;

@SuppressLint("NewApi")
public class CarouselItemView extends RelativeLayout {

	/**
	 * Index 0 is the circle background, 1 is the pressed drawable, and 2 is the composed icon,
	 * which gets id 1 and the click listener; all three use identical layout params, so they stack
	 * in the same spot.
	 */
	private ImageView[] mModeButtons = new ImageView[3];
	/**
	 * Index 0 is the landscape/inverse-landscape label and index 1 the portrait/inverse-portrait
	 * label; rotateText keeps exactly one of them visible.
	 */
	private CarouselTextImageView[] mModeTexts = new CarouselTextImageView[2];
	private CaptureMode mMode;

	private int mVerticalPadding;
	private int mHorizontalPadding;
    private UIRotationDelegator mUIRotationDelegator = null;
    
    
	/**
	 * Computed once, when the class loads, as a quarter of the screen height (e.g. 1920 gives
	 * 480); it drives the vertical padding, the portrait label height and the thresholds for long
	 * text.
	 */
	public static final int ITEN_HEIGHT = DisplayDevice.SCREEN_HEIGHT / 4;
	/**
	 * The three text constants are read from styles in the constructor; a style without textSize
	 * yields -1.
	 */
	public final float TEXT_SIZE_SMALL;
	public final float TEXT_SIZE_LARGE;
	public final float BASE_TEXT_SCALE_RATIO;
	
	/**
	 * Sizes must be read first because addModeText uses TEXT_SIZE_LARGE, and addModeButton must
	 * run before addModeText because the label rules anchor to mModeButtons[2]'s id and use
	 * mVerticalPadding.
	 */
	public CarouselItemView(Context context, CaptureMode mode) {
		super(context);
		mMode = mode;
		
		final int [] mTypedArrayAttrId = new int [] { android.R.attr.textSize,
				android.R.attr.textColor, android.R.attr.typeface };

		int typedArrayId = R.style.CarouselTextActive;
		TypedArray t = context.obtainStyledAttributes(typedArrayId, mTypedArrayAttrId);
		TEXT_SIZE_SMALL = t.getDimension(0, -1F);
		
		
		typedArrayId = R.style.CarouselTextInActive;
		t = context.obtainStyledAttributes(typedArrayId, new int [] { android.R.attr.textSize,
				android.R.attr.textColor, android.R.attr.typeface });
		TEXT_SIZE_LARGE = t.getDimension(0, -1F);
		
		// Ratio of the two style sizes, e.g. 24/32 gives 0.75.
		BASE_TEXT_SCALE_RATIO = TEXT_SIZE_SMALL/TEXT_SIZE_LARGE;
		
		addModeButton();
		addModeText();
	}

	private void addModeButton() {
		// Add base view(s)
		int padding;

		final Drawable circleDrawable = getContext().getResources().getDrawable(R.drawable.carousel_background_circle);
		// Right margin shared by all three buttons: half of (min width + max width − circle
		// width), e.g. (80 + 120 − 100) / 2 = 50.
		padding = (getResources().getDimensionPixelSize(R.dimen.carousel_button_width_min)+getResources().getDimensionPixelSize(R.dimen.carousel_button_width_max)-circleDrawable.getIntrinsicWidth())/2;
		// Centres the circle vertically in the row, e.g. (480 − 100) / 2 = 190 above and below; it
		// has to be set before createModeButton, which copies it into each button's padding.
		mVerticalPadding = (ITEN_HEIGHT - circleDrawable.getIntrinsicHeight()) / 2;
		mHorizontalPadding = 0;
		mModeButtons[0] = createModeButton(circleDrawable);

        addView(mModeButtons[0],getModeButtonLayoutParams(0,0,padding,0));
		
		Drawable selectorDrawable = getContext().getResources().getDrawable(R.drawable.carousel_background_pressed);
		mModeButtons[1] = createModeButton(selectorDrawable);
		addView(mModeButtons[1],getModeButtonLayoutParams(0,0,padding,0));
		
        final Drawable drawable = getContext().getResources().getDrawable(mMode.getImageResourceId(CaptureMode.ImageUsage.CAROUSEL_MENU));
        final Bitmap button = createBitmapFrom(drawable);
        final Bitmap base = Bitmap.createBitmap(circleDrawable.getIntrinsicWidth(), circleDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(base);
        final Paint paint = new Paint();
        // The same width-based offset is used for both x and y; e.g. a 100 px circle and a 60 px
        // icon give 20.
        int margin = (circleDrawable.getIntrinsicWidth()-drawable.getIntrinsicWidth())/2;
        // Combine base drawable with overlay icon image
        canvas.drawBitmap(button,margin,margin,paint);
        Drawable d = new BitmapDrawable(getResources(),base);
        mModeButtons[2] = createModeButton(d);
        // A fixed id lets the RelativeLayout.LEFT_OF rules in addModeText refer to this button.
        mModeButtons[2].setId(1);
		addView(mModeButtons[2],getModeButtonLayoutParams(0,0,padding,0));

	}

	private void addModeText() {
		// Each label gets its own drawable, so scaling one does not resize the other.
		for (int idx = 0 ; idx < mModeTexts.length ; idx ++){
			mModeTexts[idx] = new CarouselTextImageView(getContext());
			CarouselTextDrawable d = new CarouselTextDrawable(mMode.getDisplayName());
	        d.setTextSize(TEXT_SIZE_LARGE);
	        mModeTexts[idx].setImageDrawable(d);
		}

		//for Landscape/InverseLandscape
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.LEFT_OF, mModeButtons[2].getId());
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The landscape label sits three margin_xs units from the icon, while the portrait label
        // sits two.
        llp.setMargins(0,0,3*getResources().getDimensionPixelSize(R.dimen.margin_xs),0);
        mModeTexts[0].setPadding(0, mVerticalPadding, 0, mVerticalPadding);
        mModeTexts[0].setVisibility(View.VISIBLE);
        // Half the screen width is the same figure CarouselTextDrawable.draw uses to centre
        // landscape text.
        mModeTexts[0].setMinimumWidth((int)(0.5 * DisplayDevice.SCREEN_WIDTH));
        addView(mModeTexts[0],llp);
        
        //for Portrait/InversePortrait
        llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.LEFT_OF, mModeButtons[2].getId());
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        llp.setMargins(0,0,2*getResources().getDimensionPixelSize(R.dimen.margin_xs),0);
        mModeTexts[1].setMinimumHeight(ITEN_HEIGHT);
        // Starts hidden, so the landscape label shows until rotateText is called.
        mModeTexts[1].setVisibility(View.INVISIBLE);
        addView(mModeTexts[1],llp);

	}
		
	private ImageView createModeButton(Drawable drawable) {

		ImageView button = new ImageView(getContext());
		button.setImageDrawable(drawable);
		button.setScaleType(ImageView.ScaleType.CENTER);
		// Reads the current paddings, so it must run after addModeButton has set mVerticalPadding.
		button.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);

		return button;

	}

	private LayoutParams getModeButtonLayoutParams(int left, int top, int right, int bottom) {

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which anchors the view to the parent's right edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		params.setMargins(left, top, right, bottom);

		return params;

	}

	/**
	 * Rasterises the drawable at its intrinsic size; Bitmap.createBitmap throws if that size is
	 * zero or negative.
	 */
	private Bitmap createBitmapFrom(Drawable drawable) {

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;

	}

	/**
	 * Returns the composed icon, the only button that receives the click listener.
	 */
	public ImageView getModeButton() {
		return mModeButtons[2];
	}
	public CaptureMode getCaptureMode() {
		return mMode;
	}

	/**
	 * Only the icon button turns; the background and pressed layers keep their rotation, and
	 * values not listed leave the icon unchanged.
	 */
	public void rotateButton(UIRotation uiRotation) {
		switch (uiRotation) {
			case Landscape:
				mModeButtons[2].setRotation(0f);
				break;
			case InverseLandscape:
				mModeButtons[2].setRotation(180f);
				break;
			case Portrait:
				mModeButtons[2].setRotation(270f);
				break;
			case InversePortrait:
				mModeButtons[2].setRotation(90f);
				break;
			default:
				break;
		}
	}

	/**
	 * Values not listed keep the current visibility.
	 */
	public void rotateText(UIRotation uiRotation) {
		switch (uiRotation) {
			case Landscape:
				mModeTexts[1].setVisibility(View.INVISIBLE);
				mModeTexts[0].setVisibility(View.VISIBLE);
				break;
			case InverseLandscape:
				mModeTexts[1].setVisibility(View.INVISIBLE);
				mModeTexts[0].setVisibility(View.VISIBLE);
				break;
			case Portrait:
				mModeTexts[0].setVisibility(View.INVISIBLE);
				mModeTexts[1].setVisibility(View.VISIBLE);
				break;
			case InversePortrait:
				mModeTexts[0].setVisibility(View.INVISIBLE);
				mModeTexts[1].setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	/**
	 * Any rotation other than the two landscape ones returns the portrait label; this throws if no
	 * delegator has been set.
	 */
	public ImageView getModeText() {
		return mUIRotationDelegator.getCurrentRotation() == UIRotation.Landscape ||	mUIRotationDelegator.getCurrentRotation() == UIRotation.InverseLandscape?
				mModeTexts[0] : mModeTexts[1];
	}

	public void setUIRotationDelegator(UIRotationDelegator delegator){
		mUIRotationDelegator = delegator;
	}

	public void setOnButtonClickListener(OnClickListener listener) {
		mModeButtons[2].setOnClickListener(listener);;
	}
	
	/**
	 * Applies to all three stacked layers so they fade together.
	 */
	public void setButtonAlpha(float alpha){
		for (int i = 0; i < mModeButtons.length; i++){
			setButtonAlpha(alpha,i);
		}
	}
	
	public void setButtonAlpha(float alpha,int idx){
		if (mModeButtons[idx] != null){
			mModeButtons[idx].setAlpha(alpha);
		}
	}
	
	/**
	 * Only the label chosen for the current rotation is changed.
	 */
	public void setTextAlpha(float alpha){
		if (mModeTexts != null){
			getModeText().setAlpha(alpha);
		}
	}

	/**
	 * Scales from the circle's intrinsic size and shifts the bounds to keep the scaled drawable
	 * centred; e.g. ratio 1.2 on a 100 px circle gives 120 px, growth 20, half of it 10. The same
	 * bounds are applied to all three drawables.
	 */
	public void scaleButtonBy(float ratio){
	    Drawable bj = mModeButtons[0].getDrawable();
        int scaledHeight = (int) (bj.getIntrinsicHeight() * ratio);
        int scaledWidth =(int) (bj.getIntrinsicWidth() * ratio) ;
        int verticalPadding = mVerticalPadding - (scaledHeight -  bj.getIntrinsicHeight())/2;
        int horizontalPadding = mHorizontalPadding -  (scaledHeight -  bj.getIntrinsicHeight())/2;
        int left = (mModeButtons[0].getWidth() - scaledWidth)/2 - (scaledHeight -  bj.getIntrinsicHeight())/2;
        int top = (mModeButtons[0].getHeight() - scaledHeight)/2 - (scaledHeight -  bj.getIntrinsicHeight())/2;
        for (int idx = 0; idx < mModeButtons.length; idx++){
            // The first drawable was already fetched above the loop.
            if (idx != 0) bj = mModeButtons[idx].getDrawable();
            mModeButtons[idx].setAdjustViewBounds(true);
            bj.setBounds(left - horizontalPadding, top - verticalPadding,  left + scaledWidth - horizontalPadding  ,top +  scaledHeight - verticalPadding);
            mModeButtons[idx].invalidate();
        }
	}
    
	/**
	 * The size is relative to TEXT_SIZE_LARGE, so a ratio of 1 restores the initial size; the
	 * fading edge is then updated from the new intrinsic width.
	 */
	public void scaleTextBy(float ratio){
	    ImageView texts = getModeText();
        if (texts != null){
            CarouselTextDrawable d = (CarouselTextDrawable)texts.getDrawable();
            d.setTextSize(TEXT_SIZE_LARGE*ratio);
            texts.setImageDrawable(d);
            adjustTextFadingEdgeBySize(texts, d.getIntrinsicWidth());
            texts.invalidate();
        }
	}
	
	/**
	 * The threshold is ITEN_HEIGHT − 10 (e.g. 470). Wider text turns on a 50 px vertical fade, but
	 * only in the portrait rotations. Narrower text turns the fade off only if it is on, and wide
	 * text in landscape leaves the fade as it is.
	 */
	public void adjustTextFadingEdgeBySize(ImageView texts, int textWidth){
	    final UIRotation r = mUIRotationDelegator.getCurrentRotation();
	    if (textWidth > (ITEN_HEIGHT - 10)){
	        if ( (r == UIRotation.Portrait) || (r == UIRotation.InversePortrait)){
                texts.setVerticalFadingEdgeEnabled(true); 
                texts.setFadingEdgeLength(50); 
	        }
	    } else {
	        if (texts.isVerticalFadingEdgeEnabled()){
                texts.setVerticalFadingEdgeEnabled(false); 
                texts.setFadingEdgeLength(0); 
	        }
	    }
	}
	

	public boolean isRtlLanguage() {
	    Locale current = getResources().getConfiguration().locale;
	    if ( TextUtils.getLayoutDirectionFromLocale(current) == View.LAYOUT_DIRECTION_RTL) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
	
    /**
     * Fades one end of a portrait label: with a left-to-right locale, top in Portrait and bottom
     * in InversePortrait, swapped for right-to-left; the other edge returns 0.
     */
    private class CarouselTextImageView extends ImageView {
        public CarouselTextImageView(Context context){
            super(context);
        };
        
        @Override
        protected float getTopFadingEdgeStrength() {
            float fadingStrength = 0;
            if ( (mUIRotationDelegator.getCurrentRotation() == UIRotation.Portrait && !isRtlLanguage()) 
                    || (mUIRotationDelegator.getCurrentRotation() == UIRotation.InversePortrait && isRtlLanguage()) ){
                fadingStrength = 10;
            }
            return fadingStrength;
        }
        
        @Override
        protected float getBottomFadingEdgeStrength() {
            float fadingStrength = 0;
            if ( (mUIRotationDelegator.getCurrentRotation() == UIRotation.InversePortrait && !isRtlLanguage()) 
                    || (mUIRotationDelegator.getCurrentRotation() == UIRotation.Portrait && isRtlLanguage()) ){
                fadingStrength = 10;
            }
            return fadingStrength;
        }
    }

    /**
     * mReferenceHeight is the height of a fixed reference word at the current size; draw lifts the
     * text by however much the measured text is taller than that.
     */
    private class CarouselTextDrawable extends ShadowTextDrawable {
		private Paint mMeasurePaint = new Paint();
        private int mReferenceHeight = 0;
		
        public CarouselTextDrawable(CharSequence text) {
            super(text);
        }

        @Override
        public void setTextSize(float textSize){
        	// The reference height is recomputed from the same size, so draw never mixes heights
        	// from two sizes.
        	mReferenceHeight = computeReferenceHeight(textSize);
            super.setTextSize(textSize);
        }
        
		private int computeReferenceHeight(final float textSize) {
			Rect rect = new Rect();
			mMeasurePaint.setTextSize(textSize);
			String ref = "Camera";
			mMeasurePaint.getTextBounds(ref, 0, ref.length(), rect);
			return rect.height();
		}
			
        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int x,y;
            m_Renderer.getBounds(m_TextSize);
            // With no measured text there is nothing to position, so nothing is drawn.
            if(m_TextSize.isEmpty()){
            	return;
            } 
            // Each case rotates the canvas to match the UI rotation, then computes the text origin
            // in the rotated coordinates.
            switch (mUIRotationDelegator.getCurrentRotation()) {
                case InverseLandscape:
                	canvas.rotate(180f);
					// After a 180° turn, negative coordinates map back into the bounds.
					x = -bounds.width() 
							- (((int) (DisplayDevice.SCREEN_WIDTH * 0.5)
							- bounds.width()) / 2);
					y = -bounds.height()
							- (m_TextSize.height - mReferenceHeight > 0 ? m_TextSize.height
									- mReferenceHeight : 0);
					break;
                case Landscape:
                	canvas.rotate(0f);
					// Right-aligns the text in the bounds and adds half the gap between half the
					// screen width and the bounds width; e.g. bounds 540 wide at 1080 screen width
					// and text 200 wide give x = left + 340.
					x = bounds.left
							+ (bounds.width() - m_TextSize.width)
							+ (((int) (DisplayDevice.SCREEN_WIDTH * 0.5)
							- bounds.width()) / 2);
					y = bounds.top
							+ (bounds.height() - m_TextSize.height) / 2
							- (m_TextSize.height - mReferenceHeight > 0 ? m_TextSize.height
									- mReferenceHeight : 0);
					break;
                case InversePortrait:
                	canvas.rotate(90f);
					// Uses a slot of SCREEN_HEIGHT/3 − 20 (e.g. 620 for 1920) and centres the text
					// along it.
					x = -(((DisplayDevice.SCREEN_HEIGHT / 3) - 20) / 2
							- (bounds.height() / 2))
							+ ((((DisplayDevice.SCREEN_HEIGHT / 3) - 20) - m_TextSize.width) / 2);
					y = -bounds.width() + getResources().getDimensionPixelSize(R.dimen.margin_xs)
							- (m_TextSize.height - mReferenceHeight > 0 ? m_TextSize.height
									- mReferenceHeight : 0);
					
					// Text longer than a row moves by half its overflow, and right-to-left locales
					// move back by the full overflow; e.g. 600 px text in a 480 px row moves +60
					// left-to-right and −60 right-to-left.
					if (m_TextSize.width > ITEN_HEIGHT) {
						x += (m_TextSize.width - ITEN_HEIGHT) / 2;

						if (isRtlLanguage()) {
							x -= (m_TextSize.width - ITEN_HEIGHT);
						}
					}
					break;
				case Portrait:
					canvas.rotate(270f);
					x = -(((DisplayDevice.SCREEN_HEIGHT / 3) - 20) / 2 + (m_TextSize.height / 2))
							+ ((((DisplayDevice.SCREEN_HEIGHT / 3) - 20) - m_TextSize.width) / 2);
					y = bounds.width() 
							- m_TextSize.height
							- (getResources().getDimensionPixelSize(R.dimen.margin_xs));	
					if (m_TextSize.width > ITEN_HEIGHT) {
						x += (m_TextSize.width - ITEN_HEIGHT) / 2;

						if (isRtlLanguage()) {
							x -= (m_TextSize.width - ITEN_HEIGHT);
						}
					}
					break;
				// Any other rotation draws at the origin without rotating.
				default:
					x=0;
					y=0;
					break;
            	}
        m_Renderer.draw(canvas, x, y);
        }
    }

	/**
	 * Supplies the current UI rotation, which is read each time a label is drawn, selected or has
	 * its fade changed.
	 */
	public interface UIRotationDelegator {
		
		UIRotation getCurrentRotation();
		
	}

}
