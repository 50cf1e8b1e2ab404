package com.htc.camera.gl.animation;

import com.htc.camera.gl.ModelBase;

/**
 * Fades a model out from fully opaque to transparent.
 */
public class FadeOutAnimation extends OpacityAnimation {
    /**
     * Default duration in MS, the same as the fade of the preview cover in direct output mode.
     */
    private static final long DURATION = 100;

    public FadeOutAnimation(ModelBase model) {
        // Opacity goes from 1 to 0 over 100 ms.
        super(model, 1f, 0f);
        this.setDuration(DURATION);
    }
}
