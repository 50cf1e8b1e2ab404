package com.htc.camera;

import android.graphics.Bitmap;

import com.htc.camera.component.IComponent;
import com.htc.camera.media.MediaInfo;

public interface ThumbnailMediaManager extends IComponent
{
	/**
	 * Caches a bitmap under the given media id; the return value says whether it was added.
	 */
	boolean addCachedThumbnailImage(String mediaId, long size, Bitmap bitmap);
	/**
	 * Adding a media item and update it's thumbnail.
	 * 
	 * @param mediaInfo
	 *            media info.
	 */
	void addNewMedia(MediaInfo mediaInfo);

	/**
	 * Disable Auto Update Thumbnail image, for example some switch control panel...
	 * 
	 * @return a Handle object that hold the authority, if user do not enable
	 *         auto update, the handle will be dead handle
	 */
	Handle disableAutoUpdate();

	/**
	 * Enable Auto Update Thumbnail image, use the object that get from
	 * disableAutoUpdate
	 * 
	 * @param disableAutoUpadateHandle
	 *            The handle returned by disableAutoUpdate.
	 */
	void enableAutoUpdate(Handle disableAutoUpadateHandle);

	/**
	 * Marks the capture for this holder so its thumbnail is not handled.
	 */
	void ignoreCapture(CaptureHandle holder);

	/**
	 * Updating the thumbnail of the media item directly and notify the UI
	 * 
	 * @param media
	 *            media info.
	 * @param thumbnail
	 *            The current thumbnail image.
	 * @return boolean True if the current thumbnail of the media item is saved to cache
	 */
	boolean updateThumbnailImageDirectly(MediaInfo media, Bitmap thumbnail);

	/**
	 * If waiting save media process, show the progress.
	 */
	void waitForSavingMedia(CaptureHandle holder);
}
