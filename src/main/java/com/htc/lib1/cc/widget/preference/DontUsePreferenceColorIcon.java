/*
 * Subclasses the color icon list item and gives its image child the framework id
 * android.R.id.icon, so lookups by that standard id find it. Every constructor calls the matching
 * superclass constructor, then the two CommonUtil context calls, then the relabel.
 */
package com.htc.lib1.cc.widget.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.htc.lib1.cc.util.CommonUtil;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;

@Deprecated
public class DontUsePreferenceColorIcon extends HtcListItemColorIcon {

    /**
     * The icon is taken to be the child at index 1. With fewer children getChildAt returns null
     * and nothing is renamed.
     */
    private void relabelIconChild() {
        ImageView iconView = (ImageView)getChildAt(1);
        if (iconView != null) {
            iconView.setId(android.R.id.icon);
        }
    }

    public DontUsePreferenceColorIcon(Context context) {
        super(context);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelIconChild();
    }

    public DontUsePreferenceColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelIconChild();
    }

    public DontUsePreferenceColorIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CommonUtil.setupContext(context);
        CommonUtil.applyContextSettings(context);
        relabelIconChild();
    }
}
