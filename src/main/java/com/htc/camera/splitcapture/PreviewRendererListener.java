/*
 * Bridges the viewfinder's preview rendering callbacks to SplitVideoUI. Only three callbacks do
 * work: post-render draws the split preview through the UI, while initialize and deinitialize let
 * the UI set up and tear down its renderer state. Pre-render, render and the EGL context events
 * are left empty.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.gl.DrawingContext;
import com.htc.camera.ui.IOpenGLViewfinder;

class PreviewRendererListener implements IOpenGLViewfinder.PreviewRenderer {
    final SplitVideoUI ui;

    PreviewRendererListener(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onPreRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
    }

    @Override
    public void onRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
    }

    @Override
    public void onPostRender(DrawingContext drawingContext, IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
        ui.onDrawPreview(drawingContext, previewRenderingParams);
    }

    @Override
    public void onEglContextCreated(IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
    }

    @Override
    public void onEglContextDestroyed(IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
    }

    /**
     * The rendering params are forwarded on initialize only; the deinitialize call passes nothing
     * to the UI.
     */
    @Override
    public void onInitialize(IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
        ui.onInitializeNewPreviewRenderer(previewRenderingParams);
    }

    @Override
    public void onDeinitialize(IOpenGLViewfinder.PreviewRenderingParams previewRenderingParams) {
        ui.onDeinitializeNewPreviewRenderer();
    }
}
