/*
 * Describes a video scene that is offered only when the camera controller reports HDR video
 * support, and supplies its menu icon and title string. The support answer is fetched once for
 * each camera type and cached in a static table shared by all instances, so only the first
 * successful query reaches the controller. The returned capability is zero when unsupported,
 * otherwise a value chosen by whether the camera is the main camera and by a feature switch.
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
//  HDR Video Scene effects mode
//==============================================================================
public class HdrVideoScene extends VideoSceneBase implements VideoSceneMarker {
//==============================================================================

    private static final Hashtable<CameraType,Boolean> m_SupportTable;

    static {
        // Shared across instances with no removal in the shown code, so a cached answer is reused
        // for the life of the class.
        m_SupportTable = new Hashtable<CameraType, Boolean>();
    }

    protected HdrVideoScene(HTCCamera cameraActivity) {
        super("hdr_video", cameraActivity);
    }

    @Override
    public int getCapabilities() {
        CameraType cameraType = getCameraActivity().cameraType.getValue();
        boolean supported = false;
        if (m_SupportTable.containsKey(cameraType)) {
            supported = m_SupportTable.get(cameraType).booleanValue();
        } else {
            CameraController controller = getCameraActivity().getCameraThread().getCameraController();
            // A null controller short-circuits the && to false without calling
            // isVideoHDRSupported().
            supported = controller != null && controller.isVideoHDRSupported();
            if(controller==null) {
                LOG.W(TAG, "Camera controller is null");
            } else {
                // Only a real controller answer is cached; a null controller returns zero now and
                // the next call queries again.
                m_SupportTable.put(cameraType, Boolean.valueOf(supported));
            }
        }

        int capability = 0;
        if (supported) {
            // Example: a supported camera that is not the main camera gets 52 when
            // supportSameFeaturesForAllCameras() is true, else 48; the main camera always gets 49.
            capability = cameraType.isMainCamera() ? 49 : (FeatureConfig.supportSameFeaturesForAllCameras() ? 52 : 48);
        } else {
            LOG.W(TAG, "HDR video recording is not supported.");
        }
        return capability;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
        Drawable effectDrawable = null;

        // The language-specific icons apply only to the expandable menu with the China Sense
        // feature on; any other usage gets the generic HDR video icon.
        if(FeatureConfig.isSupportChinaSenseFeature() && usage == ImageUtility.ImageUsage.EXPANDABLE_MENU)
        {
            switch (Util.getChinaSenseLanguage()) {
                case TraditionalChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_trad_chinese_hdr_video);
                    break;
                case SimplifiedChinese:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_chinasense_simp_chinese_hdr_video);
                    break;
                // Languages other than the two Chinese variants fall back to the generic HDR video
                // icon.
                default:
                    effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_hdr_video);
                    break;
            }
        }
        else
        {
            effectDrawable = getCameraActivity().getResources().getDrawable(R.drawable.menu_hdr_video);
        }

        return effectDrawable;

    }

    @Override
    public int getTitleRes() {
        return R.string.settings_capture_mode_hdr_video;
    }
}
