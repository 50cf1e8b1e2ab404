package com.htc.camera.component;

import android.animation.Animator;

import com.htc.camera.LOG;

class CameraMenuUI$25 implements Animator.AnimatorListener {
    final CameraMenuUI this$0;
    
    CameraMenuUI$25(final CameraMenuUI this$0) {
        this.this$0 = this$0;
    }
    
    public void onAnimationCancel(final Animator animator) {
    }
    
    public void onAnimationEnd(final Animator animator) {
        // Logs the container position at start and end for tracing the menu animation only.
        LOG.V(this$0.TAG, "onAnimationEnd - " + this$0.m_CameraMenuContainer.getX() + "," + this$0.m_CameraMenuContainer.getY());
    }
    
    public void onAnimationRepeat(final Animator animator) {
    }
    
    public void onAnimationStart(final Animator animator) {
        LOG.V(this$0.TAG, "onAnimationStart - " + this$0.m_CameraMenuContainer.getX() + "," + this$0.m_CameraMenuContainer.getY());
    }
}
