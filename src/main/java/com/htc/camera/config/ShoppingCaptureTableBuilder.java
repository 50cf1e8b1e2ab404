/*
 * For five projects, stacks a completed table over the base builder's table that sets seven
 * features, turning off human joint, UFocus and shopping capture mode.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ShoppingCaptureTableBuilder extends BaseFeatureBuilder {

	ShoppingCaptureTableBuilder() {
		super(0,
				13300,
				13304,
				13290,
				13292,
				13302
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
		// Human joint and ZOE are TRANSPARENT; the other five entries are INHERITABLE and visible
		// to any table built over this one.
		table.set(FeatureTable.CAN_ENABLE_HUMAN_JOINT, false, FeatureTable.FeatureType.TRANSPARENT)
				.set(FeatureTable.CAN_ENABLE_UFOCUS, false)
				.set(FeatureTable.DISABLE_POSTVIEW_CALLBACK_IN_ACTION_SCREEN, true)
				.set(FeatureTable.DISABLE_ZSL_IN_DUAL_CAMERA, false)
				.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE)
				.set(FeatureTable.CAN_ENABLE_SHOPPING_CAPTURE_MODE, false)
				.set(FeatureTable.ENABE_ZOE, true, FeatureTable.FeatureType.TRANSPARENT)
				.complete();
		return table;
	}

}
