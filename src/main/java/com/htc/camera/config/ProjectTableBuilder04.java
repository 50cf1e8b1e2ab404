/*
 * Wraps the PassThroughTableBuilder.create result in a new FeatureTable with the same id and
 * version. It then sets the split-capture, backlight, manual-scene and front-preview keys the same
 * way ProjectTableBuilder02 does, and completes the table.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

public class ProjectTableBuilder04 extends PassThroughTableBuilder {
    ProjectTableBuilder04() {
        // Passes 0 first and then 1600 and 1602, where 1602 is the first argument of
        // ProjectTableBuilder02.
        super(0,
                1600,
                1602);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.set(FeatureTable.DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING, true);
        prototype.set(FeatureTable.IS_QUERY_MANUAL_SCENE_NEEDED, false, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        // Unlike ProjectTableBuilder02, split-capture duration is unbounded here and
        // CAN_ENABLE_RAW_PHOTO is left alone.
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE, FeatureTable.FeatureType.TRANSPARENT);
        prototype.complete();
        return prototype;
    }
}
