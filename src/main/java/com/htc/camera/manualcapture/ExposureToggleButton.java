/*
 * Exposure button that starts at "0". Its label reads AUTO when the value is "0" and the seek
 * bar's light is on, and shows the given text otherwise.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.util.AttributeSet;

public final class ExposureToggleButton extends ToggleSeekBarButton {

    public ExposureToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonIndicatorDrawable(context.getResources().getDrawable(2130837599));
        setExposureText("0");
    }

    public void setExposureText(String text) {
        if (text.equals("0") && m_SeekBar.isLightOn()) {
            setButtonContentText("", this.m_ButtonContentTextSize);
            setButtonContentText("AUTO", this.m_ButtonContentTextSize);
        } else {
            // Any content drawable is cleared so that only the numeric text shows.
            setButtonContentDrawable(null);
            setButtonContentText(text, this.m_ButtonContentTextSize);
        }
    }
}
