/*
 * Takes whatever PassThroughTableBuilder.create returns for the prototype and wraps it in a new
 * FeatureTable with the same id and version. It then overrides the split-capture, backlight,
 * manual-scene, front-preview, recording-duration and RAW photo settings, and completes the table.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

public class ProjectTableBuilder02 extends PassThroughTableBuilder {
    /**
     * The constructor is package-private, so only code in com.htc.camera.config can create this
     * public class.
     */
    ProjectTableBuilder02() {
        super(1602,
                1650,
                1652);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.set(FeatureTable.DIFFERENT_MIN_BACKLIGHT_IN_VIDEORECORDING, true);
        prototype.set(FeatureTable.IS_QUERY_MANUAL_SCENE_NEEDED, false, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        // Caps split-capture recording at six minutes, where ProjectTableBuilder04 sets the same
        // key to Duration.INFINITE.
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.fromMinutes(6), FeatureTable.FeatureType.TRANSPARENT );
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true, FeatureTable.FeatureType.TRANSPARENT);
        prototype.complete();
        return prototype;
    }
}
