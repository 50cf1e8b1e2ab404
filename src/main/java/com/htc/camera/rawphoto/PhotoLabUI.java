/*
 * Tracks whether the PhotoLab feature can run with the current camera and keeps three read-only
 * properties (enabled, support state, low storage) in step with it. A status content provider is
 * queried off the main thread at start-up and on each preview start. setPhotoLabStatus applies the
 * result on the dependency thread. Camera type, recording state and the effect scene gate the
 * enabled property through updatePhotoLabState. While PhotoLab is enabled, a background free-space
 * check feeds the low-storage property through a handler message. The low-storage dialog is
 * offered at most once until a pause or a new capture re-arms it, and choosing OK writes
 * enabled=false back to the provider.
 */
package com.htc.camera.rawphoto;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;

import com.htc.camera.CameraPreviewState;
import com.htc.camera.CameraSettings;
import com.htc.camera.CameraType;
import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.IRotateDialogManager;
import com.htc.camera.LOG;
import com.htc.camera.R;
import com.htc.camera.RecordingState;
import com.htc.camera.SupportState;
import com.htc.camera.TakingPictureState;
import com.htc.camera.TaskQueueComponent;
import com.htc.camera.ToastComponent;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.EventHandler;
import com.htc.camera.component.CameraComponent;
import com.htc.camera.effect.AutoScene;
import com.htc.camera.io.IStorage;
import com.htc.camera.effect.EffectBase;
import com.htc.camera.effect.IEffectManager;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.lib1.cc.widget.HtcAlertDialog;

class PhotoLabUI extends CameraComponent implements IPhotoLabUI
{
	/**
	 * Handler message code used only between getRemainingStorage and handleMessage to carry the
	 * low-storage result back to this component's thread.
	 */
	private static final int MSG_SET_PHOTO_LAB_RELATED_PROPERTY_VALUE = 10001;

	/**
	 * Background queue for provider and storage queries; when it is null or rejects a task, the
	 * status query runs inline on the caller's thread instead.
	 */
	TaskQueueComponent m_Worker;
	
	private IEffectManager m_EffectManager;

    /**
     * Raw enabled flag last read from the provider's enabled column, or cleared by
     * disablePhotoLabDBSetting, before camera conditions apply; updatePhotoLabState combines it
     * with those conditions.
     */
    private boolean m_IsPhotoLabSettingEnabled;
    private ToastComponent m_ToastManager;
    
    /**
     * Handle of the low-storage dialog while shown, so closePopupObjects can hide it once storage
     * is no longer low; null when no dialog is tracked.
     */
    private Handle m_DialogHandle;
    /**
     * Limits the low-storage dialog to one showing; reset on pause and whenever a capture starts.
     */
    boolean isLowStorageSettingShowed = false;

	public PhotoLabUI(HTCCamera camera)
    {
        super("PhotoLab UI", true, camera);
    }

	@Override
    protected void initializeOverride()
	{
        super.initializeOverride();
        HTCCamera cameraActivity = getCameraActivity();
        LOG.V(TAG,"initializeOverride()");
        
        m_ToastManager = getUIComponent(ToastComponent.class);
        m_Worker = getUIComponent(TaskQueueComponent.class);
        
        // A null return from enqueueTask is treated as rejection; the query then runs on this
        // thread, and setPhotoLabStatus posts its property writes to the dependency thread.
        if(m_Worker == null || m_Worker.enqueueTask(mQueryPhotoLabStatusRunnable) == null)
        {
            // Here, worker is not initialized, try to run directly
            mQueryPhotoLabStatusRunnable.run();
        }
        cameraActivity.addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>() {
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {					
			}
		});
        cameraActivity.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {
        	@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
                // Lets the dialog appear again after the activity resumes.
                isLowStorageSettingShowed = false;
			}
		});
        
        cameraActivity.takingPictureState.addChangedCallback(new PropertyChangedListener<TakingPictureState>(){
        	@Override
			public void onPropertyChanged(Property<TakingPictureState> property,
					PropertyChangedEventArgs<TakingPictureState> e) {
				
        		LOG.V(TAG,"takingPictureState:" + e.newValue);
        		
        		// A starting capture re-arms the dialog, and once the camera is Ready again it is
        		// offered if storage is still low, so it appears between captures rather than
        		// during one.
        		switch(e.newValue)
				{
				case Starting:
		            isLowStorageSettingShowed = false;
					break;
				case Ready:
					showLowStorageSetting();
					break;
				}
        	}
		});
        
        cameraActivity.isResettingToDefault.addChangedCallback(new PropertyChangedListener<Boolean>(){
			@Override
			public void onPropertyChanged(Property<Boolean> property,
					PropertyChangedEventArgs<Boolean> e) {
				// Resetting to defaults also writes enabled=false to the provider, not just to
				// this component's state.
				if(e.newValue)
        		{
        			LOG.V(TAG, "isResettingToDefault clear PhotoLab data" );
        			disablePhotoLabDBSetting();
        		}
			}
        });
        
        // Camera switches, recording changes and scene changes each re-evaluate the enabled
        // property, since each is one of the conditions checked in updatePhotoLabState.
        cameraActivity.cameraType.addChangedCallback(new PropertyChangedListener<CameraType>() {
			@Override
			public void onPropertyChanged(Property<CameraType> property,
					PropertyChangedEventArgs<CameraType> e) {
				updatePhotoLabState();
			}
		});
        
       
        cameraActivity.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
			@Override
			public void onPropertyChanged(Property<RecordingState> property,
					PropertyChangedEventArgs<RecordingState> e) {
				LOG.V(TAG,"recordingState:" + e.newValue);
				updatePhotoLabState();
			}
		});
        
        // Without an effect manager no scene listener is added, and updatePhotoLabState skips the
        // scene condition.
        m_EffectManager = getComponent(IEffectManager.class);
        if(m_EffectManager != null)
        {
        	m_EffectManager.currentScene.addChangedCallback(new PropertyChangedListener<EffectBase>(){
				@Override
				public void onPropertyChanged(Property<EffectBase> property,
						PropertyChangedEventArgs<EffectBase> e) {
					updatePhotoLabState();
				}
			});
        }
        
        cameraActivity.addPropertyChangedCallback(HTCCamera.PROPERTY_CAMERA_PREVIEW_STATE, 
    			new com.htc.camera.base.PropertyChangedListener<CameraPreviewState>() {

    					@Override
    					public void onPropertyChanged(Object sender, PropertyKey<CameraPreviewState> key, PropertyChangeEventArgs<CameraPreviewState> e) {
    						LOG.V(TAG, "PROPERTY_CAMERA_PREVIEW_STATE:" + e.newValue);
    						// Each preview start re-reads the provider so status changed outside
    						// the camera is picked up; the storage check uses the property values
    						// from before the queued query has finished.
    						if(e.newValue == CameraPreviewState.STARTED){
    							
    	    		            if(m_Worker == null || m_Worker.enqueueTask(mQueryPhotoLabStatusRunnable) == null)
    	    		            {
    	    		                // Here, worker is not initialized, try to run directly
    	    		                mQueryPhotoLabStatusRunnable.run();
    	    		            }
    	    		            
    	    		            if(getProperty(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED) == true && 
    	    		               getProperty(IPhotoLabUI.PROPERTY_PHOTO_LAB_SUPPORT_STATE) == SupportState.SUPPORT)
    	    		            {
    	    		                getRemainingStorage();
    	    		            }
    						}
    					}
    			});
        
        // Support-state and low-storage changes both retry the dialog, because
        // showLowStorageSetting needs all its conditions true at once and either change may arrive
        // last.
        addPropertyChangedCallback(IPhotoLabUI.PROPERTY_PHOTO_LAB_SUPPORT_STATE, new com.htc.camera.base.PropertyChangedListener<SupportState>() {
			@Override
			public void onPropertyChanged(Object sender,
					PropertyKey<SupportState> key,
					PropertyChangeEventArgs<SupportState> args) {
				LOG.V(TAG, "PROPERTY_PHOTO_LAB_SUPPORT_STATE:" + args.newValue);
				showLowStorageSetting();
			}
		});
		
        addPropertyChangedCallback(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Object sender,
					PropertyKey<Boolean> key,
					PropertyChangeEventArgs<Boolean> args) {
				LOG.V(TAG, "PROPERTY_IS_PHOTO_LAB_ENABLED:" + args.newValue);
				// Turning PhotoLab on triggers a fresh free-space check; turning it off leaves
				// PROPERTY_IS_LOW_STORAGE as it was.
				if(args.newValue)
					getRemainingStorage();
			}
		});
		
		addPropertyChangedCallback(IPhotoLabUI.PROPERTY_IS_LOW_STORAGE, new com.htc.camera.base.PropertyChangedListener<Boolean>() {
			@Override
			public void onPropertyChanged(Object sender,
					PropertyKey<Boolean> key,
					PropertyChangeEventArgs<Boolean> args) {
				LOG.V(TAG, "PROPERTY_IS_LOW_STORAGE:" + args.newValue);
				showLowStorageSetting();
				// When space recovers, any open low-storage dialog is dismissed.
				if(!args.newValue)
					closePopupObjects();
			}
		});
    }
	
	/**
	 * Turns PhotoLab off locally at once, then writes enabled=false to the status provider on the
	 * worker. The field and property change on the caller's thread regardless of the write; with
	 * no worker or a rejected task the provider keeps its old value, which the next status query
	 * reads back.
	 */
	final void disablePhotoLabDBSetting()
	{
		LOG.V(TAG,"disablePhotoLabDBSetting()");
		
		m_IsPhotoLabSettingEnabled = false;
		this.setReadOnlyProperty(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED, false);
		
		Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Any Throwable from the provider update, including a missing provider, is only
                // logged.
                try
                {
        	        ContentValues newValue = new ContentValues();
        	        newValue.put("enabled", false);
        	        
        	        HTCCamera cameraActivity = null;
        	        cameraActivity = getCameraActivity();
        	        
        	        cameraActivity.getContentResolver().update(Uri.parse("content://com.htc.darkroom.status/settings"), newValue, null, null);
                }
                catch (Throwable t)
                {
                    LOG.E(TAG, "disablePhotoLabDBSetting() - " + t);
                }
            }
        };
        
        TaskQueueComponent worker = null;
        worker = getCameraActivity().getComponentManager().getComponent(TaskQueueComponent.class);
        if(worker == null || worker.enqueueTask(runnable) == null)
        {
            LOG.E(TAG, "disablePhotoLabDBSetting() fail!");
        }		
	}

	/**
	 * Reads total and free space from the storage property on the worker and posts the verdict as
	 * MSG_SET_PHOTO_LAB_RELATED_PROPERTY_VALUE, whose handler sets PROPERTY_IS_LOW_STORAGE. There
	 * is no inline fallback here: without a worker the property stays unchanged.
	 */
	final void getRemainingStorage()
	{
		LOG.V(TAG,"getRemainingStorage()");

		Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
            	long totalSize = getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE).getProperty(IStorage.PROPERTY_TOTAL_SPACE);
            	long freeSize = getCameraActivity().getProperty(HTCCamera.PROPERTY_STORAGE).getProperty(IStorage.PROPERTY_FREE_SPACE);
            	
            	// Example: total 64e9 bytes with 2.8e9 free counts as low (under 3e9); total 16e9
            	// with 2.8e9 free does not (at least 2.5e9). Both sizes are compared against float
            	// constants.
            	LOG.V(TAG, "getRemainingStorage() - totalSize:", totalSize, " freeSize:", freeSize);
            	
				// if storage size > 20G, PhotoLab need 3G free space
            	// if storage size < 20G, PhotoLab need 2.5G free space
            	if( (totalSize > 20000000000.0f && freeSize < 3000000000.0f) ||
            		(totalSize < 20000000000.0f && freeSize < 2500000000.0f) )
            	{
            		//low storage
            		LOG.V(TAG,"getRemainingStorage() send low storage msg");
            		sendMessage(PhotoLabUI.this, MSG_SET_PHOTO_LAB_RELATED_PROPERTY_VALUE, 0, 0, true, true);
            	}
            	else
            	{
            		sendMessage(PhotoLabUI.this, MSG_SET_PHOTO_LAB_RELATED_PROPERTY_VALUE, 0, 0, false, true);
            	}
            }
        };
        
        TaskQueueComponent worker = null;
        worker = getCameraActivity().getComponentManager().getComponent(TaskQueueComponent.class);
        if(worker == null || worker.enqueueTask(runnable) == null)
        {
            LOG.E(TAG, "getRemainingStorage() fail!");
        }		
	}
	
	/**
     * Check if PhotoLab is installed
     */
	private boolean hasPhotoLabPackage()
	{
		boolean isPhotoLabInstalled = false;
		String spkName = "";
		try
		{
			// Any non-empty sourceDir counts as installed; a missing package leaves spkName empty
			// and the result false.
			spkName = getCameraActivity().getPackageManager().getApplicationInfo("com.htc.darkroom", 0).sourceDir;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LOG.W(TAG, "Failed to get apk name, NameNotFound: " + e.getMessage());
		}
		catch (NullPointerException npe){
			LOG.V(TAG, "Failed to get apk name, NullPointer: " + npe.getMessage());
		}

		if (spkName == null || spkName.isEmpty())
		{
			LOG.V(TAG, "hasPhotoLabPackage: get apk name from HtcSpeak");
			try
			{
				spkName = getCameraActivity().getPackageManager().getApplicationInfo("com.htc.darkroom", 0).sourceDir;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				LOG.W(TAG, "Failed to get apk name, NameNotFound: " + e.getMessage());
			}
			catch (NullPointerException npe){
				LOG.W(TAG, "Failed to get apk name, NullPointer: " + npe.getMessage());
			}
		}
		
		if (spkName != null && !spkName.isEmpty())
		{
			isPhotoLabInstalled = true;
		}

		LOG.V(TAG,"hasPhotoLabPackage() - ", isPhotoLabInstalled);
		return isPhotoLabInstalled;
	}

	@Override
	protected void handleMessage(Message msg)
	{
		// Only the low-storage message is handled here; every message, including this one, is
		// still passed on to the base class.
		switch (msg.what) {
			case MSG_SET_PHOTO_LAB_RELATED_PROPERTY_VALUE:
			{
				// low storage status update
				setReadOnlyProperty(IPhotoLabUI.PROPERTY_IS_LOW_STORAGE, (boolean)msg.obj);
			}
			break;
		}
		
		super.handleMessage(msg);
	}

    /**
     * Hides the tracked dialog through the rotate dialog manager and forgets its handle; the
     * handle is cleared even when no manager is found.
     */
    final void closePopupObjects()
    {
        if(m_DialogHandle != null)
        {
            IRotateDialogManager dialogManager = getUIComponent(IRotateDialogManager.class);
            if(dialogManager != null)
            {
            	dialogManager.hideDialog(m_DialogHandle);
            }
            m_DialogHandle = null;
        }
    }
    
    /**
     * Starts PhotoLab through its dispatcher action only when supported. callerFrom 1 sends
     * caller_from 9001 and any other value sends 9002. Returns false if unsupported or if no
     * activity handles the intent; on success it records in the camera settings that the PhotoLab
     * setting has been shown.
     */
    @Override
    public boolean launchPhotoLab(int callerFrom)
    {
    	LOG.V(TAG,"launchPhotoLab()");
    	if(getProperty(PROPERTY_PHOTO_LAB_SUPPORT_STATE) != SupportState.SUPPORT)
    	{
    		LOG.E(TAG,"launchPhotoLab photolab not supported");
    		return false;
    	}
    	
    	Intent it = new Intent();
		it.setAction("com.htc.darkroom.DARKROOM_DISPATCHER");
		if (callerFrom == 1)
		{
			it.putExtra("caller_from", 9001);
		}
		else
		{
			it.putExtra("caller_from", 9002);
		}
		try
		{
			getCameraActivity().startActivity(it);
		} 
		catch (ActivityNotFoundException e) 
		{
			LOG.E(TAG,"ActivityNotFoundException: " + e);
			return false;
		}
		
		getCameraActivity().getProperty(HTCCamera.PROPERTY_SETTINGS).setProperty(CameraSettings.PROPERTY_IS_PHOTO_LAB_SETTING_SHOWN, true);
		
		return true;
    }
    
    /**
     * Opens a storage-cleanup activity by explicit class name for the PhotoLab category on phone
     * storage; the flags start it in a new task, clearing any existing one.
     */
    public void launchLowStorageWizard()
    {
    	LOG.V(TAG,"launchLowStorageWizard()");
    	Intent intent = new Intent();
    	intent.setClassName("com.htc.lmw", "com.htc.sdcardwizard.SDCardItemsActivity");
    	intent.setAction("com.htc.intent.action.LMW_PHOTO_LAB");
    	intent.putExtra("category_id", "PHOTO_LAB");
    	intent.putExtra("storage_type", "phone_storage");
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	getCameraActivity().startActivity(intent);
    }
    
	/**
	 * Reads the first row of the status provider and publishes it: enabled==1 sets the raw enabled
	 * flag, and system_status==1 means SUPPORT. If the package is absent it reports not supported
	 * without querying.
	 */
	@SuppressWarnings("deprecation")
	final void queryPhotoLabServiceStatus()
	{
        ContentProviderClient cr = null;
		LOG.V(TAG,"queryPhotoLabServiceStatus()");
        boolean queryPhotoLabSupported = false;
        SupportState currentSupportState = SupportState.NOT_SUPPORT;
    
        if(!hasPhotoLabPackage())
        {
        	LOG.E(TAG, "queryPhotoLabServiceStatus() no photo lab package !");
        	setPhotoLabStatus(false, SupportState.NOT_SUPPORT);
        	return;
        }    
        
        int cursorMediaCount = 0;
        int enable = 0;
        int isPhotoLabEnable = 0;

		Cursor cursorMedia = null;
	    try
	    {
	       Uri watchDarkroomServiceUri = Uri.parse("content://com.htc.darkroom.status/settings");
	       // The unstable client is released in the finally block; a null client or cursor leaves
	       // both values at 0.
	       cr = getCameraActivity().getContentResolver().acquireUnstableContentProviderClient(watchDarkroomServiceUri);
	       cursorMedia = cr == null ? null : cr.query(watchDarkroomServiceUri, new String[] {
	         "enabled","system_status" }, null, null, null);
	
	
	       if ((cursorMedia != null) && (cursorMedia.getCount() > 0))
	       {
               // moveToNext on a fresh cursor lands on the first row; only that row is read even
               // if getCount is larger.
               cursorMedia.moveToNext();
	
               cursorMediaCount = cursorMedia.getCount();
               enable = cursorMedia.getInt(cursorMedia
	                 .getColumnIndex("enabled"));
               isPhotoLabEnable = cursorMedia.getInt(cursorMedia
	                 .getColumnIndex("system_status"));
               
               LOG.V(TAG, "queryPhotoLabServiceStatus() cursorMediaCount:", 
            		   cursorMediaCount, " enable:", enable, " system_status:", isPhotoLabEnable);
	       }
	       else
	       {
	    	   LOG.V(TAG, "queryPhotoLabServiceStatus() null or zero cursorMedia");
	       }
	     } 
	     catch (RemoteException e)
	     {
	       e.printStackTrace();
	     }
	     finally
	     {
	    	 // Status is published from finally, so after a RemoteException or an empty result the
	    	 // defaults of 0 report disabled and NOT_SUPPORT instead of keeping the previous
	    	 // state.
	    	 if(cursorMedia != null)
	    		 cursorMedia.close();
	    	 if(cr != null)
	    		 cr.release();
	    		 
	    	 queryPhotoLabSupported = enable == 1 ? true : false;
	         
	         currentSupportState = isPhotoLabEnable == 1 ? SupportState.SUPPORT : SupportState.NOT_SUPPORT;

	         
	         m_IsPhotoLabSettingEnabled = queryPhotoLabSupported;
	         setPhotoLabStatus(m_IsPhotoLabSettingEnabled, currentSupportState);
	     }
	}
	
	/**
	 * Offers the dialog only when it has not been shown yet and PhotoLab is enabled, supported and
	 * low on storage. OK disables PhotoLab in the provider; the other button closes the dialog and
	 * opens the storage wizard.
	 */
	final void showLowStorageSetting()
    {
    	if( !isLowStorageSettingShowed &&
    		getProperty(PROPERTY_IS_PHOTO_LAB_ENABLED) == true &&
    		getProperty(PROPERTY_IS_LOW_STORAGE) == true &&
    		getProperty(PROPERTY_PHOTO_LAB_SUPPORT_STATE) == SupportState.SUPPORT )
    	{
    		DialogInterface.OnClickListener DisablePhotoLabSettinglistener = new DialogInterface.OnClickListener() 
		    {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					disablePhotoLabDBSetting();
					dialog.cancel();
				}
		    };

		    DialogInterface.OnClickListener lowStorageSettinglistener = new DialogInterface.OnClickListener() 
		    {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
					launchLowStorageWizard();
				}
		    };
    		
		    HtcAlertDialog alertDialog = new HtcAlertDialog.Builder(getCameraActivity())
		    		.setTitle(R.string.photolab_low_storage_disable_comfirm_title)
		    		.setMessage(R.string.photolab_low_storage_disable_comfirm_message)
		    		.setPositiveButton(android.R.string.ok, DisablePhotoLabSettinglistener)
		    		.setNegativeButton(R.string.photolab_low_storage_disable_comfirm_setting, lowStorageSettinglistener)
		    		.create();
		    
			IRotateDialogManager dialog = getCameraActivity().getComponentManager().getComponent(IRotateDialogManager.class);
			
			if(dialog != null){
				m_DialogHandle = dialog.showDialog(alertDialog);
			}
			else{
				LOG.E(TAG,"showLowStorageSetting() - Cannot find IRotateDialogManager interface");
			}
		    
		    // Marked as shown even when no dialog manager exists, so a failed attempt is not
		    // retried until the flag is reset.
		    isLowStorageSettingShowed = true;
    	}
    }
	
	/**
	 * PhotoLab is forced off while a non-AutoScene effect is active, the front camera is in use,
	 * or recording is starting or running; otherwise the raw provider flag decides. Example: raw
	 * flag true, back camera, AutoScene, not recording gives true; switching to the front camera
	 * gives false while the raw flag stays true.
	 */
	final void updatePhotoLabState()
	{
		//from camera&effect status
		if((m_EffectManager != null && !(m_EffectManager.currentScene.getValue() instanceof AutoScene)) || 
		    getCameraActivity().cameraType.getValue().isFrontCamera() ||
		    getCameraActivity().recordingState.getValue() == RecordingState.Starting ||
		    getCameraActivity().recordingState.getValue() == RecordingState.Started
		  )
		{
			LOG.V(TAG, "updatePhotoLabStatus() - disable");
			setReadOnlyProperty(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED, false);
		}
		else
		{
			LOG.V(TAG, "updatePhotoLabStatus() - m_IsPhotoLabSettingEnabled:", m_IsPhotoLabSettingEnabled);
			setReadOnlyProperty(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED, m_IsPhotoLabSettingEnabled);
		}
	}
	
	/**
	 * Applies queried status on the dependency thread, posting through invokeAsync when called
	 * from the worker. With enable true, the camera conditions still apply via
	 * updatePhotoLabState. Enabled is written before support state, so the support-state listener
	 * sees the new enabled value when it calls showLowStorageSetting.
	 */
	private void setPhotoLabStatus(final boolean enable, final SupportState supportState)
	{
		LOG.V(TAG, "updatePhotoLabStatus() - enable:", enable, " supportState:", supportState);
		// Make sure property settings have been set in main thread
        if (isDependencyThread())
        {
        	if (enable) updatePhotoLabState(); else setReadOnlyProperty(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED, false);
    		setReadOnlyProperty(IPhotoLabUI.PROPERTY_PHOTO_LAB_SUPPORT_STATE, supportState);
        }
        else
        {
            getCameraActivity().invokeAsync(new Runnable() {
                @Override
                public void run() {
                	if (enable) updatePhotoLabState(); else setReadOnlyProperty(IPhotoLabUI.PROPERTY_IS_PHOTO_LAB_ENABLED, false);
            		setReadOnlyProperty(IPhotoLabUI.PROPERTY_PHOTO_LAB_SUPPORT_STATE, supportState);
                }
            });
        }
	}
	
	/**
	 * Shared query task, created with the instance so it exists before initializeOverride first
	 * queues or runs it.
	 */
	final Runnable mQueryPhotoLabStatusRunnable = new Runnable()
    {
        @Override
        public void run() {
        	queryPhotoLabServiceStatus();
        }

    };
}
