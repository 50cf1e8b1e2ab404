/*
 * Copies the prototype, which BaseFeatureBuilder.create returns unchanged, under the given id and
 * version. It enables RAW photo and 720p split-capture recording, caps front preview at 1280x720,
 * makes split-capture duration infinite and sets the Pan360 sensor sampling rate to 1 before
 * completing the copy.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ProjectTableBuilder10 extends BaseFeatureBuilder {
    ProjectTableBuilder10() {
        // Passes id 8650, with 8652, 8654, 8656 and 8658 as extends_.
        super(8650,
                8652,
                8654,
                8656,
                8658);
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
