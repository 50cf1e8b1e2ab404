package com.htc.camera.gl;

import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.FloatBuffer;

/**
 * Axis-aligned rectangle model. Vertices are left-top, right-top, left-bottom, right-bottom; the
 * edge shown on top of the screen samples the top of the texture source rectangle.
 */
public class Rectangle extends ModelBase {
	
	
	// Private members.
	private final RectF m_Bounds = new RectF();
	private boolean m_IsTextureFlipX;
	private boolean m_IsTextureFlipY;
	private boolean m_OwnsColorShader;
	private final FloatBuffer m_TexCoordBuffer = allocateFloatBuffer(8);
	/**
	 * Source rectangle in texture space with Y pointing up, so the full texture is (0, 1, 1, 0).
	 */
	private final RectF m_TextureSourceRect = new RectF(0, 1, 1, 0);
	private final FloatBuffer m_VertexBuffer = allocateFloatBuffer(12);
	
	
	
	/**
	 * Get bounds.
	 * @param result Receives the bounds.
	 */
	public void getBounds(RectF result) {
		result.set(m_Bounds);
	}
	
	
	
	// Get texture coordinates.
	@Override
	public FloatBuffer getTexCoordBuffer(DrawingContext drawingContext) {
		// Flip X swaps the source edges, so the left vertices sample the right side of the source
		// rect.
		float left = (m_IsTextureFlipX ? m_TextureSourceRect.right : m_TextureSourceRect.left);
		float right = (m_IsTextureFlipX ? m_TextureSourceRect.left : m_TextureSourceRect.right);
		// The source rect has Y pointing up, but texture t is 0 at the image top, so each edge
		// becomes t = 1 - y. For the full texture, top 1 gives t 0 and bottom 0 gives t 1. Flip Y
		// swaps which source edge feeds the top row.
		float top = 1 - (m_IsTextureFlipY ? m_TextureSourceRect.bottom : m_TextureSourceRect.top);
		float bottom = 1 - (m_IsTextureFlipY ? m_TextureSourceRect.top : m_TextureSourceRect.bottom);
		// With Y pointing up the bottom edge of the bounds is the upper one on screen.
		if (drawingContext != null && drawingContext.getCoordinateSystem() == DrawingContext.CoordinateSystem.X_RIGHT_Y_UP) {
			float temp = top;
			top = bottom;
			bottom = temp;
		}
		// This order must match getVertexBuffer(): left-top, right-top, left-bottom, right-bottom.
		// Absolute puts overwrite the same shared buffer on each call and leave its position
		// unchanged.
		m_TexCoordBuffer.put(0, left).put(1, top);
		m_TexCoordBuffer.put(2, right).put(3, top);
		m_TexCoordBuffer.put(4, left).put(5, bottom);
		m_TexCoordBuffer.put(6, right).put(7, bottom);
		return m_TexCoordBuffer;
	}
	
	
	
	// Get vertex positions.
	@Override
	public FloatBuffer getVertexBuffer(DrawingContext drawingContext) {
		// There are 3 floats per vertex because the vertex shader binds vPosition with size 3. Z
		// is always 0.
		m_VertexBuffer.put(0, m_Bounds.left).put(1, m_Bounds.top).put(2, 0);
		m_VertexBuffer.put(3, m_Bounds.right).put(4, m_Bounds.top).put(5, 0);
		m_VertexBuffer.put(6, m_Bounds.left).put(7, m_Bounds.bottom).put(8, 0);
		m_VertexBuffer.put(9, m_Bounds.right).put(10, m_Bounds.bottom).put(11, 0);
		return m_VertexBuffer;
	}
	
	
	
	// Get number of vertices.
	@Override
	public int getVertexCount() {
		return 4;
	}
	
	
	
	/**
	 * Set bounds.
	 * @return This rectangle.
	 */
	public Rectangle setBounds(float left, float top, float right, float bottom) {
		m_Bounds.set(left, top, right, bottom);
		return this;
	}
	
	
	
	/**
	 * Set bounds.
	 * @return This rectangle.
	 */
	public Rectangle setBounds(Rect bounds) {
		return setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	
	
	/**
	 * Set bounds.
	 * @return This rectangle.
	 */
	public Rectangle setBounds(RectF bounds) {
		return setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	
	
	/**
	 * Fill the rectangle with a color, through its own color shader unless it already owns one.
	 * @param color ARGB color.
	 * @return This rectangle.
	 */
	public Rectangle setColor(int color) {
		ShaderProgram shader = getFragmentShader();
		// Only a shader that setColor() created is recolored in place. A ColorFragmentShader set
		// from outside is replaced rather than changed.
		if (shader instanceof ColorFragmentShader && m_OwnsColorShader)
			((ColorFragmentShader)shader).setColor(color);
		else {
			setFragmentShader(new ColorFragmentShader(color), true);
			// This must follow setFragmentShader(), because the override clears the flag whenever
			// the shader changes.
			m_OwnsColorShader = true;
		}
		return this;
	}
	
	
	
	// Track whether the shader is the one created by setColor().
	@Override
	public ModelBase setFragmentShader(ShaderProgram shader, boolean releaseWithModel) {
		// Any different shader, including one from setColor(), drops ownership. Setting the same
		// shader again keeps it.
		if (shader != getFragmentShader())
			m_OwnsColorShader = false;
		return super.setFragmentShader(shader, releaseWithModel);
	}
	
	
	
	/**
	 * Mirror the texture horizontally.
	 * @return This rectangle.
	 */
	public Rectangle setTextureFlipX(boolean flip) {
		m_IsTextureFlipX = flip;
		return this;
	}
	
	
	
	/**
	 * Mirror the texture vertically.
	 * @return This rectangle.
	 */
	public Rectangle setTextureFlipY(boolean flip) {
		m_IsTextureFlipY = flip;
		return this;
	}
	
	
	
	/**
	 * Set the part of the texture to draw, in texture space with Y pointing up (the full texture is
	 * 0, 1, 1, 0).
	 * @return This rectangle.
	 */
	public Rectangle setTextureSourceRect(float left, float top, float right, float bottom) {
		m_TextureSourceRect.set(left, top, right, bottom);
		return this;
	}
	
	
}
