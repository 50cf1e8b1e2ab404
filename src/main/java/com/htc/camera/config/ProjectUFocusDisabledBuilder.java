/*
 * For ten projects, wraps the table of parent project 1350, built by UFocusDisabledBuilder, in a
 * completed table with UFocus off as TRANSPARENT, which tables built over it, such as those for
 * 1361 and 1362, skip.
 */
package com.htc.camera.config;

public class ProjectUFocusDisabledBuilder extends PassThroughTableBuilder {

	ProjectUFocusDisabledBuilder() {
		super(1350,
				1352,
				1354,
				1356,
				1358,
				1359,
				1360,
				1056,
				1058,
				22030,
				22032
        );
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(super.create(parentTable, projectId, skuId), projectId, skuId);
		table.set(FeatureTable.CAN_ENABLE_UFOCUS, false, FeatureTable.FeatureType.TRANSPARENT);
		table.complete();

		return table;
	}

}
