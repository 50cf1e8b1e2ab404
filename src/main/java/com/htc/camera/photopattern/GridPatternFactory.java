/*
 * Builds grid photo booth patterns, returning a new GridPhotoBoothPattern from both the generic
 * and the typed creation methods.
 */
package com.htc.camera.photopattern;

public final class GridPatternFactory extends PhotoBoothPatternFactory {
	
	public GridPatternFactory() {
	}

	@Override
	public PhotoBoothPattern createPattern() {
		return createGridPattern();
	}
	
	public GridPhotoBoothPattern createGridPattern() {
		return new GridPhotoBoothPattern();
	}

}
