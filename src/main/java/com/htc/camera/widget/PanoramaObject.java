/*
 * A plain mutable holder of four integer panorama sizes, with no behavior.
 */
package com.htc.camera.widget;

public class PanoramaObject
{
	public int availableThumbnailLength;
	public int clippingRectHeight;
	public int clippingRectWidth;
	public int maxStitchedImageLength;
}
