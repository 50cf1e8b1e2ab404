/*
 * ISO button that starts in the AUTO state. Any negative speed is labelled AUTO, and zero or above
 * is shown as a decimal number formatted with Locale.US.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public final class ISOToggleButton extends ToggleSeekBarButton {

    public ISOToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonIndicatorDrawable(context.getResources().getDrawable(2130837617));
        setIsoText(-1);
    }

    public void setIsoText(int isoSpeed) {
        if (isoSpeed >= 0) {
            setButtonContentDrawable(null);
            setButtonContentText(String.format(Locale.US, "%d", isoSpeed), this.m_ButtonContentTextSize);
        } else {
            setButtonContentText("", 54);
            setButtonContentText("AUTO", this.m_ButtonContentTextSize);
        }
    }
}
