/*
 * Common base for photo scene effects. Applying one sends the effect's own name as the scene to
 * the SceneControllerBase component, and cancelling does nothing. getCapabilities checks the name
 * against the camera's supported scene modes and returns 0, a reduced value or Integer.MAX_VALUE.
 * Those modes are fetched once per front or main camera and shared by every subclass through
 * static lists. The controller reference is looked up lazily and dropped in
 * releaseCachedResources.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraController;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HTCCamera;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;

import java.util.List;

public abstract class SceneEffectBase extends EffectBase
{
	//============================================================================================================================
	// Construction - SceneEffectBase
	//============================================================================================================================

	protected SceneEffectBase(String name, HTCCamera camera)
	{
		super(name, camera);
	}

	//============================================================================================================================
	// Data - Private - SceneEffectBase
	//============================================================================================================================
	
	/**
	 * <code>SceneController</code>
	 */
	private SceneControllerBase m_SceneController;
	/**
	 * <code>SceneSupportedList</code>
	 */
    private static List<String> m_MainCameraSceneSupportedList;
    /**
     * Static, so the first successful query serves every scene effect for that camera side; this
     * class never clears them. A null result is not kept and is queried again on the next call.
     */
    private static List<String> m_FrontCameraSceneSupportedList;
	
	//============================================================================================================================
	// Apply/Cancel Effect - SceneEffectBase
	//============================================================================================================================
	
	@Override
	protected void applyEffect(EffectBase prevEffect)
	{
		// If no scene controller is registered, the scene is not set and only an error is logged.
		if (this.linkToSceneController() == false)
		{
			LOG.E(TAG, "Cannot find scene controller");
			return;
		}
		// The effect name is used as the scene mode string; for example, an effect named "hdr"
		// requests scene "hdr".
		m_SceneController.setScene(this.getName());
	}
	
	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
	}
	
	//============================================================================================================================
	// Help Methods - SceneEffectBase
	//============================================================================================================================

	protected final SceneControllerBase getSceneController()
    {
    	return m_SceneController;
    }
	
	protected final boolean linkToSceneController()
	{
		// Caches the component once it is found. releaseCachedResources clears it, so the next
		// call looks it up again.
		if (m_SceneController == null)
		{
			m_SceneController = this.getCameraActivity().getComponentManager().getComponent(SceneControllerBase.class);
			if (m_SceneController == null)
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void releaseCachedResources()
	{
		m_SceneController = null;
		super.releaseCachedResources();
	}
	
	//============================================================================================================================
	// Capabilities - SceneEffectBase
	//============================================================================================================================

    @Override
    public int getDisabledImageSettings()
    {
		// Subclasses may replace this mask; for example, PanoramaScene returns 4 and
		// SmartSceneDetectorScene returns 0.
		return ImageSettings.SETTING_IMAGE_PROPERTIES | 4 | 0x20;
    }
    
	@Override
	public int getCapabilities()
	{
        // The front-or-main choice selects both the cache to fill and the list to check.
        boolean frontCamera = getCameraActivity().cameraType.getValue().isFrontCamera();
        if (frontCamera == true)
        {
            if (m_FrontCameraSceneSupportedList == null)
            {
                // With no camera controller yet, 0 is returned and the cache stays empty, so a
                // later call tries again.
                CameraController controller = this.getCameraActivity().getCameraThread().getCameraController();
                if (controller == null)
                {
                    LOG.E(TAG, "getCapabilities() - Cannot get camera controller");
                    return 0;
                }
                m_FrontCameraSceneSupportedList = controller.getSupportedSceneModes();
            }
        }else
        {
            if (m_MainCameraSceneSupportedList == null)
            {
                CameraController controller = this.getCameraActivity().getCameraThread().getCameraController();
                if (controller == null)
                {
                    LOG.E(TAG, "getCapabilities() - Cannot get camera controller");
                    return 0;
                }
                m_MainCameraSceneSupportedList = controller.getSupportedSceneModes();
            }
        }

        List<String> temp;
        if(frontCamera == true) {
            temp = m_FrontCameraSceneSupportedList;
        } else {
            temp = m_MainCameraSceneSupportedList;
        }

		if (temp == null)
		{
			LOG.E(TAG, "getCapabilities() - Cannot get scene supported list");
			return 0;
		}
        else if(!temp.contains(this.getName()))
            return !frontCamera ? 2147483532 : 2147483523;
        else if((!FeatureConfig.supportSameFeaturesForAllCameras())
                && frontCamera == true
                && !"hdr".equals(getName()))
            return 2147483643;

        // Reached for listed main-camera scenes, and for listed front-camera scenes when features
        // are shared or the name is "hdr".
        return Integer.MAX_VALUE;
	}
}
