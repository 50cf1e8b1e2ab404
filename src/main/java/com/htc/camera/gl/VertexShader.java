package com.htc.camera.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Vertex shader; subclasses feed the model's buffers and matrices to the program in onPrepare().
 */
public class VertexShader extends ShaderProgram {
	
	
	/**
	 * Initialize new VertexShader instance.
	 * @param script Shader source.
	 */
	protected VertexShader(String script) {
		super(GLES20.GL_VERTEX_SHADER, script);
	}
	
	
	
	// Bind buffer to attribute, null disables the attribute.
	private static void setAttributeBuffer(Program program, String name, int size, FloatBuffer buffer) {
		int location = program.getAttribLocation(name);
		// A negative location means the program has no active attribute with this name, so the
		// buffer is ignored.
		if (location < 0)
			return;
		if (buffer != null) {
			// glVertexAttribPointer reads from the buffer's current position, so rewind first.
			// Otherwise earlier reads would shift the data.
			buffer.position(0);
			GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, 0, buffer);
			GLES20.glEnableVertexAttribArray(location);
		} else {
			// Disable the attribute so an array bound for an earlier model is not read.
			GLES20.glDisableVertexAttribArray(location);
		}
	}
	
	
	
	/**
	 * Set the MVP matrix (uMVPMatrix).
	 */
	protected final void setMvpMatrix(Program program, float[] matrix) {
		int location = program.getUniformLocation("uMVPMatrix");
		// A null matrix or a missing uniform leaves the previous uniform value in the program.
		if (location >= 0 && matrix != null)
			GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
	}
	
	
	
	/**
	 * Set opacity mask texture coordinates (vOpacityMaskTexCoord, 2 floats per vertex).
	 */
	protected final void setOpacityMaskTexCoordBuffer(Program program, FloatBuffer buffer) {
		setAttributeBuffer(program, "vOpacityMaskTexCoord", 2, buffer);
	}
	
	
	
	/**
	 * Set texture coordinates (vTexCoord, 2 floats per vertex).
	 */
	protected final void setTexCoordBuffer(Program program, FloatBuffer buffer) {
		setAttributeBuffer(program, "vTexCoord", 2, buffer);
	}
	
	
	
	/**
	 * Set the model transform matrix (uTransformMatrix).
	 */
	protected final void setTransformMatrix(Program program, float[] matrix) {
		int location = program.getUniformLocation("uTransformMatrix");
		if (location >= 0 && matrix != null)
			GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
	}
	
	
	
	/**
	 * Set vertex positions (vPosition, 3 floats per vertex).
	 */
	protected final void setVertexBuffer(Program program, FloatBuffer buffer) {
		setAttributeBuffer(program, "vPosition", 3, buffer);
	}
	
	
}
