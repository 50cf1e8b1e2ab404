package com.htc.camera.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.property.Property;
import com.htc.camera.trigger.Trigger;

// Intent receiver
public abstract class IntentReceiver extends BaseUIComponent
{
	
	//Broadcast receiver
	private final BroadcastReceiver m_IntentReceiver;
	
	//Is receiver registered
	boolean m_IsReceiverRegistered;
	
    //Permission
    String m_Permission;
	
	/** Initialize intent receiver.
	 * @param p_TAG Log tag.
	 * @param p_HTCCamera Camera activity.
	 * @param p_TimeToRegister Time used to register BroadcastReceiver.
	 * @param p_TimeToUnregister Time used to unregister BroadcastReceiver.
	 * @exception IllegalArgumentException p_TimeToRegister and p_TimeToUnregister are same. */
	protected IntentReceiver(String p_TAG, boolean p_KeepAlive, HTCCamera p_HTCCamera, int p_TimeToRegister, int p_TimeToUnregister)
	{
		// Call super class.
        super(p_TAG, p_KeepAlive, p_HTCCamera, 0);
		
		// Create intent receiver.
		this.m_IntentReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context p_Context, Intent p_Intent)
			{
				// Check intent.
				if(p_Intent != null)
				{
					// Intents arrive on this component's handler, as given to registerReceiver().
					LOG.V(TAG, "Intent received : " + p_Intent.getAction());
					IntentReceiver.this.onIntentReceived(p_Context, p_Intent);
				}
				else
					LOG.E(TAG, "intent is NULL");
			}
		};
		
		// Check register and unregister time.
		if(p_TimeToRegister == p_TimeToUnregister)
		{
			// Equal times would register and unregister on the same transition, so the pair is
			// rejected.
			LOG.E(p_TAG, "timeToRegister equals to timeToUnregister");
			throw new IllegalArgumentException("timeToRegister equals to timeToUnregister");
		}
		
		// Setup register time.
		Property<Boolean> registerableProperty = null;
		Boolean registerableValue = null;
		// Time codes: 0 never, 1 activity resumed, 2 preview started, 3 activity paused; any other
		// value throws.
		switch(p_TimeToRegister)
		{
			case 1:
			    // Register when isActivityPaused becomes false, i.e. on resume.
			    registerableProperty = p_HTCCamera.isActivityPaused;
			    registerableValue = false;
			    break;
			    
			// Registering on pause is allowed but unusual, hence the warning.
			case 3:
			    LOG.W(TAG, "Intent receiver will be registered when activity is pausing");
			    registerableProperty = p_HTCCamera.isActivityPaused;
			    registerableValue = true;
				break;
			
			case 2:
				registerableProperty = p_HTCCamera.isPreviewStarted;
				registerableValue = true;
				break;
				
			// With 0 no trigger is added; the derived class must call registerReceiver() itself.
			case 0:
				// Nothing to do.
				break;
			
			default:
				LOG.E(TAG, "Undefined time : " + p_TimeToRegister);
				throw new IllegalArgumentException("Undefined time : " + p_TimeToRegister);
		}
		
		// Register legacy trigger for registering receiver.
		if(registerableProperty != null)
		{
			// The register trigger checks the flag, so repeated entries do not register twice.
			this.legacyTriggers.add(new Trigger(registerableProperty, registerableValue) 
			{
				@Override
				protected void onEnter()
				{
					// Uses the permission current at the time of entry, so setPermission() must be
					// called before the trigger fires.
					if(!m_IsReceiverRegistered)
						IntentReceiver.this.registerReceiver(m_Permission);
				}
			});
		}
		
		// Setup unregister time.
		Property<Boolean> unregisterableProperty = null;
		Boolean unregisterableValue = null;
		switch(p_TimeToUnregister)
		{
			// Unregister codes mirror register codes; 3 (pause) is the usual pairing with 1.
			case 3:
			    unregisterableProperty = p_HTCCamera.isActivityPaused;
				unregisterableValue = true;
				break;
				
			case 1:
				LOG.W(TAG, "Intent receiver will be unregistered when activity is resuming");
				unregisterableProperty = p_HTCCamera.isActivityPaused;
				unregisterableValue = false;
				break;
				
			case 2:
			    LOG.W(TAG, "Intent receiver will be unregistered when preview is started");
			    unregisterableProperty = p_HTCCamera.isPreviewStarted;
			    unregisterableValue = true;
			    break;
				
			// With 0 the receiver stays registered until unregisterReceiver() is called directly.
			case 0:
				// Nothing to do.
				break;
			
			default:
				LOG.E(TAG, "Undefined time : " + p_TimeToUnregister);
				throw new IllegalArgumentException("Undefined time : " + p_TimeToUnregister);
		}
		
		// Register legacy trigger for unregistering receiver.
		if(unregisterableProperty != null)
		{
			this.legacyTriggers.add(new Trigger(unregisterableProperty, unregisterableValue) 
			{
				@Override
				protected void onEnter()
				{
					// The flag guards against unregistering a receiver that is not registered,
					// which the platform rejects.
					if(m_IsReceiverRegistered)
						IntentReceiver.this.unregisterReceiver();
				}
			});
		}
	}
	
	// Prepare intent filter.
	protected abstract void prepareIntentFilter(IntentFilter p_IntentFilter);
	
	// Register intent receiver by the given permission.
	protected final void registerReceiver(String permission)
	{
		//Log
		LOG.V(TAG, "registerReceiver() - start");
		
		// Check thread access.
		this.threadAccessCheck();
		
		//Check flag
		if(this.m_IsReceiverRegistered)
		{
			LOG.W(TAG, "registerReceiver() - Already registered");
			// A second registration of the same receiver is ignored instead of replacing the
			// filter.
			return;
		}
		
		// Create intent filter and let derived class to fill it.
		IntentFilter intentFilter = new IntentFilter();
		// The filter is rebuilt on every registration, so a derived class may change actions
		// between registrations.
		this.prepareIntentFilter(intentFilter);
		
		// Register intent receiver with handler.
		this.getCameraActivity().registerReceiver(this.m_IntentReceiver, intentFilter, permission, this.getHandler());
		// The flag is set only after registration returns, so a throwing registration leaves it
		// false.
		this.m_IsReceiverRegistered = true;
		this.onReceiverRegistered();
		
		//Log
		LOG.V(TAG, "registerReceiver() - end");
	}
	
	/** Called when intent is received.
	 * @param p_Context Context that is receiving intent.
	 * @param p_Intent The received intent. */
	protected void onIntentReceived(Context p_Context, Intent p_Intent)
	{
	    // For derived class to override
	}
	
    // Called when receiver is registered.
    protected void onReceiverRegistered()
    {
        // For derived class to override
    }
	
    // Called when receiver is unregistered.
	protected void onReceiverUnregistered()
	{
        // For derived class to override
	}
	
	//Set permission
	protected final void setPermission(String p_Permission)
	{
	    // A null permission lets any sender deliver the broadcast.
	    this.m_Permission = p_Permission;
	}

	
	// Unregister intent receiver.
	protected final void unregisterReceiver()
	{
		// Log
		LOG.V(TAG, "unregisterReceiver() - start");
		
		// Check thread access.
		this.threadAccessCheck();
		
		// Check flag
		if(!this.m_IsReceiverRegistered)
		{
			LOG.W(TAG, "unregisterReceiver() - Already unregistered");
			// A repeated unregister is logged and ignored.
			return;
		}
		
		// Unregister receiver.
		this.getCameraActivity().unregisterReceiver(this.m_IntentReceiver);
		// Cleared after the platform call so the flag always matches the actual registration.
		this.m_IsReceiverRegistered = false;
		this.onReceiverUnregistered();
		
		// Log
		LOG.V(TAG, "unregisterReceiver() - end");
	}
	
}
