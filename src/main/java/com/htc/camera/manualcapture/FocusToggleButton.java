/*
 * Focus button labelled AUTO for step -1 and "M" for any other step. It starts in the AUTO state.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.util.AttributeSet;

public final class FocusToggleButton extends ToggleSeekBarButton {

    public FocusToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonIndicatorDrawable(context.getResources().getDrawable(2130837640));
        setFocusText(-1);
    }

    public void setFocusText(int focusStep) {
        if (focusStep == -1) {
            setButtonContentText("AUTO", this.m_ButtonContentTextSize);
        } else {
            setButtonContentText("M", this.m_ButtonContentTextSize);
        }
    }
}
