/*
 * Wraps the PassThroughTableBuilder.create result under the given id and version. It sets the same
 * keys as ProjectTableBuilder12, except that RAW photo uses the two-argument set without
 * FeatureType.TRANSPARENT.
 */
package com.htc.camera.config;

final class ProjectTableBuilder13 extends PassThroughTableBuilder {
    ProjectTableBuilder13() {
        super(0, 8704);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);    //1280x720
        prototype.set(FeatureTable.DEFAULT_LOCK_FOCUS_IN_VIDEO, false);
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        prototype.set(FeatureTable.SHOW_SENSOR_FOCUS_INDICATOR,false);
        prototype.complete();
        return prototype;
    }
}
