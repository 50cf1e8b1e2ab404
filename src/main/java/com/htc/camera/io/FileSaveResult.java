package com.htc.camera.io;

/**
 * Describe how the file is saved.
 */
public enum FileSaveResult {
	
	
	
	/**
	 * The file is saved successfully.
	 */
	SUCCEEDED, 
	/**
	 * Unknown error occurred.
	 */
	UNKNOWN_ERROR,
	/**
	 * There is not enough storage.
	 */
	NO_ENOUGH_STORAGE, 
	
	
}
