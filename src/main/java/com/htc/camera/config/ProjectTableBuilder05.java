/*
 * Copies the prototype under the given id and version and sets two keys as TRANSPARENT entries:
 * infinite split-capture duration and ENABE_ZOE. It then completes the copy.
 */
package com.htc.camera.config;

import com.htc.camera.Duration;

final class ProjectTableBuilder05 extends BaseFeatureBuilder {
    ProjectTableBuilder05() {
        super(13410,
                2100,
                2102);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        // Calling super.create would return the same prototype, so wrapping the prototype directly
        // gives the same result.
        prototype = new FeatureTable(prototype, id, version);
        prototype.set(FeatureTable.MAX_RECORDING_DURATION_IN_SPLIT_CAPTURE, Duration.INFINITE, FeatureTable.FeatureType.TRANSPARENT);
        prototype.set(FeatureTable.ENABE_ZOE, true, FeatureTable.FeatureType.TRANSPARENT);
        prototype.complete();
        return prototype;
    }
}
