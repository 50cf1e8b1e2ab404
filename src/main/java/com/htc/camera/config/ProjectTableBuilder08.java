/*
 * Wraps the PassThroughTableBuilder.create result under the given id and version. It then enables
 * RAW photo and 720p split-capture recording and disables split video in split-capture mode before
 * completing the table.
 */
package com.htc.camera.config;

final class ProjectTableBuilder08 extends PassThroughTableBuilder {
    ProjectTableBuilder08() {
        super(8702,
                5020,
                5022);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        // Uses the two-argument set here, where several other builders pass
        // FeatureType.TRANSPARENT for this key.
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.set(FeatureTable.DISABLE_SPLITVIDEO_IN_SPLITCAPTUREMODE,true);
        prototype.complete();
        return prototype;
    }
}
