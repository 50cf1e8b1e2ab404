package com.htc.camera;

import android.view.View;

/**
 * An implementation for {@link View.OnLayoutChangeListener}.
 * It shows or hides the navigation bar shadow depending on the layout bounds.
 */
class NavigationBarLayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * Constructor for class NavigationBarLayoutChangeListener
     *
     * @param camera the instance of HTCCamera.
     */
    NavigationBarLayoutChangeListener(HTCCamera camera) {
        this.camera = camera;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The shadow view can be absent, so each branch checks it for null.
        View navibarShadow = this.camera.mRootLayout.findViewById(R.id.frag_mainbtns);
        // A bottom greater than right shows the shadow, and a smaller bottom hides it. Equal
        // values leave it as it is.
        if (bottom > right) {
            if (null != navibarShadow && View.INVISIBLE == navibarShadow.getVisibility()) {
                navibarShadow.setVisibility(View.VISIBLE);
            }
        } else if (bottom < right) {
            if (null != navibarShadow && View.VISIBLE == navibarShadow.getVisibility()) {
                navibarShadow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private final HTCCamera camera;
}
