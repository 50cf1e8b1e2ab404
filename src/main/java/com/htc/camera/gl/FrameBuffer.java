package com.htc.camera.gl;

import android.opengl.GLES20;

/**
 * Represents an OpenGL frame buffer.
 */
public class FrameBuffer extends EglObject {
	
	
	// Private members.
	private Texture2D m_ColorTexture;
	private Texture2D m_DepthTexture;
	private final boolean m_HasDepthTexture;
	private int m_FrameBufferObject;
	private boolean m_IsBound;
	private int m_Width;
	private int m_Height;
	
	
	/**
	 * Initialize new FrameBuffer instance.
	 * @param width Width of frame buffer.
	 * @param height Height of frame buffer.
	 * @param hasDepthTexture True to create depth texture, false to not create.
	 */
	public FrameBuffer(int width, int height, boolean hasDepthTexture) {

		// Check parameter.
		if (width <= 0 || height <= 0) {
			// Zero or negative sizes are rejected before any texture is created.
			throw new IllegalArgumentException("Invalid frame buffer size : " + width + " x " + height);
		}

		// Initialize.
		m_Width = width;
		m_Height = height;
		m_HasDepthTexture = hasDepthTexture;
		m_ColorTexture = new Texture2D(Texture2D.Format.RGBA_8888, width, height);
		if (hasDepthTexture) {
			m_DepthTexture = new Texture2D(Texture2D.Format.DEPTH, width, height);
		}

	}
	
	
	
	/**
	 * Bind as current frame buffer.
	 */
	public void bind() {

		// Check state.
		throwIfNotAccessible();

		// Bind frame buffer.
		if (m_IsBound == false) {
			// Bind frame buffer.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getObjectId());
			// If attaching throws, the default frame buffer is rebound so a half-set-up FBO is not
			// left bound; checked exceptions are wrapped.
			try {
				// Attach color texture to FBO.
				GLES20.glFramebufferTexture2D(
					GLES20.GL_FRAMEBUFFER,
					GLES20.GL_COLOR_ATTACHMENT0, 
					GLES20.GL_TEXTURE_2D, 
					m_ColorTexture.getObjectId(), 
					0);
				if (m_HasDepthTexture) {
					// Attach depth texture to FBO.
					GLES20.glFramebufferTexture2D(
						GLES20.GL_FRAMEBUFFER, 
						GLES20.GL_DEPTH_ATTACHMENT, 
						GLES20.GL_TEXTURE_2D, 
						m_DepthTexture.getObjectId(), 
						0);
				}
			} catch (Throwable ex) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				if (ex instanceof RuntimeException) {
					throw (RuntimeException)ex;
				} else {
					throw new RuntimeException("Fail to bind frame buffer", ex);
				}
			}
			// Check result. 
			int result = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
			if (result != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				throw new RuntimeException("Fail to bind frame buffer, result : " + result);
			}
			// Mark as bound.
			m_IsBound = true;
		}
	}
	
	
	
	/**
	 * Get color texture of frame buffer.
	 * @return Color texture of frame buffer.
	 */
	public final Texture2D getColorTexture() {
		return m_ColorTexture;
	}
	
	
	
	/**
	 * Get height of frame buffer.
	 * @return Height of frame buffer.
	 */
	public final int getHeight() {
		return m_Height;
	}
	
	
	
	// Get object ID.
	@Override
	public int getObjectId() {
		throwIfNotAccessible();
		// The FBO is created lazily on first use and again after context loss resets the id to 0.
		if (m_FrameBufferObject <= 0) {
			// Only the first element is filled, since one name is requested.
			int[] idBuffer = new int[2];
			GLES20.glGenFramebuffers(1, idBuffer, 0);
			m_FrameBufferObject = idBuffer[0];
			if (m_FrameBufferObject == 0) {
				throw new RuntimeException("Fail to create frame buffer object (FBO)");
			}
		}
		return m_FrameBufferObject;
	}
	
	
	
	/**
	 * Get width of frame buffer.
	 * @return Width of frame buffer.
	 */
	public final int getWidth() {
		return m_Width;
	}
	
	
	
	// Callback when GL context has been destroyed.
	@Override
	protected void onEglContextDestroyed() {

		// Remove frame buffer.
		m_FrameBufferObject = 0;
		super.onEglContextDestroyed();
	}
	
	
	
	// Called when release frame buffer.
	@Override
	protected void onRelease() {
		
		// Unbind.
		unbind(false);
		
		// Remove frame buffer.
		int[] idBuffer = new int[] { m_FrameBufferObject };
		// Also called when the id is 0; GL ignores a 0 name in glDeleteFramebuffers.
		GLES20.glDeleteFramebuffers(1, idBuffer, 0);
		m_FrameBufferObject = 0;
				
		// Release textures.
		if (m_ColorTexture != null) {
			m_ColorTexture.release();
			m_ColorTexture = null;
		}
		if (m_DepthTexture != null) {
			m_DepthTexture.release();
			m_DepthTexture = null;
		}
		
		super.onRelease();
	}
	
	
	
	/**
	 * Bind default frame buffer.
	 */
	public void unbind() {
		unbind(true);
	}
	
	
	
	// Bind default frame buffer.
	private void unbind(boolean isCheckAccess) {
		
		// Check state.
		if (isCheckAccess)
			throwIfNotAccessible();

		// Bind default frame buffer to unbind current one.
		if (m_IsBound) {
			// Resets only this object's bound flag; a frame buffer bound elsewhere is unbound too,
			// since binding 0 restores the default.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			m_IsBound = false;
		}
	}
	
	
}
