/*
 * For projects 13422 and 13420, stacks a completed table over the base builder's table that
 * enables UFocus, caps front preview at 1280 by 720 as two Integer features, and makes
 * split-capture recording unlimited.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class FrontPreviewSizeTableBuilder extends BaseFeatureBuilder {

    FrontPreviewSizeTableBuilder() {
        super(0,
                13422,
                13420
        );
    }

    @Override
    public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
        FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
        table.set(FeatureTable.CAN_ENABLE_UFOCUS, true)
                .set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_WIDTH, 1280)
                .set(FeatureTable.MAX_FRONT_CAMERA_PREVIEW_HEIGHT, 720)
                .set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE)
                .set(FeatureTable.NEED_SET_DUAL_LENS_PARAM, true)
                .complete();
        return table;
    }

}
