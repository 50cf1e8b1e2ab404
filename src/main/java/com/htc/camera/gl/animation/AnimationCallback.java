package com.htc.camera.gl.animation;

public interface AnimationCallback {
    /**
     * Called when this animation started.
     * @param animation This animation.
     */
    public void onStarted(Animation animation);

    /**
     * Called when this animation completed.
     * @param animation This animation.
     */
    public void onCompleted(Animation animation);

    /**
     * Called when this animation cancelled.
     * @param animation This animation.
     */
    public void onCancelled(Animation animation);
}
