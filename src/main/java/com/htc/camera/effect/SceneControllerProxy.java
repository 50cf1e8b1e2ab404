/*
 * UI-side scene controller that forwards setScene to the SceneControllerBase component on the
 * camera thread through a component binder. Each call tries to bind first and, if no source
 * component can be bound, logs and drops the request. The binder is released on deinitialization.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.component.ComponentBinder;
import com.htc.camera.component.EmptyComponentBinder;

final class SceneControllerProxy extends SceneControllerBase
{
	//============================================================================================================================
	// Construction - SceneControllerProxy
	//============================================================================================================================
	
	SceneControllerProxy(HTCCamera camera)
	{
		super("Scene Controller Proxy (UI)", true, camera, false);
	}
	
	//============================================================================================================================
	// Data - Private - SceneControllerProxy
	//============================================================================================================================
	
	private final ComponentBinder<SceneControllerBase, SceneControllerProxy> m_ComponentBinder = new EmptyComponentBinder<SceneControllerBase, SceneControllerProxy>(this.getCameraThread(), SceneControllerBase.class, this);
	
	//============================================================================================================================
	// Deinitialization - SceneControllerProxy
	//============================================================================================================================
	
	@Override
	protected void deinitializeOverride()
	{
		// Releases the binder before the base deinitialization runs.
		m_ComponentBinder.release();
		
		super.deinitializeOverride();
	}

	//============================================================================================================================
	// Properties - SceneControllerProxy
	//============================================================================================================================
	
	@Override
	public void setScene(String scene, boolean apply)
	{
		// Binding is tried on every call, so a source component that appears later is picked up.
		// When binding fails, the request is lost, not queued.
		if (m_ComponentBinder.bindToSourceComponent())
		{
			SceneControllerBase controller = m_ComponentBinder.getSourceComponent();
			controller.setScene(scene, apply);
		}
		else
		{
			LOG.V(TAG, "setScene() - Cannot bind to ISceneController");
		}
	}
}
