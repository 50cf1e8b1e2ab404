/*
 * Wraps the PassThroughTableBuilder.create result under the given id and version. It enables 720p
 * split-capture recording and RAW photo, then completes the table.
 */
package com.htc.camera.config;

final class ProjectTableBuilder11 extends PassThroughTableBuilder {
    ProjectTableBuilder11() {
        // The first argument, 8702, is also passed first by ProjectTableBuilder08.
        super(8702,
                8770);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true);
        prototype.complete();
        return prototype;
    }
}
