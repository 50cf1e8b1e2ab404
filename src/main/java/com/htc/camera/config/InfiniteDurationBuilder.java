/*
 * For projects 1400, 1402 and 1404, turns UFocus off and makes split-capture recording unlimited
 * in a completed table over the parent project's table.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

/*package*/ final class InfiniteDurationBuilder extends FeatureTableBuilder {

    InfiniteDurationBuilder() {
        // Parent -2 yields a parent table only if some builder lists -2; otherwise parentTable is
        // null.
        super(-2,
                1400,
                1402,
                1404
        );
    }

    @Override
    public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
        FeatureTable table = new FeatureTable(parentTable, projectId, skuId);
        table.set(FeatureTable.CAN_ENABLE_UFOCUS, false)
                .set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE)
                .complete();
        return table;
    }

}
