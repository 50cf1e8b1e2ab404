/*
 * Shows text either in its own colors or in one multiply color taken from ColorMultiplyRenderer,
 * and can shrink its font once so the text fits on a single line. While multiplication is on, both
 * setTextColor overrides record the requested colors in m_OriginalColors instead of showing them,
 * and applyColorMultiplication(false) puts the recorded colors back. setAutoResizeText uses the
 * width from the view's last measure pass as its target, so it only fits text after layout has
 * run.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.htc.camera.LOG;

public class ColorMultiplyTextView extends TextView {
    /**
     * True while the multiply color is on screen; both setTextColor overrides branch on this flag.
     */
    private boolean m_ApplyColorMultiplication;
    /**
     * Colors to restore when multiplication is switched off; null until multiplication is first
     * turned on.
     */
    private ColorStateList m_OriginalColors;
    /**
     * Set after the first setAutoResizeText pass so that later calls do nothing.
     */
    private boolean bHasResize = false;

    public ColorMultiplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void applyColorMultiplication(boolean apply) {
        if (m_ApplyColorMultiplication != apply) {
            if (apply) {
                // Saving the current colors before overwriting them lets a later call with false
                // restore exactly these colors.
                m_OriginalColors = getTextColors();
                super.setTextColor(ColorMultiplyRenderer.getMultiplyColor(getContext()));
            } else if (m_OriginalColors != null) {
                super.setTextColor(m_OriginalColors);
            }
            m_ApplyColorMultiplication = apply;
        }
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        if (!m_ApplyColorMultiplication) {
            super.setTextColor(colors);
        } else {
            // Only recorded, so the new colors appear once multiplication is switched off.
            m_OriginalColors = colors;
        }
    }

    @Override
    public void setTextColor(int color) {
        if (!m_ApplyColorMultiplication) {
            super.setTextColor(color);
        } else {
            // The int is applied first so that getTextColors can turn it into a ColorStateList to
            // store, then the multiply color is shown again.
            super.setTextColor(color);
            m_OriginalColors = getTextColors();
            super.setTextColor(ColorMultiplyRenderer.getMultiplyColor(getContext()));
        }
    }

    public void setAutoResizeText(){
    	final String TAG_EX = "ColorMultiplyTextView";
    	try{
    		LOG.V(TAG_EX, "setAutoResizeText() bHasResize:",bHasResize);
    		if (this.bHasResize == false)
    		{    		    			
	    		this.setSingleLine();
	            // Target width from the last layout pass; if the view was never measured this is
	            // 0, and the loop shrinks the text until the size would drop to 0 and then stops.
	            int ellipsisWidth = getMeasuredWidth();
	
	            this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST)
	            		, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
	                        
	            float textWidth = this.getPaint().measureText(this.getText().toString());
	            
	            this.getLayoutParams();
	            
	            float maxFontSize = 100;
	            float curFontSize = this.getTextSize();
	            
	            boolean bHasDoResize = false;
	            while (textWidth > ellipsisWidth)
	            {
	            	// getTextSize is in pixels, so the size is set back with COMPLEX_UNIT_PX. For
	            	// example, text 150 px wide in a 120 px view at size 30 steps to 29, 28 and so
	            	// on until it fits.
	            	curFontSize = this.getTextSize()-1;
	            	
	            	if (curFontSize <= 0 || maxFontSize > 100)
	            	{
	            		LOG.E(TAG_EX, "setAutoResizeText() error font size!");
	            		break;
	            	}
	            	
	            	this.setTextSize(TypedValue.COMPLEX_UNIT_PX,curFontSize);
	            	this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST)
		            		, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
	            	textWidth = this.getPaint().measureText(this.getText().toString());
	            	
	            	bHasDoResize = true;
	            }
	             
	            if (bHasDoResize)
	            {
	            	LOG.V(TAG_EX, "setAutoResizeText() apply new font size:",curFontSize);
	            }
	            else
	            {
	            	LOG.V(TAG_EX, "setAutoResizeText() apply original font size:",curFontSize);
	            }
	            
	            this.bHasResize = true;
    		}
    	}
    	catch (Exception ex)
    	{
    		// A failure is only logged, and bHasResize stays false so a later call tries again.
    		LOG.E(TAG_EX, "setAutoResizeText() Exception:"+ex.toString());
    	}
    }
}
