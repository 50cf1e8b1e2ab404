/*
 * Builds a small-RAM feature table by copying the prototype under the given id and version. It
 * turns UFOCUS and shopping capture off and makes split-capture duration infinite. It enables the
 * small-RAM photo booth, split capture and burst, and disables full-HD video in split-capture
 * mode.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class SmallRamFeatureBuilder extends FeatureTableBuilder {
    SmallRamFeatureBuilder() {
        // Passes -2 followed by seven numbers running from 1200 to 1212 in steps of 2.
        super(-2,
                1200,
                1202,
                1204,
                1206,
                1208,
                1210,
                1212);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(prototype, id, version);
        prototype.set(FeatureTable.CAN_ENABLE_UFOCUS, false);
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE);
        prototype.set(FeatureTable.ENABLE_PHOTO_BOOTH_WITH_SMALL_RAM, true);
        prototype.set(FeatureTable.ENABLE_SPLIT_CAPTUR_WITH_SMALL_RAM, true);
        prototype.set(FeatureTable.ENABLE_BURST_WITH_SMALL_RAM, true);
        prototype.set(FeatureTable.CAN_ENABLE_SHOPPING_CAPTURE_MODE, false);
        // Every key here uses the two-argument set; none is marked FeatureType.TRANSPARENT.
        prototype.set(FeatureTable.DISABLE_FULLHDVIDEO_IN_SPLITCAPTUREMODE, true);
        prototype.complete();
        return prototype;
    }
}
