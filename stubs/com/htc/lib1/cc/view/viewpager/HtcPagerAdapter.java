// Stand-in for com.htc.lib1.cc.view.viewpager.HtcPagerAdapter of the maker's lib1 common-control
// library (not in the tree): supplies the pages of an HtcViewPager.
package com.htc.lib1.cc.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

public abstract class HtcPagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private HtcViewPager m_Pager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        if (m_Pager != null) {
            m_Pager.populate();
        }
    }

    void attach(HtcViewPager pager) {
        m_Pager = pager;
    }
}
