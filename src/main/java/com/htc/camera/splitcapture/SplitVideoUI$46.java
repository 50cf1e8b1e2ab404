package com.htc.camera.splitcapture;

import android.view.Surface;

import com.htc.camera.LOG;
import com.htc.camera.gl.ExternalOESTexture;
import com.htc.camera.gl.TextureFragmentShader;

class SplitVideoUI$46 implements Runnable {
	final SplitVideoUI outer;
	final SplitVideoUI.BrushType type;
	final SplitVideoUI.TextureVertexSet textureVertexes;
	final Runnable callback;

	SplitVideoUI$46(SplitVideoUI outer, SplitVideoUI.BrushType type, SplitVideoUI.TextureVertexSet textureVertexes,
			Runnable callback) {
		this.outer = outer;
		this.type = type;
		this.textureVertexes = textureVertexes;
		this.callback = callback;
	}

	/**
	 * Reuses the half-video shader only when the texture set is unchanged and the playback surface
	 * is not hidden; otherwise it builds a new texture, surface and shader.
	 */
	@Override
	public void run() {
		LOG.V(outer.TAG,
				"prepareShaderAndTexture() - start");

		// setup shader and texture
		TextureFragmentShader shader = null;
		ExternalOESTexture texture = null;
		Surface surface = null;
		boolean needToUpdateShader = false;
		// FULL_VIDEO never reuses, so every call for it builds a new shader.
		if (this.type == SplitVideoUI.BrushType.HALF_VIDEO) {
			// setup shader for half video brush
			if (outer.m_IsHidingPlaybackSurfaceWhilePreparingRetake || this.textureVertexes != outer.m_CurrentTextureVertexSet) {
				outer.m_CurrentTextureVertexSet = this.textureVertexes;
				shader = null;
			} else {
				shader = outer.m_VideoShader;
				texture = (ExternalOESTexture) shader.getTexture();
				surface = outer.m_VideoSurface;
			}
		}

		// A released shader is also replaced, since its texture cannot be used.
		if (shader == null || shader.isReleased()) {
			needToUpdateShader = true;
			texture = new ExternalOESTexture();
			surface = new Surface(texture.getSurfaceTexture());
			shader = new TextureFragmentShader(texture, true);
		}

		// hand the surface to the controller
		boolean needCallback = this.callback != null;
		// The surface goes to the controller as message 10002 before the brush fields are swapped.
		outer.sendMessage(outer.m_Controller, 10002,
				0, 0, surface);
		LOG.V(outer.TAG,
				"prepareShaderAndTexture() - brush type = " + this.type.toString() + ", has callback = "
						+ needCallback);

		if (needToUpdateShader) {
			// Replace the current shader of this brush type
			if (this.type == SplitVideoUI.BrushType.FULL_VIDEO) {
				// setup full screen video shader
				if (outer.m_FullScreenVideoShader != null
						&& !outer.m_FullScreenVideoShader.isReleased()) {
					// move the replaced shader and surface to the unused lists
					outer.m_UnusedShaders.add(outer.m_FullScreenVideoShader);
					// A replaced shader that is still live is kept with its surface in the unused
					// lists, not dropped.
					outer.m_UnusedSurfaces.add(outer.m_FullScreenVideoSurface);
				}
				outer.m_FullScreenVideoShader = shader;
				outer.m_FullScreenVideoSurface = surface;
				
			} else if (this.type == SplitVideoUI.BrushType.HALF_VIDEO) {
				// setup half screen video shader
				if (outer.m_VideoShader != null && !outer.m_VideoShader.isReleased()) {
					// move the replaced shader and surface to the unused lists
					outer.m_UnusedShaders.add(outer.m_VideoShader);
					outer.m_UnusedSurfaces.add(outer.m_VideoSurface);
				}
				outer.m_VideoShader = shader;
				outer.m_VideoSurface = surface;
			}
		}

		// The callback runs last, after the new shader and surface are in place.
		if (needCallback) {
			this.callback.run();
		}
		LOG.V(outer.TAG,
				"prepareShaderAndTexture() - end");
	}

}
