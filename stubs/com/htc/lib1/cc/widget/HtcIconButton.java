// Stand-in for com.htc.lib1.cc.widget.HtcIconButton of the maker's lib1 common-control library (not
// in the tree): an ImageButton that shows its icon and clicks; "colour on" tints the icon with the
// theme's category colour.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.htc.lib1.cc.util.HtcCommonUtil;

public class HtcIconButton extends ImageButton {
    private boolean m_ColorOn;

    public HtcIconButton(Context context) {
        super(context);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setColorOn(boolean colorOn) {
        m_ColorOn = colorOn;
        if (colorOn) {
            setColorFilter(HtcCommonUtil.getCommonThemeColor(getContext(), com.htc.camera.R.styleable.ThemeColor_category_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }

    public boolean isColorOn() {
        return m_ColorOn;
    }

    // The maker's press animation is not rebuilt: the platform's pressed state shows.
    public void stayInPress(boolean stay) {
    }
}
