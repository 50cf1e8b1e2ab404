/*
 * Camera-thread component registry that adds caching on top of the base ComponentManager. The
 * timer controller, settings manager and resolution manager are cached after their first lookup.
 * Photo capture handlers and auto-focus components are kept in lists as components are added and
 * removed. Caches are read, and mostly updated, only when called on the dependency thread; other
 * calls fall through to the base lookups. Lookups pass the camera activity and the owning thread
 * as argument arrays.
 */
package com.htc.camera.component;

import com.htc.camera.AutoFocusComponent;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IPhotoCaptureHandler;
import com.htc.camera.ISettingsManager;
import com.htc.camera.debug.TimerControllerBase;

import java.util.ArrayList;
import java.util.List;

public final class CameraThreadComponentManager extends ComponentManager
{
	//==================================================================================================
	// Fields
	//==================================================================================================
	
	private final ArrayList<IPhotoCaptureHandler> m_PhotoCaptureHandlers = new ArrayList<IPhotoCaptureHandler>();
	/**
	 * The AutoFocusComponent list is filled by onComponentAdded and trimmed by onComponentRemoved,
	 * as is the IPhotoCaptureHandler list. getComponents hands out clones of these lists.
	 */
	private final ArrayList<AutoFocusComponent> m_PreCaptureAutoFocusHandlers = new ArrayList<AutoFocusComponent>();
	
	/**
	 * This field and the next two are single-component caches, reset to null in onComponentRemoved
	 * when the cached component is removed.
	 */
	private TimerControllerBase m_TimeoutController;
	
	private ISettingsManager m_SettingsManager;
	
	private ICaptureResolutionManager m_ResolutionManager;
	
	
	//==================================================================================================
	// Methods
	//==================================================================================================
	
	public CameraThreadComponentManager(CameraThread thread)
	{
		super(thread);
	}
	
	
	@Override
	public Component getComponent(String uniqueId)
	{
		CameraThread cameraThread = (CameraThread)this.getOwner();
		HTCCamera camera = cameraThread.getCameraActivity();
		// Without an activity, the lookup falls back to the base form that takes no argument
		// arrays.
		if (camera != null)
		{
			return this.getComponent(uniqueId, new Object[]{ camera }, new Object[]{ cameraThread });
		}
		return super.getComponent(uniqueId);
	}
	
	
	@Override
	public <T> T getComponent(Class<T> componentType)
	{
		// get CameraThread
		CameraThread cameraThread = (CameraThread)this.getOwner();
		
		// get camera activity
		HTCCamera camera = cameraThread.getCameraActivity();
		
		// Off the dependency thread the caches are neither read nor filled, so every call there
		// goes to the base lookup.
		if (this.isDependencyThread())
		{
			if (componentType == TimerControllerBase.class)
			{
				// A null lookup result is not cached, so the next call on this thread tries the
				// lookup again.
				if (m_TimeoutController == null)
					m_TimeoutController = super.getComponent(TimerControllerBase.class);
				return (T)m_TimeoutController;
			}
			
			if (componentType == ISettingsManager.class)
			{
				if (m_SettingsManager == null)
				{
					// Only this cached lookup passes the activity and thread arrays; the timer and
					// resolution lookups use the plain form.
					m_SettingsManager = super.getComponent(ISettingsManager.class, 
						new Object[] { camera }, new Object[] { cameraThread });
				}
				return (T)m_SettingsManager;
			}

			if (componentType == ICaptureResolutionManager.class)
			{
				if (m_ResolutionManager == null)
					m_ResolutionManager = super.getComponent(ICaptureResolutionManager.class);
				return (T)m_ResolutionManager;
			}
		}
		// Types without a cache, and all calls off the dependency thread, end here.
		return super.getComponent(componentType, new Object[] { camera }, new Object[] { cameraThread });
	}
	
	
	@Override
	public <T> List<T> getComponents(Class<T> componentType)
	{
		// A shallow copy is returned, so callers can iterate it while components are added or
		// removed.
		if (componentType == IPhotoCaptureHandler.class && this.isDependencyThread())
			return (List<T>)m_PhotoCaptureHandlers.clone();
		if ((componentType == AutoFocusComponent.class) && this.isDependencyThread())
		{
		    return (List<T>)m_PreCaptureAutoFocusHandlers.clone();
		}
		return super.getComponents(componentType);
	}
	
	
	@Override
	protected void onComponentAdded(Component component)
	{
		// store top component
		if (component instanceof IPhotoCaptureHandler)
			m_PhotoCaptureHandlers.add((IPhotoCaptureHandler)component);
		// A component implementing both interfaces is recorded in both lists. Additions happen on
		// any thread.
		if (component instanceof AutoFocusComponent)
            m_PreCaptureAutoFocusHandlers.add((AutoFocusComponent)component);
	}
	
	
	@Override
	protected void onComponentRemoved(Component component)
	{
		// Entries are removed from the caches and lists only when this runs on the dependency
		// thread.
		if (this.isDependencyThread())
		{
			// remove cached component
			if (m_ResolutionManager == component)
				m_ResolutionManager = null;
			if (m_SettingsManager == component)
				m_SettingsManager = null;
			if (m_TimeoutController == component)
				m_TimeoutController = null;
			
			// remove photo capture handler
			if (component instanceof IPhotoCaptureHandler)
				m_PhotoCaptureHandlers.remove((IPhotoCaptureHandler)component);
			if (component instanceof AutoFocusComponent)
	            m_PreCaptureAutoFocusHandlers.remove((AutoFocusComponent)component);
		}
	}
}
