/*
 * Wraps the PassThroughTableBuilder.create result under the given id and version. It enables only
 * 720p split-capture recording, then completes the table.
 */
package com.htc.camera.config;

final class ProjectTableBuilder15 extends PassThroughTableBuilder {
    ProjectTableBuilder15() {
        super(8700,
                8740,
                8730);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.complete();
        return prototype;
    }
}
