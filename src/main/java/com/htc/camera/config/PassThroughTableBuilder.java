/*
 * Hands back the parent table unchanged, which create(int, int) then wraps in an empty completed
 * table; subclasses call super.create to get the parent back.
 */
package com.htc.camera.config;

public abstract class PassThroughTableBuilder extends FeatureTableBuilder {

    protected PassThroughTableBuilder(int parentProjectId, int... projectIds) {
        super(parentProjectId, projectIds);
    }

    @Override
    public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
        return parentTable;
    }

}
