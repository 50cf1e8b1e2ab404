/*
 * Lays out a horizontal row of icon buttons, one per ExpandableMenuItem, spaced evenly across the
 * menu's width. addItem wraps each item in a new IconButtonWrapper inside a RelativeLayout
 * container and adds that container as a child. It then posts message 100 to the private Handler,
 * which ends in requestLayout. onMeasure rebuilds the visible-item list and computes the shared
 * size and margin fields, and onLayout reads them to place each container, so layout relies on a
 * measure having run first. Button clicks and touches are passed to every registered listener in
 * registration order.
 */
package com.htc.camera.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.htc.camera.LOG;
import com.htc.camera.MessageUtil;
import com.htc.camera.rotate.UIRotation;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.util.ArrayList;
import java.util.List;

public class ExpandableMenu extends ViewGroup {

    // String constants
    private static final String TAG = "ExpandableMenu";

    // Listener Interfaces

    /**
     * Listener for click event of items.
     */
    public interface ItemClickListener {
        void onClick(ExpandableMenuItem item);
    }

    /**
     * Listener for touch event of items.
     */
    public interface ItemTouchListener {
        void onTouch(ExpandableMenuItem item, MotionEvent event);
    }

    // Members
    Handler m_Handler;
    /**
     * Every item passed to addItem, in insertion order; this class never removes entries.
     */
    List<ExpandableMenuItem> m_ItemList;
    /**
     * Subset of m_ItemList whose isVisible() is true. It is rebuilt on each onMeasure and read by
     * onLayout.
     */
    List<ExpandableMenuItem> m_VisibleItemList;
    int m_ItemSize; // The icon size.
    int m_ItemMargin; // The icon margin.
    int m_MenuLeftPadding;
    int m_MenuRightPadding;
    /**
     * Fractional part of the per-side margin that onMeasure drops when it truncates to
     * m_ItemMargin; onLayout adds it back pixel by pixel so the row still spans the width.
     */
    float m_ItemMarginRemainder;
    List<ItemClickListener> m_ListenerList;
    List<ItemTouchListener> m_TouchListenerList;

    // Constructors
    public ExpandableMenu(Context context) {
        super(context);
        initialize();
    }

    public ExpandableMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    // Public methods

    /**
     * Add an item into menu.
     * @param item
     *         The item to be added.
     */
    public void addItem(ExpandableMenuItem item) {
        LOG.V(TAG, "addItem() - start");

        if (item == null) {
            LOG.E(TAG, "addItem() - item is null");
            return;
        }

        m_ItemList.add(item);
        // Must run before addView, because it creates item.iconContainer and binds the item to
        // this menu.
        createNewIconButtonToItem(item);
        addView(item.iconContainer);
        // Layout is requested through the Handler: message 100 reaches onAddingItemFinished, which
        // calls requestLayout.
        MessageUtil.resendMessage(m_Handler, 100);

        LOG.V(TAG, "addItem() - end");
    }

    public void clearAllItemsAnimation() {
        for(int i = 0; i < m_ItemList.size(); i++) {
            clearItemAnimation(m_ItemList.get(i));
        }
    }

    public void clearItemAnimation(ExpandableMenuItem item) {
        if ( null != item ) {
            // Requires that the item went through addItem, since iconButton is only assigned
            // there.
            item.iconButton.clearAnimation();
        }
    }

    /**
     * Get the number of items in menu.
     * @return The number of items.
     */
    public int getItemCount() {
        return this.m_ItemList.size();
    }

    /**
     * Register a click event listener of items.
     * @param listener
     *         The {@link ItemClickListener} to be registered.
     */
    public void registerOnClickListener(ItemClickListener listener) {
        if (listener == null) {
            LOG.E(TAG, "registerOnClickListener() - listener is null");
            return;
        }

        this.m_ListenerList.add(listener);
    }

    /**
     * Register a touch event listener of items.
     * @param listener
     *         The {@link ItemTouchListener} to be registered.
     */
    public void registerOnTouchListener(ItemTouchListener listener) {
        if (listener == null) {
            LOG.E(TAG, "registerOnTouchListener() - listener is null");
            return;
        }

        this.m_TouchListenerList.add(listener);
    }

    /**
     * Set all items to rotate by same duration to surface rotation.
     * The orientation of items will be kept as returned by {@link UIRotation#getSurfaceDegrees()}.
     * @param nextPos
     *         The {@link UIRotation} to be set.
     * @see {@link UIRotation}
     */
    public void setAllItemsOrientation(UIRotation nextPos) {
        for(int i = 0; i < m_ItemList.size(); i++) {
            setItemOrientation(m_ItemList.get(i), nextPos);
        }
    }

    /**
     * Set item to rotate to surface rotation.
     * The orientation of items will be kept as returned by {@link UIRotation#getSurfaceDegrees()}.
     * @param item
     *         The {@link ExpandableMenuItem} to be set.
     * @param nextPos
     *         The {@link UIRotation} to be set.
     * @see {@link UIRotation}
     */
    public void setItemOrientation(ExpandableMenuItem item, UIRotation nextPos) {
        // Defaults to a 400 ms rotation.
        this.setItemOrientation(item, nextPos, 400);
    }

    /**
     * Set item to rotate to surface rotation.
     * The orientation of items will be kept as returned by {@link UIRotation#getSurfaceDegrees()}.
     * @param item
     *         The {@link ExpandableMenuItem} to be set.
     * @param nextPos
     *         The {@link UIRotation} to be set.
     * @param duration
     *         The rotation duration for animation.
     * @see {@link UIRotation}
     */
    public void setItemOrientation(ExpandableMenuItem item, UIRotation nextPos, int duration) {
        if(item == null ||
            nextPos == null){
            return;
        }

        View iconButton = item.iconButton;
        float nextRotation = nextPos.getSurfaceDegrees();
        float preRotation = iconButton.getRotation();

        // Takes the shorter way round: when the angles are more than half a turn apart, one is
        // shifted by 360 so the sweep is at most 180 degrees. From 270 to 0, the start becomes -90
        // and the button turns 90 degrees forward instead of 270 back.
        if (Math.abs(nextRotation - preRotation) > 180) {
            if(nextRotation > preRotation) {
                nextRotation -= 360;
            } else {
                preRotation -= 360;
            }
        }

        ViewPropertyAnimator animator = iconButton.animate();
        // Writes the possibly shifted start angle back before animating. -90 and 270 look the
        // same, but the animator interpolates from this value.
        iconButton.setRotation(preRotation);
        animator.rotation(nextRotation);
        animator.setDuration(duration);
        animator.start();

    }

    /**
     * Enable/Disable touch to all items in the menu.
     * @param enabled
     *         True to enable all of them.
     */
    public void setAllItemsEnabled(boolean enabled) {
        for(int i = 0; i < m_ItemList.size(); i++) {
            m_ItemList.get(i).setEnabled(enabled);
        }
    }

    // Protected methods
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing to place until at least one item exists.
        if(m_ItemList == null || m_ItemList.size() == 0) {
            LOG.E(TAG, "onLayout() - items is null or size is 0");
            return;
        }

        int y = getPaddingTop();
        // Each item occupies a slot of its size plus one margin on either side; x is the left edge
        // of the first slot.
        int x = getPaddingLeft() + m_ItemMargin;
        View child;
        int remainderOffset = 0;
        float remainder = 0.0f;
        for (int i = 0, c = m_VisibleItemList.size(); i < c; i++) {
            child = m_VisibleItemList.get(i).iconContainer;
            // Spread the fractional part of the margins over the items
            remainder += 2.0f * m_ItemMarginRemainder;
            remainderOffset += Math.round(remainder);
            remainder -= Math.round(remainder);
            // With padding 0, margin 10 and size 40, item 1 starts at 10 + 20 + 40 = 70 plus its
            // offset, and its icon is placed at 80.
            int child_start = x + 2 * i * m_ItemMargin + i * m_ItemSize + remainderOffset;

            // A container whose view is GONE or INVISIBLE keeps its slot empty. Its index and the
            // remainder still advance, so later items do not shift.
            if (child.getVisibility() == GONE || child.getVisibility() == INVISIBLE) {
                continue;
            }

            child.layout(child_start + m_ItemMargin, y, child_start + m_ItemMargin + m_ItemSize,
                         y + m_ItemSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Measure the width(with margins) which all items need without shrink their icons.
        int totalItemWidth = 0;
        // Indexed by position in m_ItemList, so hidden items leave zero entries.
        int[] itemWidth = new int[m_ItemList.size()];

        // Rebuilt here so that onLayout uses the visible set from the last measure.
        m_VisibleItemList.clear();
        for (int i = 0, c = m_ItemList.size(); i < c; i++) {
            if (!m_ItemList.get(i).isVisible())
                continue;
            m_VisibleItemList.add(m_ItemList.get(i));
            Drawable icon = m_ItemList.get(i).getIconDrawable();
            itemWidth[i] = icon != null ? icon.getIntrinsicWidth() : 0;
            totalItemWidth += itemWidth[i];
        }
        final int itemcount = m_VisibleItemList.size();
        // First pass: spare width is shared among two margins per visible item plus two end
        // margins, using integer division. getMeasuredWidth still holds the width set by the
        // previous measure pass at this point.
        m_ItemMargin = (getMeasuredWidth() - totalItemWidth) / ((itemcount + 1) * 2);
        int defaultItemsize = itemcount > 0 ? (totalItemWidth / itemcount) + m_ItemMargin * 2 : 0;
        //The m_ItemSize is the menu height if the icon size (with margins) exceeds it, otherwise the margin.
        m_ItemSize = defaultItemsize > getMeasuredHeight() ? getMeasuredHeight() : m_ItemMargin;

        // This arises when the spare width is negative. The value is only logged and is still
        // applied below.
        if (m_ItemSize < 0) {
            LOG.W(TAG, "onMeasure() - negative m_ItemSize(" + m_ItemSize + ")");
        }

        float categoryMeasuredWidth = getMeasuredWidth();
        // Second pass recomputes the margin from the chosen size as a float. Width 600, two
        // 100-pixel icons and height 80 give a first margin of 66 and a default size of 232, which
        // exceeds 80, so the size is 80. The margin is then (600 - 160) / 6 = 73.33, stored as 73
        // with a 0.33 remainder.
        float f_itemmargin = (categoryMeasuredWidth - (m_ItemSize * itemcount))
                / ((itemcount + 1) * 2);
        m_ItemMargin = (int) f_itemmargin;
        m_ItemMarginRemainder = f_itemmargin - m_ItemMargin;
        int measuredWidth = 0;
        int measuredHeight = 0;
        int childState = 0;

        for (int i = 0, c = m_ItemList.size(); i < c; i++) {
            View child = m_ItemList.get(i).iconContainer;

            if(child.getVisibility() == GONE || child.getVisibility() == INVISIBLE) {
                continue;
            }

            // The container's RelativeLayout.LayoutParams extends MarginLayoutParams, so the cast
            // holds for containers built by createNewIconButtonToItem.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Forces each shown container to an m_ItemSize square, overriding the WRAP_CONTENT it
            // was created with.
            lp.width = m_ItemSize;
            lp.height = m_ItemSize;

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            measuredWidth += childWidth + lp.leftMargin + lp.rightMargin;
            measuredHeight = Math.max(measuredHeight,
                                      childHeight + lp.topMargin + lp.bottomMargin);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        // Only the two end margins are added here. Per-item spacing counts only through the
        // containers' own layout-param margins.
        measuredWidth += m_ItemMargin * 2;
        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());
        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        // Child height state bits are shifted into the height position, because
        // combineMeasuredStates keeps width and height states in separate bits.
        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, childState),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, childState
                        << MEASURED_HEIGHT_STATE_SHIFT));
    }

    // Internal methods

    private void createNewIconButtonToItem(ExpandableMenuItem item)
    {
        ExpandableMenuItem.IconButtonWrapper iconButton = item.new IconButtonWrapper(getContext());
        iconButton.setIconDrawable(item.getIconDrawable());
        // The tag lets onItemClicked map the clicked button back to its item.
        iconButton.setTag(item);
        // The button fills its container, which onMeasure sizes to m_ItemSize.
        iconButton.setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT));
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(v);
            }
        });
        // A title may be text or a string resource id; any other type leaves no content
        // description.
        Object title = item.getTitle();
        if (title != null) {
            if (title instanceof CharSequence) {
                iconButton.setContentDescription((CharSequence) title);
            } else if (title instanceof Integer) {
                iconButton.setContentDescription(getContext().getString((Integer) title));
            }
        }

        // These back-references let the item push enabled, checked, visibility and touch changes
        // to its button and to this menu.
        item.iconButton = iconButton;
        item.iconMenu = this;
        item.iconButton.setEnabled(item.isEnabled());
        item.iconButton.setColorOn(item.isChecked());

        RelativeLayout itemContainer = new RelativeLayout(getContext());
        itemContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        itemContainer.addView(iconButton);
        itemContainer.setVisibility(View.VISIBLE);
        itemContainer.setEnabled(true);
        item.iconContainer = itemContainer;
    }

    /**
     * Codes 100, 101 and 102 come through the Handler; any other code is ignored.
     */
    final void handleMessage(Message msg) {
        switch (msg.what) {
        case 101: // layout inflation check
            onInflatingLayout();
            break;
        case 100: // item added
            onAddingItemFinished();
            break;
        case 102: // redraw
            requestLayout();
            break;
        default:
            break;
        }
    }

    private void initialize() {
        LOG.V(TAG, "initialize() - start");
        // A Handler built without a Looper binds to the constructing thread's Looper, so the menu
        // must be created on a thread that has one, such as the UI thread.
        m_Handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ExpandableMenu.this.handleMessage(msg);
                // Returning true marks every message as handled.
                return true;
            }
        });
        m_ItemList = new ArrayList<ExpandableMenuItem>();
        m_VisibleItemList = new ArrayList<ExpandableMenuItem>();
        m_ListenerList = new ArrayList<ExpandableMenu.ItemClickListener>();
        m_TouchListenerList = new ArrayList<ExpandableMenu.ItemTouchListener>();
        this.setBackground(null);
        m_MenuLeftPadding = m_MenuRightPadding = m_ItemMargin = 0;
        m_ItemMarginRemainder = 0.0f;

        LOG.V(TAG, "initialize() - end");
    }

    void notifyItemTouched(ExpandableMenuItem item, MotionEvent event) {
        for (int i = 0; i < this.m_TouchListenerList.size(); i++) {
            this.m_TouchListenerList.get(i).onTouch(item, event);
        }
    }

    private void onAddingItemFinished() {
        LOG.V(TAG, "onAddingItemFinished() - start");

        requestLayout();

        LOG.V(TAG, "onAddingItemFinished() - end");
    }

    private void onInflatingLayout() {
        LOG.V(TAG, "onInflatingLayout() - start");

        // Zero width and height means no layout has happened yet, so the check is queued again
        // until the view has a size.
        if (getWidth() == 0 && getHeight() == 0) {
            LOG.V(TAG, "onInflatingLayout() - layout hasn't been inflated, keep trying");
            MessageUtil.resendMessage(m_Handler, 101);
        } else {
            LOG.V(TAG, "onInflatingLayout() - size = " + getWidth() + "x"
                    + getHeight());
            updateItemsPosition();
        }

        LOG.V(TAG, "onInflatingLayout() - end");
    }

    final void onItemClicked(View view) {
        // The tag was set in createNewIconButtonToItem.
        ExpandableMenuItem clickedItem = (ExpandableMenuItem) view.getTag();

        for (int i = 0; i < this.m_ListenerList.size(); i++) {
            this.m_ListenerList.get(i).onClick(clickedItem);
        }
    }

    private void updateItemsPosition()
    {
        LOG.V(TAG, "updateItemsPosition() - start");

        if(m_ItemList == null || m_ItemList.size() == 0) {
            LOG.E(TAG, "updateItemsPosition() - items is null or size is 0");
            return;
        }

        final int itemcount = m_ItemList.size();
        int total_w = 0;
        int item_w = 0;
        int gap_w = 0;

        for (int i = 0; i < itemcount; i++) {
            Drawable icon = m_ItemList.get(i).getIconDrawable();
            total_w += icon.getIntrinsicWidth();
        }

        // Unlike onMeasure, this uses the current size, all items, and two margins per item with
        // no extra end pair. Width 600, two 100-pixel icons and height 80 give margin 100 and item
        // width 300, hence size 80, then margin (600 - 160) / 4 = 110.
        gap_w = getWidth() - total_w;
        m_ItemMargin = gap_w / (itemcount * 2);
        item_w = (total_w / (itemcount)) + m_ItemMargin * 2;
        m_ItemSize = (item_w > getHeight()) ? getHeight() : m_ItemMargin;
        m_ItemMargin = (getWidth() - (m_ItemSize * itemcount)) / (itemcount * 2);
        LOG.V(TAG, "updateItemsPosition() - m_ItemSize = " + m_ItemSize + ", itemMargin = " + m_ItemMargin);
        HtcIconButton btn = null;
        MarginLayoutParams margin = null;

        // Sizes and margins are applied to each button's params inside its container, not to the
        // container itself.
        for (int i = 0; i < m_ItemList.size(); i++) {
            btn = m_ItemList.get(i).iconButton;
            margin = (MarginLayoutParams) btn.getLayoutParams();
            margin.setMargins(m_ItemMargin, 0, m_ItemMargin, 0);
            margin.width = m_ItemSize;
            margin.height = m_ItemSize;
            btn.setLayoutParams(margin);
            btn.requestLayout();
        }

        LOG.V(TAG, "updateItemsPosition() - end");
    }
}
