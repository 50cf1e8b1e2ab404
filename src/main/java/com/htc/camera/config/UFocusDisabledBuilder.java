/*
 * For project 1350, wraps parent project 1602's table, or null if no builder lists 1602, in a
 * completed table with UFocus off as TRANSPARENT.
 */
package com.htc.camera.config;

public class UFocusDisabledBuilder extends PassThroughTableBuilder {

	UFocusDisabledBuilder() {
		super(1602,
				1350
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
		table.set(FeatureTable.CAN_ENABLE_UFOCUS, false, FeatureTable.FeatureType.TRANSPARENT).complete();

		return table;
	}

}
