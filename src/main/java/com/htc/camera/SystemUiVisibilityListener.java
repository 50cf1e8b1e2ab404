package com.htc.camera;

import android.view.View;

/**
 * An implementation for {@link View.OnSystemUiVisibilityChangeListener}.
 * It schedules hiding the navigation bar again once it becomes visible.
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Constructor for class SystemUiVisibilityListener
     *
     * @param camera the instance of HTCCamera.
     */
    SystemUiVisibilityListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only when the navigation bar is shown and no handle asks to keep it shown is message
        // 10500 sent again, 3000 ms later.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && this.camera.mShowNavigationBarHandles.size() == 0) {
            MessageUtil.resendMessageDelayed(this.camera.mUIHandler, 10500, 3000L);
        }
    }

    private final HTCCamera camera;
}
