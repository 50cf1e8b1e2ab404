/*
 * Toggle button for the shutter setting that shows the current value as text and starts in the
 * automatic state.
 */
package com.htc.camera.manualcapture;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.camera.R;

public final class ShutterToggleButton extends ToggleSeekBarButton {

    public ShutterToggleButton(Context context, AttributeSet attrs) {

        super(context, attrs);

        setButtonIndicatorDrawable(context.getResources().getDrawable(R.drawable.shutter_indicator));
        setValueText(Integer.toString(-1));
    }

    public void setValueText(String value) {

        // The string form of -1 marks automatic and shows AUTO. Any other value clears the content
        // drawable and shows the value text as given.
        if (!value.equals(Integer.toString(-1))) {

            setButtonContentDrawable(null);
            setButtonContentText(value, m_ButtonContentTextSize);
        } else {

            setButtonContentText("", m_ButtonContentTextSize);
            setButtonContentText("AUTO", m_ButtonContentTextSize);
        }
    }
}
