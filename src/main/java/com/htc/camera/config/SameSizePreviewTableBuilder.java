/*
 * For fifteen projects, stacks a completed table over the base builder's table that sets six
 * features, among them equal preview and video sizes and unlimited split-capture recording.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class SameSizePreviewTableBuilder extends BaseFeatureBuilder {

    SameSizePreviewTableBuilder() {
        super(0,
                4552,
                4550,
                13202,
                13200,
                13204,
                13210,
                13212,
                13214,
                25004,
                25000,
                25002,
                25006,
                25008,
                25010,
                25012
        );
    }

    @Override
    public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
        FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
        // All but ENABE_ZOE are INHERITABLE; ZOE is TRANSPARENT, so a table built over this one
        // skips it and reads an ancestor's value.
        table.set(FeatureTable.CAN_ENABLE_HUMAN_JOINT, false)
                .set(FeatureTable.CAN_ENABLE_MANUAL_CAPTURE, false)
                .set(FeatureTable.DISABLE_ZSL_IN_DUAL_CAMERA, false)
                .set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE)
                .set(FeatureTable.SAME_SIZE_FOR_PREVIEW_AND_VIDEO, true)
                .set(FeatureTable.ENABE_ZOE, true, FeatureTable.FeatureType.TRANSPARENT)
                .complete();
        return table;
    }

}
