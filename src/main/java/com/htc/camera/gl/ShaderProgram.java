package com.htc.camera.gl;

import android.opengl.GLES20;

import com.htc.camera.LOG;

/**
 * Base class of shaders; the GL shader is compiled on first use and again after the EGL context is
 * lost.
 */
public abstract class ShaderProgram extends EglObject {
	
	
	// Private members.
	private final String m_Script;
	private int m_Shader;
	private final int m_ShaderType;
	
	
	
	/**
	 * Initialize new ShaderProgram instance.
	 * @param shaderType GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER.
	 * @param script Shader source.
	 */
	protected ShaderProgram(int shaderType, String script) {
		m_ShaderType = shaderType;
		m_Script = script;
	}
	
	
	
	// Get object ID.
	@Override
	public int getObjectId() {
		// 0 means the shader has not been compiled yet, or the EGL context was lost.
		if (m_Shader == 0) {
			throwIfNotAccessible();
			int shader = GLES20.glCreateShader(m_ShaderType);
			// On failure m_Shader stays 0 and 0 is returned, so the next call tries to create and
			// compile again.
			if (shader == 0) {
				LOG.E(TAG, "getObjectId() - Cannot create shader");
				return 0;
			}
			GLES20.glShaderSource(shader, m_Script);
			GLES20.glCompileShader(shader);
			int[] status = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
			if (status[0] == 0) {
				LOG.E(TAG, "getObjectId() - Fail to compile shader : " + GLES20.glGetShaderInfoLog(shader));
				// Delete the failed shader so its GL name is not kept while m_Shader remains 0.
				GLES20.glDeleteShader(shader);
				return 0;
			}
			m_Shader = shader;
		}
		return m_Shader;
	}
	
	
	
	/**
	 * Check whether the output of this shader needs alpha blending.
	 */
	public boolean hasAlphaBlending() {
		return false;
	}
	
	
	
	/**
	 * Check whether the shader reads texture coordinates of the model.
	 */
	public boolean isTextureCoordinateNeeded() {
		return false;
	}
	
	
	
	/**
	 * Called after the model has been drawn with this shader.
	 */
	protected void onComplete(DrawingContext drawingContext, Program program, ModelBase model) {
		
	}
	
	
	
	// Callback when GL context has been destroyed.
	@Override
	protected void onEglContextDestroyed() {
		// The GL name is gone with the context, so it is only cleared here, not deleted. The next
		// getObjectId() compiles it again.
		m_Shader = 0;
		super.onEglContextDestroyed();
	}
	
	
	
	/**
	 * Called before the model is drawn with this shader, with the program in use.
	 */
	protected void onPrepare(DrawingContext drawingContext, Program program, ModelBase model) {
		
	}
	
	
	
	// Called when releasing.
	@Override
	protected void onRelease() {
		// Only a shader that was actually compiled is deleted.
		if (m_Shader != 0) {
			GLES20.glDeleteShader(m_Shader);
			m_Shader = 0;
		}
		super.onRelease();
	}
	
	
}
