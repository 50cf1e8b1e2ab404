/*
 * Fades a model's opacity linearly with progress from a start value to a target. The start value
 * is either given to the constructor or read from the model when the animation starts.
 */
package com.htc.camera.gl.animation;

import com.htc.camera.gl.ModelBase;

/**
 * Animates the opacity of a model.
 */
public class OpacityAnimation extends ModelAnimation {
    private float m_TargetOpacity;
    private Float m_SourceOpacity;

    private float m_ActualSourceOpacity;

    public OpacityAnimation(ModelBase model, Float sourceOpacity, float targetOpacity) {
        super(model);

        m_SourceOpacity = sourceOpacity;
        m_TargetOpacity = targetOpacity;
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        // A null source means the fade begins at the model's opacity at start time, not at
        // construction.
        if (m_SourceOpacity == null) {
            m_ActualSourceOpacity = this.getModel().getOpacity();
        }
        else {
            m_ActualSourceOpacity = m_SourceOpacity;
            this.getModel().setOpacity(m_ActualSourceOpacity);
        }
    }

    @Override
    protected void onUpdate(ModelBase model, long duration, long elapsed, float progress) {
        // Example: source 0.2, target 1.0 and progress 0.5 give 0.2 + 0.8 × 0.5 = 0.6.
        model.setOpacity(m_ActualSourceOpacity + ((m_TargetOpacity - m_ActualSourceOpacity) * progress));
    }
}
