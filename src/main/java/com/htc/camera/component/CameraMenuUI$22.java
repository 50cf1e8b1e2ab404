package com.htc.camera.component;

import com.htc.lib1.cc.view.viewpager.HtcViewPager;

class CameraMenuUI$22 implements HtcViewPager.OnPageChangeListener {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$22(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    @Override
    public void onPageScrollStateChanged(final int n) {
    }
    
    @Override
    public void onPageScrolled(final int n, final float n2, final int n3) {
        // Every scroll update refreshes the page indicator, drops pending 10006 messages and
        // clears the tapped position, so a swipe never turns into a mode tap.
        cameraMenuUI.updatePageIndicatorState();
        cameraMenuUI.removeMessages(cameraMenuUI, 10006);
        // -1 marks that no tap is pending, so the release branch in CameraMenuUI$23, which needs
        // mTapPosition >= 0, selects no mode.
        cameraMenuUI.mTapPosition = -1;
    }
    
    @Override
    public void onPageSelected(final int n) {
    }
}
