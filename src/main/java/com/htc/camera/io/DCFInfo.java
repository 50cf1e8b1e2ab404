/*
 * Immutable settings for one DCF folder and file naming series: the dirFreeChar and fileTag
 * strings, the preference keys of the folder and file counters, the counter limits and the
 * sub-counter digit count. DEFAULT is registered with DCFUtility when the class initializes.
 */
package com.htc.camera.io;

public class DCFInfo {
	public final String dirFreeChar;
	public final String fileTag;
	public final String dirCounterPrefKey;
	public final String fileCounterPrefKey;
	public final int maxDirectoryCounter;
	public final int maxFileCounter;
	public final int subCounterDigits;
	
	public static final DCFInfo DEFAULT = new DCFInfo("MEDIA", "IMAG", "counter_image", "counter_imagefolder");
	static {
		DCFUtility.registerDCFInfo(DEFAULT);
	}

	public DCFInfo(String dirFreeChar, String fileTag, String dirCounterPrefKey, String fileCounterPrefKey) {
		// Delegates with zero sub-counter digits, so the limits become 999 folders and 9999 files.
		this(dirFreeChar, fileTag, dirCounterPrefKey, fileCounterPrefKey, 0);
	}
	
	public DCFInfo(String dirFreeChar, String fileTag, String dirCounterPrefKey, String fileCounterPrefKey, int maxDirectoryCounter, int maxFileCounter) {
		this.dirFreeChar = dirFreeChar;
		this.fileTag = fileTag;
		this.dirCounterPrefKey = dirCounterPrefKey;
		this.fileCounterPrefKey = fileCounterPrefKey;
		this.maxDirectoryCounter = maxDirectoryCounter;
		this.maxFileCounter = maxFileCounter;
		// This form takes explicit limits but always fixes sub-counter digits at 0.
		this.subCounterDigits = 0;
	}	
	
	public DCFInfo(String dirFreeChar, String fileTag, String dirCounterPrefKey, String fileCounterPrefKey, int subCounterDigits) {
		this.dirFreeChar = dirFreeChar;
		this.fileTag = fileTag;
		this.dirCounterPrefKey = dirCounterPrefKey;
		this.fileCounterPrefKey = fileCounterPrefKey;
		this.maxDirectoryCounter = 999;
		this.maxFileCounter = 9999;
		this.subCounterDigits = subCounterDigits;
	}
}
