/*
 * Wraps the PassThroughTableBuilder.create result under the given id and version. It enables RAW
 * photo as TRANSPARENT, caps front preview at 1280x720, enables 720p split capture, and turns off
 * default video focus lock and the sensor focus indicator.
 */
package com.htc.camera.config;

final class ProjectTableBuilder12 extends PassThroughTableBuilder{
    ProjectTableBuilder12() {
        // Passes 0 and 8703, while ProjectTableBuilder13 passes 0 and 8704.
        super(0, 8703);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.set(FeatureTable.DEFAULT_LOCK_FOCUS_IN_VIDEO, false);
        prototype.set(FeatureTable.SHOW_SENSOR_FOCUS_INDICATOR,false);
        prototype.complete();
        return prototype;
    }
}
