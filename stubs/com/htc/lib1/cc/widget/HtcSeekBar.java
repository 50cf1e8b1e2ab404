// Stand-in for com.htc.lib1.cc.widget.HtcSeekBar of the maker's lib1 common-control library (not in
// the tree): a layout holding a platform SeekBar with the id seekbar.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.htc.lib1.cc.R;

public class HtcSeekBar extends LinearLayout {
    public HtcSeekBar(Context context) {
        super(context);
        addSeekBar(context);
    }

    public HtcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSeekBar(context);
    }

    public HtcSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addSeekBar(context);
    }

    private void addSeekBar(Context context) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setId(R.id.seekbar);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
