/*
 * Arranges four equal photos in one strip, side by side in landscape and stacked in portrait. Each
 * cell uses the inherited per-photo width and height. Row and column counts swap with the
 * inherited orientation. The menu icon depends on rotation, and when the China feature is on and
 * the icon is for the expandable menu, on language.
 */
package com.htc.camera.photopattern;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility.ImageUsage;
import com.htc.camera.rotate.UIRotation;

public class FilmPhotoBoothPattern extends UniFormPattern {
    private final int NUMBEROFROW = 1;
    /**
     * Length of the strip; it becomes the column count in landscape and the row count in portrait.
     */
    private final int NUMBEROFCOL = 4;

    public FilmPhotoBoothPattern() {
        super("FlimPhotoBoothPattern");
    }

    /**
     * Indexes greater than getNumberofPhotos() yield null. Example with 300x200 photos and index
     * 2: landscape gives Rect(600,0,900,200) and portrait gives Rect(0,400,300,600).
     */
    @Override
    public Rect getPhotoPosition(int index) {
        if (index > getNumberofPhotos()){
            return null;
        }
        if (mOrientation.isLandscape()) {
            return new Rect(mPhotoWidth * index, mPhotoHeight * 0,
                    mPhotoWidth * (index + 1), mPhotoHeight * 1);
        } else {
            return new Rect(0, mPhotoHeight * index,
                    mPhotoWidth * 1, mPhotoHeight * (index + 1));
        }

    }

    @Override
    public Drawable getMenuIcon(ImageUsage usage) {
        return getMenuIcon(UIRotation.Landscape, usage);
    }

    @Override
    public Drawable getMenuIcon(UIRotation rotation, ImageUsage usage) {
        Drawable drawable = null;
        // Language-specific artwork is used only for the expandable menu with the China feature
        // on; every other case falls to the English icons.
        if (FeatureConfig.isSupportChinaSenseFeature() &&  usage == ImageUsage.EXPANDABLE_MENU){
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    // Portrait picks the vertical "v" drawable, and any other rotation picks the
                    // horizontal "h" one.
                    drawable = rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_tw_bg) : CameraApplication.current().getResources().getDrawable(
                            R.drawable.camera_ic_popup_btn_dbl_h_tw_bg);
                    break;
                case SimplifiedChinese:
                    drawable = rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_cn_bg) : CameraApplication.current().getResources().getDrawable(
                            R.drawable.camera_ic_popup_btn_dbl_h_cn_bg);
                    break;
                default:
                    drawable =  rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_en_bg) : CameraApplication.current().getResources().getDrawable(
                            R.drawable.camera_ic_popup_btn_dbl_h_en_bg);
                    break;
            }
        } else{
            drawable = rotation.isPortrait() ? CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_en_bg) : CameraApplication.current().getResources().getDrawable(
                    R.drawable.camera_ic_popup_btn_dbl_h_en_bg);
        }
        return drawable;
    }

    @Override
    public int getTitleRes() {
        return R.string.doubleshot_main_bar_scene_flimstrip;
    }

    /**
     * Landscape gives 1 row by 4 columns; portrait gives 4 rows by 1 column, matching
     * getPhotoPosition.
     */
    @Override
    public int getRows() {
        return mOrientation.isLandscape() ? 1 : NUMBEROFCOL;
    }

    @Override
    public int getColums() {
        return mOrientation.isLandscape() ? NUMBEROFCOL : 1;
    }

}
