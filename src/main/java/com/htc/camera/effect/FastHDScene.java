/*
 * Describes a video scene that is offered when the camera reports 720p 60 fps recording but not
 * 1080p 60 fps, and supplies its menu icon and title string. The support answer is fetched from
 * the camera controller once for each camera type and cached in a static table shared by all
 * instances. The capability it returns is zero when unsupported, otherwise a value chosen by the
 * camera type and a feature switch.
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
//  Scene effects for FastHD mode
//==============================================================================
public class FastHDScene extends VideoSceneBase implements VideoSceneMarker {
//==============================================================================

    private static final Hashtable<CameraType,Boolean> m_SupportTable;

    static {
        // Shared across instances and never cleared here, so the first stored answer for a camera
        // type stays in use for later calls.
        m_SupportTable = new Hashtable<CameraType, Boolean>();
    }

    protected FastHDScene(HTCCamera cameraActivity) {
        super("hd_60fps_video", cameraActivity);
    }

    @Override
    public int getCapabilities() {
        CameraType cameraType = getCameraActivity().cameraType.getValue();
        boolean supported = false;
        if (m_SupportTable.containsKey(cameraType)) {
            supported = m_SupportTable.get(cameraType).booleanValue();
        } else {
            CameraController controller = getCameraActivity().getCameraThread().getCameraController();
            // Requires 1080p 60 fps to be absent, so for the same controller answers this scene
            // and the 1080p 60 fps scene never both report support.
            supported = controller != null && controller.isVideo720p60fpsSupported() && !controller.isVideo1080p60fpsSupported();
            if(controller==null) {
                LOG.W(TAG, "Camera controller is null");
            } else {
                // Cached only when a controller exists; a null controller returns zero now and
                // leaves the question open for the next call.
                m_SupportTable.put(cameraType, Boolean.valueOf(supported));
            }
        }

        int capability = 0;
        if (supported) {
            // Example: a supported camera that is not the main camera gets 52 when
            // supportSameFeaturesForAllCameras() is true, else 48; the main camera gets 49
            // regardless of that switch.
            capability = cameraType.isMainCamera() ? 49 : (FeatureConfig.supportSameFeaturesForAllCameras() ? 52 : 48);
        } else {
            LOG.W(TAG, "720P 60 fps video recording is not supported.");
        }
        return capability;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
        Drawable effectDrawable = null;

        // The China Sense language is consulted only for the expandable menu with that feature on;
        // every other case uses the generic icon.
        if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_trad_chinese_hd60fps);
                    break;
                case SimplifiedChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_simp_chinese_hd60fps);
                    break;
                // Languages other than the two Chinese variants use the generic icon.
                default:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_hd60fps);
                    break;
            }
        }
        else
        {
            effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_hd60fps);
        }

        return effectDrawable;

    }

    @Override
    public int getTitleRes() {
        return R.string.settings_capture_mode_hd60fps;
    }
}
