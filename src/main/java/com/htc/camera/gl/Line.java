/*
 * Draws line segments as GL_LINES from the vertex buffer that Geometry supplies. The default
 * vertex shader is paired with the brush's fragment shader, or with the default fragment shader
 * when there is no brush or it returns 0. onGLProgramCreated links these shaders once. onDraw then
 * binds positions and optional brush texture coordinates, sets the MVP uniform, lets the brush set
 * its own state, draws, and undoes the attribute and brush setup.
 */
package com.htc.camera.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public abstract class Line extends Geometry
{
	protected final int getVertexShader()
	{
		return getDefaultVertexShader();
	}

	protected final int getFragmentShader()
	{
		int fragmentShader = 0;

		if(m_Stroke != null)
			fragmentShader = m_Stroke.getFragmentShader();

		// A brush returning 0 means it supplies no shader, so the default is used.
		if(fragmentShader == 0)
			fragmentShader = getDefaultFragmentShader();

		return fragmentShader;
	}

	@Override
	protected void onDraw(float[] mvpMatrix)
	{
		FloatBuffer vertexBuffer = getVertexBuffer();
		int vertexCount = getVertexCount();
		// GL_LINES needs at least 2 vertices for one segment; 4 vertices give 2 segments.
		if(vertexBuffer == null || vertexCount <= 1 || m_Thickness <= 0)
			return;

		int glProgram = getGLProgram();
		GLES20.glUseProgram(glProgram);

		FloatBuffer texCoordBuffer = null;
		if(m_Stroke != null)
			texCoordBuffer = m_Stroke.prepareTextureCoordinatesBuffer(vertexCount);

		int vPositionHandle = GLES20.glGetAttribLocation(glProgram, "vPosition");
		int vTexCoordHandle = 0;
		GLES20.glEnableVertexAttribArray(vPositionHandle);
		if(texCoordBuffer != null)
		{
			vTexCoordHandle = GLES20.glGetAttribLocation(glProgram, "vTexCoord");
			GLES20.glEnableVertexAttribArray(vTexCoordHandle);
		}

		// Positions are tightly packed, 3 floats per vertex.
		GLES20.glVertexAttribPointer(vPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		if(texCoordBuffer != null)
			GLES20.glVertexAttribPointer(vTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

		int mvpMatrixHandle = GLES20.glGetUniformLocation(glProgram, "uMVPMatrix");
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

		if(m_Stroke != null)
			m_Stroke.beginDrawFragment(glProgram, mvpMatrix);

		if(isDepthTestEnabled())
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		else
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		GLES20.glLineWidth(m_Thickness);
		// Culling is turned off so that no line is skipped by facing.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);

		// Disabling the arrays keeps later draws from reading this buffer through stale pointers.
		GLES20.glDisableVertexAttribArray(vPositionHandle);
		if(texCoordBuffer != null)
			GLES20.glDisableVertexAttribArray(vTexCoordHandle);

		if(m_Stroke != null)
			m_Stroke.endDrawFragment(glProgram);
	}

	@Override
	protected void onGLProgramCreated(int glProgram)
	{
		// The shaders are read only at link time, so a later change of brush does not affect an
		// already linked program.
		GLES20.glAttachShader(glProgram, getVertexShader());
		GLES20.glAttachShader(glProgram, getFragmentShader());
		GLES20.glLinkProgram(glProgram);
	}

	private float m_Thickness;
	private Brush m_Stroke;
}
