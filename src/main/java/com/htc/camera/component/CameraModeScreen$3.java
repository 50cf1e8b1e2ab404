/*
 * Hides the mode icons once the preview is running and ends the capture-mode change. On a change
 * to true it hides the initial-mode icon's parent, then hides the mode icon's parent in one of
 * three ways. Last, it clears m_IsChangingCaptureMode so that CameraModeScreen$1 shows icons
 * again.
 */
package com.htc.camera.component;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.htc.camera.CameraMode;
import com.htc.camera.FeatureConfig;
import com.htc.camera.effect.HdrVideoScene;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

class CameraModeScreen$3 implements PropertyChangedListener<Boolean> {
    final CameraModeScreen cameraModeScreen;

    CameraModeScreen$3(CameraModeScreen cameraModeScreen) {
        this.cameraModeScreen = cameraModeScreen;
    }

    @Override
    public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e) {
        if (e.newValue.booleanValue()) {
            if (this.cameraModeScreen.m_InitialModeImageView != null) {
                this.cameraModeScreen.showUI((View) this.cameraModeScreen.m_InitialModeImageView.getParent(), false, false);
            }
            if (this.cameraModeScreen.m_ModeImageView != null) {
                // In video mode with an HDR video scene, the parent is fading out instead of being
                // hidden at once.
                if (this.cameraModeScreen.getCameraMode() == CameraMode.Video && this.cameraModeScreen.m_EffectManager != null && (this.cameraModeScreen.m_EffectManager.currentVideoScene.getValue() instanceof HdrVideoScene)) {
                    View parentView = (View) this.cameraModeScreen.m_ModeImageView.getParent();
                    // The fade runs only when the parent is currently visible (0 is View.VISIBLE).
                    if (parentView.getVisibility() == 0) {
                        // The alpha goes from fully opaque to transparent, starting after 800 ms
                        // and lasting 700 ms, while the parent is already marked INVISIBLE.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setStartOffset(800);
                        alphaAnimation.setDuration(700);
                        parentView.setVisibility(View.INVISIBLE);
                        // clearAnimation stops any animation already running on the parent before
                        // the fade begins.
                        parentView.clearAnimation();
                        parentView.startAnimation(alphaAnimation);
                    }
                } else if (FeatureConfig.isCMCC()) {
                    // The only difference between these two branches is the third argument to
                    // showUI: false on CMCC builds and true elsewhere.
                    this.cameraModeScreen.showUI((View) this.cameraModeScreen.m_ModeImageView.getParent(), false, false);
                } else {
                    this.cameraModeScreen.showUI((View) this.cameraModeScreen.m_ModeImageView.getParent(), false, true);
                }
            }
            // The flag is cleared only when the preview changes to true; a change to false leaves
            // it untouched.
            this.cameraModeScreen.m_IsChangingCaptureMode = false;
        }
    }
}
