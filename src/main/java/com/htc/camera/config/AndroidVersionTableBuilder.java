/*
 * Builds the table for eight projects by stacking a new completed table over the one
 * BaseFeatureBuilder.create returns, so the six values set here override that table's entries.
 */
package com.htc.camera.config;

import android.os.Build;

import com.htc.camera.Duration;

final class AndroidVersionTableBuilder extends BaseFeatureBuilder {

    AndroidVersionTableBuilder() {
        super(0,
                13410,
                13400,
                13402,
                13406,
                13408,
                13412,
                13411,
                13414
        );
    }

    @Override
    public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
        FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
        // The test is strictly above LOLLIPOP (API 21), so human joint is true from API 22 on;
        // TRANSPARENT hides this entry from any table built over this one.
        table.set(FeatureTable.CAN_ENABLE_HUMAN_JOINT, Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP, FeatureTable.FeatureType.TRANSPARENT)
                .set(FeatureTable.DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN, true)
                .set(FeatureTable.DISABLE_ZSL_IN_DUAL_CAMERA, false)
                .set(FeatureTable.ENABE_ZOE, true, FeatureTable.FeatureType.TRANSPARENT)
                .set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE)
                .set(FeatureTable.CAN_ENABLE_SHOPPING_CAPTURE_MODE, false)
                .complete();
        return table;
    }

}
