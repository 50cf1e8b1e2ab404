/*
 * Mutable record for one panorama frame: its index, a capture state that starts Unavailable,
 * integer rotation and elevation bounds and center, and a list of adjacent frames.
 */
package com.htc.camera.panorama;

import java.util.ArrayList;

class PanoramaFrame {
	
	public int					index					= 0;
	public boolean				isFirstFrame			= false;
	public PanoramaFrameState	state					= PanoramaFrameState.Unavailable;
	public int					rotationLeft;
	public int					rotationRight;
	public int					elevationTop;
	public int					elevationBottom;
	public int					rotationWidth;
	public int					elevationHeight;
	public int					centerRotation;
	public int					centerElevation;
	
	
	public final ArrayList<PanoramaFrame> neighborFrames	= new ArrayList<PanoramaFrame>();
}
