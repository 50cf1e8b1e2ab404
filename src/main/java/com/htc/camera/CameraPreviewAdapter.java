package com.htc.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.SystemClock;

import com.htc.camera.gl.IOpenGLContext;

/// <summary>
/// Represents the adapter for preview frame.
/// </summary>
public final class CameraPreviewAdapter extends ThreadDependencyObject
{
	// Private fields.
	private int m_CameraOrientation;
	private boolean m_IsEnabled = true;
	private volatile boolean m_IsReleased;
	private int m_Texture;
	private SurfaceTexture m_SurfaceTexture;

	// Constructor.
	public CameraPreviewAdapter()
	{
		// The texture is generated before the SurfaceTexture so the SurfaceTexture starts out
		// attached to it; this runs on whatever thread constructs the adapter and needs a current
		// GL context there.
		m_Texture = this.createTexture();
		m_SurfaceTexture = new SurfaceTexture(m_Texture);
	}


	/// <summary>
	/// Bind surface texture object to texture.
	/// </summary>
	public void bindToTexture()
	{
		this.threadAccessCheck();
		if (!m_IsReleased)
		{
			LOG.V(TAG, "bindToTexture()");

			// A texture still held here is detached and deleted first, so rebinding never leaks
			// the old texture id.
			if (m_Texture != 0)
			{
				LOG.W(TAG, "bindToTexture() - Release current texture");
				this.releaseTexture();
			}

			m_Texture = this.createTexture();
			// Attaching needs the SurfaceTexture to be detached, which releaseTexture() does
			// whenever a texture is held.
			m_SurfaceTexture.attachToGLContext(m_Texture);
		}
	}


	/// <summary>
	/// Create a GLES texture.
	/// </summary>
	/// <returns>Texture ID.</returns>
	private int createTexture()
	{
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		// Zero is never a valid texture name, so it is treated as failure; the rest of the class
		// also uses zero to mean "no texture".
		if (textures[0] == 0)
		{
			throw new RuntimeException("Fail to create texture");
		}
		LOG.V(TAG, "createTexture() - Texture = ", textures[0]);
		return textures[0];
	}


	/// <summary>
	/// Get current camera preview frame orientation.
	/// </summary>
	public int getCameraOrientation()
	{
		return m_CameraOrientation;
	}


	/// <summary>
	/// Get timestamp (in nano-seconds) of last frame of preview frame.
	/// </summary>
	/// <returns>Timestamp (in nano-seconds) of last frame of preview frame.</returns>
	/// <seealso cref="SurfaceTexture.getTimestamp" />
	public long getLastPreviewFrameTime()
	{
		// Read once into a local so a concurrent release() cannot null the field between the check
		// and the call; returns 0 after release.
		SurfaceTexture surfaceTexture = m_SurfaceTexture;
		return (surfaceTexture != null ? surfaceTexture.getTimestamp() : 0);
	}


	/// <summary>
	/// Get surface texture object used to rendering preview frame.
	/// </summary>
	public SurfaceTexture getSurfaceTexture()
	{
		return m_SurfaceTexture;
	}


	/// <summary>
	/// Get texture used to rendering preview frame.
	/// </summary>
	public int getTexture()
	{
		return m_Texture;
	}


	/// <summary>
	/// Check whether adapter is enabled or not.
	/// </summary>
	/// <remarks>If adapter is not enabled, <c>updatePreviewFrame()</c> will not update preview frame automatically.</remarks>
	public boolean isEnabled()
	{
		return m_IsEnabled;
	}


	/// <summary>
	/// Check whether adapter has been released or not.
	/// </summary>
	public boolean isReleased()
	{
		return m_IsReleased;
	}


	/// <summary>
	/// Release all resources.
	/// </summary>
	public void release()
	{
		this.threadAccessCheck();

		// release if not yet
		if (!m_IsReleased)
		{
			// release surface texture
			if (m_SurfaceTexture != null)
			{
				// Failures here are only logged, so the GL texture below is still deleted and the
				// adapter still ends up marked released.
				try
				{
					m_SurfaceTexture.release();
				}
				catch (Throwable ex)
				{
					LOG.E(TAG, "release() - Fail to release surface texture", ex);
				}
				// Cleared even if release() threw, so later calls see no SurfaceTexture.
				m_SurfaceTexture = null;
			}

			// release texture
			if (m_Texture != 0)
			{
				GLES20.glDeleteTextures(1, new int[] { m_Texture }, 0);
				m_Texture = 0;
			}

			// mark released
			m_IsReleased = true;
		}
	}


	/// <summary>
	/// Release texture for rendering preview frame.
	/// </summary>
	/// <remarks>This method should be called when releasing EGL context.</remarks>
	public void releaseTexture()
	{
		this.threadAccessCheck();

		LOG.V(TAG, "releaseTexture()");
		if (m_Texture != 0)
		{
			try
			{
				// Detach before deleting the texture so the SurfaceTexture does not keep using a
				// deleted texture id; a failed detach is logged and the texture is deleted anyway.
				m_SurfaceTexture.detachFromGLContext();
			}
			catch (Throwable ex)
			{
				LOG.E(TAG, "releaseTexture() - Fail to detach from EGL context", ex);
			}

			GLES20.glDeleteTextures(1, new int[] { m_Texture }, 0);
			m_Texture = 0;
		}
	}


	/// <summary>
	/// Update preview frame.
	/// </summary>
	public void updatePreviewFrame()
	{
		this.threadAccessCheck();

		// Skipped after release() or releaseTexture(), since updateTexImage() needs both a
		// SurfaceTexture and an attached texture.
		if (m_IsEnabled && m_SurfaceTexture != null && m_Texture != 0)
		{
			long prevTime;
			if (IOpenGLContext.PROFILE_GL_OPERATION)
				prevTime = SystemClock.elapsedRealtime();
			else
				prevTime = 0;
			m_SurfaceTexture.updateTexImage();
			if (IOpenGLContext.PROFILE_GL_OPERATION)
			{
				long interval = SystemClock.elapsedRealtime() - prevTime;
				// Logged only when profiling is on and one update takes more than 20 ms, e.g. 35
				// ms.
				if(interval > 20)
					LOG.W(TAG, "updatePreviewFrame() - Take " + interval + " ms to call updateTexImage(), SurfaceTexture : " + m_SurfaceTexture);
			}
		}
	}
}
