/*
 * Shows a text hint, drawn with shadowed text, in a plain View that it adds to the camera's
 * capture UI container, and places the hint just above an anchor rectangle. Each show call follows
 * the same steps: set the text, limit the text width from the anchor and rotation angle, size the
 * layout params from the rendered text, place the view through its margins, rotate it, make it
 * visible and refresh. A UI rotation change recomputes the angle and repeats these steps only
 * while the view is on screen. Both show methods return null, and hide ignores the handle it gets.
 */
package com.htc.camera.component;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.htc.camera.CameraApplication;
import com.htc.camera.FloatingHintComponent;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.ViewUtil;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;
import com.htc.camera.widget.ShadowTextRenderer;

final class FloatingMenuHint extends FloatingHintComponent {
    private static final int DEFAULT_TEXT_COLOR;
    private static final float DEFAULT_TEXT_SIZE;
    private static final Typeface DEFAULT_TYPEFACE;
    /**
     * Set only by the two-argument show, so the one-argument show reuses the previous anchor;
     * while it is null, sizing limits and positioning are skipped.
     */
    private Rect m_Anchor;
    private View m_FloatingHint;
    private RelativeLayout.LayoutParams m_HintLayout;
    private int m_HintTextMargin;
    private boolean m_IsSetupUI;
    /**
     * Stays 0 until the first rotation callback.
     */
    private int m_ItemRotationInDegree;
    private int m_MaximumTextWidth;
    /**
     * Null until setupUI runs, which is why every text setter checks it.
     */
    ShadowTextRenderer m_TextRenderer;
    private int m_TextSize;
    static {
        // Index 0 is textSize and index 1 is textColor, matching the order of the attribute array;
        // either falls back to -1 when the style lacks it.
        TypedArray temp = CameraApplication.current().obtainStyledAttributes(R.style.FloatingHint, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        DEFAULT_TEXT_COLOR = temp.getColor(1, -1);
        DEFAULT_TEXT_SIZE = temp.getDimension(0, -1.0f);
        DEFAULT_TYPEFACE = ViewUtil.getTypefaceFromStyle(R.style.FloatingHint);
    }
    FloatingMenuHint(HTCCamera activity) {
        super("Floating Menu Hint", true, activity, false);
        disableMessageLogs();
    }
    @Override
    protected void initializeOverride() {
        super.initializeOverride();
        // The m_IsSetupUI guard means a repeated initialization adds no second view.
        setupUI();
    }
    /**
     * Reads the layout size written by updateBounds, so it must run after that method.
     */
    private Size getBounds() {
        return new Size(this.m_HintLayout.width, this.m_HintLayout.height);
    }
    @Override
    public void hideFloatingHint(Handle handle) {
        LOG.V(this.TAG, "hideFloatingHint()");
        setVisible(false);
    }
    private boolean isShown() {
        return this.m_FloatingHint.isShown();
    }
    @Override
    protected void onUIRotationChanged(UIRotation currentUI, UIRotation previousUI) {
        // Angle is the screen rotation's device orientation minus the previous UI's, brought into
        // the range 0 to 359. With 0 and 90, for example, it is 270, which updateMaximumSize() and
        // updateHintTextPosition() treat as a sideways case.
        this.m_ItemRotationInDegree = (((UIRotation.SCREEN_ROTATION.deviceOrientation - previousUI.deviceOrientation) % 360) + 360) % 360;
        // isShown is false when this view or any ancestor is not visible, so a rotation while
        // hidden stores only the angle and the next show call uses it.
        if (isShown()) {
            updateMaximumSize();
            updateBounds();
            updateHintTextPosition();
            setRotation();
            refresh();
        }
    }
    @Override
    protected void onEnteringFakeUIRotation(UIRotation currentUI, UIRotation previousUI) {
        // Rotations are passed in reverse order
        onUIRotationChanged(previousUI, currentUI);
    }
    @Override
    protected void onExitingFakeUIRotation(UIRotation currentUI, UIRotation previousUI) {
        // Exiting keeps the arguments in their own order, undoing the swap made on entering.
        onUIRotationChanged(currentUI, previousUI);
    }
    private void refresh() {
        // The layout param fields are changed in place, so requestLayout is needed to apply the
        // new size and margins; invalidate redraws the text.
        this.m_FloatingHint.requestLayout();
        this.m_FloatingHint.invalidate();
    }
    private void setBounds(int width, int height) {
        this.m_HintLayout.width = width;
        this.m_HintLayout.height = height;
    }
    private void setPosition(int x, int y) {
        this.m_HintLayout.setMargins(x, y, 0, 0);
    }
    private void setRotation() {
        this.m_FloatingHint.setRotation((float) this.m_ItemRotationInDegree);
    }
    private void setMaximumSize(int width, int height) {
        if (this.m_TextRenderer != null) {
            LOG.V(this.TAG, "setMaximumSize() - width:",Integer.valueOf(width), " height:",Integer.valueOf(height));
            this.m_TextRenderer.setMaximumSize(width, height);
        }
    }
    private void setText(String text) {
        if (this.m_TextRenderer != null) {
            LOG.V(this.TAG, "setText() - text:",text);
            this.m_TextRenderer.setText(text);
            updateBounds();
        }
    }
    private void setTextSize(float textsize) {
        if (this.m_TextRenderer != null) {
            LOG.V(this.TAG, "setTextSize() - size:", Float.valueOf(textsize));
            this.m_TextRenderer.setTextSize(textsize);
            this.m_FloatingHint.invalidate();
        }
    }
    private void setupUI() {
        if (!this.m_IsSetupUI) {
            HTCCamera htcCamera = getCameraActivity();
            ViewGroup group = htcCamera.getCaptureUiContainer();
            // Draws the renderer at the view's own origin; the view's size comes from
            // updateBounds, not from measuring the text here.
            this.m_FloatingHint = new View(htcCamera) {
                @Override
                public void onDraw(Canvas canvas) {
                    LOG.V(FloatingMenuHint.this.TAG, "onDraw()");
                    m_TextRenderer.draw(canvas, 0.0f, 0.0f);
                }
            };
            // A 100 by 100 placeholder that updateBounds replaces before the view is first shown.
            this.m_HintLayout = new RelativeLayout.LayoutParams(100, 100);
            this.m_HintLayout.setMargins(0, 0, 0, 0);
            group.addView(this.m_FloatingHint, this.m_HintLayout);
            // GONE keeps the view out of layout until a show call.
            this.m_FloatingHint.setVisibility(View.GONE);
            this.m_TextRenderer = new ShadowTextRenderer();
            this.m_TextRenderer.setTypeface(DEFAULT_TYPEFACE);
            this.m_HintTextMargin = htcCamera.getResources().getDimensionPixelSize(R.dimen.hint_margin_half);
            // The cast drops any fraction of the style's text size, and this integer is also used
            // for the height padding.
            this.m_TextSize = (int) DEFAULT_TEXT_SIZE;
            setTextSize((float) this.m_TextSize);
            this.m_IsSetupUI = true;
        }
    }
    private void setVisible(boolean value) {
        if (value) {
            this.m_FloatingHint.setVisibility(View.VISIBLE);
        } else {
            this.m_FloatingHint.setVisibility(View.GONE);
        }
    }
    @Override
    public Handle showFloatingHint(String text) {
        LOG.V(this.TAG, "showFloatingHint() - text:", text);
        setText(text);
        // The width limit is set before updateBounds so the size is read after the renderer has
        // the new limit, and positioning comes after updateBounds because it reads the layout
        // size.
        updateMaximumSize();
        updateBounds();
        updateHintTextPosition();
        setRotation();
        setVisible(true);
        refresh();
        return null;
    }
    @Override
    public Handle showFloatingHint(Rect anchor, String text) {
        // A null anchor is ignored completely, leaving the text, position and visibility
        // unchanged.
        if (anchor != null) {
            LOG.V(this.TAG, "showFloatingHint() - anchor:", Integer.valueOf(anchor.left), ", ", Integer.valueOf(anchor.top), ", ", Integer.valueOf(anchor.right), ", ", Integer.valueOf(anchor.bottom), "  text:", text);
            this.m_Anchor = anchor;
            setText(text);
            updateMaximumSize();
            updateBounds();
            updateHintTextPosition();
            setRotation();
            setVisible(true);
            refresh();
        }
        return null;
    }
    private void updateBounds() {
        if (this.m_TextRenderer != null) {
            // getBounds fills this preset Size. If either dimension is below 10, both become 10,
            // so a 40 by 8 result becomes 10 by 10.
            Size bounds = new Size(10, 10);
            this.m_TextRenderer.getBounds(bounds);
            if (bounds == null) {
                bounds = new Size(10, 10);
            } else if (bounds.width < 10 || bounds.height < 10) {
                bounds.width = 10;
                bounds.height = 10;
            }
            // Padding for the shadow and descenders: with a text size of 24, a 10 by 10 result
            // becomes 10 by 16.
            bounds.height += this.m_TextSize / 4;
            setBounds(bounds.width, bounds.height);
        }
    }
    private void updateMaximumSize() {
        if (this.m_Anchor != null) {
            switch (this.m_ItemRotationInDegree) {
                case 0:
                case 180:
                    // Twice centerX is the width centered on the anchor that still fits from the
                    // left edge: centerX 300 and margin 8 give 584.
                    this.m_MaximumTextWidth = (this.m_Anchor.centerX()*2) - (this.m_HintTextMargin * 2);
                    setMaximumSize(this.m_MaximumTextWidth, -1);
                    LOG.V(this.TAG, "m_Anchor.centerX():" + m_Anchor.centerX());
                    return;
                case 90:
                case 270:
                    // When the hint is sideways, its text runs along the vertical axis, so the
                    // space above the anchor limits it: top 500 and margin 8 give 484.
                    this.m_MaximumTextWidth = (this.m_Anchor.top * 1) - (this.m_HintTextMargin * 2);
                    setMaximumSize(this.m_MaximumTextWidth, -1);
                    return;
                default:
                    // Reached only when the angle is not a multiple of 90, and then the width is
                    // not limited.
                    setMaximumSize(-1, -1);
                    return;
            }
        }
    }
    private void updateHintTextPosition() {
        if (this.m_Anchor != null) {
            Size bounds = getBounds();
            // Centers the hint over the anchor and lifts it one margin above: centerX 300, top
            // 500, size 120 by 40 and margin 8 give x 240 and y 452.
            int x = this.m_Anchor.centerX() - (bounds.width / 2);
            int y = (this.m_Anchor.top - bounds.height) - this.m_HintTextMargin;
            switch (this.m_ItemRotationInDegree) {
                case 90:
                case 270:
                    // Rotated view: shift up so the rotated text stays above the anchor
                    y -= (bounds.width - (bounds.height - (this.m_TextSize / 4))) / 2;
                    break;
            }
            LOG.V(this.TAG, "updateHintTextPosition() - location:" , Integer.valueOf(x) , " , " , Integer.valueOf(y));
            setPosition(x, y);
        }
    }
}
