/*
 * Applies the same relabeling as DontUsePreferenceSeekBar, with the same three constructors, but
 * without the deprecation mark. The inner SeekBar with this library's R.id.seekbar takes the
 * platform's "seekbar" id when one exists.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcSeekBar;

public class HtcSeekBarPreference extends HtcSeekBar {

    private void relabelSeekBarChild() {
        SeekBar seekBar = (SeekBar)findViewById(R.id.seekbar);
        // The id is resolved by name at run time. A result of 0 means no platform id of that name
        // exists, so setId is skipped and the library id stays.
        int seekBarId = getResources().getIdentifier("seekbar", "id", "android");
        if (seekBarId != 0) {
            seekBar.setId(seekBarId);
        }
    }

    /**
     * Each constructor calls the relabel only after the superclass constructor and the CommonUtil
     * context calls.
     */
    public HtcSeekBarPreference(Context context) {
        super(context);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeekBarChild();
    }

    public HtcSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeekBarChild();
    }

    public HtcSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeekBarChild();
    }
}
