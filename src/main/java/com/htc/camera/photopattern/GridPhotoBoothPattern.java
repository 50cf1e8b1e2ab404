/*
 * Arranges photos in a fixed 2x2 grid in both orientations. Cells are placed in row-major order
 * using the inherited per-photo size. The pattern asks for the Wide photo size mode and takes its
 * menu icon from the "mix" drawables, chosen by rotation and, for the expandable menu with the
 * China feature on, by language.
 */
package com.htc.camera.photopattern;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;
import com.htc.camera.rotate.UIRotation;

public class GridPhotoBoothPattern extends UniFormPattern {

    private final int NUMBEROFROW = 2;
    private final int NUMBEROFCOL = 2;

    public GridPhotoBoothPattern() {
        super("GridPhotoBoothPattern");
    }

    @Override
    public Rect getPhotoPosition(int index) {
        if (index > getNumberofPhotos()){
            return null;
        }
        // Row-major: with 2 columns, index 3 gives row 1 and column 1, so Rect(w,h,2w,2h); index 1
        // gives Rect(w,0,2w,h).
        int row = index / getColums();
        int col = index % getColums();

        return new Rect(mPhotoWidth * col, mPhotoHeight * row,
                mPhotoWidth * (col + 1), mPhotoHeight * (row + 1));
    }

    @Override
    public Drawable getMenuIcon(ImageUsage usage) {
        return getMenuIcon(UIRotation.Landscape, usage);
    }

    @Override
    public Drawable getMenuIcon(UIRotation rotation, ImageUsage usage) {
        Drawable drawable = null;
        // Only the expandable menu with the China feature on uses language-specific art; otherwise
        // English.
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU){
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    drawable = rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_mix_v_tw_bg) : CameraApplication.current().getResources().getDrawable(
                            R.drawable.camera_ic_popup_btn_mix_h_tw_bg);
                    break;
                case SimplifiedChinese:
                    drawable =  rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_mix_v_cn_bg) : CameraApplication.current().getResources().getDrawable(
                            R.drawable.camera_ic_popup_btn_mix_h_cn_bg);
                    break;
                default:
                    drawable =  rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_mix_v_en_bg) : CameraApplication.current().getResources().getDrawable(
                            R.drawable.camera_ic_popup_btn_mix_h_en_bg);
                    break;
            }
        } else {
            drawable =  rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_mix_v_en_bg) : CameraApplication.current().getResources().getDrawable(
                    R.drawable.camera_ic_popup_btn_mix_h_en_bg);
        }
        return drawable;
    }

    @Override
    public int getTitleRes() {
        return R.string.doubleshot_main_bar_scene_grid;
    }

    /**
     * Unlike the film strip, rows and columns do not depend on orientation.
     */
    @Override
    public int getRows() {
        return NUMBEROFROW;
    }

    @Override
    public int getColums() {
        return NUMBEROFCOL;
    }

    /**
     * Overrides the base Regular mode; because DEFAULTPATTERN is a grid,
     * PhotoBoothResolutionProvider starts in Wide mode.
     */
    @Override
    public PhotoSizeMode getPhotoSizeMode() {
    	return PhotoSizeMode.Wide;
    }

}
