package com.htc.camera;

import android.graphics.RectF;

import com.htc.camera.base.EventArgs;

import java.util.List;

/**
 * Provides information about focus areas.
 */
public class FocusAreasEventArgs extends EventArgs {

	/*
	 * Constructor
	 */
	public FocusAreasEventArgs(List<RectF> focusAreas) {
		// The list is kept as given, not copied, so later changes by the caller show through.
		this.focusAreas = focusAreas;
	}
	
	/**
	 * Gets the focus areas.
	 */
	public List<RectF> focusAreas;
	
}
