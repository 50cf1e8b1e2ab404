/*
 * Placeholder slot built with an empty directory and null image and video URIs. serializeToString
 * returns null rather than a key string, and the slot is labelled "Invalid".
 */
package com.htc.camera.io;

final class InvalidStorageSlot extends StorageSlot {

	//--------------------------------------------------------------------------
	//  Constructors
	//--------------------------------------------------------------------------
	
	InvalidStorageSlot() {
		super("", null, null);
	}

	//--------------------------------------------------------------------------
	//  Methods
	//--------------------------------------------------------------------------
	
	@Override
	public String serializeToString() {
		return null;
	}

	@Override
	public String toString() {
		return "Invalid";
	}
}
