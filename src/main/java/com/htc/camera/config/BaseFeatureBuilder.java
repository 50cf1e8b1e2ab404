/*
 * Supplies a create that returns the prototype untouched, so subclasses calling super.create get
 * their own argument back.
 */
package com.htc.camera.config;

public abstract class BaseFeatureBuilder extends FeatureTableBuilder {
    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        return prototype;
    }

    protected BaseFeatureBuilder(int id, int... extends_) {
        super(id, extends_);
    }
}
