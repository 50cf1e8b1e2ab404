package com.htc.camera.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.htc.camera.imaging.Size;

/**
 * OpenGL ES 2D texture. It can be created by giving a Bitmap to construct or
 * creating a empty texture with a specific pixel format and size.
 */
public class Texture2D extends Texture {

	/**
	 * The pixel format of 2D texture.
	 */
	public enum Format {
		UNKNOWN,
		RGBA_8888,
		RGBA_4444,
		RGB_565,
		DEPTH,
	}

	private Bitmap m_Bitmap;
	private Drawable m_Drawable;
	private Size m_DrawableSize;
	private Format m_Format;
	private int m_Height;
	private int m_TextureId;
	private int m_Width;
	
	/**
	 * Initialize new instance of {@linkplain Texture2D} with source bitmap.
	 * @param bitmap The source bitmap. The config of the bitmap should be
	 * ARGB_8888, RGB_565 or ARGB_4444.
	 */
	public Texture2D(Bitmap bitmap) {
		super(GLES20.GL_TEXTURE_2D);
		if(bitmap == null)
			throw new IllegalArgumentException("No source bitmap for texture");
		m_Bitmap = bitmap;
		switch(bitmap.getConfig()) {
		case ARGB_8888:
			m_Format = Format.RGBA_8888;
			break;
		case RGB_565:
			m_Format = Format.RGB_565;
			break;
		case ARGB_4444:
			m_Format = Format.RGBA_4444;
			break;
		default:
			throw new RuntimeException("Unsupported bitmap config : "
					+ bitmap.getConfig());
		}
		m_Width = bitmap.getWidth();
		m_Height = bitmap.getHeight();
	}

	/**
	 * Initialize new instance of {@linkplain Texture2D} with source drawable.
	 * @param drawable the source drawable used to create texture.
	 */
	public Texture2D(Drawable drawable) {
		super(GLES20.GL_TEXTURE_2D);
		if(drawable == null)
			throw new IllegalArgumentException("No source drawable for texture");
		m_Drawable = drawable;
		m_Width = drawable.getIntrinsicWidth();
		m_Height = drawable.getIntrinsicHeight();
		m_Format = Format.RGBA_8888;
	}
	
	/**
	 * Initialize new instance of {@linkplain Texture2D} with dimension
	 * and pixel format.
	 * @param format The pixel format of the texture.
	 * @param width The width of the texture.
	 * @param height The height of the texture.
	 */
	public Texture2D(Format format, int width, int height) {
		super(GLES20.GL_TEXTURE_2D);
		if(format == null || format == Format.UNKNOWN)
			throw new IllegalArgumentException("Invalid format : " + format);
		if(width <= 0 || height <= 0)
			throw new IllegalArgumentException("Invalid size : " + width + " x " + height);
		m_Width = width;
		m_Height = height;
		m_Format = format;
	}
	
	/**
	 * Get the format of the texture.
	 */
	public Format getFormat() {
		return m_Format;
	}
	
	@Override
	public int getObjectId() {
		// The GL texture is created lazily on first access and is created again after the EGL
		// context is lost, because onEglContextDestroyed resets the id to 0.
		if(m_TextureId == 0) {
			throwIfNotAccessible();
			m_TextureId = createNativeTexture();
			// refresh only uploads when m_TextureId is non-zero, so the id must be assigned before
			// this call.
			refresh();
		}
		return m_TextureId;
	}
	
	@Override
	protected void onEglContextDestroyed() {
		// The old id belonged to the destroyed context, so it is dropped without being deleted.
		// The next getObjectId call creates a new one and uploads the source again.
		m_TextureId = 0;
		super.onEglContextDestroyed();
	}

	@Override
	protected void onRelease() {
		// m_TextureId may be 0 here if the texture was never created or its context was lost.
		destroyNativeTexture(m_TextureId);
		m_Bitmap = null;
		m_Drawable = null;
		super.onRelease();
	}
	
	/**
	 * Refresh texture contents with setted bitmap or drawable.
	 * @return This texture.
	 */
	public Texture2D refresh() {
		throwIfNotAccessible();
		if(m_TextureId != 0) {
			if(m_Bitmap != null) {
				int bytesPerRow = m_Bitmap.getWidth();
				// The format is read again from the bitmap config because the bitmap may have been
				// changed or reconfigured since construction.
				switch(m_Bitmap.getConfig()) {
				case ARGB_8888:
					bytesPerRow *= 4;
					m_Format = Format.RGBA_8888;
					break;
				case RGB_565:
					bytesPerRow *= 2;
					m_Format = Format.RGB_565;
					break;
				case ARGB_4444:
					bytesPerRow *= 2;
					m_Format = Format.RGBA_4444;
					break;
				default:
					throw new RuntimeException("Unsupported bitmap config : "
							+ m_Bitmap.getConfig());
				}
				// GL_UNPACK_ALIGNMENT is set to the largest of 4, 2 or 1 that divides the row
				// size, so GL reads rows without padding. A 101-pixel RGB_565 bitmap has 202 bytes
				// per row, which gives alignment 2.
				if((bytesPerRow & 3) == 0)
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
				else if((bytesPerRow & 1) == 0)
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 2);
				else
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureId);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, m_Bitmap, 0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				m_Width = m_Bitmap.getWidth();
				m_Height = m_Bitmap.getHeight();
			}
			else if(m_Drawable != null) {
				// choose dimension
				if(m_DrawableSize != null) {
					m_Width = m_DrawableSize.width;
					m_Height = m_DrawableSize.height;
				}
				else {
					m_Width = m_Drawable.getIntrinsicWidth();
					m_Height = m_Drawable.getIntrinsicHeight();
				}
				// draw drawable to bitmap
				Bitmap bitmap = Bitmap.createBitmap(m_Width, m_Height, Bitmap.Config.ARGB_8888);
				try {
					m_Drawable.setBounds(0, 0, m_Width, m_Height);
					Canvas canvas = new Canvas(bitmap);
					m_Drawable.draw(canvas);
					// upload to texture
					GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureId);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				}
				finally {
					// The temporary bitmap is recycled even if drawing or uploading throws, so its
					// pixel memory is not held until GC.
					bitmap.recycle();
				}
			}
			else if(m_Width > 0 && m_Height > 0) {
				// allocate empty texture storage
				int textureFormat;
				int dataFormat;
				int dataType;
				switch(m_Format) {
				case RGBA_8888:
					textureFormat = GLES20.GL_RGBA;
					dataFormat = GLES20.GL_RGBA;
					dataType = GLES20.GL_UNSIGNED_BYTE;
					break;
				case RGB_565:
					textureFormat = GLES20.GL_RGB;
					dataFormat = GLES20.GL_RGB;
					dataType = GLES20.GL_UNSIGNED_SHORT_5_6_5;
					break;
				case RGBA_4444:
					textureFormat = GLES20.GL_RGBA;
					dataFormat = GLES20.GL_RGBA;
					dataType = GLES20.GL_UNSIGNED_SHORT_4_4_4_4;
					break;
				// DEPTH storage can only be allocated empty, because no bitmap config maps to it.
				case DEPTH:
					textureFormat = GLES20.GL_DEPTH_COMPONENT;
					dataFormat  = GLES20.GL_DEPTH_COMPONENT;
					dataType = GLES20.GL_UNSIGNED_SHORT;
					break;
				default:
					throw new RuntimeException("Unsupported pixel format : "
							+ m_Format);
				}
				// update
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureId);
				// Passing null data reserves storage of m_Width x m_Height without uploading
				// pixels.
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, textureFormat, m_Width, m_Height, 0, dataFormat, dataType, null);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			}
		}
		return this;
	}
	
	/**
	 * Set dimension of drawable which the texture represents.
	 * @param width The new width of drawable.
	 * @param height The new height of drawable.
	 * @return This texture.
	 */
	public Texture2D setDrawableSize(int width, int height) {
		throwIfNotAccessible();
		if(m_Drawable != null) {
			// A positive size sets or updates the override. A non-positive size clears the
			// override and returns to the intrinsic size. If there is no override to clear, the
			// call does nothing and skips the refresh.
			if(width > 0 && height > 0) {
				if(m_DrawableSize == null)
					m_DrawableSize = new Size(width, height);
				else {
					m_DrawableSize.width = width;
					m_DrawableSize.height = height;
				}
			}
			else if(m_DrawableSize == null)
				return this;
			else
				m_DrawableSize = null;
			// Re-renders the drawable at the new size. Nothing is uploaded until the GL texture
			// exists.
			refresh();
		}
		return this;
	}
}
