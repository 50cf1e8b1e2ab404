/*
 * Toggle-seek-bar button for white balance. It sets a fixed indicator drawable at construction and
 * shows the current value as content text, with "-1" shown as "AUTO".
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WBToggleButton works on "Manual Capture"
 */
public final class WBToggleButton extends ToggleSeekBarButton {

	//	===========================
	//	Construction
	//	===========================
	public WBToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The indicator drawable is set before the initial text, so both layers have bounds before
		// the first draw.
		this.setButtonIndicatorDrawable(context.getResources().getDrawable(2130837654));
		this.setWhiteBalance("-1");
	}

	//	===========================
	//	Setters
	//	===========================
	public void setWhiteBalance(String wb) {
		// Any string other than "-1" is shown exactly as given; a null argument throws
		// NullPointerException from equals.
		if (!wb.equals("-1")) {
			this.setButtonContentText(wb, this.m_ButtonContentTextSize);
		} 
		else {
			this.setButtonContentText("AUTO", this.m_ButtonContentTextSize);
		}
	}
}
