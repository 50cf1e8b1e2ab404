/*
 * Looks up UI components for the camera activity and caches five frequently requested managers:
 * rotation, settings, effect, capture mode and processing dialog. The cache is used only when the
 * query comes from the dependency thread. The first lookup of each goes through the base
 * ComponentManager, and later lookups return the stored reference. onComponentRemoved clears a
 * cached reference when that component goes away, so the next query resolves it again. Calls from
 * other threads, and requests for any other type, always go to the base lookup with the owner as
 * construction arguments.
 */
package com.htc.camera.component;

import com.htc.camera.HTCCamera;
import com.htc.camera.ISettingsManager;
import com.htc.camera.IUIRotationManager;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.effect.IEffectManager;

public final class UIComponentManager extends ComponentManager 
{
	public UIComponentManager(HTCCamera cameraActivity)
	{
		super(cameraActivity);
	}
	
	
	@Override
	public Component getComponent(String classFullName)
	{
		// The owner is wrapped in two separate one-element arrays, matching the way
		// UIComponentFactory builds its argument lists.
		return getComponent(classFullName, new Object[]{ getOwner() }, new Object[]{ getOwner() });
	}
	
	
	@Override
	public <T> T getComponent(Class<T> component)
	{
		// The cache fields are read and written only on the dependency thread, so they need no
		// locking. If the base lookup returns null, nothing is cached and the next call tries
		// again.
		if (isDependencyThread())
		{
			// IUIRotationManager
			if (component == IUIRotationManager.class)
			{
				if (m_RotationManager == null)
					m_RotationManager = super.getComponent(IUIRotationManager.class);
				@SuppressWarnings("unchecked")
				T ret = (T)m_RotationManager;
				return ret;
			}
			
			// ISettingsManager
			if (component == ISettingsManager.class)
			{
				if (m_SettingsManager == null)
					m_SettingsManager = super.getComponent(ISettingsManager.class, new Object[]{ getOwner() }, new Object[]{ getOwner() });
				@SuppressWarnings("unchecked")
				T ret = (T)m_SettingsManager;
				return ret;
			}
			
			// IEffectManager
			if (component == IEffectManager.class)
			{
				if (m_EffectManager == null)
					m_EffectManager = super.getComponent(IEffectManager.class);
				@SuppressWarnings("unchecked")
				T ret = (T)m_EffectManager;
				return ret;
			}
			
			// ICaptureModeManager
			if (component == ICaptureModeManager.class)
			{
				if (m_CaptureModeManager == null)
					m_CaptureModeManager = super.getComponent(ICaptureModeManager.class);
				@SuppressWarnings("unchecked")
				T ret = (T)m_CaptureModeManager;
				return ret;
			}
			
			// ProcessingDialogComponent
			if (component == com.htc.camera.ProcessingDialogComponent.class)
			{
				if (m_ProcessingDialogManager == null)
					m_ProcessingDialogManager = super.getComponent(com.htc.camera.ProcessingDialogComponent.class);
				@SuppressWarnings("unchecked")
				T ret = (T)m_ProcessingDialogManager;
				return ret;
			}
		}
		
		// Get by super class
		return super.getComponent(component, new Object[]{ getOwner() }, new Object[]{ getOwner() });
	}
	
	
	@Override
	protected void onComponentRemoved(Component component) 
	{
		// Only removals reported on the dependency thread clear the cache. Each field is checked
		// on its own by reference.
		if (isDependencyThread())
		{
			if (m_CaptureModeManager == component)
				m_CaptureModeManager = null;
			if (m_EffectManager == component)
				m_EffectManager = null;
			if (m_ProcessingDialogManager == component)
				m_ProcessingDialogManager = null;
			if (m_RotationManager == component)
				m_RotationManager = null;
			if (m_SettingsManager == component)
				m_SettingsManager = null;
		}
	}
	
	
	// Private members
	private ICaptureModeManager m_CaptureModeManager;
	private IEffectManager m_EffectManager;
	private com.htc.camera.ProcessingDialogComponent m_ProcessingDialogManager;
	private IUIRotationManager m_RotationManager;
	private ISettingsManager m_SettingsManager;
}
