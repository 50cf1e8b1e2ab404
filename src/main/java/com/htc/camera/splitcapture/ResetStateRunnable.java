/*
 * Returns SplitVideoUI's video rendering to a clean state and, when a preview renderer exists,
 * rebuilds the half-screen video path. run() detaches shaders from the three models and releases
 * and nulls both video surfaces and both video shaders. Only if m_IsPreviewRendererInitialized is
 * set does it create a new texture, surface and shader and send that surface to the controller.
 */
package com.htc.camera.splitcapture;

import android.view.Surface;

import com.htc.camera.LOG;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.gl.TextureFragmentShader;

class ResetStateRunnable implements Runnable {
    final SplitVideoUI ui;

    ResetStateRunnable(SplitVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void run() {
        LOG.W(ui.TAG, "resetState() - reset models and release shaders and surfaces");
        
        // Shaders are detached here, before they are released below, so no model keeps a reference
        // to a released shader.
        if (null != ui.m_LeftMaskModel) {
            ui.m_LeftMaskModel.setFragmentShader(null);
        }
        
        if (null != ui.m_RightMaskModel) {
            ui.m_RightMaskModel.setFragmentShader(null);
        }
        
        if (null != ui.m_FullScreenModel) {
            ui.m_FullScreenModel.setFragmentShader(null);
        }
        
        if (null != ui.m_VideoSurface) {
            ui.m_VideoSurface.release();
            ui.m_VideoSurface = null;
        } else {
            LOG.W(ui.TAG, "resetState() - m_VideoSurface is null, skip releasing process");
        }
        
        if (null != ui.m_FullScreenVideoSurface) {
            ui.m_FullScreenVideoSurface.release();
            ui.m_FullScreenVideoSurface = null;
        } else {
            LOG.W(ui.TAG, "resetState() - m_FullScreenVideoSurface is null, skip releasing process");
        }
        
        ui.m_VideoShader = TextureFragmentShader.release(ui.m_VideoShader);
        ui.m_FullScreenVideoShader = TextureFragmentShader.release(ui.m_FullScreenVideoShader);
        
        // Only the half-screen path is rebuilt; the full-screen surface and shader stay null after
        // a reset.
        if (ui.m_IsPreviewRendererInitialized) {
            ui.m_VideoTexture = new ExternalOESTexture();
            ui.m_VideoSurface = new Surface(ui.m_VideoTexture.getSurfaceTexture());
            ui.m_VideoShader = new TextureFragmentShader(ui.m_VideoTexture, true);
            ui.sendMessage(ui.m_Controller, 10002, 0, 0,
                    ui.m_VideoSurface);
        }
    }
}
