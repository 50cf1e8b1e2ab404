/*
 * Runs a horizontally scrolling row of icon items that sits between two fixed spacer views, and
 * tracks which item is selected. setItems clears the row and adds the new items.
 * updateVisibleItems then attaches each visible item (setParentView, then inserting its view
 * before the right spacer), and updateSelectedItem adopts the first visible item already flagged
 * as selected. Selection moves both ways: items report their own setSelected through
 * updateSelectedItem(item), and the menu calls setSelected on items for clicks and for
 * setSelectedItem. Each change fires the selected-item listener. After a click or a layout pass,
 * the view scrolls the selected item into view. After dispose, every public method throws
 * IllegalStateException.
 */
package com.htc.camera.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

import java.util.ArrayList;
import java.util.List;

public class IconMenu extends HorizontalScrollView {
    private static final String TAG = "IconMenu";
    private HTCCamera m_Context;
    private LinearLayout m_MainContainer;
    private View m_LeftSpaceView;
    private View m_RightSpaceView;
    private OnItemClickListener m_OnIconMenuClickListener;
    private OnIconMenuLayoutListener m_OnIconMenuLayoutListener;
    private OnSelectedItemChangedListener m_OnIconMenuSelectedItemChangedListener;
    /**
     * Set as the last step of dispose; checkAccessibility and onLayout both test it.
     */
    private boolean m_IsDispose;
    /**
     * Null when nothing is selected; kept in step with the items' own selected flags through
     * updateSelectedItem(item).
     */
    private IconMenuItem m_SelectedItem;
    private ArrayList<IconMenuItem> m_Items;
    /**
     * The items of m_Items whose isVisible was true at the last setItems; only these get a parent
     * and a view in the row. The list is final and refilled in place, so a list obtained from
     * getVisibleItems stays current.
     */
    private final ArrayList<IconMenuItem> m_VisibleItems;
    /**
     * A one-shot scroll position used by the next updateScrolledPosition that has a selected item;
     * only values above zero take effect.
     */
    private int m_InitScrollX;
    private int m_RotationDegree;

    public interface OnIconMenuLayoutListener {
        void onLayout(IconMenu menu);
    }

    public interface OnItemClickListener {
        void onItemClick(IconMenu menu, IconMenuItem lastClickItem, IconMenuItem currentClickItem, int index);
    }

    public interface OnSelectedItemChangedListener {
        void onSelectedItemChanged(IconMenuItem item);
    }

    public IconMenu(Context context) {
        super(context);
        m_Items=new ArrayList<IconMenuItem>();
        m_VisibleItems = new ArrayList<IconMenuItem>();
        m_Context = (HTCCamera) context;
        setupUI();
    }

    /**
     * Only records the item; its view is attached later, in updateVisibleItems.
     */
    private void addItem(IconMenuItem item) {
        checkAccessibility();
        if (m_MainContainer != null) {
            m_Items.add(item);
        }
    }

    /**
     * The guard at the top of the public methods: once disposed it logs and throws, so no caller
     * reaches the nulled container.
     */
    private void checkAccessibility() {
        if (m_IsDispose) {
            LOG.E(TAG, "checkAccessibility() - " + "Already disposed, should not use this object");
            throw new IllegalStateException();
        }
    }

    public void dispose() {
        checkAccessibility();
        if (m_MainContainer != null) {
            // Items are detached first, so their click handlers stop routing back into this menu.
            for (IconMenuItem item : m_Items) {
                item.setParentView(null);
            }
            m_Items.clear();
            m_MainContainer.removeAllViews();
            m_MainContainer = null;
            m_OnIconMenuClickListener = null;
            m_OnIconMenuSelectedItemChangedListener = null;
            // Removes the container itself from this scroll view.
            removeAllViews();
        }
        LOG.V(TAG, "dispose()");
        // Set after the cleanup, so a second dispose call throws at its own checkAccessibility.
        m_IsDispose = true;
    }

    public final List<IconMenuItem> getItems() {
        checkAccessibility();
        // Returns the live list, not a copy; changing it directly skips updateVisibleItems and the
        // view insertion.
        return this.m_Items;
    }

    public IconMenuItem getSelectedItem() {
        checkAccessibility();
        return this.m_SelectedItem;
    }

    public List<IconMenuItem> getVisibleItems() {
        checkAccessibility();
        return this.m_VisibleItems;
    }

    private final void notifySelectedItemChanged() {
        if (m_OnIconMenuSelectedItemChangedListener != null) {
            LOG.V(TAG, "notifySelectedItemChanged()");
            m_OnIconMenuSelectedItemChangedListener.onSelectedItemChanged(m_SelectedItem);
        }
    }

    private void notifyIconMenuLayout() {
        if (m_OnIconMenuLayoutListener != null) {
            m_OnIconMenuLayoutListener.onLayout(this);
        }
    }

    /**
     * When both items are visible, deselecting the old item re-enters updateSelectedItem(item),
     * which clears m_SelectedItem and notifies. Selecting the clicked item re-enters again and
     * makes it m_SelectedItem, so one click can fire the selection listener twice before the click
     * listener gets the previous item. Clicking the already selected item only rescrolls and
     * reports the click.
     */
    public void onIconMenuClick(IconMenuItem clickedItem) {
        checkAccessibility();
        IconMenuItem oldSelectedItem = m_SelectedItem;
        if (m_SelectedItem != clickedItem) {
            if (m_SelectedItem != null) {
                m_SelectedItem.setSelected(false);
            }
            clickedItem.setSelected(true);
        }
        updateScrolledPosition();
        if (m_OnIconMenuClickListener != null) {
            // The index argument receives clickedItem.getId(), not the item's position in the row.
            m_OnIconMenuClickListener.onItemClick(this, oldSelectedItem, clickedItem, clickedItem.getId());
        }
    }

    public void setInitialScrollPosition(int x) {
        checkAccessibility();
        this.m_InitScrollX = x;
    }
    public void setItems(List<IconMenuItem> items) {
        checkAccessibility();
        if (m_Items.size() > 0) {
            if (m_MainContainer != null) {
                // Child 0 and the last child are the spacers, so this removes everything between
                // them; for example, 5 children (spacer, three items, spacer) removes 3 views
                // starting at index 1.
                m_MainContainer.removeViews(1, m_MainContainer.getChildCount() - 2);
            }
            for (IconMenuItem item : m_Items) {
                item.setParentView(null);
            }
            m_Items.clear();
        }
        if (items != null) {
            for (IconMenuItem item : items) {
                addItem(item);
            }
        }
        // The order matters: visible items must be listed and attached before updateSelectedItem
        // scans them.
        updateVisibleItems();
        updateSelectedItem();
    }
    /**
     * Only items currently visible are rotated; each of them already has its icon button, because
     * updateVisibleItems gave it a parent.
     */
    public void setItemRotation(int degree) {
        checkAccessibility();
        this.m_RotationDegree = degree;
        if (m_VisibleItems.size() > 0) {
            for (IconMenuItem item : m_VisibleItems) {
                item.setRotationDegree(this.m_RotationDegree);
            }
        }
    }
   public void setOnIconMenuClickListener(OnItemClickListener listener) {
        checkAccessibility();
        this.m_OnIconMenuClickListener = listener;
    }

    public void setOnIconMenuLayoutListener(OnIconMenuLayoutListener listener) {
        checkAccessibility();
        this.m_OnIconMenuLayoutListener = listener;
    }

    public void setOnIconMenuSelectedItemChangedListener(OnSelectedItemChangedListener listener) {
        checkAccessibility();
        LOG.V(TAG, "setOnIconMenuSelectedItemChangedListener() - Set listener");
        this.m_OnIconMenuSelectedItemChangedListener = listener;
    }

    /**
     * Handles three transitions: none to an item, an item to none, and one item to another;
     * passing the current item, or null when nothing is selected, does nothing. The new item is
     * assigned before its flag is set, so the re-entrant updateSelectedItem(item) call is a no-op
     * and the final notify reports it. Deselecting a visible old item also re-enters and may
     * notify as well.
     */
    public void setSelectedItem(IconMenuItem selectedItem) {
        checkAccessibility();
       boolean update=false;
       if (m_SelectedItem == null ) {
            if (selectedItem != null) {
                m_SelectedItem = selectedItem;
                m_SelectedItem.setSelected(true);
                update=true;
            }
       }
       else
           if (selectedItem == null){
               m_SelectedItem.setSelected(false);
               m_SelectedItem = null;
               update=true;
           }
            else
            if (m_SelectedItem != selectedItem) {
                m_SelectedItem.setSelected(false);
                m_SelectedItem = selectedItem;
                m_SelectedItem.setSelected(true);
                update=true;
            }
        if (update) notifySelectedItemChanged();
    }


    /**
     * Runs once, from the constructor. Two square spacers, sized from a dimension resource, leave
     * an item-sized blank at each end of the row. The scroll bar and overscroll effect are off and
     * the fading edges are on.
     */
    private void setupUI() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        m_LeftSpaceView = new View(m_Context);
        m_RightSpaceView = new View(m_Context);
        int itemWidth = m_Context.getResources().getDimensionPixelSize(2131231169);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        m_MainContainer = new LinearLayout(m_Context);
        m_MainContainer.setPadding(0, 0, 0, 0);
        m_MainContainer.addView(m_LeftSpaceView, 0, layoutParams);
        m_MainContainer.addView(m_RightSpaceView, layoutParams);
        // -2 is WRAP_CONTENT, so the container widens with its items past the view width, which
        // creates the scroll range.
        addView(m_MainContainer, new FrameLayout.LayoutParams(-2, -2));
    }

    public void updateScrolledPosition() {
        checkAccessibility();
        if (m_SelectedItem != null) {
            float visibleWidth = (float) getWidth();
            float scrollX = (float) getScrollX();
            boolean hasInitScroll = false;
            // Consumed once: the stored position replaces the current scroll offset for this call
            // and is reset to 0.
            if (m_InitScrollX > 0) {
                scrollX = m_InitScrollX;
                m_InitScrollX = 0;
                hasInitScroll = true;
            }
            float selectedItemWidth = (float) m_SelectedItem.getWidth();
            float selectedItemX = m_SelectedItem.getView().getX();
            // Scroll targets keep a margin of 1.2 item widths, for example 120 px for a 100 px
            // item.
            float delta = 1.2F * selectedItemWidth;
            LOG.V(TAG, "updateScrolledPosition() - scrollX:", Float.valueOf(scrollX), " itemX:", Float.valueOf(selectedItemX));
            // An item starting left of the visible area is scrolled to its x minus the margin; for
            // example, an item at 300 with scrollX 400 and width 100 scrolls to 180.
            if (selectedItemX < scrollX) {
                smoothScrollTo((int) (selectedItemX - delta), 0);
            } else if (selectedItemX > scrollX + visibleWidth - selectedItemWidth) {
                smoothScrollTo((int) (selectedItemX + selectedItemWidth + delta - visibleWidth), 0);
            } else if (hasInitScroll) {
                scrollTo((int) scrollX, 0);
            }
        }
    }

    /**
     * Called from an item's setSelected after its flag changes, and mirrors that flag into
     * m_SelectedItem. Items not in m_VisibleItems are ignored. A newly selected item deselects the
     * previous one, which re-enters here, clears the field and notifies, before the new item is
     * assigned; this keeps at most one item selected.
     */
    public void updateSelectedItem(IconMenuItem item) {
        checkAccessibility();
        boolean update = false;
        if (m_VisibleItems.contains(item)) {
            if (item.isSelected()) {
                if (item != m_SelectedItem) {
                    if (m_SelectedItem != null) {
                        m_SelectedItem.setSelected(false);
                    }
                    m_SelectedItem = item;
                    update = true;
                    LOG.V(TAG, "updateSelectedItem(item) - New title:", m_SelectedItem.getTitle());
                }
            } else if (item == m_SelectedItem) {
                m_SelectedItem = null;
                update = true;
                LOG.V(TAG, "updateSelectedItem(item) - Clear selected item");
            }
        }
        if (update)
            notifySelectedItemChanged();
    }

    /**
     * Used after setItems to adopt the first visible item whose flag was already set, for example
     * one marked selected before it had a parent, when setSelected had no menu to report to.
     */
    private void updateSelectedItem() {
        checkAccessibility();
        boolean update = false;
        if (m_VisibleItems.size() > 0) {
            for (IconMenuItem item : m_VisibleItems) {
                if (item.isSelected() && m_SelectedItem != item) {
                    m_SelectedItem = item;
                    update = true;
                    LOG.V(TAG, "updateSelectedItem() - New title:", m_SelectedItem.getTitle());
                    break;
                }
            }
        }
        if (update) notifySelectedItemChanged();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped after dispose, since updateScrolledPosition would throw from checkAccessibility
        // during a late layout pass.
        if (!m_IsDispose) {
            notifyIconMenuLayout();
            updateScrolledPosition();
        }
    }

    private final void updateVisibleItems() {
        checkAccessibility();
        m_VisibleItems.clear();
        if (m_Items.size() > 0) {
            for (IconMenuItem item : m_Items) {
                if (item.isVisible()) {
                    m_VisibleItems.add(item);
                }
            }
        }
        // setParentView must come first, because it builds the view that getView returns.
        // Inserting at childCount - 1 places each item just before the right spacer and keeps the
        // list order.
        for (IconMenuItem item : m_VisibleItems) {
            item.setParentView(this);
            m_MainContainer.addView(item.getView(), m_MainContainer.getChildCount() - 1);
        }
    }
}
