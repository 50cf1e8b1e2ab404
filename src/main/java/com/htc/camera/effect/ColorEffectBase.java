/*
 * Base for effects that map to one camera color effect value, which is pushed through the effect
 * service component on apply. The value defaults to the effect name. Support is all-or-nothing,
 * depending on whether the current camera controller reports that value.
 */
package com.htc.camera.effect;

import com.htc.camera.CameraController;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

public abstract class ColorEffectBase
    extends EffectBase
{

//=============================================================================
// Fields
//=============================================================================

	private final String m_ColorEffect;

//=============================================================================
// Constructors
//=============================================================================

	protected ColorEffectBase(String name, HTCCamera cameraActivity)
	{
		// Use when the effect name and the color effect value are the same string.
		this(name, cameraActivity, name);
	}

	protected ColorEffectBase(String name, HTCCamera cameraActivity, String colorEffect)
	{
		super(name, cameraActivity);
		m_ColorEffect = colorEffect;
	}

//=============================================================================
// Methods / Functions
//=============================================================================

	@Override
	protected void applyEffect(EffectBase oldEffect)
	{
		EffectServiceComponent effectController = this.getEffectController();
		// The controller is looked up lazily by EffectBase and may be absent; then nothing is
		// applied, yet apply() still marks the effect as applied.
		if (effectController == null)
		{
			LOG.E(TAG, "Cannot find effect controller");
		}
		else
		{
			// Clears any GPU effect left by a previous GPU effect; a null old effect, as on a
			// first apply, also clears it.
			if ((oldEffect instanceof GpuEffectBase) || oldEffect == null)
			{
				effectController.setGpuEffect(null);
			}
			effectController.setColorEffect(m_ColorEffect);
		}
	}

	@Override
	protected void cancelEffect(EffectBase newEffect)
	{
		//nothing to do
	}

	@Override
	public int getCapabilities()
	{
		// Supported wherever the open camera lists the color effect in its effect values.
		CameraController controller = this.getCameraActivity().getCameraThread().getCameraController();
		if (controller == null)
		{
			LOG.E(TAG, "getCapabilities() - Cannot get camera controller");
			return 0;
		}
		// Integer.MAX_VALUE sets every capability bit; 0 makes the effect unsupported in every
		// mode and camera type.
		return controller.isColorEffectSupported(m_ColorEffect) ? Integer.MAX_VALUE : 0;
	}

}
