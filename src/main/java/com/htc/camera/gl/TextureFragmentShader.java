package com.htc.camera.gl;

import android.opengl.GLES20;

/**
 * Fragment shader drawing a texture (Texture2D or ExternalOESTexture) on the model. Texture
 * coordinates have t = 0 at the top of the image for both kinds.
 */
public class TextureFragmentShader extends ShaderProgram {
	
	
	// Private members.
	private final boolean m_ReleaseTexture;
	private final Texture m_Texture;
	
	
	
	/**
	 * Initialize new TextureFragmentShader instance.
	 * @param texture Texture to draw.
	 */
	public TextureFragmentShader(Texture texture) {
		this(texture, false);
	}
	
	
	
	/**
	 * Initialize new TextureFragmentShader instance.
	 * @param texture Texture to draw.
	 * @param releaseTexture True to release the texture with this shader.
	 */
	public TextureFragmentShader(Texture texture, boolean releaseTexture) {
		// The script is chosen before the null check because super() must come first. External
		// textures need the OES extension, a samplerExternalOES, and uTextureMatrix applied to the
		// coordinates.
		super(GLES20.GL_FRAGMENT_SHADER, (texture instanceof ExternalOESTexture ?
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;" +
				"uniform samplerExternalOES uTexture;" +
				"uniform mat4 uTextureMatrix;" +
				"uniform float uOpacity;" +
				"varying vec2 vSharedTexCoord;" +
				"void main()" +
				"{" +
				"  vec4 color = texture2D(uTexture, (uTextureMatrix * vec4(vSharedTexCoord, 0, 1)).xy);" +
				"  gl_FragColor = vec4(color.rgb, color.a * uOpacity);" +
				"}"
				:
				"precision mediump float;" +
				"uniform sampler2D uTexture;" +
				"uniform float uOpacity;" +
				"varying vec2 vSharedTexCoord;" +
				"void main()" +
				"{" +
				"  vec4 color = texture2D(uTexture, vSharedTexCoord);" +
				"  gl_FragColor = vec4(color.rgb, color.a * uOpacity);" +
				"}"));
		// A null texture still gets the 2D script above before this throws.
		if (texture == null)
			throw new IllegalArgumentException("No texture");
		m_Texture = texture;
		m_ReleaseTexture = releaseTexture;
	}
	
	
	
	/**
	 * Get the texture drawn by this shader.
	 */
	public Texture getTexture() {
		return m_Texture;
	}
	
	
	
	// Bitmaps with alpha need blending.
	@Override
	public boolean hasAlphaBlending() {
		// Only Texture2D formats other than RGB_565 report alpha. External textures never do.
		return (m_Texture instanceof Texture2D && ((Texture2D)m_Texture).getFormat() != Texture2D.Format.RGB_565);
	}
	
	
	
	// Texture is sampled by coordinates.
	@Override
	public boolean isTextureCoordinateNeeded() {
		return true;
	}
	
	
	
	// Unbind texture.
	@Override
	protected void onComplete(DrawingContext drawingContext, Program program, ModelBase model) {
		// Unbind so later draws on this target do not sample this texture.
		GLES20.glBindTexture(m_Texture.getTarget(), 0);
		super.onComplete(drawingContext, program, model);
	}
	
	
	
	// Bind texture to unit 0.
	@Override
	protected void onPrepare(DrawingContext drawingContext, Program program, ModelBase model) {
		super.onPrepare(drawingContext, program, model);
		// Unit 0 must match the value given to uTexture below.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// getObjectId() may create the GL texture at this point.
		GLES20.glBindTexture(m_Texture.getTarget(), m_Texture.getObjectId());
		GLES20.glUniform1i(program.getUniformLocation("uTexture"), 0);
		// Only the external script declares uTextureMatrix.
		if (m_Texture instanceof ExternalOESTexture)
			GLES20.glUniformMatrix4fv(program.getUniformLocation("uTextureMatrix"), 1, false, ((ExternalOESTexture)m_Texture).getTextureMatrix(), 0);
	}
	
	
	
	// Called when releasing.
	@Override
	protected void onRelease() {
		// The texture is released only when this shader was given ownership of it.
		if (m_ReleaseTexture)
			m_Texture.release();
		super.onRelease();
	}
	
	
}
