/*
 * Adapter that lets the OpenGL viewfinder drive split photo preview drawing. Initialize, render,
 * post-render and deinitialize calls go to the split photo UI; pre-render and EGL context events
 * are ignored.
 */
package com.htc.camera.splitcapture;

import com.htc.camera.gl.DrawingContext;
import com.htc.camera.ui.IOpenGLViewfinder;
import com.htc.camera.ui.IOpenGLViewfinder.PreviewRenderingParams;

class SplitPhotoPreviewRenderer implements IOpenGLViewfinder.PreviewRenderer {

	final SplitPhotoUI splitPhotoUI;
	SplitPhotoPreviewRenderer(SplitPhotoUI splitPhotoUI) {
		this.splitPhotoUI = splitPhotoUI;
	}

	@Override
	public void onDeinitialize(PreviewRenderingParams params) {
		splitPhotoUI.onDeinitializePreviewRenderer();
	}

	/**
	 * Nothing is done before the main pass; all drawing goes through onRender and onPostRender.
	 */
	@Override
	public void onPreRender(DrawingContext context, PreviewRenderingParams params) {
	}

	@Override
	public void onRender(DrawingContext context, PreviewRenderingParams params) {
		splitPhotoUI.onDrawPreviewRenderer(context, params);
	}

	@Override
	public void onInitialize(PreviewRenderingParams params) {
		splitPhotoUI.onInitializePreviewRenderer(params);
	}

	/**
	 * EGL context events need no handling here, because setup and teardown go through onInitialize
	 * and onDeinitialize.
	 */
	@Override
	public void onEglContextCreated(PreviewRenderingParams params) {
	}

	@Override
	public void onEglContextDestroyed(PreviewRenderingParams params) {
	}

	@Override
	public void onPostRender(DrawingContext context, PreviewRenderingParams params) {
		splitPhotoUI.onDrawPostPreviewRenderer(context, params);
	}

}
