// Stand-in for com.htc.lib1.cc.view.viewpager.HtcViewPager of the maker's lib1 common-control
// library (not in the tree): holds every page of its adapter as a child and lays the current one
// over the pager, the others beside it (below it when the orientation is vertical); changing the
// page moves them at once, without animation or swiping. As a pager does, it takes the touches that
// land on it while it has pages, so its touch listener sees the whole gesture.
package com.htc.lib1.cc.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HtcViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private HtcPagerAdapter m_Adapter;
    private final List<Object> m_Items = new ArrayList<Object>();
    private int m_CurrentItem;
    private int m_Orientation = HORIZONTAL;
    private int m_OffscreenPageLimit = 1;
    private OnPageChangeListener m_OnPageChangeListener;

    public HtcViewPager(Context context) {
        super(context);
    }

    public HtcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(HtcPagerAdapter adapter) {
        m_Adapter = adapter;
        m_CurrentItem = 0;
        adapter.attach(this);
        populate();
    }

    public HtcPagerAdapter getAdapter() {
        return m_Adapter;
    }

    /**
     * Every data change destroys and re-instantiates all pages and never asks getItemPosition,
     * unlike ViewPager, which keeps the pages whose position comes back as POSITION_UNCHANGED.
     */
    void populate() {
        for (int i = 0; i < m_Items.size(); i++) {
            m_Adapter.destroyItem(this, i, m_Items.get(i));
        }
        m_Items.clear();
        for (int i = 0; i < m_Adapter.getCount(); i++) {
            m_Items.add(m_Adapter.instantiateItem(this, i));
        }
        if (m_CurrentItem >= m_Items.size()) {
            m_CurrentItem = Math.max(0, m_Items.size() - 1);
        }
        requestLayout();
    }

    public void setOrientation(int orientation) {
        m_Orientation = orientation;
        requestLayout();
    }

    /**
     * The limit is only stored here, and every page is instantiated at once, while ViewPager keeps
     * just this many pages on each side of the current one.
     */
    public void setOffscreenPageLimit(int limit) {
        m_OffscreenPageLimit = limit;
    }

    public int getOffscreenPageLimit() {
        return m_OffscreenPageLimit;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        m_OnPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return m_CurrentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and only onPageSelected fires, whereas ViewPager also reports
     * onPageScrolled and onPageScrollStateChanged as it moves to the new page.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (m_Adapter == null || item < 0 || item >= m_Adapter.getCount() || item == m_CurrentItem) {
            return;
        }
        m_CurrentItem = item;
        requestLayout();
        if (m_OnPageChangeListener != null) {
            m_OnPageChangeListener.onPageSelected(item);
        }
    }

    private int getPagePosition(View child) {
        for (int i = 0; i < m_Items.size(); i++) {
            if (m_Adapter.isViewFromObject(child, m_Items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_Adapter != null && m_Adapter.getCount() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int offset = getPagePosition(child) - m_CurrentItem;
            int left = getPaddingLeft() + (m_Orientation == HORIZONTAL ? offset * child.getMeasuredWidth() : 0);
            int top = getPaddingTop() + (m_Orientation == VERTICAL ? offset * child.getMeasuredHeight() : 0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
