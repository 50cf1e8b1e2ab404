/*
 * Builds on BaseFeatureBuilder, whose create hands the prototype back unchanged, so this is a
 * fresh copy under the given id and version. It enables RAW photo and adjusts the dual-lens,
 * live-makeup, split-video and panorama settings, then enables battery temperature control before
 * completing the copy.
 */
package com.htc.camera.config;

import com.htc.camera.CameraMode;
import com.htc.camera.Resolution;

final class ProjectTableBuilder06 extends BaseFeatureBuilder {
    ProjectTableBuilder06() {
        // Sends 8713 as the BaseFeatureBuilder id and 2120, 2110 and 2112 as extends_.
        // ProjectTableBuilder16 lists 8713 among its own extends_.
        super(8713,
                2120,
                2110,
                2112);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(super.create(prototype, id, version), id, version);
        prototype.set(FeatureTable.CAN_ENABLE_RAW_PHOTO, true, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.DISABLE_DUAL_LENS_IN_PANORAMA_MODE, true, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.DISABLE_LIVE_MAKEUP_IN_4K2K_FRONTCAM_RECORDING, true);
        prototype.set(FeatureTable.DISABLE_SPLITVIDEO_IN_SPLITCAPTUREMODE, true);
        prototype.set(FeatureTable.IS_PANORAMA_PLUS_SCENE_NEEDED, true, FeatureTable.FeatureType.TRANSPARENT);
        // A 1280x720 resolution gives the 16:9 ratio named in its label, since 1280/720 ≈ 1.78 ≈
        // 16/9.
        prototype.set(FeatureTable.FIXED_PHOTO_RESOLUTION_IN_PANORAMA_PLUS, new Resolution(1280, 720, 0, 0, "PHOTO_16_9_1280_720", CameraMode.Photo), FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.SENSOR_SAMPLING_RATE_IN_PAN360, 1, FeatureTable.FeatureType.TRANSPARENT);

        // Set without FeatureType.TRANSPARENT, like the live-makeup and split-video keys above.
        prototype.set(FeatureTable.ENABLE_BATTERY_TEMPERATURE_CONTROL, true);
        prototype.complete();
        return prototype;
    }
}
