/*
 * For projects 1021, 1022 and 1024, builds a parentless completed table with the same three
 * features and types as ShutterSoundTableBuilder; the different order of set() calls does not
 * change the result.
 */
package com.htc.camera.config;

public final class SweepPanoramaTableBuilder extends FeatureTableBuilder {

	SweepPanoramaTableBuilder() {
		super(0,
				1021,
				1022,
				1024
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(parentTable, projectId, skuId);
		table.set(FeatureTable.SWEEPPANORAMA_INPUT_WITH_PREVIEW_SOURCE, true)
				.set(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, true)
				.set(FeatureTable.SWITCH_ZSL_AT_AP_SIDE, true, FeatureTable.FeatureType.TRANSPARENT)
				.complete();
		return table;
	}

}
