/*
 * Copies the prototype under the given id and version, then selects OpenGL rendering for preview
 * frames and disables Panorama Plus. It completes the copy and returns it.
 */
package com.htc.camera.config;

import com.htc.camera.viewfinder.PreviewRenderingPolicy;

final class OpenGlPreviewFeatureBuilder extends FeatureTableBuilder {
    OpenGlPreviewFeatureBuilder() {
        // Only -2 is passed, with no further numbers.
        super(-2);
    }

    @Override
    public FeatureTable create(FeatureTable prototype, int id, int version) {
        prototype = new FeatureTable(prototype, id, version);
        // Use OpenGL to render the preview frames
        prototype.set(FeatureTable.CAMERA_PREVIEW_RENDERING_POLICY, PreviewRenderingPolicy.OPENGL);
        prototype.set(FeatureTable.CAN_ENABLE_PANORAMA_PLUS, false);
        prototype.complete();
        return prototype;
    }
}
