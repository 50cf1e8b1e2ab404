/*
 * Slow-motion video scene built on VideoSceneBase. Its capability value depends on whether the
 * camera controller supports slow-motion video, remembered per camera type in a static table, and
 * on whether the camera is the main one. Applying it runs only the VideoSceneBase path. The menu
 * icon switches to a Chinese-language variant for the expandable menu when the China Sense feature
 * is on.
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

public class SlowMotionScene extends VideoSceneBase implements VideoSceneMarker
{
    //============================================================================================================================
    // Construction - SlowMotionScene
    //============================================================================================================================

    protected SlowMotionScene(HTCCamera camera)
    {
        super("slow-motion", camera);
    }
    
    @Override
    public int getCapabilities()
    {
		CameraType cameraType = this.getCameraActivity().cameraType.getValue();

        boolean support;
        // Answers are cached per camera type in a static table, so all instances share them.
        if (m_SupportTable.containsKey(cameraType) == true)
        {
            support = m_SupportTable.get(cameraType);
        }
        else
        {
            CameraController controller = this.getCameraActivity().getCameraThread().getCameraController();
            // A null controller gives false for this call only. It is logged and not stored, so
            // the next call asks again once a controller exists.
            support = controller != null && controller.isVideoSlowMotionSupported();
            if(controller == null)
            {
                LOG.W(TAG, "Camera controller is null");
            }
            else
            {
                m_SupportTable.put(cameraType, support);
            }
        }

        if (support == true)
        {
            // Example: when supported, the main camera gives 49; any other camera gives 52 when
            // all cameras share features, else 48.
            if (cameraType.isMainCamera())
            {
            	return 49;
            }else
            {
            	if (FeatureConfig.supportSameFeaturesForAllCameras())
            	{
            		return 52;
            	}else
            	{
            		return 48;
            	}
            }
        } else
        {
            LOG.W(TAG, "SlowMotionScene video recording is not supported.");
    		return 0;
        }
    }

    //============================================================================================================================
    // Data - Private - SlowMotionScene
    //============================================================================================================================

    private static final Hashtable<CameraType, Boolean> m_SupportTable = new Hashtable<CameraType, Boolean>();
    
    //============================================================================================================================
    // Apply Effect - SlowMotionScene
    //============================================================================================================================

    @Override
	protected void applyEffect(EffectBase prevEffect)
	{
		// Only delegates. VideoSceneBase.applyEffect is empty, so the scene is actually set in
		// prepareApplyEffect.
		super.applyEffect(prevEffect);
	}

    //============================================================================================================================
    // Properties - SlowMotionScene
    //============================================================================================================================
    
    @Override
    public int getTitleRes()
    {
        return R.string.settings_mode_slow_motion;
    }

    @Override
    public Drawable getMenuIcon(ImageUtility.ImageUsage usage)
    {
        Drawable drawable = null;
        // Language-specific icons are used only for the expandable menu with China Sense on. Any
        // other usage or language falls back to the default slow-motion icon.
        if((FeatureConfig.isSupportChinaSenseFeature()) && (usage == ImageUtility.ImageUsage.EXPANDABLE_MENU))
        {
            switch (Util.getChinaSenseLanguage())
            {
                case SimplifiedChinese:
                    drawable =  this.getCameraActivity().getResources().getDrawable(R.drawable.camera_option_ic_slowmotion_cn);
                    break;
                case TraditionalChinese:
                    drawable =  this.getCameraActivity().getResources().getDrawable(R.drawable.camera_option_ic_slow_motion_tw);
                    break;
                default:
                    drawable =  this.getCameraActivity().getResources().getDrawable(R.drawable.camera_option_ic_slow_motion);
                    break;
            }
        }
        else
        {
            drawable =  this.getCameraActivity().getResources().getDrawable(R.drawable.camera_option_ic_slow_motion);
        }
        return drawable;
    }
}
