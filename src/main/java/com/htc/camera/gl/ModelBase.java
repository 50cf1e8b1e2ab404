package com.htc.camera.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base class of models drawn as a triangle strip with a fragment shader, through the
 * {@link TexturedMaskModel} vertex shader.
 */
public abstract class ModelBase extends DrawableObject {
	
	
	// Constants.
	/**
	 * One vertex shader per GL thread, shared by all models drawn there.
	 */
	private static final ThreadLocal<VertexShader> m_DefaultVertexShader = new ThreadLocal<VertexShader>();
	
	
	
	// Private members.
	private ShaderProgram m_FragmentShader;
	/**
	 * When true, this model releases m_FragmentShader on replacement or release.
	 */
	private boolean m_IsFragmentShaderOwned;
	private float m_Opacity = 1;
	private Program m_Program;
	private final float[] m_TransformMatrix = new float[16];
	
	
	
	// Constructor.
	protected ModelBase() {
		Matrix.setIdentityM(m_TransformMatrix, 0);
	}
	
	
	
	/**
	 * Allocate a direct float buffer usable by GL.
	 */
	protected static FloatBuffer allocateFloatBuffer(int count) {
		// Four bytes per float, in native order as GL reads client buffers.
		return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
	
	
	
	/**
	 * Get fragment shader.
	 * @return Fragment shader, or null.
	 */
	public ShaderProgram getFragmentShader() {
		return m_FragmentShader;
	}
	
	
	
	/**
	 * Get opacity of model.
	 * @return Opacity, from 0 to 1.
	 */
	public float getOpacity() {
		return m_Opacity;
	}
	
	
	
	/**
	 * Get opacity mask texture; none of the models here carries one.
	 */
	public Texture getOpacityMask() {
		return null;
	}
	
	
	
	/**
	 * Get texture coordinates of the opacity mask, the same as the model's by default.
	 */
	public FloatBuffer getOpacityMaskTexCoordBuffer(DrawingContext drawingContext) {
		return getTexCoordBuffer(drawingContext);
	}
	
	
	
	/**
	 * Get texture coordinates, 2 floats per vertex, t = 0 at the top of the image.
	 */
	public abstract FloatBuffer getTexCoordBuffer(DrawingContext drawingContext);
	
	
	
	/**
	 * Get transform matrix applied to the vertices before the MVP matrix.
	 */
	public float[] getTransformMatrix() {
		return m_TransformMatrix;
	}
	
	
	
	/**
	 * Get vertex positions, 3 floats per vertex.
	 */
	public abstract FloatBuffer getVertexBuffer(DrawingContext drawingContext);
	
	
	
	/**
	 * Get number of vertices to draw.
	 */
	public abstract int getVertexCount();
	
	
	
	// Check whether blending is needed.
	@Override
	public boolean hasAlphaBlending() {
		// Blending is needed when the model is translucent or the shader's output is.
		return (m_Opacity < 1 || (m_FragmentShader != null && m_FragmentShader.hasAlphaBlending()));
	}
	
	
	
	// Draw model.
	@Override
	protected void onDraw(DrawingContext drawingContext) {
		
		// Check state.
		ShaderProgram fragmentShader = m_FragmentShader;
		// A triangle strip needs at least 3 vertices. Without a usable shader or with zero opacity
		// nothing is drawn.
		if (fragmentShader == null || fragmentShader.isReleased() || m_Opacity <= 0 || getVertexCount() < 3)
			return;
		
		// Prepare program.
		VertexShader vertexShader = m_DefaultVertexShader.get();
		// Created the first time a model draws on this thread, then shared by later models there.
		if (vertexShader == null) {
			vertexShader = new TexturedMaskModel();
			m_DefaultVertexShader.set(vertexShader);
		}
		// A program is linked to one fragment shader, so it is rebuilt when the shader changed.
		if (m_Program != null && m_Program.getFragmentShader() != fragmentShader)
			m_Program = EglObject.release(m_Program);
		if (m_Program == null)
			m_Program = new Program(vertexShader, fragmentShader);
		int program = m_Program.getObjectId();
		// 0 means a shader or the link failed. This frame is skipped, and the next draw tries
		// again.
		if (program == 0)
			return;
		
		// Draw.
		GLES20.glUseProgram(program);
		// Prepared vertex first, then fragment; completed in reverse order.
		vertexShader.onPrepare(drawingContext, m_Program, this);
		fragmentShader.onPrepare(drawingContext, m_Program, this);
		// Set after onPrepare; ColorFragmentShader multiplies its alpha by this.
		GLES20.glUniform1f(m_Program.getUniformLocation("uOpacity"), m_Opacity);
		// Culling is off so strips draw whatever their winding.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
		fragmentShader.onComplete(drawingContext, m_Program, this);
		vertexShader.onComplete(drawingContext, m_Program, this);
	}
	
	
	
	// Called when releasing.
	@Override
	protected void onRelease() {
		m_Program = EglObject.release(m_Program);
		if (m_IsFragmentShaderOwned)
			EglObject.release(m_FragmentShader);
		m_FragmentShader = null;
		super.onRelease();
	}
	
	
	
	/**
	 * Set fragment shader, which is not released with the model.
	 * @return This model.
	 */
	public ModelBase setFragmentShader(ShaderProgram shader) {
		return setFragmentShader(shader, false);
	}
	
	
	
	/**
	 * Set fragment shader.
	 * @param shader Fragment shader, null to draw nothing.
	 * @param releaseWithModel True to release the shader when it is replaced or the model is
	 * released.
	 * @return This model.
	 */
	public ModelBase setFragmentShader(ShaderProgram shader, boolean releaseWithModel) {
		// Setting the same shader again keeps the program; only ownership is updated.
		if (m_FragmentShader != shader) {
			if (m_IsFragmentShaderOwned)
				EglObject.release(m_FragmentShader);
			m_FragmentShader = shader;
			m_Program = EglObject.release(m_Program);
		}
		// Updated even for the same shader, so passing it again with false hands ownership back to
		// the caller.
		m_IsFragmentShaderOwned = (shader != null && releaseWithModel);
		return this;
	}
	
	
	
	/**
	 * Set opacity of model.
	 * @param opacity Opacity, from 0 to 1.
	 * @return This model.
	 */
	public ModelBase setOpacity(float opacity) {
		// Clamped to 0..1; for example 1.5 gives 1 and -0.2 gives 0.
		m_Opacity = Math.max(0, Math.min(1, opacity));
		return this;
	}
	
	
}
