/*
 * For six projects, builds a completed table with no parent, since ID 0 never has a builder, that
 * sets three features; SWITCH_ZSL_AT_AP_SIDE is TRANSPARENT, the other two INHERITABLE.
 */
package com.htc.camera.config;

public final class ShutterSoundTableBuilder extends FeatureTableBuilder {

	ShutterSoundTableBuilder() {
		super(0,
				1070,
				1072,
				1073,
				1074,
				1076,
				1071
		);
	}

	@Override
	public FeatureTable create(FeatureTable parentTable, int projectId, int skuId) {
		FeatureTable table = new FeatureTable(parentTable, projectId, skuId);
		table.set(FeatureTable.PLAY_SHUTTER_SOUND_ON_SHUTTER_CALLBACK_IN_SELFIE_COUNTDOWN, true)
				.set(FeatureTable.SWEEPPANORAMA_INPUT_WITH_PREVIEW_SOURCE, true)
				.set(FeatureTable.SWITCH_ZSL_AT_AP_SIDE, true, FeatureTable.FeatureType.TRANSPARENT)
				.complete();
		return table;
	}

}
