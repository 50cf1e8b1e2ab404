/*
 * Runs an orientation update once an animation finishes. The callback, view and orientation are
 * fixed when the listener is built, and start and repeat events are ignored.
 */
package com.htc.camera;

import android.view.View;
import android.view.animation.Animation;

final class OrientationAnimationEndListener implements Animation.AnimationListener {
    final ViewAnimations.OrientationUpdateListener callback;
    final int orientation;
    final View view;

    OrientationAnimationEndListener(ViewAnimations.OrientationUpdateListener callback, View view, int orientation) {
        this.callback = callback;
        this.view = view;
        this.orientation = orientation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Passes the captured view and orientation to the callback. A null callback would throw
        // here, at the moment the animation ends.
        this.callback.updateOrientation(this.view, this.orientation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
