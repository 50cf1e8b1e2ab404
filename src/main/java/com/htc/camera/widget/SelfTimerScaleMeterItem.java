/*
 * Turns the scale meter into a four-step self-timer picker, where levels 0 to 3 stand for 0, 2, 5
 * and 10 seconds. Each level change writes the matching Duration into the settings property for
 * the main or front camera, chosen by the hosting HTCCamera's camera type. updateLevel reads the
 * same property back to set the starting level. The context must be an HTCCamera, since both paths
 * cast it.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

public class SelfTimerScaleMeterItem extends ScaleMeterItem {

    /**
     * Label text by level index, spaces included as written.
     */
    private String[] m_TextViewValues = { "0  ", " 2", "   5", "10" };
    /**
     * Indexed by level, so it needs one entry for each level from 0 to 3.
     */
    private final Duration[] m_SelfTimerValues = { Duration.fromSeconds(0L), Duration.fromSeconds(2L), Duration.fromSeconds(5L), Duration.fromSeconds(10L) };

    public SelfTimerScaleMeterItem(Context context) {
        // Max level 3 and min level 0 match the four timer values.
        super(context, 3, 0);
        getTitleBar().setVisibility(GONE);
        setTextViews();
    }

    private void setTextViews() {
        LOG.V(TAG, "setTextViews() - start");
        getScaleTextColumn().removeAllViews();

        // Adds four labels with weight 0, which keep their own width, and three weight-1 spacers
        // between them, which share the leftover width so the labels spread across the column.
        for (int i = 0; i <= 3; i++) {
            TextView textView = new TextView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.htc.camera.R.dimen.Setting_text_title_size));
            textView.setText(m_TextViewValues[i]);

            getScaleTextColumn().addView(textView, params);
            if (i != 3) {
                View separatorView = new View(getContext());
                // Spacers are 1 px tall and only take up horizontal room.
                LayoutParams viewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1, 1f);
                getScaleTextColumn().addView(separatorView, viewParams);
            }
        }
        LOG.V(TAG, "setTextViews() - end");
    }

    @Override
    public void onLevelChanged() {
        // Writes the setting before the base class moves the bar and notifies the listener.
        setSelfTimerValue();
        super.onLevelChanged();
    }

    private void setSelfTimerValue() {
        // getLevel indexes m_SelfTimerValues directly; the level bounds keep it within 0 to 3.
        if (((HTCCamera)getContext()).cameraType.getValue().isMainCamera()) {
            ((HTCCamera)getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL, m_SelfTimerValues[getLevel()]);
        } else {
            ((HTCCamera)getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL, m_SelfTimerValues[getLevel()]);
        }
    }

    @Override
    public int updateLevel() {
        int newLevel = 0;
        Duration selfTimer;
        if (((HTCCamera)getContext()).cameraType.getValue().isMainCamera()) {
            selfTimer = ((HTCCamera)getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_MAIN_SELF_TIMER_INTERVAL);
        } else {
            selfTimer = ((HTCCamera)getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).getProperty(CameraSettings.PROPERTY_FRONT_SELF_TIMER_INTERVAL);
        }
        // Seconds are cast to int and any value other than 2, 5 or 10 maps to level 0; a stored 3
        // s, for example, shows as 0.
        switch ((int) selfTimer.getSeconds()) {
            case 2:
                newLevel = 1;
                break;
            case 5:
                newLevel = 2;
                break;
            case 10:
                newLevel = 3;
                break;
            default:
                newLevel = 0;
                break;
        }

        return newLevel;
    }
}
