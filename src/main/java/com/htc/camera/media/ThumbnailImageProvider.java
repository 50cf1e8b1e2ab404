package com.htc.camera.media;

import android.graphics.Bitmap;

import com.htc.camera.Handle;
import com.htc.camera.component.IComponent;
import com.htc.camera.io.Path;

/**
 * Defines a helper to create thumbnail image and retrieve its thumbnail.
 */
public interface ThumbnailImageProvider extends IComponent {

    //////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Register media file in helper and start create its thumbnail.
	 * @param thumbnailImage The thumbnail bitmap.
	 * @param thumbnailType The desired type of the thumbnail to create.
	 * @return The thumbnail handle of this request.
	 */
	public Handle createThumbnailImage(Bitmap thumbnailImage, int thumbnailType);

	/**
	 * Register media file in helper and start create its thumbnail.
	 * @param thumbnailImage The thumbnail bitmap.
	 * @param filePath file path of created image
	 * @param fileTime The time of created file
	 * @param thumbnailType The desired type of the thumbnail to create.
	 * @return The thumbnail handle of this request.
	 */
	public Handle createThumbnailImage(Bitmap thumbnailImage, Path filePath, long fileTime, int thumbnailType);

	/**
	 * Start create thumbnail to register media file in helper.
	 * @param jpegRawData The jpeg raw data as input to make thumbnail.
	 * @param thumbnailType The desired type of the thumbnail to create.
	 * @return The thumbnail handle of this request.
	 */
	public Handle createThumbnailImage(byte[] jpegRawData, int thumbnailType);

	/**
	 * Start create thumbnail to register media file in helper.
	 * @param jpegRawData The jpeg raw data as input to make thumbnail.
	 * @param filePath file path of created image
	 * @param fileTime The time of created file
	 * @param thumbnailType The desired type of the thumbnail to create.
	 * @return The thumbnail handle of this request.
	 */
	public Handle createThumbnailImage(byte[] jpegRawData, Path filePath, long fileTime, int thumbnailType);

	/**
	 * Start create thumbnail to register media file in helper.
	 * @param filePath The file to make the thumbnail.
	 * @param fileTime The file time of media file.
	 * @param thumbnailType The desired type of the thumbnail to create.
	 * @return The thumbnail handle of this request.
	 */
	public Handle createThumbnailImage(Path filePath, long fileTime, int thumbnailType);

	/**
	 * Update created thumbnail image's file path and file time into ThumbnailImageInfo
	 * @param handle Thumbnail created by createThumbnailImage(Bitmap thumbnailImage, int thumbnailType)
	 * @param filePath Newly created image's file path
	 * @param fileTime Newly created image's file time
	 */
    public void createThumbnailImage(Handle handle, Path filePath, long fileTime);

    /**
     * Retrieves the thumbnail of specific thumbnail handles.
     * @param filePath The specific file path to retrieve.
     * @param thumbnailType The type of the thumbnail.(Not used)
     * @return The thumbnail bitmap.
     */
    public Bitmap getThumbnailImage(Path filePath, int thumbnailType);
}
