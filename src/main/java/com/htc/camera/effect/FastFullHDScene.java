/*
 * Describes a video scene that is offered only when the camera controller reports 1080p 60 fps
 * recording support, and supplies its menu icon and title string. getCapabilities asks the
 * controller once for each camera type and keeps the answer in a static table that every instance
 * shares, so later calls skip the controller. A supported scene returns a non-zero capability that
 * depends on whether the current camera is the main camera, and an unsupported one returns zero.
 */
package com.htc.camera.effect;

import android.graphics.drawable.Drawable;

import com.htc.camera.CameraController;
import com.htc.camera.CameraType;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.Util;
import com.htc.camera.imaging.ImageUtility;

import java.util.Hashtable;

//==============================================================================
//  Scene effects for FastFullHD mode
//==============================================================================
public class FastFullHDScene extends VideoSceneBase implements VideoSceneMarker {
//==============================================================================

    private static final Hashtable<CameraType,Boolean> m_SupportTable;

    static {
        // Shared by all instances and never cleared in the shown code, so a stored answer for a
        // camera type lasts as long as the class is loaded.
        m_SupportTable = new Hashtable<CameraType, Boolean>();
    }

    protected FastFullHDScene(HTCCamera cameraActivity) {
        super("fullhd_60fps_video", cameraActivity);
    }

    @Override
    public int getCapabilities() {
        CameraType cameraType = getCameraActivity().cameraType.getValue();
        boolean supported = false;
        if (m_SupportTable.containsKey(cameraType)) {
            supported = m_SupportTable.get(cameraType).booleanValue();
        } else {
            CameraController controller = getCameraActivity().getCameraThread().getCameraController();
            // With a null controller the && short-circuits, so support reads as false without a
            // query.
            supported = controller != null && controller.isVideo1080p60fpsSupported();
            if(controller==null) {
                LOG.W(TAG, "Camera controller is null");
            } else {
                // Stored only when a controller answered, so a null controller gives zero this
                // time but the next call asks again instead of caching false.
                m_SupportTable.put(cameraType, Boolean.valueOf(supported));
            }
        }

        int capability = 0;
        if (supported) {
            // For example, a supported camera that is not the main camera gets 48, and the main
            // camera gets 49.
            capability = cameraType.isMainCamera() ? 49 : 48;
        } else {
            LOG.W(TAG, "1080P 60 fps video recording is not supported.");
        }
        return capability;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
        Drawable effectDrawable = null;

        // Language-specific icons are picked only when the China Sense feature is on and the icon
        // is for the expandable menu; any other usage gets the generic icon.
        if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_trad_chinese_fullhd60fps);
                    break;
                case SimplifiedChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_simp_chinese_fullhd60fps);
                    break;
                // Any other China Sense language falls back to the generic icon.
                default:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_fullhd60fps);
                    break;
            }
        }
        else
        {
            effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_fullhd60fps);
        }

        return effectDrawable;

    }

    @Override
    public int getTitleRes() {
        return R.string.settings_capture_mode_fhd60fps;
    }
}
