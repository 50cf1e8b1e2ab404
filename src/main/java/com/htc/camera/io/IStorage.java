package com.htc.camera.io;

import android.net.Uri;

import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;
import com.htc.lib1.mediamanager.MediaManagerStore;

/**
 * Storage (e.g. SD-card).
 */
public interface IStorage extends PropertySource, Comparable<IStorage>
{

	//////////////////////////////////////////////////////////////////////////
	// Variable (Property Key)
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Invalid IStorage.
	 */
	IStorage INVALID = new InvalidStorage();

	/**
	 * Key of root directory of picture.
	 * <p>Type: String</p>
	 */
	final PropertyKey<String> PROPERTY_DIRECTORY = new PropertyKey<String>("Directory", String.class, IStorage.class, 2, null);

	/**
	 * Key of display name of this storage. (e.g. "Internal Storage")
	 * <p>Type: String</p>
	 */
	final PropertyKey<String> PROPERTY_DISPLAY_NAME = new PropertyKey<String>("DisplayName", String.class, IStorage.class, 2, null);

	/**
	 * Free space of storage (unit: byte).
	 * <p>Type: Long</p>
	 */
	final PropertyKey<Long> PROPERTY_FREE_SPACE = new PropertyKey<>("FreeSpace", Long.class, IStorage.class, (long)0);

	/**
	 * Key of URI for image query of this storage.
	 * <p>Type: Uri</p>
	 */
	final PropertyKey<Uri> PROPERTY_IMAGE_CONTENT_URI = new PropertyKey<>("ImageContentUri", Uri.class, IStorage.class, MediaManagerStore.Images.EXTERNAL_CONTENT_URI);
	
	/**
	 * Key of flag showing whether this storage is available for capture mode.
	 * <p>Type: Boolean</p>
	 */
	final PropertyKey<Boolean> PROPERTY_IS_AVAILABLE = new PropertyKey<>("IsAvailable", Boolean.class, IStorage.class, false);
	
	/**
	 * Key of flag showing whether this storage is formatted with FAT32.
	 * <p>Type: Boolean</p>
	 */
	final PropertyKey<Boolean> PROPERTY_IS_FAT32 = new PropertyKey<>("IsFAT32", Boolean.class, IStorage.class, false);
	
	/**
	 * Key of storage key.
	 * <p>Type: {@link StorageKey}</p>
	 */
	final PropertyKey<StorageKey> PROPERTY_KEY = new PropertyKey<StorageKey>("Key", StorageKey.class, IStorage.class, StorageKey.INVALID);
	
	/**
	 * Total space of storage (unit: byte).
	 * <p>Type: Long</p>
	 */
	final PropertyKey<Long> PROPERTY_TOTAL_SPACE = new PropertyKey<>("TotalSpace", Long.class, IStorage.class, (long)0);

	/**
	 * Key of URI for video query of this storage.
	 * <p>Type: Uri</p>
	 */
	final PropertyKey<Uri> PROPERTY_VIDEO_CONTENT_URI = new PropertyKey<>("VideoContentUri", Uri.class, IStorage.class, MediaManagerStore.Video.EXTERNAL_CONTENT_URI);

}
