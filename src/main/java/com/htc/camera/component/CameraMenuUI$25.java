/*
 * Logs the menu container's X and Y position when an animation starts and when it ends; cancel and
 * repeat are ignored.
 */
package com.htc.camera.component;

import android.animation.Animator;

import com.htc.camera.LOG;

class CameraMenuUI$25 implements Animator.AnimatorListener {
    final CameraMenuUI cameraMenuUI;
    
    CameraMenuUI$25(final CameraMenuUI cameraMenuUI) {
        this.cameraMenuUI = cameraMenuUI;
    }
    
    public void onAnimationCancel(final Animator animator) {
    }
    
    public void onAnimationEnd(final Animator animator) {
        // The position is read at callback time, so this log shows where the animation left the
        // container.
        LOG.V(cameraMenuUI.TAG, "onAnimationEnd - " + cameraMenuUI.m_CameraMenuContainer.getX() + "," + cameraMenuUI.m_CameraMenuContainer.getY());
    }
    
    public void onAnimationRepeat(final Animator animator) {
    }
    
    public void onAnimationStart(final Animator animator) {
        LOG.V(cameraMenuUI.TAG, "onAnimationStart - " + cameraMenuUI.m_CameraMenuContainer.getX() + "," + cameraMenuUI.m_CameraMenuContainer.getY());
    }
}
