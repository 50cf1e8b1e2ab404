/*
 * Copies the prototype, which BaseFeatureBuilder.create returns unchanged, under the given id and
 * version. It sets the same six keys as ProjectTableBuilder10: RAW photo, 720p split capture,
 * 1280x720 front preview, infinite split-capture duration and Pan360 sampling rate 1.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ProjectTableBuilder16 extends BaseFeatureBuilder {
    ProjectTableBuilder16() {
        // Passes id 0 with seven extends_ values, the first being 8713, which is
        // ProjectTableBuilder06's id.
        super(0,
                8713,
                8714,
                8710,
                8712,
                8718,
                8716,
                8711);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.DEFAULT_720P_SPLIT_CAPTURE_RECORDING, true);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.SENSOR_SAMPLING_RATE_IN_PAN360, 1, FeatureTable.FeatureType.TRANSPARENT);
        prototype.complete();
        return prototype;
    }
}
