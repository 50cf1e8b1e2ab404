package com.htc.camera;

import com.htc.lib1.cc.util.HtcCommonUtil;

/**
 * ThemeUpdateRunnable.
 * Notifies the theme change through HtcCommonUtil and updates the application theme.
 */
class ThemeUpdateRunnable implements Runnable {

    /**
     * Constructor for class ThemeUpdateRunnable
     *
     * @param camera the instance of HTCCamera.
     * @param app the instance of CameraApplication.
     */
    ThemeUpdateRunnable(HTCCamera camera, CameraApplication app) {
        this.camera = camera;
        this.app = app;
    }

    @Override
    public void run() {
        // The change is sent through HtcCommonUtil with type 4 before the application theme is
        // updated.
        HtcCommonUtil.notifyChange(this.camera, 4);
        this.app.updateTheme();
    }

    private final HTCCamera camera;
    private final CameraApplication app;
}
