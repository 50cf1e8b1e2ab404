/*
 * Base for patterns whose photos all share one size. setPhotoResolution stores the orientation and
 * scaling flag, swaps width and height in portrait, and halves both when scaling is requested. The
 * defaults describe a single 1x1 cell. Subclasses override the rows and columns, and the photo
 * count and stitch size follow from them.
 */
package com.htc.camera.photopattern;

import com.htc.camera.rotate.UIRotation;

public abstract class UniFormPattern extends PhotoBoothPattern {

	protected UniFormPattern(String caption) {
		super(caption);
	}

	@Override
	public void setPhotoResolution(int width, int height, UIRotation orientation,boolean needToscale) {
		mOrientation = orientation;
		mNeedToscale = needToscale;
		if (orientation.isPortrait()) {
			// Portrait swaps the sides. For example, 1200x1600 in portrait with scaling becomes
			// 800 wide and 600 high.
			mPhotoWidth = (int) (height * (mNeedToscale ? getScaleRate():1.0f));
			mPhotoHeight = (int) (width * (mNeedToscale ? getScaleRate():1.0f));
		} else {
			mPhotoWidth = (int) (width * (mNeedToscale ? getScaleRate():1.0f));
			mPhotoHeight = (int) (height * (mNeedToscale ? getScaleRate():1.0f));
		}

	}
    
	private final int NUMBEROFROW = 1;
	@Override
	public int getRows() {
		return NUMBEROFROW;

	}


	private final int NUMBEROFCOL = 1;
	@Override
	public int getColums() {
		return NUMBEROFCOL;
	}


	@Override
	public int getNumberofPhotos() {
		return getRows() * getColums();
	}


	/**
	 * Half size is applied only while mNeedToscale is true. The flag starts true and is
	 * overwritten on every setPhotoResolution call.
	 */
	private final float SCALERATE = 0.5f;
	private boolean mNeedToscale = true;
	public float getScaleRate() {
	    return (mNeedToscale)?SCALERATE:1.0f;
	}



	@Override
	public int getStitchWidth() {
		return getColums()*mPhotoWidth;
	}


	@Override
	public int getStitchHeight() {
		return getRows()*mPhotoHeight;
	}



}
