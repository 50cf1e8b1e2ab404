package com.htc.camera;

/**
 * Represents size modes of a photo.
 */
public enum PhotoSizeMode
{
	/** Regular photo size, e.g. 4:3. */
	Regular,
	/** Wide photo size, e.g. 16:9. */
	Wide,
	/** Square photo size, 1:1. */
	Square;
}
