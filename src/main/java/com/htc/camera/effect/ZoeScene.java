/*
 * Zoe scene that drives an IZoeController instead of changing camera parameters. applyEffect and
 * cancelEffect are empty: prepareApplyEffect calls enter and prepareCancelEffect calls exit. The
 * controller is found lazily and cached. Applying this scene always reports that the preview will
 * restart.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.zoe.IZoeController;

public final class ZoeScene extends EffectBase
                            implements SceneMarker
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public int getCapabilities()
	{
		// A fixed mask of 17, which is bit values 16 and 1, independent of any base capabilities.
		return 17;
	}

	@Override
	protected void cancelEffect(EffectBase nextEffect)
	{
	}

	@Override
	protected void applyEffect(EffectBase lastEffect)
	{
	}
	
	@Override
	public int getDisabledImageSettings()
	{
		return super.getDisabledImageSettings() | 4;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void prepareApplyEffect(EffectBase lastEffect, int options)
	{
		if (linkToController())
		{
			// option bit 1 maps to controller flag 4
			int zoeOptions = 0;
			// For example, options 3 become enter(4), while options 2 become enter(0).
			if ((options & 1) != 0)
			{
				zoeOptions |= 4;
			}
			m_Controller.enter(zoeOptions);
		}
		else
		{
			LOG.E(TAG, "prepareApplyEffect() - No IZoeController interface");
		}
	}

	@Override
	protected void prepareCancelEffect(EffectBase nextEffect, int options)
	{
		// When the next effect is this same instance, the controller is not exited.
		if (nextEffect != this)
		{
			if (linkToController())
			{
				// controller flag 4 is cleared only when no preview restart follows
				int zoeOptions = 4;
				// For example, options 0 with a null next effect give exit(0). Options 0 with a
				// next effect that restarts the preview, including another ZoeScene, give exit(4).
				if ((options & 1) == 0 && (nextEffect == null || !nextEffect.willRestartPreviewAfterApplying()))
					zoeOptions = 0;
				m_Controller.exit(zoeOptions);
			}
			else
			{
				LOG.E(TAG, "applyEffect() - No IZoeController interface");
			}
		}
	}

	@Override
	public boolean willRestartPreviewAfterApplying()
	{
		return true;
	}
	
////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private IZoeController m_Controller;
	
	private boolean linkToController()
	{
		boolean success = true;
		// The lookup is retried on each call while the field is null, so a controller registered
		// later is still found.
		if (m_Controller == null)
		{
			m_Controller = getCameraActivity().getComponentManager().getComponent(IZoeController.class);
			success = m_Controller != null;
		}
		return success;
	}
	
	ZoeScene(HTCCamera cameraActivity)
	{
		super("Zoe", cameraActivity);
	}
}
