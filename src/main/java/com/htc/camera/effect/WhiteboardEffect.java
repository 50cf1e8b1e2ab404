/*
 * Whiteboard GPU effect tagged as a scene. On apply, it forces the camera scene to "auto" before
 * the GPU effect starts. On cancel, it clears the GPU effect unless the next effect is also a
 * GpuEffectBase.
 */
package com.htc.camera.effect;

import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.R;

public class WhiteboardEffect extends GpuEffectBase
                              implements SceneMarker
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
		super.cancelEffect(nextEffect);
		
		// reset the gpu image effect
		if (!(nextEffect instanceof GpuEffectBase))
		{	
			EffectServiceComponent gpu = getEffectController();
			if (gpu != null)
				gpu.setGpuEffect(null);
			else
				LOG.E(TAG, "No GPU effect controller to clear effect");
		}	
	}

	@Override
	protected void applyEffect(EffectBase lastEffect)
	{
		// set the scene of camera
		m_ISceneController = getCameraActivity().getComponentManager().getComponent(SceneControllerBase.class);
		if(m_ISceneController != null)
		{
			m_ISceneController.setScene("auto");
		}
		
		super.applyEffect(lastEffect);
	}
	
	@Override
	public int getDisabledImageSettings()
	{
		return ImageSettings.SETTING_IMAGE_PROPERTIES | 4 | 0x20;
	}
	
	@Override
	public int getTitleRes()
	{
		return R.string.ui_effect_whiteboard;
	}	

////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected WhiteboardEffect()
	{
		super(null, null);
	}
	
	private SceneControllerBase m_ISceneController;
}
