/*
 * Wraps the PassThroughTableBuilder.create result under the given id and version. Four keys are
 * set as TRANSPARENT: manual-scene querying off, infinite split-capture duration and
 * front-camera-first in human joint off. Front preview is also capped at 1280x720.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ProjectTableBuilder14 extends PassThroughTableBuilder {
    ProjectTableBuilder14() {
        // 8700 and 8702 are the first arguments of ProjectTableBuilder15 and of
        // ProjectTableBuilder08 and ProjectTableBuilder11.
        super(0,
                8700,
                8702);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.IS_QUERY_MANUAL_SCENE_NEEDED, false, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.OPEN_FRONT_CAMERA_FIRST_IN_HUMAN_JOINT, false, FeatureTable.FeatureType.TRANSPARENT);
        prototype.complete();
        return prototype;
    }
}
