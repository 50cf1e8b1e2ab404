/*
 * Forwards image-settings calls from the UI side to a source IImageSettingsController through a
 * ComponentBinder, which also mirrors nine of the source's properties onto this proxy. A shared
 * m_NeedToReset flag is raised by camera mode, settings and reset-to-default changes. When preview
 * starts with the flag raised, message 10010 is queued, and handleMessage turns it into
 * resetImageSettings. A reset builds settings from the activity, overlays what the current effect,
 * scene and video scene disable, and pushes the result through applyImageSettings. Manual capture
 * and PanoramaPlus block resets while active and trigger one when they switch off; both
 * controllers are linked at initialization, or later when they are added.
 */
package com.htc.camera.component;

import android.os.Message;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraSettings;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IImageSettingsController;
import com.htc.camera.ImageSettings;
import com.htc.camera.LOG;
import com.htc.camera.TakingPictureState;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.event.Event;
import com.htc.camera.manualcapture.IManualCaptureController;
import com.htc.camera.panorama.IPanoramaPlusController;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.ufocus.IUFocusController;
import com.htc.camera.ufocus.UFocusType;

final class ImageSettingsControllerProxy extends IImageSettingsController
{
	
	//Private Members
	private IEffectManager m_EffectManager;
	/**
	 * Null until found; if absent at initialization it is filled in by onMonitoredComponentAdded.
	 */
	private IPanoramaPlusController m_PanoramaPlusController;
	/**
	 * Looked up once in initializeOverride and never monitored, so if it is null then, it stays
	 * null and the uFocus check in lockAutoExposure is skipped.
	 */
	private IUFocusController m_UFocusController;
	
	//Internal Members
	IManualCaptureController m_ManualCaptureController;
	
	/**
	 * Starts true, so the first applyImageSettings call merges the caller's settings into a full
	 * set rebuilt from the activity.
	 */
	boolean m_NeedToReset = true;
	
	/**
	 * Every forwarding method calls bindToSourceComponent first; a false result means no source is
	 * available, and the call is only logged.
	 */
	private final ComponentBinder<IImageSettingsController, ImageSettingsControllerProxy> m_ComponentBinder;
	
	// Constructor.
	ImageSettingsControllerProxy(HTCCamera p_CameraActivity)
	{
		// Call super class.
		super("Image Settings Controller Proxy (UI)", true, p_CameraActivity, p_CameraActivity.getCameraThread(), false);
		
		//Create component binder
		m_ComponentBinder = new ComponentBinder<IImageSettingsController, ImageSettingsControllerProxy>(p_CameraActivity.getCameraThread(),
			IImageSettingsController.class, this, propertyOwnerKey)
		{
			@Override
			protected BindingInfo<Event>[] getEventBindingInfo(IImageSettingsController p_SourceComponent, ImageSettingsControllerProxy p_TargetComponent)
			{
				// No events are bound; only properties are mirrored.
				return null;
			}

			@Override
			protected BindingInfo<Property>[] getPropertyBindingInfo(IImageSettingsController p_SourceComponent, ImageSettingsControllerProxy p_TargetComponent)
			{
				// Each pair ties a source property to the proxy property of the same name, so UI
				// code can read these values on this proxy.
				return new BindingInfo[]{
					new BindingInfo<Property>(p_SourceComponent.brightness, p_TargetComponent.brightness),
						new BindingInfo<Property>(p_SourceComponent.contrast, p_TargetComponent.contrast),
						new BindingInfo<Property>(p_SourceComponent.isAutoExposureLocked, p_TargetComponent.isAutoExposureLocked),
						new BindingInfo<Property>(p_SourceComponent.isAutoWhiteBalanceLocked, p_TargetComponent.isAutoWhiteBalanceLocked),
						new BindingInfo<Property>(p_SourceComponent.isSaturationSupported, p_TargetComponent.isSaturationSupported),
						new BindingInfo<Property>(p_SourceComponent.iso, p_TargetComponent.iso),
						new BindingInfo<Property>(p_SourceComponent.saturation, p_TargetComponent.saturation),
						new BindingInfo<Property>(p_SourceComponent.sharpness, p_TargetComponent.sharpness),
						new BindingInfo<Property>(p_SourceComponent.whiteBalance, p_TargetComponent.whiteBalance)};
			}
		};
	}

	/** Apply given image settings.
	 * @param p_Settings Settings to apply. */
	@Override
	public void applyImageSettings(ImageSettings p_Settings, boolean p_ForcedApply)
	{
		//Check component binder
		if(this.m_ComponentBinder.bindToSourceComponent())
		{
		    //Check reset flag
		    if(this.m_NeedToReset || hasMessages(10010))
		    {
		        //Log
		        LOG.V(TAG, "applyImageSettings() - Reset image settings");
		        
		        //Reset message
		        removeMessages(10010);
		        
		        //Update given settings
		        ImageSettings updatedSettings = ImageSettings.createFromSettings(this.getCameraActivity());
		        // Layers the caller's values over a set rebuilt from the current camera settings,
		        // using Integer.MAX_VALUE as the selector, so settings the caller left out still
		        // get values after a mode or settings change.
		        updatedSettings.copyFrom(p_Settings, Integer.MAX_VALUE, false);
		        p_Settings = updatedSettings;
		    }
		    
		    //Reset flag
            this.m_NeedToReset = false;
	    
			// Reached on both paths; the flag was cleared just before, so the next call passes
			// settings through unmerged unless a listener raises it again.
			this.m_ComponentBinder.getSourceComponent().applyImageSettings(p_Settings, p_ForcedApply);
		}
		else
			LOG.E(TAG, "applyImageSettings() - No IImageSettingsController interface");
	}
	
	// Called to destroy.
	@Override
	protected void deinitializeOverride()
	{
		//Release component binder
		this.m_ComponentBinder.release();
		
		// Call super class.
		super.deinitializeOverride();
	}
	
	// Called to handle message.
	@Override
	protected void handleMessage(Message p_Message)
	{
		switch(p_Message.what)
		{
			// Message 10010 is the deferred reset queued when preview starts; it is removed when
			// preview stops, when a picture starts, or when applyImageSettings runs first.
			case 10010:
				this.resetImageSettings();
				break;
				
			default:
				super.handleMessage(p_Message);
				break;
		}
	}
	
	
	// Called to initialize.
	@Override
	protected void initializeOverride()
	{
		// Call super class.
		super.initializeOverride();
		
		// Find manual capture controller.
		this.m_ManualCaptureController = this.getUIComponent(IManualCaptureController.class);
		// If the controller is not registered yet, monitoring defers the linking to
		// onMonitoredComponentAdded.
		if(this.m_ManualCaptureController != null)
			this.linkToManualCaptureController();
		else
			this.startMonitoringComponent(IManualCaptureController.class);
		
		//Find PanoramaPlus controller
		this.m_PanoramaPlusController = this.getUIComponent(IPanoramaPlusController.class);
		if(this.m_PanoramaPlusController != null)
			this.linkToPanoramaPlusController();
		else
			this.startMonitoringComponent(IPanoramaPlusController.class);
		
		//uFocus controller
		this.m_UFocusController = this.getComponent(IUFocusController.class);		
		
		// Monitor camera mode property
		HTCCamera HTCCameraActivity = this.getCameraActivity();
		// This listener and the next two only raise the flag; the actual reset waits for the next
		// preview start.
		HTCCameraActivity.cameraMode.addChangedCallback(new PropertyChangedListener<CameraMode>()
		{
			@Override
			public void onPropertyChanged(Property<CameraMode> p_Property, PropertyChangedEventArgs<CameraMode> p_EventArgs)
			{
				m_NeedToReset = true;
			}
		});
		
		// Monitor camera settings
		HTCCameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_SETTINGS, new com.htc.camera.base.PropertyChangedListener<CameraSettings>()
		{
			@Override
			public void onPropertyChanged(Object p_Sender, PropertyKey<CameraSettings> p_Key, PropertyChangeEventArgs<CameraSettings> p_EventArgs)
			{
				//Reset flag
				m_NeedToReset = true;
			}
		});
		
		// Monitor preview state
		HTCCameraActivity.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Property<Boolean> p_Property, PropertyChangedEventArgs<Boolean> p_EventArgs)
			{
				if(p_EventArgs.newValue)
				{
					// The flag is cleared even when manual capture is enabled and no reset is
					// queued, so that pending reset is dropped rather than deferred.
					if(m_NeedToReset)
					{
						//Reset flag
						m_NeedToReset = false;
						
						//Reset image settings
						if (m_ManualCaptureController != null && m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
							;
						else
							ImageSettingsControllerProxy.this.sendMessage(ImageSettingsControllerProxy.this, 10010, true);
					}
				}
				else
					ImageSettingsControllerProxy.this.removeMessages(10010);
			}
		});
		
		// Monitor reset to default property
		HTCCameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>()
		{
			@Override
			public void onPropertyChanged(Property<Boolean> p_Property, PropertyChangedEventArgs<Boolean> p_EventArgs)
			{
				// Only the transition to true marks a reset; finishing the reset-to-default does
				// not.
				if(p_EventArgs.newValue)
					m_NeedToReset = true;
			}
		});
		
		// Monitor taking picture state
		HTCCameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>()
		{
			@Override
			public void onPropertyChanged(Property<TakingPictureState> p_Property, PropertyChangedEventArgs<TakingPictureState> p_EventArgs)
			{
				// A queued reset is run synchronously here so the settings reach the source before
				// capture begins, instead of waiting behind the message queue.
				if(p_EventArgs.newValue == TakingPictureState.Starting)
				{
					if(ImageSettingsControllerProxy.this.hasMessages(10010))
					{
						ImageSettingsControllerProxy.this.removeMessages(10010);
						ImageSettingsControllerProxy.this.resetImageSettings();
					}
				}
			}
		});
	}
	
	// Link to manual capture controller.
	private void linkToManualCaptureController()
	{
		if(this.m_ManualCaptureController != null)
		{
			// Monitor manual capture enabled property
			this.m_ManualCaptureController.addPropertyChangedCallback(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED, 
				new com.htc.camera.base.PropertyChangedListener<Boolean>()
				{
					@Override
					public void onPropertyChanged(Object p_Sender, PropertyKey<Boolean> p_Key, PropertyChangeEventArgs<Boolean> p_EventArgs)
					{
						if(!p_EventArgs.newValue)
						{
							// If a reset message is already queued, it will do the work, so no
							// second reset is run here.
							if(!hasMessages(10010))
							{
								LOG.V(TAG, "Manual capture is disabled, reset image settings");
								resetImageSettings();
							}
						}
					}
			});
		}
	}
	
	//Link to PanoramaPlus controller
	private void linkToPanoramaPlusController()
	{
		if(this.m_PanoramaPlusController != null)
		{
			//Monitor PanoramaPlus state
			this.m_PanoramaPlusController.isPanoramaPlusActive.addChangedCallback(new PropertyChangedListener<Boolean>()
			{
				@Override
				public void onPropertyChanged(Property<Boolean> p_Property, PropertyChangedEventArgs<Boolean> p_EventArgs)
				{
					if(!p_EventArgs.newValue)
					{
						// Same rule as for manual capture: an already queued reset message takes
						// precedence over an immediate one.
						if(!hasMessages(10010))
						{
							LOG.V(TAG, "PanoramaPlus is disabled, reset image settings");
							resetImageSettings();
						}
					}
				}
			});
		}
	}
	
	// Lock auto exposure.
	@Override
	public Handle lockAutoExposure(String p_Tag)
	{
		// Initialize handle
		Handle handle = null;
		
		if(this.m_ComponentBinder.bindToSourceComponent())
		{
			// Dual-lens uFocus is checked before manual capture; either case returns a null handle
			// without calling the source.
			if(this.m_UFocusController != null &&
					this.m_UFocusController.getProperty(IUFocusController.PROPERTY_IS_UFOCUS_ACTIVE) &&
					(this.m_UFocusController.getProperty(IUFocusController.PROPERTY_UFOCUS_TYPE) == UFocusType.DualLens))
			{
				LOG.W(TAG, "lockAutoExposure() - Don't support lock feature in Duo camera mode");
			}	
			else if(this.m_ManualCaptureController != null && this.m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
			{
				// Check manual capture
				LOG.W(TAG, "lockAutoExposure() - Manual capture is enabled");
			}
			else
			{
				// Lock auto exposure
				handle = this.m_ComponentBinder.getSourceComponent().lockAutoExposure(p_Tag);
				// The proxy's mirrored isAutoExposureLocked is set at once under this component's
				// owner key, rather than waiting for the binding to copy it from the source.
				if(handle != null)
					this.isAutoExposureLocked.setValue(this.propertyOwnerKey, true);
			}
		}
		else
			LOG.E(TAG, "lockAutoExposure() - No IImageSettingsController interface");
		
		// Return handle
		return handle;
	}
	
	// Lock auto white balance.
	@Override
	public Handle lockAutoWhiteBalance(String p_Tag)
	{
		// Initialize handle
		Handle handle = null;
		
		// Unlike lockAutoExposure, manual capture is checked before binding, and no uFocus check
		// is made.
		if(this.m_ManualCaptureController != null && this.m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
		{
			// Check manual capture
			LOG.W(TAG, "resetImageSettings() - Manual capture is enabled");
		}
		else
		{
			if(this.m_ComponentBinder.bindToSourceComponent())
			{
				// Lock auto white balance
				handle = this.m_ComponentBinder.getSourceComponent().lockAutoWhiteBalance(p_Tag);
				// A null handle from the source leaves isAutoWhiteBalanceLocked untouched.
				if(handle != null)
					this.isAutoWhiteBalanceLocked.setValue(this.propertyOwnerKey, true);
			}
			else
				LOG.E(TAG, "lockAutoWhiteBalance() - No IImageSettingsController interface");
		}
		
		// Return handle
		return handle;
	}
	
	// Called when monitored component is added.
	@Override
	protected void onMonitoredComponentAdded(Component p_Component)
	{
		// Call super class
		super.onMonitoredComponentAdded(p_Component);
		
		// Whichever controller arrives is stored and linked, then monitoring for that type stops,
		// so each listener is attached once.
		if(p_Component instanceof IManualCaptureController)
		{
			this.m_ManualCaptureController = (IManualCaptureController)p_Component;
			this.linkToManualCaptureController();
			this.stopMonitoringComponent(IManualCaptureController.class);
		}
		else if(p_Component instanceof IPanoramaPlusController)
		{
			this.m_PanoramaPlusController = (IPanoramaPlusController)p_Component;
			this.linkToPanoramaPlusController();
			this.stopMonitoringComponent(IPanoramaPlusController.class);
		}
	}
	
	// Reset image settings.
	final void resetImageSettings()
	{
		// Resets are skipped outright while manual capture or PanoramaPlus is active; both link
		// methods call this again when those modes turn off.
		if (m_ManualCaptureController != null && m_ManualCaptureController.getProperty(IManualCaptureController.PROPERTY_IS_MANUAL_CAPTURE_ENABLED))
			LOG.W(TAG, "resetImageSettings() - Manual capture is enabled, ignore image settings");
		else if(this.m_PanoramaPlusController != null && this.m_PanoramaPlusController.isPanoramaPlusActive.getValue())	//Check PanoramaPlus state
			LOG.W(TAG, "resetImageSettings() - PanoramaPlus is enabled, ignore image settings");
		else
		{
			//Log
			LOG.W(TAG, "resetImageSettings()");
			
			// Create image settings from camera settings.
			ImageSettings actualSettings = ImageSettings.createFromSettings(this.getCameraActivity());
			
			// Update disabled settings (effect and scene)
			if (this.m_EffectManager == null)
				this.m_EffectManager = this.getUIComponent(IEffectManager.class);
			// The effect manager is fetched lazily and retried on each reset while null; without
			// it, the activity-derived settings are applied unchanged.
			if (this.m_EffectManager != null)
			{
				// Effect
				EffectBase effect = this.m_EffectManager.currentEffect.getValue();
				// A null effect or a zero disabled mask copies nothing; for a nonzero mask, only
				// the settings it selects are taken from the effect's applied settings.
				int settingsDisabled = (effect != null) ? effect.getDisabledImageSettings() : 0;
				if (settingsDisabled != 0)
					actualSettings.copyFrom(effect.getAppliedImageSettings(), settingsDisabled);
				
				// Scene
				EffectBase scene = this.m_EffectManager.currentScene.getValue();
				// Scene and video scene follow the same rule and are applied after the effect, in
				// that order, onto the same settings object.
				settingsDisabled = (scene != null) ? scene.getDisabledImageSettings() : 0;
				if (settingsDisabled != 0)
					actualSettings.copyFrom(scene.getAppliedImageSettings(), settingsDisabled);
                
				// Video scene
				EffectBase videoScene = this.m_EffectManager.currentVideoScene.getValue();
				settingsDisabled = (videoScene !=null ) ? videoScene.getDisabledImageSettings():0;
				if(settingsDisabled != 0)
					actualSettings.copyFrom(videoScene.getAppliedImageSettings(),settingsDisabled);
			}
			
			// Apply image settings
			this.applyImageSettings(actualSettings, true);
		}
	}
	
	// Unlock auto exposure.
	@Override
	public void unlockAutoExposure(Handle p_Handle)
	{
		// Unlock is forwarded without the manual capture or uFocus checks, and the mirrored lock
		// properties are not changed here.
		if(this.m_ComponentBinder.bindToSourceComponent())
			this.m_ComponentBinder.getSourceComponent().unlockAutoExposure(p_Handle);
		else
			LOG.E(TAG, "unlockAutoExposure() - No IImageSettingsController interface");
	}
	
	// Unlock auto white balance.
	@Override
	public void unlockAutoWhiteBalance(Handle p_Handle)
	{
		// Same pattern as unlockAutoExposure: forward when bound, otherwise only log.
		if(this.m_ComponentBinder.bindToSourceComponent())
			this.m_ComponentBinder.getSourceComponent().unlockAutoWhiteBalance(p_Handle);
		else
			LOG.E(TAG, "unlockAutoExposure() - No IImageSettingsController interface");
	}
	
}
