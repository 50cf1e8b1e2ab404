/*
 * For projects 13500 and 13502, stacks a completed table over the base builder's table that sets
 * six features; all use the default INHERITABLE type, so any table built over this one sees them.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class HumanJointTableBuilder extends BaseFeatureBuilder {

	HumanJointTableBuilder() {
		super(0,
				13500,
				13502
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
		table.set(FeatureTable.CAN_ENABLE_UFOCUS, false)
				.set(FeatureTable.DISABLE_ZSL_IN_DUAL_CAMERA, false)
				.set(FeatureTable.CAN_ENABLE_HUMAN_JOINT, true)
				.set(FeatureTable.DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN, true)
				.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE)
				.set(FeatureTable.CAN_ENABLE_SHOPPING_CAPTURE_MODE, false)
				.complete();
		return table;
	}
}
