/*
 * Configures the quad model for one split area on the shared SplitVideoUI and sends the controller
 * a prepare request. run() looks up the existing model for the area type and creates one when that
 * slot is empty. It sets the model's texture coordinates and the fragment shader that matches the
 * brush, then releases and empties the UI's queued unused surfaces and shaders. Next it sends
 * message 10004 to the controller, clears the media-player-prepared flag, stores a newly created
 * model in its slot and finally runs the optional callback.
 */
package com.htc.camera.splitcapture;

import android.view.Surface;

import com.htc.camera.LOG;
import com.htc.camera.gl.EglObject;
import com.htc.camera.gl.Model;
import com.htc.camera.gl.TextureFragmentShader;

class PrepareModelRunnable implements Runnable {
    final SplitVideoUI ui;
    final SplitVideoUI.SplitAreaType type;
    final SplitVideoUI.TextureVertexSet textureVertexes;
    final SplitVideoUI.BrushType brushType;
    /**
     * Passed unchanged as the payload of message 10004.
     */
    final boolean isForcePrepare;
    final Runnable callback;
    
    PrepareModelRunnable(SplitVideoUI ui, SplitVideoUI.SplitAreaType type, SplitVideoUI.TextureVertexSet textureVertexes,
            SplitVideoUI.BrushType brushType, boolean isForcePrepare, Runnable callback) {
        this.ui = ui;
        this.type = type;
        this.textureVertexes = textureVertexes;
        this.brushType = brushType;
        this.isForcePrepare = isForcePrepare;
        this.callback = callback;
    }

    @Override
    public void run() {
        LOG.V(ui.TAG, "prepareModel() - start");
        
        Model model = null;
        
        if (type == SplitVideoUI.SplitAreaType.FULL) {
            model = ui.m_FullScreenModel;
        } else if (type == SplitVideoUI.SplitAreaType.LEFT) {
            model = ui.m_LeftMaskModel;
        } else if (type == SplitVideoUI.SplitAreaType.RIGHT) {
            model = ui.m_RightMaskModel;
        }
        
        boolean isNeedAddModel = false;
        
        if (model == null) {
            isNeedAddModel = true;
            // A model built here reaches the UI only after it is fully configured; for a type
            // other than FULL, LEFT or RIGHT it is configured but never stored.
            model = new Model(4);
        }
        
        model.setTextureCoordinates(textureVertexes.vertexArray);
        
        // Brush types other than FULL_VIDEO and HALF_VIDEO keep whatever shader the model already
        // had.
        if (brushType == SplitVideoUI.BrushType.FULL_VIDEO) {
            model.setFragmentShader(ui.m_FullScreenVideoShader);
        } else if (brushType == SplitVideoUI.BrushType.HALF_VIDEO) {
            model.setFragmentShader(ui.m_VideoShader);
        }
        
        // Null entries are logged and skipped rather than ending the loop; the list is cleared
        // afterwards in every case, so a queued surface is not visited again on a later run.
        for (int surfaceIndex = 0; surfaceIndex < ui.m_UnusedSurfaces.size(); surfaceIndex++) {
            Surface unusedSurface = ui.m_UnusedSurfaces.get(surfaceIndex);
            
            if (null != unusedSurface) {
                unusedSurface.release();
            } else {
                LOG.W(ui.TAG, "prepareModel() - unused surface [" + surfaceIndex
                        + "] is null, skip releasing process");
            }
        }
        
        ui.m_UnusedSurfaces.clear();
        
        for (int shaderIndex = 0; shaderIndex < ui.m_UnusedShaders.size(); shaderIndex++) {
            EglObject unusedShader = ui.m_UnusedShaders.get(shaderIndex);
            TextureFragmentShader.release(unusedShader);
        }
        
        ui.m_UnusedShaders.clear();
        
        ui.sendMessage(ui.m_Controller, 10004, 0, 0, isForcePrepare);
        
        // Cleared after the prepare request is sent, so the UI treats the player as unprepared
        // until the flag is set again elsewhere.
        ui.m_IsMediaPlayerPrepared = false;

        LOG.V(ui.TAG, "prepareModel() - quadrangle type = " + type.toString() + ", brush type = "
                + brushType.toString() + ", has callback = " + (null != callback));
        
        if (isNeedAddModel) {
            if (type == SplitVideoUI.SplitAreaType.FULL) {
                ui.m_FullScreenModel = model;
            } else if (type == SplitVideoUI.SplitAreaType.LEFT) {
                ui.m_LeftMaskModel = model;
            } else if (type == SplitVideoUI.SplitAreaType.RIGHT) {
                ui.m_RightMaskModel = model;
            }
        }
        
        // The callback runs last, after the model slot is filled, so it sees the updated model.
        if (null != callback) {
            callback.run();
        }
        
        LOG.V(ui.TAG, "prepareModel() - end");
    }
}
