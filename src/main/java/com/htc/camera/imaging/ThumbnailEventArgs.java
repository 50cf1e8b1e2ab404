package com.htc.camera.imaging;

import android.graphics.Bitmap;

import com.htc.camera.CaptureHandle;
import com.htc.camera.event.EventArgs;
import com.htc.camera.io.Path;

/**
 * Event arguments of a created thumbnail image.
 */
public class ThumbnailEventArgs extends EventArgs
{
	public final CaptureHandle captureHandle;
	/**
	 * Path of media file.
	 */
	public final Path filePath;
	/**
	 * Thumbnail image, which may be recycled after raising event.
	 */
	public final Bitmap thumbnailImage;
	
	/**
	 * The thumbnail is kept by reference and may be recycled after the event. Handlers needing it
	 * later must copy it during the event.
	 */
	public ThumbnailEventArgs(CaptureHandle captureHandle, Path filePath, Bitmap thumbnailImage)
	{
		this.captureHandle = captureHandle;
		this.filePath = filePath;
		this.thumbnailImage = thumbnailImage;
	}
}
