package com.htc.camera;

import android.graphics.RectF;

import com.htc.camera.base.EventArgs;

import java.util.List;

/**
 * Provides information for focus result.
 */
public class FocusEventArgs extends EventArgs {
	
	/*
	 * Constructor
	 */
	public FocusEventArgs(AutoFocusMode focusMode, List<RectF> focusAreas, List<RectF> meteringAreas, boolean isSuccessful) {
	
		// The lists are copied into arrays, so later changes to the caller's lists are not seen.
		if (focusAreas != null) {
			this.focusAreas = new RectF[focusAreas.size()];
			focusAreas.toArray(this.focusAreas);
		}
		else {
			// A null list becomes an empty array, so readers never get null.
			this.focusAreas = new RectF[0];
		}
		if (meteringAreas != null) {
			this.meteringAreas = new RectF[meteringAreas.size()];
			meteringAreas.toArray(this.meteringAreas);
		}
		else {
			this.meteringAreas = new RectF[0];
		}
		
		// focusMode is stored as given and may be null.
		this.focusMode = focusMode;
		this.isSuccessful = isSuccessful;
	}
	
	/**
	 * Gets an array of rectangles indicating areas to participate in focusing.
	 */
	public final RectF[] focusAreas;
	
	/**
	 * Gets an array of rectangles indicating areas to participate in metering.
	 */
	public final RectF[] meteringAreas;
	
	/**
	 * Gets the current focus mode.
	 */
	public final AutoFocusMode focusMode;
	
	/**
	 * Gets a Boolean value indicates whether successfully focused.
	 */
	public final boolean isSuccessful;
}
