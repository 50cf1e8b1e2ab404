package com.htc.camera.gl;

import android.opengl.GLES20;

import com.htc.camera.LOG;

import java.nio.FloatBuffer;

/**
 * Base class of geometry object.
 */
public abstract class Geometry extends VisualObject {
	
	
	// Private members.
	private int m_DefaultFragmentShader;
	private int m_DefaultVertexShader;
	private int m_GLProgram;
	private boolean m_IsDepthTestEnabled = false;
	private FloatBuffer m_VertexBuffer;
	/**
	 * Number of vertices to render, which can be fewer than the buffer holds.
	 */
	private int m_VertexCount; // Vertex count which should be rendered
	
	
	/**
	 * Get default fragment shader.
	 * @return Default fragment shader.
	 */
	protected final int getDefaultFragmentShader() {
		// Compiled once per object on first use; compile status is not checked here.
		if (m_DefaultFragmentShader == 0) {
			int shader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
			GLES20.glShaderSource(
					shader,
					"precision mediump float;" +
							 "void main()" + 
							 "{" +
							 "  gl_FragColor = vec4 ( 0, 0, 0, 1);" + 
							 "}");
			GLES20.glCompileShader(shader);
			m_DefaultFragmentShader = shader;
		}
		return m_DefaultFragmentShader;
	}
	
	
	/**
	 * Get default vertex shader.
	 * @return Default vertex shader.
	 */
	protected final int getDefaultVertexShader() {
		if (m_DefaultVertexShader == 0) {
			int shader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
			// Subclass fragment shaders can read vSharedTexCoord, which is passed through
			// unchanged from vTexCoord.
			GLES20.glShaderSource(
					shader,
					"attribute vec4 vPosition;" + 
							 "uniform mat4 uMVPMatrix;" +
							 "attribute vec2 vTexCoord;" +
							 "varying vec2 vSharedTexCoord;" +
							 "void main()" + 
							 "{" +							 
							 "  vSharedTexCoord = vTexCoord;" +
							 "  gl_Position = uMVPMatrix * vPosition;" + 
							 "}");
			GLES20.glCompileShader(shader);
			m_DefaultVertexShader = shader;
		}
		return m_DefaultVertexShader;		
	}
	
	
	/**
	 * Get OpenGL program.
	 * @return OpenGL program.
	 */
	protected final int getGLProgram() {
		threadAccessCheck();
		// Created once; when creation fails this returns 0, the hook is not called, and the next
		// call tries again.
		if (m_GLProgram == 0) {
			m_GLProgram = GLES20.glCreateProgram();
			if (m_GLProgram != 0) {
				// Subclasses attach shaders and link inside this hook, which runs once per program
				// created.
				onGLProgramCreated(m_GLProgram);
			} else {
				LOG.E(TAG, "getGLProgram() - Fail to create OpenGL program");
			}
		}
		return m_GLProgram;
	}
	
	
	/**
	 * Get vertex buffer.
	 * @return Vertex buffer.
	 */
	protected final FloatBuffer getVertexBuffer() {
		return m_VertexBuffer;
	}
	
	
	/**
	 * Get count of vertex which need to render.
	 * @return Count of vertex which need to render.
	 */
	protected final int getVertexCount() {
		return m_VertexCount;
	}
	
	
	/**
	 * Check whether depth test is enabled or not.
	 * @return True if depth test is enabled, false if disabled.
	 */
	public final boolean isDepthTestEnabled() {
		return m_IsDepthTestEnabled;
	}
	
	
	/**
	 * Called when OpenGL program created. Default implementation is nothing.
	 * @param program OpenGL program.
	 */
	protected void onGLProgramCreated(int program) {
		
	}


	
	
}
