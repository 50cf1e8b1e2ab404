/*
 * Gives the UI side a copy of the video scene controller: a component binder mirrors the
 * camera-thread component's slow-motion flag, current scene and slow-motion speed into this
 * object, and scene changes are forwarded to that component.
 */
package com.htc.camera.effect;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.component.ComponentBinder;
import com.htc.camera.event.Event;
import com.htc.camera.property.Property;

final class VideoSceneControllerProxy extends IVideoSceneController 
{
	
	// Private fields
	private final ComponentBinder<IVideoSceneController, VideoSceneControllerProxy> m_ComponentBinder;
	
	
	// Constructor
	VideoSceneControllerProxy(HTCCamera camera)
	{
		super("Video Scene Controller Proxy (UI)", true, camera, camera.getCameraThread(), false);
		
		// Create component binder
		m_ComponentBinder = new ComponentBinder<IVideoSceneController, VideoSceneControllerProxy>(
			camera.getCameraThread(), 
			IVideoSceneController.class,
			this,
			this.propertyOwnerKey)
		{

			@Override
			protected BindingInfo<Event>[] getEventBindingInfo(IVideoSceneController component, VideoSceneControllerProxy adapter) 
			{
				// No events are mirrored, only the three properties below.
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected BindingInfo<Property>[] getPropertyBindingInfo(IVideoSceneController component, VideoSceneControllerProxy adapter)
			{
				return new BindingInfo[]
	     		{
					new BindingInfo<Property>(component.isSlowMotionEnable, adapter.isSlowMotionEnable),
					new BindingInfo<Property>(component.currentVideoScene, adapter.currentVideoScene),
					new BindingInfo<Property>(component.slowMotionSpeed, adapter.slowMotionSpeed),
	     		};
			}
		};
	}
	
	// Deinitialize component
	@Override
	protected void deinitializeOverride()
	{
		// Release component binder
		m_ComponentBinder.release();
		
		// Call super
		super.deinitializeOverride();
	}
	
	// Set scene
	@Override
	public void setScene(String scene, int flags)
	{
		// The binder is asked on every call; when it has no source component, the request is
		// logged and dropped.
		if(m_ComponentBinder.bindToSourceComponent())
			m_ComponentBinder.getSourceComponent().setScene(scene, flags);
		else
			LOG.V(TAG, "setScene() - Cannot bind to IVideoSceneController");
	}
}
