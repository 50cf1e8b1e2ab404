/*
 * Builds film photo booth patterns, returning a new FilmPhotoBoothPattern from both the generic
 * and the typed creation methods.
 */
package com.htc.camera.photopattern;

public final class FilmPatternFactory extends PhotoBoothPatternFactory {
	
	public FilmPatternFactory() {
	}

	@Override
	public PhotoBoothPattern createPattern() {
		return createFilmPattern();
	}
	
	public FilmPhotoBoothPattern createFilmPattern() {
		return new FilmPhotoBoothPattern();
	}

}
