package com.htc.camera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.htc.camera.HTCCamera;
import com.htc.lib1.cc.widget.HtcIconButton;

/**
 * Menu entry that owns the button and container views created for it by ExpandableMenu.addItem;
 * they are null until then.
 */
public class ExpandableMenuItem extends ItemBase {

    public class IconButtonWrapper extends HtcIconButton {

        public IconButtonWrapper(Context context) {
            super(context);
        }

        /**
         * Passes the touch on to the menu's touch listeners after the button has handled it,
         * whatever the button returned.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = super.onTouchEvent(event);
            onIconButtonTouched(event);
            return result;
        }

    }

    // Members
    IconButtonWrapper iconButton;
    /**
     * Set when the item is added to a menu; null before that, in which case touches and visibility
     * changes are not sent on.
     */
    ExpandableMenu iconMenu;
    RelativeLayout iconContainer;
    private Drawable m_Icon;
    private boolean m_IsChecked;

    // Constructors
    public ExpandableMenuItem(HTCCamera activity) {
        super(activity);
    }

    // Public methods

    /**
     * Get the icon {@link android.graphics.drawable.Drawable} of this item.
     *
     * @return The {@link android.graphics.drawable.Drawable}.
     */
    public final Drawable getIconDrawable() {
        return this.m_Icon;
    }

    public final boolean isChecked() {
        return this.m_IsChecked;
    }

    public final View getIconViewContainer(){
        return this.iconContainer;
    }

    /**
     * Notify that the icon of this item needs to be updated because one of its
     * attributes has been changed.
     */
    public final void invalidate() {
        if (this.iconButton != null) {
            this.iconButton.invalidate();
        }
    }

    // Protected methods

    @Override
    protected void onEnabledChanged(boolean enable) {
        if (this.iconButton != null) {
            this.iconButton.setEnabled(enable);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (this.iconContainer != null) {
            // Uses INVISIBLE rather than GONE; the menu skips both when measuring, and onLayout
            // still keeps an empty slot only for items that remain in the visible list.
            this.iconContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if(iconMenu != null)
                iconMenu.requestLayout();
        }
    }

    /**
     * Set if the icon of this item is "coloron".
     *
     * @param coloron
     *            True to set the icon be "coloron".
     */
    public final void setIconColorOn(boolean coloron) {
        // The state is stored even before a button exists, so createNewIconButtonToItem can apply
        // it later.
        this.m_IsChecked = coloron;
        if (this.iconButton != null) {
            this.iconButton.setColorOn(coloron);
        }
    }

    /**
     * Set the icon {@link android.graphics.drawable.Drawable} of this item.
     *
     * @param icon
     *            The {@link android.graphics.drawable.Drawable} to be set.
     */
    public final void setIconDrawable(Drawable icon) {
        // Changing the drawable does not request a layout, so sizes based on the old icon width
        // stay until the next measure.
        this.m_Icon = icon;
        if (this.iconButton != null) {
            this.iconButton.setIconDrawable(icon);
        }
    }

    // Internal methods

    private final void onIconButtonTouched(MotionEvent ev) {
        if (iconMenu != null) {
            iconMenu.notifyItemTouched(this, ev);
        }
    }

}
