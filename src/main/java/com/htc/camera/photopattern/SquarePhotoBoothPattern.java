/*
 * Lays out a 2x2 grid of square photos whose side is the shorter edge of the oriented, optionally
 * scaled photo size. setPhotoResolution must run first, because it fills the inherited width and
 * height and then derives the square edge. getPhotoPosition, getPhotoResolution and the stitch
 * size all depend on that edge. Menu icons switch to a localized drawable only for the expandable
 * menu when the China Sense feature is on.
 */
package com.htc.camera.photopattern;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;


public class SquarePhotoBoothPattern extends UniFormPattern {

	/**
	 * Side of each square cell; it stays 0 until setPhotoResolution runs, so positions and
	 * resolution are empty before then.
	 */
	private int mshortEdge;
	public SquarePhotoBoothPattern() {
		super("SquarePhotoBoothPattern");
	}


	@Override
	public Rect getPhotoPosition(int index) {
		Rect photoRect = null;
		if (index > getNumberofPhotos()) {
			return photoRect;
		}
		// Cells are numbered row-major. With 2 columns and an edge of 300, index 3 maps to row 1,
		// column 1, which is Rect(300, 300, 600, 600).
		int rowNum = index / getColums();
		int colNum = index % getColums();
		photoRect = new Rect(colNum * mshortEdge, rowNum * mshortEdge, (colNum + 1) * mshortEdge, (rowNum + 1) * mshortEdge);
		return photoRect;
	}

	

	@Override
	public Size getPhotoResolution() {
		return new Size(mshortEdge, mshortEdge);
	}
	
	@Override
	public void setPhotoResolution(int width, int height, UIRotation orientation,boolean needToScale) {
		super.setPhotoResolution(width, height, orientation,needToScale);
		// The edge is the smaller of the already oriented and scaled sides. For example, 1600x1200
		// in landscape with scaling becomes 800x600, which gives an edge of 600.
		mshortEdge = (mPhotoWidth > mPhotoHeight ? mPhotoHeight : mPhotoWidth);
	}




	@Override
	public Drawable getMenuIcon(ImageUtility.ImageUsage usage) {
		return getMenuIcon(UIRotation.Landscape,usage);
	}



	@Override
	public Drawable getMenuIcon(UIRotation mOrientation, ImageUtility.ImageUsage usage) {
		Drawable mDrawable = null;
		// The localized hot icons are used only in the expandable menu with China Sense on. Any
		// other language, and every other usage, falls back to the normal square icon.
		if(FeatureConfig.isSupportChinaSenseFeature() && (usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)) {
		    switch(Util.getChinaSenseLanguage()) {
            case TraditionalChinese:
			    mDrawable =CameraApplication.current().getResources().getDrawable(R.drawable.doubleshot_btn_scene_square_hot_tw);
                break;
		    case SimplifiedChinese:
                mDrawable =CameraApplication.current().getResources().getDrawable(R.drawable.doubleshot_btn_scene_square_hot);
                break;
		    default:
		        mDrawable =CameraApplication.current().getResources().getDrawable(R.drawable.doubleshot_btn_scene_square_normal);
		        break;
		    }
		}
		else {
            mDrawable =CameraApplication.current().getResources().getDrawable(R.drawable.doubleshot_btn_scene_square_normal);
		}
		return mDrawable;
	}



	@Override
	public int getTitleRes() {
		return  R.string.doubleshot_main_bar_scene_square;
	}



	private final int NUMBEROFROW= 2;
	@Override
	public int getRows() {
		return NUMBEROFROW;
		
	}


	private final int NUMBEROFCOL= 2;
	@Override
	public int getColums() {
		return NUMBEROFCOL;
	}


	@Override
	public int getStitchWidth() {
		// Two cells across, measured by the shorter side: for 800x600 this is 2 * 600 = 1200. Both
		// branches multiply by 2, since the row and column counts are equal.
		return mPhotoHeight < mPhotoWidth ? getColums() * mPhotoHeight : getRows() * mPhotoWidth; 
	}


	@Override
	public int getStitchHeight() {
		// The stitched canvas is square, so its height repeats the width.
		return getStitchWidth();
	}



	@Override
	public PhotoSizeMode getPhotoSizeMode() {
		return PhotoSizeMode.Square;
	}

}
