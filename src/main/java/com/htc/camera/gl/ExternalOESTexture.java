package com.htc.camera.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

/**
 * External (OES) texture fed through a SurfaceTexture, for camera preview and video frames.
 */
public class ExternalOESTexture extends Texture {
	
	
	// Private members.
	private Surface m_Surface;
	/**
	 * Read by producer threads (camera, media player) through getSurfaceTexture().
	 */
	private volatile SurfaceTexture m_SurfaceTexture;
	/**
	 * Identity until the first refresh, so m_TextureMatrix starts as a plain vertical flip.
	 */
	private final float[] m_SurfaceTextureMatrix = new float[16];
	/**
	 * Maps texture coordinates with t = 0 at the top of the image onto the SurfaceTexture buffer.
	 */
	private final float[] m_TextureMatrix = new float[16];
	private int m_TextureId;
	
	
	
	/**
	 * Initialize new ExternalOESTexture instance, the texture is created on first use.
	 */
	public ExternalOESTexture() {
		this(false);
	}
	
	
	
	/**
	 * Initialize new ExternalOESTexture instance.
	 * @param createNow True to create the texture and its SurfaceTexture now, so other threads can
	 * get them at once.
	 */
	public ExternalOESTexture(boolean createNow) {
		super(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		Matrix.setIdentityM(m_SurfaceTextureMatrix, 0);
		// m_SurfaceTextureMatrix must be identity before this runs, or the first matrix is built
		// from zeros.
		updateTextureMatrix();
		// With createNow the constructor must run where throwIfNotAccessible passes.
		if (createNow)
			getObjectId();
	}
	
	
	
	// Get object ID.
	@Override
	public int getObjectId() {
		if (m_TextureId == 0) {
			throwIfNotAccessible();
			// createNativeTexture may return 0. Then no SurfaceTexture is made, and the next call
			// tries again.
			m_TextureId = createNativeTexture();
			if (m_TextureId != 0) {
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_TextureId);
				// External OES textures allow only linear or nearest filtering and clamp-to-edge
				// wrapping; mipmaps are not supported.
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
				// Assigned last, so other threads see the SurfaceTexture only after the texture is
				// fully set up.
				m_SurfaceTexture = new SurfaceTexture(m_TextureId);
			}
		}
		return m_TextureId;
	}
	
	
	
	/**
	 * Get the Surface which producers draw into.
	 * @return Surface, or null if the texture is not created.
	 */
	public Surface getSurface() {
		SurfaceTexture surfaceTexture = getSurfaceTexture();
		// One Surface is created and reused until releaseSurfaceTexture clears it.
		if (m_Surface == null && surfaceTexture != null)
			m_Surface = new Surface(surfaceTexture);
		return m_Surface;
	}
	
	
	
	/**
	 * Get the SurfaceTexture of this texture; it is created here only on the owner thread.
	 * @return SurfaceTexture, or null if the texture is not created.
	 */
	public SurfaceTexture getSurfaceTexture() {
		// Other threads only read the field and get null until the owner thread creates it. The
		// isReleased check stops creation again after release.
		if (m_SurfaceTexture == null && isDependencyThread() && !isReleased())
			getObjectId();
		return m_SurfaceTexture;
	}
	
	
	
	// Matrix used by TextureFragmentShader to sample this texture.
	final float[] getTextureMatrix() {
		return m_TextureMatrix;
	}
	
	
	
	/**
	 * Get timestamp of the latest frame taken by refresh().
	 * @return Timestamp in nanoseconds, 0 if no frame.
	 */
	public long getTimestamp() {
		// A local copy is taken because another thread can clear the field between the check and
		// the call.
		SurfaceTexture surfaceTexture = m_SurfaceTexture;
		return (surfaceTexture != null ? surfaceTexture.getTimestamp() : 0);
	}
	
	
	
	/**
	 * Check whether the SurfaceTexture is ready for producers.
	 */
	public boolean isAvailable() {
		return (m_SurfaceTexture != null);
	}
	
	
	
	// Callback when GL context has been destroyed.
	@Override
	protected void onEglContextDestroyed() {
		// The texture belonged to the lost context; getObjectId() creates a new one.
		m_TextureId = 0;
		// The SurfaceTexture is tied to the lost texture id, so it goes too. A new one comes with
		// the next texture.
		releaseSurfaceTexture();
		super.onEglContextDestroyed();
	}
	
	
	
	// Called when releasing.
	@Override
	protected void onRelease() {
		releaseInternalResources();
		super.onRelease();
	}
	
	
	
	/**
	 * Latch the latest frame of the SurfaceTexture into the texture.
	 * @return This texture.
	 */
	public ExternalOESTexture refresh() {
		throwIfNotAccessible();
		SurfaceTexture surfaceTexture = getSurfaceTexture();
		if (surfaceTexture != null) {
			surfaceTexture.updateTexImage();
			surfaceTexture.getTransformMatrix(m_SurfaceTextureMatrix);
			updateTextureMatrix();
		}
		return this;
	}
	
	
	
	/**
	 * Release the GL texture, SurfaceTexture and Surface; the object stays usable and creates them
	 * again when needed.
	 */
	public void releaseInternalResources() {
		releaseSurfaceTexture();
		// The SurfaceTexture is released before the GL texture it feeds.
		destroyNativeTexture(m_TextureId);
		m_TextureId = 0;
	}
	
	
	
	// Release Surface and SurfaceTexture.
	private void releaseSurfaceTexture() {
		if (m_Surface != null) {
			m_Surface.release();
			m_Surface = null;
		}
		SurfaceTexture surfaceTexture = m_SurfaceTexture;
		// Cleared before release, so readers see null rather than a released SurfaceTexture.
		m_SurfaceTexture = null;
		if (surfaceTexture != null)
			surfaceTexture.release();
	}
	
	
	
	// Texture matrix = SurfaceTexture matrix x (t -> 1 - t).
	private void updateTextureMatrix() {
		float[] flipMatrix = new float[16];
		Matrix.setIdentityM(flipMatrix, 0);
		// Translate then scale maps t to 1 - t: t = 0 gives 1, and t = 1 gives 0.
		Matrix.translateM(flipMatrix, 0, 0, 1, 0);
		Matrix.scaleM(flipMatrix, 0, 1, -1, 1);
		// The flip is applied to the coordinates first, then the SurfaceTexture transform.
		Matrix.multiplyMM(m_TextureMatrix, 0, m_SurfaceTextureMatrix, 0, flipMatrix, 0);
	}
	
	
}
