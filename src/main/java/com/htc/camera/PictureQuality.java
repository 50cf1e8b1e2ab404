package com.htc.camera;

/**
 * Represents picture quality options for native captured picture.
 */
public enum PictureQuality
{
	/** Super picture quality. */
	Super("_super"),
	/** Fine picture quality. */
	Fine("_fine"),
	/** Normal picture quality. */
	Normal("_normal"),
	/** Basic picture quality. */
	Basic("_basic");
	
	/** Resource key for the picture quality name. */
	public final String key;
	
	/**
	 * The key is a suffix, such as "_fine", for building a resource name, not a display string.
	 */
	private PictureQuality(String key)
	{
		this.key = key;
	}
}
