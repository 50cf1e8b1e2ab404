/*
 * Base for video scenes that hand a scene name and the transition flags to an
 * IVideoSceneController found through the component manager. The work happens in the prepare
 * steps. Applying sends this effect's own name. Cancelling sends the next effect's name, but only
 * when that effect is also a video scene. applyEffect and cancelEffect are empty, and the
 * capability value defaults to 0.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

public abstract class VideoSceneBase extends EffectBase
{
	//============================================================================================================================
	// Construction - VideoSceneBase
	//============================================================================================================================
	
	protected VideoSceneBase(String name, HTCCamera camera)
	{
		super(name, camera);
	}
	
	//============================================================================================================================
	// Data - Private - VideoSceneBase
	//============================================================================================================================
	
	/**
	 * <code>IVideoSceneController</code>
	 */
	private IVideoSceneController m_SceneController;
	
	//============================================================================================================================
	// Capabilities - VideoSceneBase
	//============================================================================================================================
	
	@Override
	public boolean isFixedResolution()
	{
		return true;
	}
	
	public int getDisabledImageSettings()
	{
		return 0;
	}

	@Override
	public int getCapabilities()
	{
		// Default of 0; subclasses such as SlowMotionScene compute their own value.
		return 0;
	}
	
	//============================================================================================================================
	// Apply/Cancel Effect - VideoSceneBase
	//============================================================================================================================

	@Override
	protected void prepareApplyEffect(EffectBase prevEffect, int flags)
	{
		if (this.linkToSceneController())
		{
			// The flags are passed to the controller unchanged.
			m_SceneController.setScene(this.getName(), flags);
		}
		else
		{
			LOG.E(TAG, "Cannot find video scene controller");
		}
	}
	
	@Override
	protected void applyEffect(EffectBase prevEffect)
	{
		
	}
	
	@Override
	protected void prepareCancelEffect(EffectBase nextEffect, int flags)
	{
		// Leaving for a non-video effect, or for null, sends nothing to the controller. Moving to
		// another video scene sends that scene's name here instead.
		if (nextEffect instanceof VideoSceneBase)
		{
			if (this.linkToSceneController())
			{
				m_SceneController.setScene(nextEffect.getName(), flags);
			}
			else
			{
				LOG.E(TAG, "Cannot find video scene controller");
			}
		}
	}
	
	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
		
	}

	//============================================================================================================================
	// Helper Method - VideoSceneBase
	//============================================================================================================================
	
	protected final boolean linkToSceneController()
	{
		if (m_SceneController == null)
		{
			// Looked up by interface type. A found controller is cached until
			// releaseCachedResources clears it; a failed lookup is retried on the next call.
			m_SceneController = this.getCameraActivity().getComponentManager().getComponent(IVideoSceneController.class);
			if (m_SceneController == null)
				return false;
		}
		return true;
	}
	
	@Override
	public void releaseCachedResources()
	{
		m_SceneController = null;
		super.releaseCachedResources();
	}
}
