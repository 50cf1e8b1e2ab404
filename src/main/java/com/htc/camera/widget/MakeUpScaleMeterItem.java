/*
 * Scale meter for face beautifier strength, with levels 0 to 10 stored as a float from 0 to 1 in
 * tenths. The constructor hides the title bar and fills the scale column with six evenly spaced
 * labels, 0 to 10 in steps of two. Reading and writing the level use the main or front beautifier
 * setting, depending on which camera is active at the time of the call, so after a camera switch
 * the other setting is used.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

public class MakeUpScaleMeterItem extends ScaleMeterItem {

    private String[] m_TextViewValues = {
            "0  ",
            "2  ",
            "4  ",
            " 6 ",
            "  8",
            "10"
    };

    public MakeUpScaleMeterItem(Context context) {
        super(context, 10, 0);
        getTitleBar().setVisibility(View.GONE);
        setTextViews();
    }
    
    private void setTextViews() {
        LOG.V(TAG, "setTextViews() - start");
        // Existing children are removed first so that the column holds only these labels.
        getScaleTextColumn().removeAllViews();
        for (int i = 0; i < m_TextViewValues.length; i++) {
            final TextView mTextView = new TextView(getContext());
            final android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.htc.camera.R.dimen.meter_item_text));
            mTextView.setText(m_TextViewValues[i]);
            getScaleTextColumn().addView(mTextView, lp);

            // A one-pixel-high view with weight 1 goes between each pair of labels but not after
            // the last one, so the six labels get five equal gaps and 10 sits at the far end.
            if (i != m_TextViewValues.length - 1) {
                View view = new View(getContext());
                final android.widget.LinearLayout.LayoutParams lpView = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1, 1f);
                getScaleTextColumn().addView(view, lpView);
            }
        }
        LOG.V(TAG, "setTextViews() - end");
    }
    
    @Override
    public void onLevelChanged() {
        // The beautifier setting is stored before the superclass handling runs.
        setMakeUpValue();
        super.onLevelChanged();
    }

    /**
     * Clamps to 0 to 1 and rounds to tenths: 0.25 gives 2.5, which Math.round makes 3, and 1.4 is
     * clamped to 1 and gives 10.
     */
    public static int mapToLevel(float x) {
        if (x < 0) {
            x = 0;
        } else if (x > 1) {
            x = 1;
        }

        int makeuplevel = Math.round(x * 10.0f);

        return makeuplevel;
    }

    /**
     * Level 7 gives 0.7; there is no clamping, so levels outside 0 to 10 pass straight through.
     */
    public static float mapFromLevel(int level) {
        return (float)level / 10.0f;
    }

    private void setMakeUpValue() {
        float makeUpLevel = mapFromLevel(getLevel());
        LOG.V(TAG, "setLevel:" + makeUpLevel + ",getLevel():" + getLevel());

        // updateLevel applies the same main-or-front test, so reading and writing use the same
        // setting for the active camera.
        if (((HTCCamera) getContext()).cameraType.getValue().isMainCamera()) {
            ((HTCCamera) getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(
                    CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL,
                    makeUpLevel);
        } else {
            ((HTCCamera) getContext()).getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(
                    CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL,
                    makeUpLevel);
        }
    }

    @Override
    public int updateLevel() {
        float makeUpLevelLevel;

        if (((HTCCamera) getContext()).cameraType.getValue().isMainCamera()) {
            makeUpLevelLevel = ((HTCCamera) getContext()).getProperty(
                    HTCCamera.PROPERTY_SETTINGS).getProperty(
                    CameraSettings.PROPERTY_MAIN_FACE_BEAUTIFIER_LEVEL);
        } else {
            makeUpLevelLevel = ((HTCCamera) getContext()).getProperty(
                    HTCCamera.PROPERTY_SETTINGS).getProperty(
                    CameraSettings.PROPERTY_FRONT_FACE_BEAUTIFIER_LEVEL);
        }

        return mapToLevel(makeUpLevelLevel);
    }
}
