/*
 * Slot for the device's primary shared storage. Its directory is the absolute path from
 * Environment.getExternalStorageDirectory, and images and videos use the media manager's external
 * content URIs. TabletStorageSlot extends it and changes only the label.
 */
package com.htc.camera.io;

import com.htc.lib1.mediamanager.MediaManagerStore;

class PhoneStorageSlot extends StorageSlot {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	PhoneStorageSlot() {
		super(getDirectoryPath(), MediaManagerStore.Images.EXTERNAL_CONTENT_URI, MediaManagerStore.Video.EXTERNAL_CONTENT_URI);
	}
	
	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------

	@Override
	public String serializeToString() {
		return "main_memory";
	}

	@Override
	public String toString() {
		return "Phone Storage";
	}
	
	/**
	 * Static because it is evaluated inside the super() call, before any instance state exists.
	 */
	private static String getDirectoryPath() {
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
