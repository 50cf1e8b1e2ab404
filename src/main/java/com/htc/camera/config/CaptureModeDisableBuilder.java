/*
 * Gives three projects a completed table that turns off four capture modes, each as TRANSPARENT,
 * so only this table reports them and any table built over it looks past them to its ancestors.
 */
package com.htc.camera.config;

/*package*/ final class CaptureModeDisableBuilder extends FeatureTableBuilder {

	CaptureModeDisableBuilder() {
		// Parent 0 can never be registered, so parentTable arrives as null.
		super(0,
				1078,
				1079,
				1077
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(parentTable, projectId, skuId);
		table.set(FeatureTable.CAN_ENABLE_MANUAL_CAPTURE, false, FeatureTable.FeatureType.TRANSPARENT)
				.set(FeatureTable.CAN_ENABLE_PANORAMA_PLUS, false, FeatureTable.FeatureType.TRANSPARENT)
				.set(FeatureTable.CAN_ENABLE_SPLIT_CAPTURE, false, FeatureTable.FeatureType.TRANSPARENT)
				.set(FeatureTable.CAN_ENABLE_UFOCUS, false, FeatureTable.FeatureType.TRANSPARENT)
				.complete();
		return table;
	}

}
