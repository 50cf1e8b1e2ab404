/*
 * Copies the prototype, which BaseFeatureBuilder.create returns unchanged, under the given id and
 * version. It turns UFOCUS off, enables human joint and the action-screen postview disable, sets
 * DISABLE_ZSL_IN_DUAL_CAMERA to false, and makes split-capture duration infinite.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ProjectTableBuilder09 extends BaseFeatureBuilder {
    ProjectTableBuilder09() {
        // Passes id 0, with 5202, 5204 and 5200 as extends_.
        super(0,
                5202,
                5204,
                5200);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.CAN_ENABLE_UFOCUS, false);
        prototype.set(FeatureTable.CAN_ENABLE_HUMAN_JOINT, true);
        prototype.set(FeatureTable.DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN, true);
        prototype.set(FeatureTable.DISABLE_ZSL_IN_DUAL_CAMERA, false);
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE);
        prototype.complete();
        return prototype;
    }
}
