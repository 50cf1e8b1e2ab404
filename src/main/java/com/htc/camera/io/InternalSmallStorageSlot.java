/*
 * Describes an internal storage slot that indexes images and videos through the media manager's
 * external content URIs. It serializes to the same "main_memory" string that PhoneStorageSlot
 * uses, and its display label is "Internal Small Storage".
 */
package com.htc.camera.io;

import android.util.Log;

import com.htc.lib1.mediamanager.MediaManagerStore;

class InternalSmallStorageSlot extends StorageSlot {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------

	InternalSmallStorageSlot() {
		super(getDirectoryPath(), MediaManagerStore.Images.EXTERNAL_CONTENT_URI, MediaManagerStore.Video.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Must be static because its result is passed to super() before the instance exists. Any
	 * exception is logged and the method still returns whatever value strInternalMemory holds at
	 * that point.
	 */
	private static String getDirectoryPath() {
		String strInternalMemory = null;
		try {
			strInternalMemory = "";
		} catch (Exception e) {
			Log.e("InternalSmallStorageSlot", "getDirectoryPath", e);
		}
		return strInternalMemory;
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
		return "Internal Small Storage";
	}
}
