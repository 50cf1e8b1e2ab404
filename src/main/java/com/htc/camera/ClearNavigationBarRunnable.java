package com.htc.camera;

import android.view.View;

/**
 * Clears the transient navigation bar flag from the decor view.
 */
class ClearNavigationBarRunnable implements Runnable {

    /**
     * Constructor for class ClearNavigationBarRunnable
     *
     * @param camera the instance of HTCCamera.
     */
    ClearNavigationBarRunnable(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // getWindow can be null, so a missing window or decor view skips the work.
        final View decor = null != this.camera.getWindow() ? this.camera.getWindow().getDecorView() : null;
        if (null != decor) {
            // Clears only the transient bit and keeps the other visibility flags.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & (~HTCCamera.NAVIGATION_BAR_TRANSIENT));
        }
    }

    private final HTCCamera camera;
}
