/*
 * For projects 1361 and 1362, wraps the table of parent project 1356, which
 * ProjectUFocusDisabledBuilder builds, and switches UFocus off as a TRANSPARENT entry.
 */
package com.htc.camera.config;

public class DualLensUFocusBuilder extends PassThroughTableBuilder {

	DualLensUFocusBuilder() {
		super(1356,
				1361,
				1362
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
		table.set(FeatureTable.CAN_ENABLE_UFOCUS, false, FeatureTable.FeatureType.TRANSPARENT).complete();

		return table;
	}

}
