package com.htc.camera.gl;

import android.graphics.Color;
import android.opengl.GLES20;

/**
 * Fragment shader filling the model with a single color.
 */
public class ColorFragmentShader extends ShaderProgram {
	
	
	// Private members.
	private int m_Color;
	
	
	
	/**
	 * Initialize new ColorFragmentShader instance with opaque black.
	 */
	public ColorFragmentShader() {
		this(Color.BLACK);
	}
	
	
	
	/**
	 * Initialize new ColorFragmentShader instance.
	 * @param color ARGB color.
	 */
	public ColorFragmentShader(int color) {
		// Output alpha is the color alpha times uOpacity, which ModelBase.onDraw sets. For
		// example, alpha 128 at opacity 0.5 gives about 0.25.
		super(GLES20.GL_FRAGMENT_SHADER,
				"precision mediump float;" +
				"uniform vec4 uColor;" +
				"uniform float uOpacity;" +
				"void main()" +
				"{" +
				"  gl_FragColor = vec4(uColor.rgb, uColor.a * uOpacity);" +
				"}");
		m_Color = color;
	}
	
	
	
	/**
	 * Get ARGB color.
	 */
	public int getColor() {
		return m_Color;
	}
	
	
	
	// Translucent colors need blending.
	@Override
	public boolean hasAlphaBlending() {
		// Only the color's own alpha counts here. ModelBase.hasAlphaBlending adds the model
		// opacity.
		return (Color.alpha(m_Color) < 255);
	}
	
	
	
	// Set color uniform.
	@Override
	protected void onPrepare(DrawingContext drawingContext, Program program, ModelBase model) {
		super.onPrepare(drawingContext, program, model);
		int color = m_Color;
		// Each channel is scaled from 0..255 to 0..1. For example, ARGB 0xFF8000FF becomes (0.502,
		// 0, 1, 1).
		GLES20.glUniform4f(program.getUniformLocation("uColor"), Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
	}
	
	
	
	/**
	 * Set ARGB color.
	 * @return This shader.
	 */
	public ColorFragmentShader setColor(int color) {
		// The new color reaches GL at the next onPrepare; the program is not rebuilt.
		m_Color = color;
		return this;
	}
	
	
}
