package com.htc.camera.gl.animation;

import com.htc.camera.gl.ModelBase;

/**
 * Describes an Animation targetting to a Model.
 */
public abstract class ModelAnimation extends Animation {
    private ModelBase m_Model;

    /**
     * Initializes a new instance of ModelAnimation class.
     * @param model The affecting model.
     */
    protected ModelAnimation(ModelBase model) {
        // A model is required, so subclasses can use getModel() without a null check.
        if (model == null)
            throw new IllegalArgumentException("No target model");

        m_Model = model;
    }

    public ModelBase getModel(){
        return m_Model;
    }

    @Override
    protected void onUpdate(long duration, long elapsed, float progress) {
        // Forwards to the overload that receives the target model.
        this.onUpdate(m_Model, duration, elapsed, progress);
    }

    /**
     * Update the affecting object to the state represented by the progress.
     * Wont be called before started.
     * @param model The affecting object.
     * @param duration Total duration in MS.
     * @param elapsed Elapsed duration since started in MS.
     * @param progress The progress ratio between 0.0 and 1.0, according to the elapsed time.
     */
    protected abstract void onUpdate(ModelBase model, long duration, long elapsed, float progress);
}
