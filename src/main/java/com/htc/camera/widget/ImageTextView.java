package com.htc.camera.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The ImageTextView widget group
 */
public class ImageTextView extends android.widget.LinearLayout {
    private ColorMultiplyImageView m_ImageView;
    private ColorMultiplyTextView m_TextView;

    /**
     * Return the drawable of image part.
     *
     * @return The drawable of image part.
     */
    public final Drawable getDrawable() {
        return m_ImageView.getDrawable();
    }

    /**
     * Return the text of text part.
     *
     * @return The text.
     */
    public final CharSequence getText() {
        return m_TextView.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            m_ImageView.setAlpha(1f);
            // Keeps the text colour and changes only its alpha: full when enabled, 0x80 (about
            // half) when disabled, matching the 0.5 image alpha.
            m_TextView.setTextColor(m_TextView.getTextColors().withAlpha(0xFF));
        } else {
            m_ImageView.setAlpha(0.5f);
            m_TextView.setTextColor(m_TextView.getTextColors().withAlpha(0x80));
        }
    }

    /**
     * Set the bitmap of image part.
     *
     * @param bitmap The bitmap of image part.
     */
    public final void setImageBitmap(Bitmap bitmap) {
        m_ImageView.setImageBitmap(bitmap);
        // Setting a new image while disabled reapplies the half alpha so it stays consistent with
        // setEnabled.
        if (!isEnabled()) {
            m_ImageView.setAlpha(0.5f);
        }
    }

    /**
     * Set the drawable of image part.
     *
     * @param drawable The drawable of image part.
     */
    public final void setImageDrawable(Drawable drawable) {
        m_ImageView.setImageDrawable(drawable);
        if (!isEnabled()) {
            m_ImageView.setAlpha(0.5f);
        }
    }

    /**
     * Set the resource ID of image part.
     *
     * @param resourceId The resource ID of image part.
     */
    public final void setImageResource(int resourceId) {
        m_ImageView.setImageResource(resourceId);
        if (!isEnabled()) {
            m_ImageView.setAlpha(0.5f);
        }
    }

    public void setImageTextPadding(int paddingTop) {
        // Applied as the text's top margin, so the layout params must be LinearLayout params; both
        // views request layout so the new gap takes effect.
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) m_TextView.getLayoutParams();
        lp.topMargin = paddingTop;

        m_TextView.requestLayout();
        this.requestLayout();
    }

    /**
     * Set the text of text part.
     *
     * @param text The text.
     */
    public final void setText(CharSequence text) {
        m_TextView.setText(text);
    }

    /**
     * Set the resource ID of text.
     *
     * @param resourceId The resource ID of text.
     */
    public final void setText(int resourceId) {
        m_TextView.setText(resourceId);
    }

    protected ImageTextView() {
        super(null);
    }
}
