/*
 * Forwards each effect setter from the UI side to the EffectServiceComponent reached through an
 * EmptyComponentBinder built on the camera thread. Each call tries to bind first, and if binding
 * fails it logs an error instead of forwarding. The binder is released during deinitialization,
 * before the base class runs its own cleanup.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.component.ComponentBinder;
import com.htc.camera.component.EmptyComponentBinder;

final class EffectControllerProxy extends EffectServiceComponent
{
	private final ComponentBinder<EffectServiceComponent, EffectControllerProxy> m_ComponentBinder = new EmptyComponentBinder<EffectServiceComponent, EffectControllerProxy>(getCameraThread(), EffectServiceComponent.class, this);
	
	EffectControllerProxy(HTCCamera cameraActivity)
	{
		super("Effect Controller Proxy (UI)", true, cameraActivity, false);
	}
	
	@Override
	protected void deinitializeOverride()
	{
		m_ComponentBinder.release();
		super.deinitializeOverride();
	}

	@Override
	public void setColorEffect(String colorEffect, boolean updateParameters)
	{
		// Binding is attempted on every call rather than once, and the call is forwarded only when
		// it reports success.
		if (m_ComponentBinder.bindToSourceComponent())
			m_ComponentBinder.getSourceComponent().setColorEffect(colorEffect, updateParameters);
		else
			LOG.E(TAG, "setColorEffect() - Cannot bind to IEffectController");
	}

	@Override
	public void setGpuEffect(GpuEffectInfo gpuEffectInfo, boolean updateParameters)
	{
		if (m_ComponentBinder.bindToSourceComponent())
			m_ComponentBinder.getSourceComponent().setGpuEffect(gpuEffectInfo, updateParameters);
		else
			LOG.E(TAG, "setGpuEffect() - Cannot bind to IEffectController");
	}

	@Override
	public void setGpuEffectParameters(GpuEffectParameters gpuEffectParameters, boolean updateParameters)
	{
		if (m_ComponentBinder.bindToSourceComponent())
			m_ComponentBinder.getSourceComponent().setGpuEffectParameters(gpuEffectParameters, updateParameters);
		else
			LOG.E(TAG, "setGpuEffectParameters() - Cannot bind to IEffectController");
	}
}
