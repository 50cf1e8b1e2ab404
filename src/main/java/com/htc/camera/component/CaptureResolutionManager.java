/*
 * Chooses and publishes the photo and video capture resolutions for the camera thread, plus the
 * values derived from them: preview sizes, photo size modes, contact photo resolution, video
 * bit-rate, and recording size and duration limits. Recomputation runs through updateResolutions.
 * It asks the current photo and video ResolutionProvider for a list and a pick, then calls the
 * private setters, which write the properties and, when allowed, the settings store. Callers can
 * install a custom provider and get a handle that restores the default, or cap photo size with
 * closeable max-resolution handles whose limits are merged into ResolutionOptions. Camera open,
 * camera type, preview, settings and reset events trigger recomputation, and the public entry
 * points re-post themselves with invokeAsync when called from another thread.
 */
package com.htc.camera.component;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;

import com.htc.camera.CameraApplication;
import com.htc.camera.CameraStartMode;
import com.htc.camera.CameraThread;
import com.htc.camera.CameraType;
import com.htc.camera.CloseableHandle;
import com.htc.camera.ContactPhotoResolutionProvider;
import com.htc.camera.DisplayDevice;
import com.htc.camera.Duration;
import com.htc.camera.FeatureConfig;
import com.htc.camera.HandleList;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.ICaptureResolutionManager;
import com.htc.camera.IRecordingLimitController;
import com.htc.camera.LOG;
import com.htc.camera.LimitedDurationProvider;
import com.htc.camera.CameraMode;
import com.htc.camera.PhotoSizeMode;
import com.htc.camera.Resolution;
import com.htc.camera.ResolutionOptions;
import com.htc.camera.ResolutionProvider;
import com.htc.camera.SessionHandle;
import com.htc.camera.CameraSettings;
import com.htc.camera.base.DynamicPropertyChangedListener;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;
import com.htc.camera.event.EventHandler;
import com.htc.camera.imaging.Size;
import com.htc.camera.io.IStorage;
import com.htc.camera.io.StorageType;
import com.htc.camera.io.StorageUtils;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

import java.util.List;

class CaptureResolutionManager extends ICaptureResolutionManager
{
	///////////////////////////////////////////////////////////////////////////
	//  Inner Classes
	///////////////////////////////////////////////////////////////////////////

	private class MaxResolutionHandle extends CloseableHandle
	{

		///////////////////////////////////////////////////////////////////////
		//  Fields
		///////////////////////////////////////////////////////////////////////
	
		public final double maxMegaPixels;
		/**
		 * Cap applied by this handle. getPhotoResolutionOptions takes the per-dimension minimum of
		 * it over all open handles.
		 */
		public Resolution resolution;
		
		/**
		 * Read only from the last handle in the list by setPhotoResolution(CameraType,
		 * Resolution). While it is false, a resolution change caused by this cap is applied to the
		 * property but not written to settings. setMaxPhotoResolution sets it to true only after
		 * the first update has run.
		 */
		public boolean needSaveToSettings;
		

		///////////////////////////////////////////////////////////////////////
		//  Constructors
		///////////////////////////////////////////////////////////////////////
		
		public MaxResolutionHandle(Resolution resolution)
		{
			// Handles created here always get NaN mega-pixels, so only the width and height cap
			// takes effect in getPhotoResolutionOptions.
			super("MaxResolution_" + resolution.toString());
			this.resolution = resolution;
			this.maxMegaPixels = Double.NaN;
			this.needSaveToSettings = false;
		}


		///////////////////////////////////////////////////////////////////////
		//  CloseableHandle
		///////////////////////////////////////////////////////////////////////
		
        @Override
        protected void onClose(int flags)
        {
        	// Removes the handle and recomputes resolutions only when the list reported this
        	// handle as its last one and the removal succeeded. Closing an older handle while a
        	// newer one stays open leaves the resolutions unchanged. Flag bit 2 on close
        	// suppresses the preview restart.
        	LOG.V(CaptureResolutionManager.this.TAG, "onClose() - Handle: ", name);
        	
        	// Remove from max resolution handle list
        	boolean isLastHandle = m_MaxPhotoResolutionHandles.isLastHandle(this);
        	boolean wasListEmpty = (m_MaxPhotoResolutionHandles.remove(this) && isLastHandle);
        	
        	// Update resolutions
        	if(wasListEmpty)
        		updateResolutions(false, false, (flags & 2) == 0);
        }


	}


	
	///////////////////////////////////////////////////////////////////////////
	//  Constants
	///////////////////////////////////////////////////////////////////////////
	
	private static final Duration MMS_RECORDING_DURATION = Duration.fromSeconds(60L);
	/**
	 * Used only by the MMS branches of updateMaxVideoSize. The 60 s value is also the fallback
	 * duration when the MMS size lookup fails.
	 */
	private static final Duration MMS_RECORDING_DURATION_2X = Duration.fromSeconds(120L);

	
	
	///////////////////////////////////////////////////////////////////////////
	//  Private Fields
	///////////////////////////////////////////////////////////////////////////
	
	private final HandleList<MaxResolutionHandle> m_MaxPhotoResolutionHandles = new HandleList<MaxResolutionHandle>();
	/**
	 * Set from bit 1 of the flags passed to setPhotoResolutionProvider and cleared by
	 * restorePhotoResolutionProvider. When set, onSettingsChanged maps the default provider's pick
	 * through the custom provider and writes it back.
	 */
	private boolean m_NeedToSyncPhotoResolution;
	/**
	 * Set from bit 4 of the provider flags. When set, a photo resolution change or camera type
	 * change rewrites the default provider's settings entry via syncBackPhotoResolution.
	 */
	boolean m_NeedToSyncPhotoResolutionBack;


	/**
	 * Handle returned with the current custom photo provider, or null while the default provider
	 * is active. It gates the default-list fallback in getValidPhotoResolutionList and makes
	 * restore calls with stale handles do nothing.
	 */
	private Handle m_PhotoResolutionsHandle;
	/**
	 * Created and released on the camera activity's thread through invokeAsync. It is null before
	 * initializeOverride's posted runnable has run and after deinitialization.
	 */
	DynamicPropertyChangedListener<PhotoSizeMode> m_PhotoSizeModeChangedListener;
	/**
	 * Looked up lazily on the first updateMaxVideoSize call and cached. If the lookup finds
	 * nothing, it is retried on every later call.
	 */
	private IRecordingLimitController m_RecordingLimitController;
	private boolean m_NeedToSyncVideoResolution;
	boolean m_NeedToSyncVideoResolutionBack;
	
	
	/**
	 * Video counterpart of m_PhotoResolutionsHandle, set by setVideoResolutionProvider and cleared
	 * by restoreVideoResolutionProvider.
	 */
	private Handle m_VideoResolutionsHandle;
	
	
	
	///////////////////////////////////////////////////////////////////////////
	//  Constructor
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initialize CaptureResolutionManager instance.
	 * @param thread Thread owns this instance.
	 */
	CaptureResolutionManager(CameraThread thread)
	{
		super("Capture Resolution Manager", true, thread.getCameraActivity(), thread, false);
		
		// [DEBUG] Enable logs
		this.photoResolution.enableLogs(4);
		this.maxVideoDuration.enableLogs(4);
		this.maxVideoFileSize.enableLogs(4);
		this.videoResolution.enableLogs(4);
		
		// Initialize providers
		this.photoResolutionProvider.setValue(propertyOwnerKey, this.getDefaultPhotoResolutionProvider());
		// Installs the default providers at construction, so the provider properties already hold
		// a value when initializeOverride first runs updateResolutions.
		this.videoResolutionProvider.setValue(propertyOwnerKey, this.getDefaultVideoResolutionProvider());
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////
	//  Initialization / Deinitialization Methods
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void deinitializeOverride()
	{
		// The listener is released on the activity's thread because initializeOverride created it
		// there through the same invokeAsync.
		final CaptureResolutionManager self = this;
		this.getCameraActivity().invokeAsync(new Runnable(){

			@Override
			public void run()
			{
				if(self.m_PhotoSizeModeChangedListener != null)
				{
					self.m_PhotoSizeModeChangedListener.release();
					self.m_PhotoSizeModeChangedListener = null;
				}
			}});
		
		// Call super
		super.deinitializeOverride();
	}
	
	

	///////////////////////////////////////////////////////////////////////////
	//  Private Methods
	///////////////////////////////////////////////////////////////////////////

	/** Build max size options from max resolution handles, see {@link #getVideoResolutionOptions} **/
	private ResolutionOptions getPhotoResolutionOptions()
	{
		// Returns null when no max handle is open, meaning no caps. Each dimension is capped
		// separately. For example, handles of 4000x2000 and 3000x3000 give max size 3000x2000,
		// which need not match any single handle.
		ResolutionOptions options = null;
		if(!this.m_MaxPhotoResolutionHandles.isEmpty())
		{
			options = new ResolutionOptions();
			for(MaxResolutionHandle handle : this.m_MaxPhotoResolutionHandles)
			{
				// Apply max resolution
				if(handle.resolution != null)
				{
					if(!options.hasMaxSize())
						options.setMaxSize(handle.resolution.getWidth(), handle.resolution.getHeight());
					else
					{
						options.maxWidth = Math.min(options.maxWidth, handle.resolution.getWidth());
						options.maxHeight = Math.min(options.maxHeight, handle.resolution.getHeight());
					}
				}

				// Apply max mega-pixels
				if(!Double.isInfinite(handle.maxMegaPixels) && !Double.isNaN(handle.maxMegaPixels))
				{
					if(!options.hasMaxMegaPixels())
						options.maxMegaPixels = handle.maxMegaPixels;
					else
						options.maxMegaPixels = Math.min(options.maxMegaPixels, handle.maxMegaPixels);
				}
			}
	
	}

		return options;
}
	
	
	/**
	 * Get available photo resolution list for given camera type.
	 * @param cameraType Camera type.
	 * @return List of available photo resolution. May be null.
	 */
	public List<Resolution> getValidPhotoResolutionList(CameraType cameraType, ResolutionOptions options)
	{		
		// Check thread
		this.threadAccessCheck();

		// Get resolution list
		List<Resolution> resList = this.photoResolutionProvider.getValue().getResolutionList(cameraType, options);
		// Falls back to the default provider's list only while a custom provider is installed.
		// With the default provider active, a null list is returned as is.
		if(resList == null && this.m_PhotoResolutionsHandle != null)
		{
			resList = this.getDefaultPhotoResolutionProvider().getResolutionList(cameraType, options);
			if(resList == null)
				LOG.E(TAG, "getValidPhotoResolutionList() - No photo resolution list");
		}
		return resList;
	}
	

	

	

	
	/**
	 * Get available video resolution list for given camera type.
	 * @param cameraType Camera type.
	 * @return List of available video resolution. May be null.
	 */
	public List<Resolution> getValidVideoResolutionList(CameraType cameraType, ResolutionOptions options)
	{
		// Check thread
		this.threadAccessCheck();

		// Get resolution list
		List<Resolution> resList = this.videoResolutionProvider.getValue().getResolutionList(cameraType, options);
		// Same fallback rule as the photo list, keyed on m_VideoResolutionsHandle.
		if(resList == null && this.m_VideoResolutionsHandle != null)
		{
			resList = this.getDefaultVideoResolutionProvider().getResolutionList(cameraType, options);
			if(resList == null)
				LOG.E(TAG, "getValidVideoResolutionList() - No video resolution list");
		}
		return resList;
	}

 	/**
 	 * Always returns null, so video resolution lists and picks are built without caps.
 	 */
 	private ResolutionOptions getVideoResolutionOptions() 
	{
		return null;//Build withMaxSize here, see getPhotoResolutionOptions()
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//  Override Methods
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void initializeOverride()
	{
		// Call super
		super.initializeOverride();
		
		// Get camera thread
		final CameraThread cameraThread = this.getCameraThread();
		
		// Register event to update resolutions
		cameraThread.cameraOpenEvent.addHandler(new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Event<EventArgs> event, Object sender,
					EventArgs args)
			{
				// Reopening the camera recomputes everything with the default arguments, including
				// a preview restart if preview is running.
				updateResolutions();
			}});
		
		// Register event to update resolutions
		cameraThread.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>()
		{
			@Override
			public void onPropertyChanged(Property<CameraType> key, PropertyChangedEventArgs<CameraType> e)
			{
				// Writes back using the old camera type before updateResolutions switches to the
				// new one. The settings entry of the camera being left is saved with the current
				// resolution while that resolution still belongs to it.
				if(m_NeedToSyncPhotoResolutionBack)
					syncBackPhotoResolution(e.oldValue);
				if (m_NeedToSyncVideoResolutionBack) 
					syncBackVideoResolution(e.oldValue);
				updateResolutions();
			} });
		
		
		// Register event to update maximum video size when preview starts in video mode
		cameraThread.isPreviewStarted.addChangedCallback(new PropertyChangedListener<Boolean>() {

			@Override
			public void onPropertyChanged(Property<Boolean> property,
					PropertyChangedEventArgs<Boolean> e)
			{
				// Recomputes limits only when preview starts in video mode with a video resolution
				// set. Free space may have changed since the resolution was chosen.
				if (e.newValue.equals(true)
						&& (getCameraMode().equals(CameraMode.Video))
						&& videoResolution.getValue() != null) {
					
					updateMaxVideoSize(videoResolution.getValue());
				}
			}
		});
		
		final CaptureResolutionManager self = this;
		this.getCameraActivity().invokeAsync(new Runnable() {

			@Override
			public void run()
			{
				// Register event to update resolutions
				self.getCameraActivity().addPropertyChangedCallback(HTCCamera.PROPERTY_SETTINGS,
						new com.htc.camera.base.PropertyChangedListener<CameraSettings>()
						{
							@Override
							public void onPropertyChanged(Object sender, PropertyKey<CameraSettings> key,
									PropertyChangeEventArgs<CameraSettings> e)
							{
								// The settings callback arrives on the activity's side and is
								// re-posted to this component's thread before onSettingsChanged
								// touches any state.
								self.invokeAsync(new Runnable() {

									@Override
									public void run()
									{
										onSettingsChanged();
									}
								});
							}
						});
				
				self.getCameraActivity().isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>() {

					@Override
					public void onPropertyChanged(Property<Boolean> property, PropertyChangedEventArgs<Boolean> e)
					{
						// Runs once a reset to defaults finishes (new value false). It neither
						// writes the picks back to settings nor restarts preview.
						if(!e.newValue)
						{
							// Update resolutions without syncing to settings or restarting preview
							self.updateResolutions(false, false, false);
						}
					}});
				
				// Register PhotoSizeMode change callback
				self.m_PhotoSizeModeChangedListener = new DynamicPropertyChangedListener<PhotoSizeMode>(
						self.getCameraActivity(), "Settings.PhotoSizeMode")
				{
					@Override
					protected void onPropertyChanged(PropertyKey<PhotoSizeMode> key, PropertyChangeEventArgs<PhotoSizeMode> e)
					{
						// A photo size mode change can alter the provider's pick.
						// onPhotoSizeModeChanged re-posts itself if this runs off the component
						// thread.
						self.onPhotoSizeModeChanged();
					}
				};
			}});
		
		// Update resolutions if camera is ready
		if(this.getCameraController() != null)
			this.updateResolutions();
	}

	/**
	 * Clears needSaveToSettings on the newest max handle around the update, so a pick forced by
	 * the new size mode under an active cap is not saved to settings. The flag is left true
	 * afterwards whatever it was before.
	 */
	final void onPhotoSizeModeChanged()
	{
		// Ensure run on correct thread
		if(!this.isDependencyThread())
		{
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					onPhotoSizeModeChanged();
				}});
		}
		else
		{
			// Update resolution
			MaxResolutionHandle maxHandle = this.m_MaxPhotoResolutionHandles.peekLast();
			if(maxHandle != null)
				maxHandle.needSaveToSettings = false;
			this.updateResolutions();
			if(maxHandle != null)
				maxHandle.needSaveToSettings = true;
		}
	}


	/**
	 * Runs on the component thread, posted from the settings callback. Each sync step runs only
	 * while a custom provider was installed with flag bit 1, and writes into settings before
	 * updateResolutions reads them.
	 */
	final void onSettingsChanged()
	{
		LOG.V(TAG, "onSettingsChanged()");
		if(this.m_NeedToSyncPhotoResolution)
		{
			LOG.W(TAG, "onSettingsChanged() - Settings is changed, sync photo resolution");
			// syncResolution lets the default provider pick a resolution, maps that pick into the
			// custom provider's list, and stores the result under the custom provider's settings
			// key.
			this.syncResolution(this.getDefaultPhotoResolutionProvider(), this.photoResolutionProvider.getValue(), this.getCameraType(), this.getPhotoResolutionOptions());
		}
		if(this.m_NeedToSyncVideoResolution)
		{
			LOG.W(TAG, "onSettingsChanged() - Settings is changed, sync video resolution");
			this.syncResolution(this.getDefaultVideoResolutionProvider(), this.videoResolutionProvider.getValue(), this.getCameraType(), this.getVideoResolutionOptions());
		}
		this.updateResolutions();
	}


	/**
	 * Only the handle from the latest matching setPhotoResolutionProvider call restores the
	 * default. Null handles, stale handles and repeated calls are ignored. Flag bit 2 suppresses
	 * the preview restart.
	 */
	@Override
	public void restorePhotoResolutionProvider(final Handle handle, final int flags)
	{
		// Check handle
		if(handle == null)
		{
			LOG.W(TAG, "restorePhotoResolutionProvider() - Null handle");
			return;
		}
		
		// Ensure running on correct thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "restorePhotoResolutionProvider() - Called from another thread");
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					restorePhotoResolutionProvider(handle, flags);
				}});
			return;
		}
		
		// Log
		LOG.V(TAG, "restorePhotoResolutionProvider() - Handle : ", handle);
		LOG.V(TAG, "restorePhotoResolutionProvider() - Flags : ", flags);
		
		// Check handle
		if(this.m_PhotoResolutionsHandle != handle)
			return;
		
		// Restore photo resolution list
		this.m_PhotoResolutionsHandle = null;
		// Both sync flags belong to the provider being removed, so they are cleared before
		// updateResolutions runs with the default provider.
		this.m_NeedToSyncPhotoResolution = false;
		this.m_NeedToSyncPhotoResolutionBack = false;
		this.photoResolutionProvider.setValue(this.propertyOwnerKey, this.getDefaultPhotoResolutionProvider());
		this.updateResolutions(false, false, ((flags & 2) == 0));
	}


	/**
	 * Mirror of restorePhotoResolutionProvider for the video provider and its handle.
	 */
	@Override
	public void restoreVideoResolutionProvider(final Handle handle, final int flags)
	{
		// Check handle
		if(handle == null)
		{
			LOG.W(TAG, "restoreVideoResolutionProvider() - Null handle");
			return;
		}
		
		// Ensure running on correct thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "restoreVideoResolutionProvider() - Called from another thread");
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					restoreVideoResolutionProvider(handle, flags);
				}});
			return;
		}
		
		// Log
		LOG.V(TAG, "restoreVideoResolutionProvider() - Handle : ", handle);
		LOG.V(TAG, "restoreVideoResolutionProvider() - Flags : ", flags);
		
		// Check handle
		if(this.m_VideoResolutionsHandle != handle)
			return;
		
		// Restore video resolution list
		this.m_VideoResolutionsHandle = null;
		this.m_NeedToSyncVideoResolution = false;
		this.m_NeedToSyncVideoResolutionBack = false;
		this.videoResolutionProvider.setValue(this.propertyOwnerKey, this.getDefaultVideoResolutionProvider());
		this.updateResolutions(false, false, ((flags & 2) == 0));
	}
	

	/**
	 * Unlike the public setters, this one does not re-post itself. threadAccessCheck requires the
	 * caller to already be on the component's thread. The returned handle must be closed to lift
	 * the cap.
	 */
	@Override
	public CloseableHandle setMaxPhotoResolution(Resolution resolution, int flags)
	{
		// Check thread
		this.threadAccessCheck();
		
		// Check resolution
		if(resolution == null)
		{
			LOG.E(TAG, "setMaxPhotoResolution() - No resolution specified");
			return null;
		}

		// Disable preview update if current photo resolution fits in max resolution
		Resolution curPhotoRes = this.photoResolution.getValue();
		// If the current photo resolution already fits inside the cap, bit 2 is forced, so no
		// preview restart happens. For example, a 3264x2448 current resolution under a 4000x3000
		// cap keeps preview running.
		if(curPhotoRes != null && resolution.contains(curPhotoRes))
			flags |= 2;
		
		// Create max resolution handle
		MaxResolutionHandle handle = new MaxResolutionHandle(resolution);
		this.m_MaxPhotoResolutionHandles.add(handle);
		LOG.V(TAG, "setMaxPhotoResolution() - Handle: ", handle);
		
		// Update resolution
		this.updateResolutions(true, false, ((flags & 2) == 0));
		
		// Update flag
		handle.needSaveToSettings = true;
		
		// Complete
		return handle;
	}
	
	
	/**
	 * Rejects null, re-posts itself to the component thread, and applies only resolutions present
	 * in the current photoResolutionList.
	 */
	@Override
	public void setPhotoResolution(final Resolution resolution)
	{
		// Check resolution
		if(resolution == null)
		{
			LOG.E(TAG, "setPhotoResolution() - No resolution specified");
			return;
		}
		
		// Ensure running on correct thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "setPhotoResolution() - Called from another thread");
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					setPhotoResolution(resolution);
				}});
			return;
		}

		// Check state
		if(!this.isRunning())
		{
			LOG.E(TAG, "setPhotoResolution() - Component is not running");
			return;
		}

		// Check resolution list
		List<Resolution> resList = this.photoResolutionList.getValue();
		// With no published list, every request is refused, since there is nothing to validate
		// against.
		if (resList != null) 
		{
			boolean isOK = false;
			for (Resolution res : resList) 
			{
				if (res.equals(resolution)) 
				{
					isOK = true;
					break;
				}
			}
			if(!isOK)
			{
				LOG.E(TAG, "setPhotoResolution() - Resolution '" + resolution.getKeyName() + "' is not in resolution list");
				return;
			}
			
			// Change resolution
			if(this.setPhotoResolution(this.getCameraType(), resolution))
			{
				// Sync back to settings
				if(this.m_NeedToSyncPhotoResolutionBack)
					this.syncBackPhotoResolution(this.getCameraType());
				
				// Get camera thread
				CameraThread cameraThread = this.getCameraThread();
				
				// Restart preview to apply resolution
				if(cameraThread.isPreviewStarted.getValue())
				{
					LOG.V(TAG, "setPhotoResolution() - Re-start preview to apply new resolutions");
					cameraThread.restartPreview(null);
				}
			}
		}
		else
			LOG.E(TAG, "setPhotoResolution() - No resolution list");
	}

	
	/**
	 * Set photo capture resolution.
	 * @param cameraType Camera type.
	 * @param resolution Resolution.
	 * @return True if resolution is applied, otherwise false if resolution is not changed.
	 */
	private boolean setPhotoResolution(CameraType cameraType, Resolution resolution)
	{
		// Check state
		boolean valueChanged = !this.photoResolution.equals(resolution);
		// Compares the property with the requested resolution. The value is rewritten even when
		// unchanged, and preview size is recomputed either way.
		if(!valueChanged)
			LOG.V(TAG, "setPhotoResolution() - Change to same resolution");

		// Determine need to save to settings or not
		MaxResolutionHandle maxHandle = this.m_MaxPhotoResolutionHandles.peekLast();
		// With no max handle open, changes are always saved. Otherwise the newest handle's
		// needSaveToSettings decides.
		boolean needSaveToSettings = (maxHandle != null ? maxHandle.needSaveToSettings : true);
		
		// Sync back to settings
		if(valueChanged && needSaveToSettings)
		{
			String settingsKey = this.photoResolutionProvider.getValue().getResolutionSettingsKey(cameraType);
			// The resolution can be null when updateResolutions found an empty list. Settings are
			// then left alone, but the property and preview size are still set.
			if(resolution != null && settingsKey != null)
			{
				// Set photo resolution settings
				HTCCamera camera = this.getCameraActivity();
				camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set(settingsKey, resolution.getKeyName());
			}
		}
		
		// Get preview size
		Size previewSize = this.photoResolutionProvider.getValue().getPreviewSize(cameraType, resolution);
		
		// Update property
		this.photoResolution.setValue(this.propertyOwnerKey, resolution);
		this.photoPreviewSize.setValue(this.propertyOwnerKey, previewSize);
		return valueChanged;
	}
	
	
	/**
	 * The handle is created and returned at once, even when the provider is installed later on the
	 * component thread. A caller can therefore pass it to restorePhotoResolutionProvider right
	 * away, and the queued calls run in posting order.
	 */
	@Override
	public Handle setPhotoResolutionProvider(final ContactPhotoResolutionProvider provider, final int flags)
	{
		// Check argument
		if(provider == null)
		{
			LOG.E(TAG, "setPhotoResolutionProvider() - No provider specified");
			return null;
		}
		
		// Create handle
		final SessionHandle handle = new SessionHandle("PhotoResolutionProvider");
		LOG.V(TAG, "setPhotoResolutionProvider() - Create handle : ", handle);
		
		// Ensure running on correct thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "setPhotoResolutionProvider() - Called from another thread");
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					setPhotoResolutionProvider(handle, provider, flags);
				}});
			return handle;
		}

		// Set provider
		this.setPhotoResolutionProvider(handle, provider, flags);
		return handle;
	}

	
	/**
	 * Flag bits: 1 syncs the pick to settings now and on later settings changes, 2 suppresses the
	 * preview restart, 4 syncs the resolution back through the default provider.
	 */
	final void setPhotoResolutionProvider(Handle handle, ContactPhotoResolutionProvider provider, int flags)
	{
		// Log
		LOG.V(TAG, "setPhotoResolutionProvider() - Handle : ", handle);
		LOG.V(TAG, "setPhotoResolutionProvider() - Provider : ", provider);
		LOG.V(TAG, "setPhotoResolutionProvider() - Flags : ", flags);
		
		// Check state
		if(this.photoResolutionProvider.equals(provider))
		{
			LOG.V(TAG, "setPhotoResolutionProvider() - Change to same provider");
			return;
		}
		
		// Change resolution list
		this.m_PhotoResolutionsHandle = handle;
		this.photoResolutionProvider.setValue(this.propertyOwnerKey, provider);
		this.m_NeedToSyncPhotoResolution = (flags & 1) != 0;
		this.m_NeedToSyncPhotoResolutionBack = (flags & 4) != 0;
		// The sync flag doubles as the updateResolutions argument. With bit 1 set, the current
		// photo resolution is passed to the new provider as its preferred pick.
		this.updateResolutions(this.m_NeedToSyncPhotoResolution, false, ((flags & 2) == 0));
	}
	
	
	@Override
	public Handle setVideoResolutionProvider(final LimitedDurationProvider provider, final int flags)
	{
		// Check argument
		if(provider == null)
		{
			LOG.E(TAG, "setVideoResolutionProvider() - No provider specified");
			return null;
		}
		
		// Create handle
		final SessionHandle handle = new SessionHandle("VideoResolutionProvider");
		LOG.V(TAG, "setVideoResolutionProvider() - Create handle : ", handle);
		
		// Ensure running on correct thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "setVideoResolutionProvider() - Called from another thread");
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					setVideoResolutionProvider(handle, provider, flags);
				}});
			return handle;
		}

		// Set provider
		this.setVideoResolutionProvider(handle, provider, flags);
		return handle;
	}

	
	/**
	 * Same flag meanings as the photo variant. Here bit 1 feeds the video sync argument of
	 * updateResolutions.
	 */
	final void setVideoResolutionProvider(Handle handle, LimitedDurationProvider provider, int flags)
	{
		// Log
		LOG.V(TAG, "setVideoResolutionProvider() - Handle : ", handle);
		LOG.V(TAG, "setVideoResolutionProvider() - Provider : ", provider);
		LOG.V(TAG, "setVideoResolutionProvider() - Flags : ", flags);

		// Check state
		if(this.videoResolutionProvider.equals(provider))
		{
			LOG.V(TAG, "setVideoResolutionProvider() - Change to same provider");
			return;
		}

		// Change resolution list
		this.m_VideoResolutionsHandle = handle;
		this.videoResolutionProvider.setValue(this.propertyOwnerKey, provider);
		this.m_NeedToSyncVideoResolution = (flags & 1) != 0;
		this.m_NeedToSyncVideoResolutionBack = (flags & 4) != 0;
		this.updateResolutions(false, this.m_NeedToSyncVideoResolution, ((flags & 2) == 0));
	}
	
	
	/**
	 * Rejects null, re-posts itself to the component thread, and applies only resolutions present
	 * in videoResolutionList. If the value changed, it syncs back when flag bit 4 was given and
	 * restarts a running preview.
	 */
	@Override
	public void setVideoResolution(final Resolution resolution)
	{
		// Check resolution
		if(resolution == null)
		{
			LOG.E(TAG, "setVideoResolution() - No resolution specified");
			return;
		}
		
		// Ensure running on correct thread
		if(!this.isDependencyThread())
		{
			LOG.V(TAG, "setVideoResolution() - Called from another thread");
			this.invokeAsync(new Runnable() {

				@Override
				public void run()
				{
					setVideoResolution(resolution);
				}});
			return;
		}

		// Check state
		if(!this.isRunning())
		{
			LOG.E(TAG, "setVideoResolution() - Component is not running");
			return;
		}

		// Check resolution list
		List<Resolution> resList = this.videoResolutionList.getValue();
		if (resList != null) 
		{
			boolean isOK = false;
			for (Resolution res : resList) 
			{
				if (res.equals(resolution)) 
				{
					isOK = true;
					break;
				}
			}
			if(!isOK)
			{
				LOG.E(TAG, "setVideoResolution() - Resolution '" + resolution.getKeyName() + "' is not in resolution list");
				return;
			}
			
			// Change resolution
			if(this.setVideoResolution(this.getCameraType(), resolution))
			{
				// Sync back to settings
				if(this.m_NeedToSyncVideoResolutionBack)
					this.syncBackVideoResolution(this.getCameraType());
				
				// Get camera thread
				CameraThread cameraThread = this.getCameraThread();

				// Restart preview to apply resolution
				if(cameraThread.isPreviewStarted.getValue())
				{
					LOG.V(TAG, "setVideoResolution() - Re-start preview to apply new resolutions");
					cameraThread.restartPreview(null);
				}
			}
		}
		else
			LOG.E(TAG, "setVideoResolution() - No resolution list");
	}

	
	/**
	 * Set video record resolution.
	 * @param cameraType Camera type.
	 * @param resolution Resolution.
	 * @return True if resolution is applied, otherwise false if resolution is not changed.
	 */
	private boolean setVideoResolution(CameraType cameraType, Resolution resolution)
	{
		// Check state
		boolean valueChanged = !this.videoResolution.equals(resolution);
		// Unlike the photo setter, a changed video resolution is always written to settings, with
		// no max-handle check.
		if(!valueChanged)
			LOG.V(TAG, "setVideoResolution() - Change to same resolution");

		// Sync back to settings
		if (valueChanged) {
			String settingsKey = this.videoResolutionProvider.getValue()
											.getResolutionSettingsKey(cameraType);
			if (resolution != null && settingsKey != null) {
				// Set video resolution settings
				HTCCamera camera = this.getCameraActivity();
				camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set(settingsKey,
						resolution.getKeyName());
			}
		}
		
		// Get preview size
		Size previewSize = this.videoResolutionProvider.getValue().getPreviewSize(cameraType, resolution);
		
		// Update property
		this.videoResolution.setValue(this.propertyOwnerKey, resolution);
		this.videoPreviewSize.setValue(this.propertyOwnerKey, previewSize);
		
		// Update video bit-rate
		this.updateVideoBitRate(resolution);
		
		// Update maximum video size
		this.updateMaxVideoSize(resolution);
		
		// Complete
		return valueChanged;
	}
	
	
	/**
	 * Uses the default provider and the current photo caps, writing the pick for camType under the
	 * default provider's settings key.
	 */
	final void syncBackPhotoResolution(CameraType camType)
	{
		LOG.V(TAG, "syncBackPhotoResolution(", camType, ")");

		// get default provider
		ResolutionProvider provider = this.getDefaultPhotoResolutionProvider();
		this.syncBackResolution(provider, camType, this.getPhotoResolutionOptions());
	}

	/**
	 * The current photoResolution is passed as the preferred pick, so the provider maps it into
	 * its own list for camType. Nothing is written when the key or the pick is null.
	 */
	private void syncBackResolution(ResolutionProvider provider,
			CameraType camType, ResolutionOptions options) {
		// Get resolution list
		List<Resolution> resolutions = provider.getResolutionList(camType,
				options);
		// Get resolution from resolution list
		Resolution res = provider.getResolution(camType, resolutions,
				this.photoResolution.getValue(), options);
		String key = provider.getResolutionSettingsKey(camType);
		if (key != null && res != null) {
			HTCCamera camera = this.getCameraActivity();
			camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set(key,
					res.getKeyName());
		}
	}
		
	/**
	 * Same as syncBackResolution but for video: it prefers the current videoResolution and uses
	 * the uncapped video options.
	 */
	final void syncBackVideoResolution(CameraType camType)
	{
		LOG.V(TAG, "syncBackVideoResolution(", camType, ")");
		
		// get default provider
		ResolutionProvider provider = this.getDefaultVideoResolutionProvider();
		ResolutionOptions options = this.getVideoResolutionOptions();
		List<Resolution> resolutions = provider.getResolutionList(camType, options);
		Resolution res = provider.getResolution(camType, resolutions, this.videoResolution.getValue(), options);
		String key = provider.getResolutionSettingsKey(camType);
		if (key != null && res != null)
			this.getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS).set(key, res.getKeyName());
	}


	/**
	 * Two-step mapping. The default provider picks with no preference, then the current provider
	 * picks from its own list, preferring that result. The outcome is stored under the current
	 * provider's key, so the custom provider's setting follows the default provider's choice.
	 */
	private void syncResolution(ResolutionProvider defaultProvider, ResolutionProvider currProvider, CameraType camType, ResolutionOptions options)
	{
		// Get resolution list
		List<Resolution> resolutions = defaultProvider.getResolutionList(camType, options);
		// Get resolution from default provider
		Resolution res = defaultProvider.getResolution(camType, resolutions, null, options);
		
		// Get resolution list
		resolutions = currProvider.getResolutionList(camType, options);
		// Get resolution from resolution list
		res = currProvider.getResolution(camType, resolutions, res, options);
		
		String key = currProvider.getResolutionSettingsKey(camType);
		if (key != null && res != null) {
			HTCCamera camera = this.getCameraActivity();
			camera.getProperty(HTCCamera.PROPERTY_SETTINGS).set(key, res.getKeyName());
		}
	}
	
	
	/**
	 * Derives maxVideoFileSize and maxVideoDuration. It starts from free storage space, then
	 * applies start mode and resolution rules, then the requester's size cap and duration limit.
	 * Long.MAX_VALUE and Duration.INFINITE mean no limit until the final normalisation.
	 */
	final void updateMaxVideoSize(Resolution videoResolution)
	{
		// Get camera thread
		CameraThread cameraThread = this.getCameraThread();
		
		// Update maximum video size and duration
		long maxFileSize = Long.MAX_VALUE;
		IStorage storage = cameraThread.getProperty(CameraThread.PROPERTY_STORAGE);
		
		// Get IRecordingLimitController interface
		if(this.m_RecordingLimitController == null)
			this.m_RecordingLimitController = this.getCameraThreadComponent(IRecordingLimitController.class);
		if(this.m_RecordingLimitController == null)
			LOG.W(TAG, "updateMaxVideoSize() - No IRecordingLimitController interface");
		else
		{
			// Usable space is free space minus the size reserved by the recording limit
			// controller. If that is zero or negative, maxFileSize stays at Long.MAX_VALUE.
			long freeSpace = storage.getProperty(IStorage.PROPERTY_FREE_SPACE).longValue() - this.m_RecordingLimitController.getVideoReservedSize(cameraThread.<IStorage>getProperty(CameraThread.PROPERTY_STORAGE));
			if(freeSpace > 0)
				maxFileSize = freeSpace;
		}
		
		boolean isExternalStorage = (StorageUtils.getStorageType(storage) == StorageType.EXTERNAL);
		if(isExternalStorage && storage.getProperty(IStorage.PROPERTY_IS_FAT32).booleanValue())
		{
			// FAT32 limits a single file to under 4GB, so use 4GB-8MB on external FAT32 storage
			maxFileSize = 4286578688L; 
		}

		// duration
		Duration maxDuration = Duration.INFINITE;

		// Set duration limit from request
		Duration durationLimit = this.getCameraActivity().getRequestedDurationLimit();
		
		// Get video size limit from requester
		long mmsMaximumSize = this.getCameraActivity().getVideoMaximumSizeFromRequester();
		// Any requested size from 1 to 24999 bytes is raised to 60000. For example, 10000 becomes
		// 60000, which later caps maxFileSize through Math.min. Zero or negative means no request.
		if(mmsMaximumSize > 0 && mmsMaximumSize < 25000)
			mmsMaximumSize = 60000L;
		
		// Apply maximum size by resolution
		if(videoResolution != null)
		{
			// Start mode decides the rule set. MMS start mode takes size and duration from the
			// requester and feature configuration. Other modes take them from the resolution and
			// user settings.
			switch(this.getCameraActivity().getStartMode())
			{
				// Get maximum size for MMS
				case MmsVideo:
					// Replaces the free-space value entirely, applying the same 60000-byte floor
					// to small requested sizes.
					maxFileSize = this.getCameraActivity().getMmsMaximumSizeFromRequester();
					if(maxFileSize < 25000)
					maxFileSize = 60000L;
					
					// If hasSIE() is true, the duration comes from FeatureConfig when positive.
					// Otherwise, two DisplayDevice.CUSTOM_MMS values select the 60 s or 120 s
					// constant, and any other value leaves the duration infinite.
					if (CameraApplication.current().hasSIE()) {
						if (FeatureConfig.getMMSDuration() > 0)
							maxDuration = Duration.fromSeconds(FeatureConfig.getMMSDuration());
					} else if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Verizon)
						maxDuration = MMS_RECORDING_DURATION;
					else if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Sprint)
						maxDuration = MMS_RECORDING_DURATION_2X;
					
					
					LOG.V(TAG, "maxDuration:"+maxDuration);
					break;
				
				// Check maximum recording size for MMS video
				default:
					// An MMS-sized resolution outside MMS start mode queries a content provider
					// for the size limit, reading column 0 of the first row. If no provider is
					// found or the query throws, the size is kept and a 60 s duration is used
					// instead.
					if(videoResolution.isMmsVideo())
					{
						Uri mmsLimitUri;
						ContentProviderClient contentProviderClient = null;
						Cursor cursor = null;
						try
						{
							mmsLimitUri = Uri.parse("content://htc-messages/message-capability/mms_size_limit_for_recording");
							// An unstable client is acquired and released in finally, so a crash
							// of the provider process surfaces as an exception caught below rather
							// than killing this process.
							contentProviderClient = this.getCameraActivity().getContentResolver().acquireUnstableContentProviderClient(mmsLimitUri);
							if(contentProviderClient != null)
							{
								cursor = contentProviderClient.query(mmsLimitUri, null, null, null, null);
								if(cursor != null && cursor.getCount() > 0)
								{
									cursor.moveToFirst();
									maxFileSize = cursor.getLong(0); 
								}
							}
							else
							{
								LOG.W(TAG, "updateMaxVideoSize() - No content provider for MMS recording size");
								maxDuration = MMS_RECORDING_DURATION;
							}
						}
						catch (Throwable ex) 
						{
							LOG.E(TAG, "updateMaxVideoSize() - Cannot get maximum MMS file size from settings", ex);
							maxDuration = MMS_RECORDING_DURATION;
						}
						finally
						{
							if(cursor != null)
    							cursor.close();
							if(contentProviderClient != null)
								contentProviderClient.release();
						}
					}
					else
					{
						// Online resolutions are capped at 10 minutes and 4K2K at 6 minutes. Only
						// other resolutions consult the user's recording limit setting and the
						// provider's limited duration.
						if (videoResolution.equals(Resolution.Video_VGA_Online) ||
								videoResolution.equals(Resolution.Video_720p_Online) ||
								videoResolution.equals(Resolution.Video_1080p_Online))
							maxDuration = Duration.fromMinutes(10);
						else if (videoResolution.is4K2KVideo())
							maxDuration = Duration.fromMinutes(6);
						else
						{
							// set max file size limit from settings
							
							String limitStr = this.getSettings().getString("pref_camera_recording_limit");
							if(limitStr != null)
							{
								// Only the size entries are byte counts; the "10s", "30s", "1min"
								// and "3min" entries set a duration limit in seconds,
								// and any other string leaves the size unchanged.
								if(limitStr.equals("250kb"))
									maxFileSize = 250000;
								else if(limitStr.equals("1mb"))
									maxFileSize = 1000000;
								else if(limitStr.equals("2mb"))
									maxFileSize = 2000000;
								else if(limitStr.equals("10s"))
									maxDuration = Duration.fromSeconds(10L);
								else if(limitStr.equals("30s"))
									maxDuration = Duration.fromSeconds(30L);
								else if(limitStr.equals("1min"))
									maxDuration = Duration.fromSeconds(60L);
								else if(limitStr.equals("3min"))
									maxDuration = Duration.fromSeconds(180L);
							}
							
							// A finite duration from the video provider overrides whatever the
							// settings string chose. For example, "30s" in settings with a
							// provider limit of 15 s yields 15 s.
							LimitedDurationProvider provider = this.videoResolutionProvider.getValue();
							if (provider != null) {
								Duration vDuDuration = provider.getLimitedDuration();
								if (vDuDuration != null && !vDuDuration.equals(Duration.INFINITE))
									maxDuration = vDuDuration;
							}
						}
					}
			}
		}
		else
		{
			// No video resolution, so we assume maximum file size is 0.
			maxFileSize = 0;
			// Without a video resolution, both limits are zero, before the requester cap and
			// duration limit are applied.
			maxDuration = Duration.fromSeconds(0);
		}
		
		// Apply size limit from requester
		if(mmsMaximumSize > 0)
			maxFileSize = Math.min(maxFileSize, mmsMaximumSize);

		// A size still at Long.MAX_VALUE is published as 0, the same value used when there is no
		// resolution.
		if(maxFileSize == Long.MAX_VALUE)
			maxFileSize = 0;
		
		// A finite requested duration limit replaces maxDuration when maxDuration is infinite or
		// longer. For example, a 10-minute limit with a 30 s request becomes 30 s, while a 10 s
		// limit with a 30 s request stays 10 s.
		if (durationLimit != null && !durationLimit.isInfinite()) {
			if (maxDuration.isInfinite() || 
				(maxDuration.getMilliseconds() > durationLimit.getMilliseconds()))
				maxDuration = durationLimit;
		}
		
		// Update property
		this.maxVideoFileSize.setValue(this.propertyOwnerKey, Long.valueOf(maxFileSize));
		this.maxVideoDuration.setValue(this.propertyOwnerKey, maxDuration);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//  Protected Methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Update resolutions.
	 */
	public void updateResolutions()
	{
		// Default recomputation: no sync of current picks to settings, and a preview restart if
		// preview is running.
		this.updateResolutions(false, false, true);
	}
	
	
	/**
	 * Update resolutions.
	 * @param syncPhotoResToSettings True to sync photo resolution to settings.
	 * @param syncVideoResToSettings True to sync video resolution to settings.
	 * @param updatePreview True to update preview.
	 */
	final void updateResolutions(final boolean syncPhotoResToSettings, final boolean syncVideoResToSettings, final boolean updatePreview)
	{
		// Ensure on correct thread
		if(!this.isDependencyThread())
		{
			// The re-posted call uses the no-argument overload, so it runs with (false, false,
			// true) whatever arguments were passed here.
			LOG.V(TAG, "updateResolutions() - Called from another thread");
			this.invokeAsync(new Runnable() {
				@Override
				public void run()
				{
					updateResolutions();
				}});
			return;
		}
		
		LOG.V(TAG, "updateResolutions(", updatePreview, ")");
		LOG.V(TAG, "updateResolutions() - Sync photo resolution : ", syncPhotoResToSettings);
		LOG.V(TAG, "updateResolutions() - Sync video resolution : ", syncVideoResToSettings);
		
		// Check state
		if(!this.isRunningOrInitializing())
		{
			LOG.E(TAG, "updateResolutions() - Component is not running");
			return;
		}
		
		// Get camera type
		CameraType camType = this.getCameraType();
		
		// Update photo resolution list
		ResolutionOptions photoOptions = this.getPhotoResolutionOptions();
		List<Resolution> photoResList = this.getValidPhotoResolutionList(camType, photoOptions);
		this.photoResolutionList.setValue(this.propertyOwnerKey, photoResList);
		
		// Get supported photo size mode
		List<PhotoSizeMode> sizeModeList = this.photoResolutionProvider.getValue().getSupportedPhotoSizeModes(camType, photoOptions);
		
		// Update photo-size-modes
		this.photoSizeModes.setValue(this.propertyOwnerKey, sizeModeList);
		
		// Get photo resolution
		Resolution newPhotoRes = null;
		if(photoResList != null)
		{
			// When syncing, the current resolution is offered as the preferred pick. Otherwise
			// null is passed and the choice is left entirely to the provider.
			newPhotoRes = this.photoResolution.getValue();
			if(!syncPhotoResToSettings)
				newPhotoRes = null;
			newPhotoRes = this.photoResolutionProvider.getValue().getResolution(camType, photoResList, newPhotoRes, photoOptions);
			if(newPhotoRes == null)
			{
				if(photoResList.size() > 0)
				{
					LOG.W(TAG, "updateResolutions() - No photo resolution returned from provider, use maximum resolution");
					// Falls back to index 0 of the list when the provider returns nothing. With an
					// empty list the pick stays null and is still applied below.
					newPhotoRes = photoResList.get(0);
				}
				else
					LOG.E(TAG, "updateResolutions() - Empty photo resolution list");
			}
		}

		// Set photo resolution
		this.setPhotoResolution(camType, newPhotoRes);
		
		// Update video resolution list
		ResolutionOptions videoOptions = this.getVideoResolutionOptions();
		List<Resolution> videoResList = this.getValidVideoResolutionList(camType, videoOptions);
		this.videoResolutionList.setValue(this.propertyOwnerKey, videoResList);
		
		// Get video resolution
		Resolution newVideoRes = null;
		if(videoResList != null)
		{
			// Same preference rule as photo, controlled by syncVideoResToSettings.
			newVideoRes = this.videoResolution.getValue();
			if(!syncVideoResToSettings)
				newVideoRes = null;
			newVideoRes = this.videoResolutionProvider.getValue().getResolution(camType, videoResList, newVideoRes, videoOptions);
			if(newVideoRes == null)
			{
				if(videoResList.size() > 0)
				{
					LOG.W(TAG, "updateResolutions() - No video resolution returned from provider, use maximum resolution");
					newVideoRes = videoResList.get(0);
				}
				else
					LOG.E(TAG, "updateResolutions() - Empty video resolution list");
			}
		}
		
		// Set video resolution
		this.setVideoResolution(camType, newVideoRes);

		// Update video byte-rate and maximum file size
		this.updateVideoBitRate(newVideoRes);
		// Repeats the derivations already done inside setVideoResolution with the same resolution,
		// so the published values are unchanged.
		this.updateMaxVideoSize(newVideoRes);
		
		// Update contact photo resolution
		Resolution newContactPhotoRes = this.photoResolutionProvider.getValue().getContactPhotoResolution(camType, photoOptions);
		// A custom provider may return no contact photo resolution. In that case the default
		// provider's value for the same camera type and options is used.
		if(newContactPhotoRes == null)
			newContactPhotoRes = this.getDefaultPhotoResolutionProvider().getContactPhotoResolution(camType, photoOptions);
		this.contactPhotoResolution.setValue(this.propertyOwnerKey, newContactPhotoRes);
		
		// Invalidate camera parameters
		CameraThread cameraThread = this.getCameraThread();
		// Camera parameters are invalidated before any restart, so the restarted preview picks up
		// the new sizes.
		cameraThread.invalidateCameraParameters();

		// Restart preview to apply resolution
		if(updatePreview && cameraThread.isPreviewStarted.getValue())
		{
			LOG.V(TAG, "updateResolutions() - Re-start preview to apply new resolutions");
			cameraThread.restartPreview(null);
		}
	}		


	/**
	 * Maps the resolution's getWidth() to a rate through descending thresholds. For example, width
	 * 1920 gives 20000000, 1280 gives 12000000, and a null resolution counts as 0.
	 */
	private void updateVideoBitRate(Resolution videoRes)
	{
		int byteRate = 0;
		
			// Update video bit-rate by video resolution
			int height = (videoRes != null ? videoRes.getWidth() : 0);
			if (height >= 3840)
				byteRate = 55000000;
			else if (height >= 1920)
				byteRate = 20000000;
			else if (height >= 1280)
				byteRate = 12000000;
			else if (height >= 960)
				byteRate = 5000000;
			else if (height >= 800)
				byteRate = 3000000;
			else if (height >= 720)
				byteRate = 3000000;
			else if (height >= 640)
				byteRate = 1600000;
			else if (height >= 480)
				byteRate = 1000000;
			else if (height >= 352)
				byteRate = 800000;
			else if (height >= 320)
		        {
		         // For widths 320 to 351, the MMS start mode with one CUSTOM_MMS value gets
		         // 128000. Every other case in this band gets 800000.
		         if (getCameraActivity().getStartMode()== CameraStartMode.MmsVideo)
		         {
			            if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Verizon)
			            {
			             byteRate = 128000;
			            }
			            else
			            {
			             byteRate = 800000;
			            }
                  }
                  else
                  {
                   byteRate = 800000;
                  }
		         }
		         // Use a lower bit-rate for some MMS types
		        else if (height >= 176) {
		        	// QCIF bit-rate for video record
		        	byteRate = 80000;
		        	
		        	// extra care for QCIF resolution size for MMS video
		        	if(CameraApplication.current().hasSIE()){
		        		// For widths 176 to 319, the rate starts at 80000. It is replaced by the
		        		// FeatureConfig value when hasSIE() is true, or by 128000 for one
		        		// CUSTOM_MMS value.
		        		byteRate = FeatureConfig.getMMSVideoBitRate();
		        	}else if (DisplayDevice.CUSTOM_MMS == DisplayDevice.CustomMMS.Verizon) {
		        		byteRate = 128000;
		        	}
		        } else {
					// Widths below 176, including the 0 used for a null resolution, get 70000 and
					// an error log.
					byteRate = 70000;
					LOG.E(TAG,"updateByteRate() - Unknown video resolution : "+(videoRes != null ? videoRes.getKeyName() : "null"));
		        }

        // Update property
        this.videoBitRate.setValue(this.propertyOwnerKey, byteRate);
	}
}
