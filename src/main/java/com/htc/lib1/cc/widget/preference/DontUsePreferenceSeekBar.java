/*
 * Subclasses the seek bar widget and, at the end of each constructor, moves the inner SeekBar
 * found by this library's R.id.seekbar over to the platform's "seekbar" id when the platform
 * defines one.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcSeekBar;

@Deprecated
public class DontUsePreferenceSeekBar extends HtcSeekBar {

    private void relabelSeekBarChild() {
        SeekBar seekBar = (SeekBar)findViewById(R.id.seekbar);
        // The id is looked up by name in the android package at run time. getIdentifier yields 0
        // when no such id exists, and then the child keeps this library's R.id.seekbar.
        int seekBarId = getResources().getIdentifier("seekbar", "id", "android");
        if (seekBarId != 0) {
            seekBar.setId(seekBarId);
        }
    }

    public DontUsePreferenceSeekBar(Context context) {
        super(context);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeekBarChild();
    }

    public DontUsePreferenceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeekBarChild();
    }

    public DontUsePreferenceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelSeekBarChild();
    }
}
