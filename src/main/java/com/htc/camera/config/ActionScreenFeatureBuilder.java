/*
 * Builds an action-screen feature table by copying the prototype under the caller's id and
 * version. It turns UFOCUS off, disables the action-screen postview callback, caps front-camera
 * preview at 1280x720 and sets split-capture recording duration to Duration.INFINITE. It then
 * completes the copy and returns it.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ActionScreenFeatureBuilder extends FeatureTableBuilder {
    ActionScreenFeatureBuilder() {
        // Passes -2 followed by four numbers to the FeatureTableBuilder constructor.
        super(-2,
                1506,
                1500,
                1502,
                1504);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(prototype, id, version);
        prototype.set(FeatureTable.CAN_ENABLE_UFOCUS, false);
        prototype.set(FeatureTable.DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN, true);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280);
        prototype.set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720);
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE);
        prototype.complete();
        return prototype;
    }
}
