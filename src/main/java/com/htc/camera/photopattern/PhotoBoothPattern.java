/*
 * Abstract photo booth layout. It holds the size of one photo cell, the UI orientation and a name.
 * Subclasses must supply rows, columns, photo count, stitched size and setPhotoResolution. The
 * base gives defaults: a title, the same origin rectangle for every in-range index, no background
 * frame, vertical "dbl" menu icons and the Regular size mode.
 */
package com.htc.camera.photopattern;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.htc.camera.CameraApplication;
import com.htc.camera.FeatureConfig;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.debug.Debugger;
import com.htc.camera.imaging.ImageUtility.ImageUsage;
import com.htc.camera.imaging.Size;
import com.htc.camera.rotate.UIRotation;

public abstract class PhotoBoothPattern {

    /**
     * Size of one photo cell; subclasses multiply it by row or column to place each photo.
     */
    protected int mPhotoWidth;
    protected int mPhotoHeight;
    /**
     * Returned by getBackgroundFrame only when haveBackgroundFrame() is true.
     */
    Drawable mBackgroundFrame;
    /**
     * Starts as landscape until a subclass changes it.
     */
    protected UIRotation mOrientation = UIRotation.Landscape;
    private final String m_Name;

    /**
     * A null name is logged and rejected with IllegalArgumentException, so getName never returns
     * null.
     */
    protected PhotoBoothPattern(String pName) {
        if (pName == null) {
            Debugger.printArgumentNullLog("name");
            throw new IllegalArgumentException();
        }
        m_Name = pName;
    }

    public abstract void setPhotoResolution(int width, int height, UIRotation orientation, boolean isUseSensorSize);

    public abstract int getRows();

    public abstract int getColums();

    public abstract int getStitchWidth();

    public abstract int getStitchHeight();

    public abstract int getNumberofPhotos();

    public int getTitleRes() {
        return R.string.doubleshot_main_bar_scene_flimstrip;
    }

    /**
     * Default: every index up to getNumberofPhotos() gets the same rectangle at the origin, one
     * cell in size.
     */
    public Rect getPhotoPosition(int index) {
        if (index > getNumberofPhotos()) {
            return null;
        } else {
            return new Rect(0, 0, mPhotoWidth, mPhotoHeight);
        }
    }

    public boolean haveBackgroundFrame() {
        return false;
    }

    public Drawable getBackgroundFrame() {
        // haveBackgroundFrame() is false here, so the base always returns null unless a subclass
        // overrides it.
        return haveBackgroundFrame() ? mBackgroundFrame : null;
    }

    public Drawable getMenuIcon(ImageUsage usage) {
        return getMenuIcon(UIRotation.Landscape, usage);
    }

    /**
     * The base ignores rotation and always uses the vertical drawables.
     */
    public Drawable getMenuIcon(UIRotation rotation, ImageUsage usage) {
        Drawable drawable = null;
        if (FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUsage.EXPANDABLE_MENU) {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    drawable = CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_tw_bg);
                    break;
                case SimplifiedChinese:
                    drawable = CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_cn_bg);
                    break;
                default:
                    drawable = CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_en_bg);
                    break;
            }
        } else {
            drawable = CameraApplication.current().getResources().getDrawable(R.drawable.camera_ic_popup_btn_dbl_v_en_bg);
        }
        return drawable;
    }

    public Size getPhotoResolution() {
        return new Size(mPhotoWidth, mPhotoHeight);
    }

    public PhotoSizeMode getPhotoSizeMode() {
    	return PhotoSizeMode.Regular;
    }

    public String getName() {
        return m_Name;
    }

    /**
     * Index 0 holds the landscape icon and index 1 the portrait icon. Both ask for
     * EXPANDABLE_MENU, so language-specific art applies when the China feature is on.
     */
    public Drawable[] getIconDrawables() {
        Drawable[] drawables = new Drawable[2];
        drawables[0] = this.getMenuIcon(UIRotation.Landscape, ImageUsage.EXPANDABLE_MENU);
        drawables[1] = this.getMenuIcon(UIRotation.Portrait, ImageUsage.EXPANDABLE_MENU);
        return drawables;
    }


}
