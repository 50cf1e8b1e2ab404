package com.htc.camera.gl;

import android.opengl.GLES20;

import com.htc.camera.LOG;

/**
 * Base class of OpenGL textures; subclasses create the GL texture lazily in getObjectId().
 */
public abstract class Texture extends EglObject {
	
	
	// Private members.
	private final int m_Target;
	
	
	
	/**
	 * Initialize new Texture instance.
	 * @param target Texture target, such as GLES20.GL_TEXTURE_2D.
	 */
	protected Texture(int target) {
		// The target is used for every bind and unbind of this texture.
		m_Target = target;
	}
	
	
	
	/**
	 * Create a GL texture name.
	 * @return Texture name, 0 if GL gives none (for example without an EGL context).
	 */
	protected final int createNativeTexture() {
		int[] idBuffer = new int[1];
		// Without a current EGL context GL gives name 0. Callers must treat 0 as no texture.
		GLES20.glGenTextures(1, idBuffer, 0);
		if (idBuffer[0] == 0)
			LOG.E(TAG, "createNativeTexture() - Fail to create texture");
		return idBuffer[0];
	}
	
	
	
	/**
	 * Delete a GL texture name created by createNativeTexture(); 0 is ignored.
	 */
	protected final void destroyNativeTexture(int textureId) {
		// 0 never names a texture from createNativeTexture(), so deleting it is skipped.
		if (textureId != 0)
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
	}
	
	
	
	/**
	 * Get texture target to bind this texture to.
	 * @return Texture target.
	 */
	public final int getTarget() {
		return m_Target;
	}
	
	
}
