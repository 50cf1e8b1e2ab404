// Stand-in for com.htc.lib1.cc.widget.quicktips.QuickTipPopup of the maker's lib1 common-control
// library (not in the tree): a bubble showing an optional image over a text, turned to the UI
// orientation (0 landscape, 1 portrait, 2 inverse landscape, 3 inverse portrait).
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickTipPopup extends PopupBubbleWindow {
    private final LinearLayout m_Content;
    private final ImageView m_Image;
    private final TextView m_Text;

    public QuickTipPopup(Context context) {
        super(context);
        m_Content = new LinearLayout(context);
        m_Content.setOrientation(LinearLayout.VERTICAL);
        m_Image = new ImageView(context);
        m_Image.setVisibility(View.GONE);
        m_Content.addView(m_Image);
        m_Text = new TextView(context);
        m_Content.addView(m_Text);
        setContentView(m_Content);
    }

    public void setText(String text) {
        m_Text.setText(text);
    }

    public void setImage(Drawable drawable) {
        m_Image.setImageDrawable(drawable);
        m_Image.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setOrientation(byte orientation) {
        m_Content.setRotation(-90 * orientation);
    }

    public void setOrientation(byte orientation, View anchor) {
        setOrientation(orientation);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        showAsDropDown(parent, x, y);
    }
}
