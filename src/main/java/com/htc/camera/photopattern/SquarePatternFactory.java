/*
 * Builds square photo booth patterns, returning a new SquarePhotoBoothPattern from both the
 * generic and the typed creation methods.
 */
package com.htc.camera.photopattern;

public final class SquarePatternFactory extends PhotoBoothPatternFactory{

	public SquarePatternFactory() {
	}

	@Override
	public PhotoBoothPattern createPattern() {
		return createSquarePattern();
	}
	
	public SquarePhotoBoothPattern createSquarePattern() {
		return new SquarePhotoBoothPattern();
	}
}
