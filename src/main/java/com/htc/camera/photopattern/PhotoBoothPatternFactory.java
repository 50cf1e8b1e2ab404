/*
 * Generic base for factories that produce photo booth patterns of type TPattern.
 */
package com.htc.camera.photopattern;

public abstract class PhotoBoothPatternFactory<TPattern extends PhotoBoothPattern> {

	public abstract TPattern createPattern();
	
}
