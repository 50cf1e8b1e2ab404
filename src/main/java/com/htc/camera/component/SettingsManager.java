/*
 * Keeps a stack of camera settings handed out through closeable handles and publishes the current
 * one as a read-only property. setSettings wraps the settings in a handle and, on the dependency
 * thread (directly or through invokeAsync), pushes it, raises a changing event and publishes it.
 * Unless bit 1 of the flags is set, it also asks the camera thread to restart a started preview.
 * Closing a handle removes it, and only closing the top handle makes the property fall back to the
 * handle below it, or to the default settings when none remain. The default settings are reset
 * whenever the trigger on the activity's isResettingToDefault enters for the value true.
 */
package com.htc.camera.component;

import com.htc.camera.CameraSettings;
import com.htc.camera.CloseableHandle;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.HandleList;
import com.htc.camera.ISettingsManager;
import com.htc.camera.LOG;
import com.htc.camera.SettingsEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.debug.Debugger;
import com.htc.camera.trigger.Trigger;

final class SettingsManager extends CameraComponent implements ISettingsManager
{
	// INTERNAL TYPES
	
	final class SettingsHandle extends CloseableHandle
	{
		// CONSTRUCTOR
		
		public SettingsHandle(CameraSettings settings)
		{
			// The handle name carries the settings name, so log lines show which settings a handle
			// holds.
			super("Settings-" + settings.getName());
			this.settings = settings;
		}
		
		
		
		// OVERRIDE
		
		@Override
		protected void onClose(int flags)
		{
			// The close flags go straight through, so bit 1 also suppresses the preview restart
			// when the settings are restored.
			restoreSettings(this, flags);
		}
		
		
		
		// PUBLIC FIELDS
		public final CameraSettings settings; 
		
	}
	
	
	
	// CONSTRUCTOR
	
	protected SettingsManager(HTCCamera cameraActivity)
	{
		super("Settings Manager", true, cameraActivity);
		
		this.m_DefaultSettings = new CameraSettings(cameraActivity, null);
		// m_Settings is still null here, so this publishes the defaults as the first value and
		// raises a change from null.
		this.setReadOnlyProperty(ISettingsManager.PROPERTY_SETTINGS, this.m_DefaultSettings);
	}
	
	
	
	// OVERRIDE
	
	@Override
	protected void deinitializeOverride()
	{
		// Releases the defaults and drops every handle without republishing the property, so open
		// handles are no longer tracked after this.
		this.m_DefaultSettings.release();
		
		this.m_SettingsHandles.clear();
		
		super.deinitializeOverride();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public <TValue> TValue getProperty(PropertyKey<TValue> key)
	{
		// The settings value lives in m_Settings, not in the base property store, so it must only
		// change through the setReadOnlyProperty override below.
		if(key == ISettingsManager.PROPERTY_SETTINGS)
			return (TValue)this.m_Settings;
		return super.getProperty(key);
	}
	
	
	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();
		
		final HTCCamera cameraActivity = this.getCameraActivity();
		this.legacyTriggers.add(new Trigger(cameraActivity.isResettingToDefault, true)
		{
			@Override
			protected void onEnter()
			{
				m_DefaultSettings.resetToDefault();
			}
		});
	}
	
	
	@Override
	public <TValue> boolean setReadOnlyProperty(PropertyKey<TValue> key, TValue value)
	{
		boolean changed = false;
		if(key == ISettingsManager.PROPERTY_SETTINGS)
		{
			final CameraSettings oldSettings = this.m_Settings;
			this.m_Settings = (CameraSettings)value;
			// A change is reported only when the reference differs; setting the same object again
			// returns false and raises no event.
			if(oldSettings != this.m_Settings)
			{
				this.notifyPropertyChanged(ISettingsManager.PROPERTY_SETTINGS, oldSettings, this.m_Settings);
				changed = true;
			}
		}
		else
			changed = super.setReadOnlyProperty(key, value);
		return changed;
	}
	
	
	// RESTORE SETTINGS
	
	private void restoreSettings(final Handle handle, final int flags)
	{
		if(handle == null)
		{
			LOG.W(this.TAG, "restoreSettings() - Null handle");
			return;
		}
		if(!(handle instanceof SettingsHandle))
		{
			LOG.W(this.TAG, "restoreSettings() - Invalid handle");
			return;
		}
		
		// If the async post fails, the handle stays in the list and the current settings do not
		// change.
		if(this.isDependencyThread())
			this.restoreSettingsInternal((SettingsHandle)handle, flags);
		else
		{
			if(!this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					restoreSettingsInternal((SettingsHandle)handle, flags);
				}
			}))
			{
				LOG.V(this.TAG, "restoreSettings() - Fail to perform cross-thread operation");
			}
		}
	}
	
	
	final void restoreSettingsInternal(SettingsHandle handle, int flags)
	{
		LOG.V(this.TAG, "restoreSettingsInternal() - Handle : ", handle, ", settings : ", handle.settings, ", flags : ", flags);
		
		// This must be read before remove(), because once removed the handle is no longer last.
		// For example, with handles A, B, C, closing B only removes it and C stays current;
		// closing C afterwards restores A.
		final boolean isLastHandle = this.m_SettingsHandles.isLastHandle(handle);
		if(!this.m_SettingsHandles.remove(handle))
			LOG.W(this.TAG, "restoreSettingsInternal() - Invalid handle");
		else if(isLastHandle)
		{
			final CameraSettings newSettings;
			if(this.m_SettingsHandles.size() == 0)
			{
				LOG.V(this.TAG, "restoreSettingsInternal() - Restore to default settings");
				newSettings = this.m_DefaultSettings;
			}
			else
			{
				final SettingsHandle topHandle = this.m_SettingsHandles.getLast();
				LOG.V(this.TAG, "restoreSettingsInternal() - Restore to previous settings, handle : ", topHandle);
				newSettings = topHandle.settings;
			}
			// The changing event fires before the property updates, so listeners get the incoming
			// settings while the old value is still published.
			this.raiseEvent(ISettingsManager.EVENT_SETTINGS_CHANGING, new SettingsEventArgs(newSettings));
			this.setReadOnlyProperty(ISettingsManager.PROPERTY_SETTINGS, newSettings);
			// With bit 1 clear, the restart is posted to the camera thread and happens only if the
			// preview is started when it runs.
			if((flags & 1) == 0)
			{
				this.getCameraThread().invokeAsync(new Runnable()
				{
					@Override
					public void run()
					{
						if(getCameraThread().isPreviewStarted.getValue())
							getCameraThread().restartPreview(null);
					}
				});
			}
		}
	}
	
	
	// SET SETTINGS
	
	@Override
	public CloseableHandle setSettings(final CameraSettings settings, final int flags)
	{
		if(settings == null)
		{
			Debugger.printArgumentNullLog("settings");
			throw new IllegalArgumentException();
		}
		
		final SettingsHandle handle = new SettingsHandle(settings);
		LOG.V(this.TAG, "setSettings() - Create handle : ", handle);
		
		// Off the dependency thread, the handle is returned as soon as the post succeeds. If
		// setSettingsInternal later fails because the component is not running, the handle never
		// enters the list, and closing it only logs an invalid handle.
		if(this.isDependencyThread())
		{
			if(!this.setSettingsInternal(handle, flags))
				return null;
		}
		else
		{
			if(!this.invokeAsync(new Runnable()
			{
				@Override
				public void run()
				{
					setSettingsInternal(handle, flags);
				}
			}))
			{
				LOG.V(this.TAG, "setSettings() - Fail to perform cross-thread operation");
				return null;
			}
		}
		
		return handle;
	}
	
	
	final boolean setSettingsInternal(SettingsHandle handle, int flags)
	{
		if(!this.isRunning())
		{
			LOG.E(this.TAG, "setSettingsInternal() - Component is not running");
			return false;
		}
		
		LOG.V(this.TAG, "setSettingsInternal() - Handle : ", handle, ", settings : ", handle.settings, ", flags : ", flags);
		
		// Appending makes this handle the top of the stack, so its settings stay current until it
		// or a later handle closes.
		this.m_SettingsHandles.add(handle);
		this.raiseEvent(ISettingsManager.EVENT_SETTINGS_CHANGING, new SettingsEventArgs(handle.settings));
		this.setReadOnlyProperty(ISettingsManager.PROPERTY_SETTINGS, handle.settings);
		if ((flags & 1) == 0)
		{
			this.getCameraThread().invokeAsync(new Runnable()
			{
				
				@Override
				public void run()
				{
					if(getCameraThread().isPreviewStarted.getValue())
						getCameraThread().restartPreview(null);
				}
			});
		}
		
		// success
		return true;
	}
	
	
	
	// PRIVATE FIELDS
	
	// Settings
	private CameraSettings m_Settings;
	final CameraSettings m_DefaultSettings;
	private final HandleList<SettingsHandle> m_SettingsHandles = new HandleList<>();
	
}
