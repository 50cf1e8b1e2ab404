package com.htc.camera;

import android.graphics.RectF;

/**
 * Provides information about one face.
 */
public final class FaceInfo {

	/**
	 * Gets the bound rectangle of the face.
	 */
	public final RectF bounds = new RectF();
	
}
