package com.htc.camera.component;

import com.htc.lib1.cc.view.viewpager.HtcViewPager;

class CameraMenuUI$22 implements HtcViewPager.OnPageChangeListener {
    final CameraMenuUI this$0;
    
    CameraMenuUI$22(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onPageScrollStateChanged(final int n) {
    }
    
    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
        // Any scroll cancels a pending tap: the delayed 10006 message is dropped and mTapPosition
        // reset to -1, so a swipe never selects a mode.
        this$0.updatePageIndicatorState();
        this$0.removeMessages(this$0, 10006);
        this$0.mTapPosition = -1;
    }
    
    @Override
    public void onPageSelected(final int n) {
    }
}
