package com.htc.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * An implementation for {@link View.OnTouchListener}.
 * It shows the navigation bar when the navigation bar stub is touched.
 */
class NavigationBarTouchListener implements View.OnTouchListener {

    /**
     * Constructor for class NavigationBarTouchListener
     *
     * @param camera the instance of HTCCamera.
     */
    NavigationBarTouchListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The stub counts as touched until ACTION_UP or ACTION_CANCEL arrives.
        this.camera.mIsTouchingNavigationBarStub = !(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL);
        if (this.camera.checkNavigationBarTransientFlagValue()) {
            // The transient flag is set on the decor view, and the posted runnable resets it after
            // this touch is handled.
            this.camera.getWindow().getDecorView().setSystemUiVisibility(this.camera.getWindow().getDecorView().getSystemUiVisibility() | HTCCamera.NAVIGATION_BAR_TRANSIENT);
            this.camera.getWindow().getDecorView().post(this.camera.mResetForceHideNavigationRunnable);
        }
        // Clearing HIDE_NAVIGATION shows the bar. True is returned so the touch is consumed.
        this.camera.mRootLayout.setSystemUiVisibility(this.camera.mRootLayout.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        return true;
    }

    private final HTCCamera camera;
}
