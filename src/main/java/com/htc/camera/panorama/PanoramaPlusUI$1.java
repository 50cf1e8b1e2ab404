/*
 * Preview-renderer callbacks that tie the Panorama+ native UI renderer to the viewfinder's GL
 * context. A renderer handle is created when the EGL context appears, closed and zeroed when it is
 * destroyed, and used after each preview frame to draw the native engine's output. Drawing happens
 * under the controller's GL engine lock, and only while the UI is Ready or Capturing. The
 * initialize, deinitialize, pre-render and render callbacks are empty.
 */
package com.htc.camera.panorama;

import android.opengl.GLES20;

import com.htc.camera.LOG;
import com.htc.camera.gl.DrawingContext;
import com.htc.camera.gl.DrawingTransaction;
import com.htc.camera.ui.IOpenGLViewfinder;

    class PanoramaPlusUI$1
        implements IOpenGLViewfinder.PreviewRenderer
    {

        final PanoramaPlusUI panoramaPlusUI;

        PanoramaPlusUI$1(PanoramaPlusUI panoramaplusui)
        {
            panoramaPlusUI = panoramaplusui;
        }

        @Override
        public void onDeinitialize(IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
        }

        @Override
        public void onEglContextCreated(IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
            panoramaPlusUI.m_NativeUIRenderer = PanoramaPlusUI.CreatePanoramaUIRenderer(previewrenderingparams.surfaceSize.width, previewrenderingparams.surfaceSize.height, 1);
            // Resetting the draw-log time means the throttled frame log does not carry a timestamp
            // over from a previous context.
            panoramaPlusUI.m_LastTimeOnDraw = 0L;
            LOG.V(panoramaPlusUI.TAG, "onEglContextCreated() - Renderer=", Long.valueOf(panoramaPlusUI.m_NativeUIRenderer));
        }

        @Override
        public void onEglContextDestroyed(IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(16640);
            // The live handle is closed before the field is zeroed; zero then marks that no
            // renderer exists.
            PanoramaPlusUI.ClosePanoramaUIRenderer(panoramaPlusUI.m_NativeUIRenderer);
            panoramaPlusUI.m_NativeUIRenderer = 0L;
            LOG.V(panoramaPlusUI.TAG, "onDeinitialize() - Renderer stop");
        }

        @Override
        public void onInitialize(IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
        }

        @Override
        public void onPostRender(DrawingContext drawingcontext, IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
            synchronized (panoramaPlusUI.m_Controller.getGLEngineLock()) {
	            long engine;
	            // The engine handle is read once inside the lock, so the check and the draw use
	            // the same value.
	            engine = panoramaPlusUI.m_NativeEngine;
	            // Both the engine check and the state check must pass; in
	            // WaitingDeviceRotationReady, WaitingControllerReady or Stopping this callback
	            // draws nothing.
	            if(panoramaPlusUI.m_Controller.checkEngine(engine) && (panoramaPlusUI.m_UIState.equals(PanoramaPlusUI.PanoramaPlusUIState.Ready) || panoramaPlusUI.m_UIState.equals(PanoramaPlusUI.PanoramaPlusUIState.Capturing)))
	            {
	                // Pending transaction and context drawing is committed first, so it is issued
	                // before the native DrawFrame call.
	                DrawingTransaction.currentTransaction().commit();
	                drawingcontext.commit();
	                PanoramaPlusUI.DrawFrame(panoramaPlusUI.m_NativeUIRenderer, engine);
	                long now = System.nanoTime();
	                // log at most once every 3 seconds
	                if(now - panoramaPlusUI.m_LastTimeOnDraw > 3000000000L)
	                {
	                    panoramaPlusUI.m_LastTimeOnDraw = now;
	                    LOG.V(panoramaPlusUI.TAG, "onDrawFrame() - Renderer: ", Long.valueOf(panoramaPlusUI.m_NativeUIRenderer), ", Engine: ", Long.valueOf(engine));
	                }
	            }
            }
        }

        @Override
        public void onPreRender(DrawingContext drawingcontext, IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
        }

        @Override
        public void onRender(DrawingContext drawingcontext, IOpenGLViewfinder.PreviewRenderingParams previewrenderingparams)
        {
        }

    }
