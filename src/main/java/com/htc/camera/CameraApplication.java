package com.htc.camera;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.htc.camera.base.BaseObjectProxy;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.base.IBaseObject;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.debug.Profiler;
import com.htc.camera.io.FileUtility;
import com.htc.camera.io.Path;
import com.htc.camera.property.Property;
import com.htc.camera.widget.ColorMultiplyRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Application singleton for the camera process. It publishes itself through current(), dispatches
 * unhandled exceptions, tracks live HTCCamera instances, caches the customization bundle and owns
 * one shared large native buffer.
 */
public class CameraApplication extends Application
		implements IBaseObject, CameraActivityHost
{
	// Public Constants.
	public static int SHARED_LARGE_NATIVE_BUFFER_SIZE = 128 * 1024 * 1024;
	
	
	// Private Constants - Application instance
	private static Object CURRENT_LOCK = new Object();
	/**
	 * Volatile so the unlocked fast path in current() sees the instance once onCreate() has
	 * published it under CURRENT_LOCK.
	 */
	private static volatile CameraApplication m_ThisApplication;
	
	
	// Public Constants - Events
	public static final EventKey<EventArgs> EVENT_THEME_ID_UPDATED = new EventKey<EventArgs>("ThemeIdUpdated", EventArgs.class, CameraApplication.class);
	public static final EventKey<ExceptionEventArgs> EVENT_UNHANDLED_EXCEPTION = new EventKey<ExceptionEventArgs>("UnhandledException", ExceptionEventArgs.class, CameraApplication.class);
	
	
	// Public Constants - Properties
	public static final PropertyKey<String> PROPERTY_SIM_OPERATOR = new PropertyKey<String>("SimOperator", String.class, CameraApplication.class, 2, null);
	
	
	// Private Constants.
	private static final String TAG = "CameraApplication";
	/**
	 * SIM state broadcast action. The receiver below is registered only while at least one
	 * instance is alive.
	 */
	static String telephonyIntents_ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Private Fields
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private final BaseObjectProxy m_BaseObjectProxy;
	private final Object m_SyncLock = new Object();
	private final ArrayList<WeakReference<Object>> m_InstanceReferences = new ArrayList<>();
	private final Object m_PropertyOwnerKey = new Object();
	/**
	 * Forwards the "ss" extra of SIM state broadcasts. Registration and unregistration follow the
	 * instance count in notifyInstanceCreated/notifyInstanceDestroyed.
	 */
	private final BroadcastReceiver m_SimCardStateIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(telephonyIntents_ACTION_SIM_STATE_CHANGED.equals(intent.getAction()))
			{
				// Pass sim state to who need it.
				String simStatus = intent.getStringExtra("ss");  
				onSimCardStateChanged(simStatus);
			}
		}
	};
	private Handle m_OnCreateStartProfTimer;
	private Handle m_OnCreateEndProfTimer;
	private Integer m_ThemeID = null;
	final ArrayList<EventHandler<ExceptionEventArgs>> m_UnhandledExceptionHandlers = new ArrayList<>();
	private boolean m_HasSIE = false;
	private int m_InstanceCount;
	private boolean m_IsFirstInstance = true;
	private boolean m_IsGeoTagDialogShown = false;
	private boolean m_IsGeoTagDialogShownForSelfie = false;
	private Bundle m_SIEBundle;
	private boolean m_IsSIEFromDB;
	private Handler m_Handler;
	private Thread m_MainThread;
	private volatile boolean m_IsSharedLargeNativeBufferLocked;
	private volatile long m_SharedLargeNativeBuffer;
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public CameraApplication()
	{
		// Initialize fields.
		m_BaseObjectProxy = new BaseObjectProxy(this, "CameraApplication");
		m_BaseObjectProxy.enableEventLogs(EVENT_UNHANDLED_EXCEPTION, 12);
		
		// Setup unhandled exception handler.
		Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			/* (non-Javadoc)
			 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
			 */
			@SuppressWarnings("unchecked")
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				// The finally block always passes the exception on to the thread group, so default
				// crash handling still runs when there are no handlers or when the handlers
				// themselves throw.
				try
				{
					// Log unhandled exception.
					LOG.E(TAG, "***** Unhandled Exception *****", e);
					
					// Get handler count.
					int handlerCount = m_UnhandledExceptionHandlers.size();
					// With no handlers the method returns here, but the finally block still
					// forwards the exception.
					if(handlerCount <= 0)
					{
						return;
					}
					
					// Call handlers.
					LOG.W(TAG, "[Event] " + EVENT_UNHANDLED_EXCEPTION + " : Handler count : " + handlerCount);
					// One args object is shared by every handler in this dispatch.
					ExceptionEventArgs e2 = new ExceptionEventArgs(e);
					// handlerCount is a snapshot, so handlers added during dispatch are not called
					// this time.
					for(int i = 0; i < handlerCount; ++i)
					{
						EventHandler<ExceptionEventArgs> handler = m_UnhandledExceptionHandlers.get(i);
						if(handler == null)
						{
							continue;
						}
						LOG.W(TAG, "[Event] " + EVENT_UNHANDLED_EXCEPTION + " : Call [" + i + "] " + handlerCount);
						// Each handler is isolated, so one failing handler does not stop the rest
						// from running.
						try
						{
							handler.onEventReceived(CameraApplication.this, EVENT_UNHANDLED_EXCEPTION, e2);
						}
						catch(Throwable ex)
						{
							LOG.E(TAG, "[Event] " + EVENT_UNHANDLED_EXCEPTION + " : Exception occurred in handler", ex);
						}
					}
				}
				finally
				{
					t.getThreadGroup().uncaughtException(t, e);
				}
			}
		});
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Event Handling
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see com.htc.camera.base.IBaseObject#addEventHandler(com.htc.camera.base.EventKey, com.htc.camera.base.EventHandler)
	 */
	@Override
	public <TEventArgs extends EventArgs> void addEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler)
	{
		// Keys are compared by identity. Unhandled-exception handlers live in a plain
		// unsynchronized list, so they may only be added or removed on the main thread.
		if(key == EVENT_UNHANDLED_EXCEPTION)
		{
			// Before onCreate() sets m_MainThread, isMainThread() is false, so this throws.
			if(!this.isMainThread())
			{
				throw new IllegalAccessError();
			}
			if(handler == null)
			{
				throw new IllegalArgumentException("No event handler.");
			}
			m_UnhandledExceptionHandlers.add((EventHandler<ExceptionEventArgs>)handler);
		}
		else
		{
			// All other events go to the proxy.
			m_BaseObjectProxy.addEventHandler(key, handler);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.htc.camera.base.IBaseObject#addPropertyChangedCallback(com.htc.camera.base.PropertyKey, com.htc.camera.base.PropertyChangedListener)
	 */
	@Override
	public <TValue> void addPropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> callback)
	{
		m_BaseObjectProxy.addPropertyChangedCallback(key, callback);
	}
	
	
	/**
	 * Notify that theme has been updated.
	 */
	public final void updateTheme()
	{
		m_BaseObjectProxy.raiseEvent(EVENT_THEME_ID_UPDATED, EventArgs.EMPTY);
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Get current application instance. Waits until the application has been created.
	 * @return The instance.
	 */
	public static CameraApplication current()
	{
		CameraApplication app;
		// Fast path, taken once onCreate() has run.
		if(m_ThisApplication != null)
		{
			app = m_ThisApplication;
		}
		else
		{
			synchronized(CURRENT_LOCK)
			{
				if(m_ThisApplication == null)
				{
					try
					{
						// Blocks until onCreate() calls notifyAll. If the wait is interrupted, the
						// method continues and can return null.
						CURRENT_LOCK.wait();
					}
					catch(InterruptedException e)
					{
						LOG.E(TAG, "current(): "+e.getCause());
					}
				}
				app = m_ThisApplication;
			}
		}
		return app;
	}
	
	
	
	/**
	 * Get handler
	 * @return handler
	 */
	public final Handler getHandler()
	{
		return m_Handler;
	}
	
	
	/**
	 * Get profiler timer for finish of OnCreate().
	 * @return Profiler timer.
	 */
	public final Handle getOnCreateEndProfTimer()
	{
		return m_OnCreateEndProfTimer;
	}
	
	
	/* (non-Javadoc)
	 * @see com.htc.camera.base.IBaseObject#getProperty(com.htc.camera.base.PropertyKey)
	 */
	@Override
	public <TValue> TValue getProperty(PropertyKey<TValue> key)
	{
		return m_BaseObjectProxy.getProperty(key);
	}
	
	/**
	 * Get SIE bundle(Customization bundle).
	 * @return Read-only customization bundle.
	 */
	public final synchronized Bundle getSIEBundle(boolean fromDatabase)
	{
		// check cache data
		if(m_IsSIEFromDB != fromDatabase || m_SIEBundle == null)
		{
			// get SIE
			m_SIEBundle = CameraApplication.getCustomizedBundle(this, fromDatabase);
			// A null result means no customization data or an error. An empty bundle is cached
			// instead, so callers never get null, and m_HasSIE tells the two cases apart.
			if (m_SIEBundle != null) {
				m_HasSIE = true;
			} else {
				m_HasSIE = false;
				m_SIEBundle = new Bundle();
			}
		}
		
		//save 
		m_IsSIEFromDB = fromDatabase;
		
		// The cache is reused only when the source flag matches the last call. Switching
		// fromDatabase forces a reload.
		return m_SIEBundle;
	}
	
	
	/**
	 * Check whether geotag dialog is shown.
	 * @return Return true if geotag is shown, false if not.
	 */
	public final boolean isGeoTagDialogShown()
	{
		return m_IsGeoTagDialogShown;
	}
	
	/**
	 * Check whether SIE(Customization) has been found.
	 * @return Return true if SIE has been found.
	 */
	public final boolean hasSIE()
	{
		// Loads or refreshes the cache first so that m_HasSIE is valid.
		getSIEBundle(false);
		return m_HasSIE;
	}
	
	
	/* (non-Javadoc)
	 * @see com.htc.camera.CameraActivityHost#invokeAsync(java.lang.Runnable)
	 */
	@Override
	public boolean invokeAsync(Runnable action)
	{
		// Returns false for a null action, or before onCreate() has created the handler.
		return action != null && m_Handler != null ? m_Handler.post(action) : false;
	}
	
	
	/**
	 * Check if in main thread.
	 * @return True if in (UI) main thread.
	 */
	public final boolean isMainThread()
	{
		// False on every thread until onCreate() records the main thread.
		return (Thread.currentThread() == m_MainThread);
	}
	
	
	// Without the camera's native library there is no native buffer: 0, as for a failed allocation.
	private static long allocateSharedLargeNativeBuffer()
	{
		try
		{
			return Memory.allocate(SHARED_LARGE_NATIVE_BUFFER_SIZE);
		}
		catch(UnsatisfiedLinkError e)
		{
			LOG.E(TAG, "allocateSharedLargeNativeBuffer() - No native library", e);
			return 0;
		}
	}
	
	/**
	 * Lock shared large native buffer.
	 * @return Buffer address. 0 if error occurred.
	 */
	public final long lockSharedLargeNativeBuffer()
	{
		// There is a single holder at a time. A second lock returns 0 until
		// unlockSharedLargeNativeBuffer() is called.
		synchronized(m_SyncLock)
		{
			if(m_IsSharedLargeNativeBufferLocked)
			{
				return 0l;
			}
			// Allocates lazily when the allocation in onCreate() failed or reallocation left no
			// buffer.
			if(m_SharedLargeNativeBuffer == 0)
			{
				LOG.W(TAG, "lockSharedLargeNativeBuffer() - Reserve large native buffer");
				m_SharedLargeNativeBuffer = allocateSharedLargeNativeBuffer();
				if(m_SharedLargeNativeBuffer == 0)
				{
					LOG.E(TAG, "lockSharedLargeNativeBuffer() - Fail to reserve large native buffer");
					return 0l;
				}
			}
			// Set only after a non-zero buffer is confirmed, so a failed lock never leaves the
			// flag set.
			m_IsSharedLargeNativeBufferLocked = true;
			if(LOG.DEBUG)
			{
				LOG.V(TAG, String.format(Locale.US, "lockSharedLargeNativeBuffer() - Buffer : 0x%x, size : %d", 
						m_SharedLargeNativeBuffer, SHARED_LARGE_NATIVE_BUFFER_SIZE));
			}
			return m_SharedLargeNativeBuffer;
		}
	}
	
	
	/**
	 * To migrate settings from com.android.camera_preferences.xml to default shared
	 * preferences file. If default shared preferences are not empty, do nothing and return.
	 */
	@SuppressLint("StaticFieldLeak") 
	private void migrateFromSense55()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Migration runs only when the default preferences are empty, so existing settings are
		// never overwritten.
		if(preferences.getAll().size() > 0)
		{
			LOG.V(TAG, "migrateFromSense55() - No need to migrate");
			return;
		}
		
		try
		{
			// Get map of settings from old settings file.
			Map<String, ?> oldValues = this.getSharedPreferences("com.android.camera_preferences", MODE_PRIVATE).getAll();
			// If the old file is empty the method returns here, but the finally block still
			// schedules deletion of the old file.
			if(oldValues.size() == 0)
			{
				LOG.V(TAG, "migrateFromSense55() - No old preference file, no need to migrate");
				return;
			}
			
			// Start migration.
			LOG.V(TAG, "migrateFromSense55() - Migration start");
			SharedPreferences.Editor editor = preferences.edit();
			for(Map.Entry<String, ?> entry : oldValues.entrySet())
			{
				String itemKey = entry.getKey();
				Object itemObj = entry.getValue();
				// Boolean, Integer, Long and String keep their types. Any other non-null value,
				// such as a Float or a string set, is stored as its toString() text. Null values
				// are skipped.
				if(itemObj instanceof Boolean)
				{
					editor.putBoolean(itemKey, (Boolean)itemObj);
				}
				else if(itemObj instanceof Integer)
				{
					editor.putInt(itemKey, (Integer)itemObj);
				}
				else if(itemObj instanceof Long)
				{
					editor.putLong(itemKey, (Long)itemObj);
				}
				else if(itemObj instanceof String)
				{
					editor.putString(itemKey, (String)itemObj);
				}
				else if(itemObj != null)
				{
					editor.putString(itemKey, itemObj.toString());
				}
			}
			// apply() writes asynchronously, so the deletion in the finally block can run before
			// the new values reach disk.
			editor.apply();
			LOG.V(TAG, "migrateFromSense55() - Migration end");
		}
		finally
		{
			// The old file is deleted even when copying throws, so migration is attempted at most
			// once.
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					// Delete old preference file.
					String oldPrivateFileName = Path.combine(Path.combine(CameraApplication.this.getFilesDir().getParent(), "shared_prefs"), "com.android.camera_preferences.xml");
					LOG.V(TAG, "migrateFromSense55() - Delete old preference file '", oldPrivateFileName, "'");
					FileUtility.deleteFile(oldPrivateFileName);
					return null;
				}
			}.execute();
		}
	}
	
	/**
	 * Notify that customization changed.
	 */
	final synchronized void notifyCustomizationChanged()
	{
		LOG.W(TAG, "notifyCustomizationChanged() - Clear saved customization data");
		
		// Clear saved data
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Dropping the cached blob makes the next getCustomizedBundle(false) read the content
		// provider again.
		editor.remove("pref_customization_data");
		editor.apply();
		
		// Clear SIE bundle cache and feature config cache
		m_SIEBundle = null;
		FeatureConfig.initialFromSIEBoundle();
		CameraSettings.updateGlobalDefaultValue();
	}
	
	
	/**
	 * Notify the instance of application has just been created.
	 * @param instance Created instance.
	 * @return True if this is the first instance, otherwise false.
	 */
	boolean notifyInstanceCreated(HTCCamera instance)
	{
		// Check thread.
		if(!this.isMainThread())
		{
			throw new IllegalAccessError();
		}
		
		// Update instance count.
		++m_InstanceCount;
		// Unlike m_InstanceCount, which can return to 0, this flag is true only for the first
		// instance in the process lifetime.
		boolean isFirstInstance = m_IsFirstInstance;
		m_IsFirstInstance = false;
		
		// Remove unused references.
		for(int i = m_InstanceReferences.size() - 1; i >= 0; --i)
		{
			// Iterates backwards so that removing an element does not skip the next one. Only
			// references that are already collected are dropped.
			if(m_InstanceReferences.get(i).get() == null)
			{
				m_InstanceReferences.remove(i);
			}
		}
		
		// Add reference of created instance.
		m_InstanceReferences.add(new WeakReference<Object>(instance));
		
		// Check instance count.
		if(m_InstanceCount == m_InstanceReferences.size())
		{
			LOG.V(TAG, "notifyInstanceCreated() - Active instance count : ", m_InstanceCount);
		}
		else
		{
			LOG.W(TAG, "notifyInstanceCreated() - Active instance count : " + m_InstanceCount + ", total instance count : " + m_InstanceReferences.size());
		}
		
		// Initialize.
		if(m_InstanceCount == 1)
		{
			// Initialize.
			LOG.V("CameraApplication", "notifyInstanceCreated() - Initialize");
			
			// start monitoring sim card
			if (FeatureConfig.isSimCardStateMonitorNeeded())
			{
				// Registered on the 0→1 transition and unregistered on 1→0 in
				// notifyInstanceDestroyed(). The FeatureConfig check must give the same answer at
				// both points, or unregisterReceiver() throws.
				IntentFilter filter = new IntentFilter(telephonyIntents_ACTION_SIM_STATE_CHANGED);
				this.registerReceiver(m_SimCardStateIntentReceiver, filter);
				// send initialized value
				onSimCardStateChanged(null);
			}
		}
		
		// Return whether the instance created is the first instance.
		return isFirstInstance;
	}
	
	
	/**
	 * Notify the instance of application will be destroyed.
	 * @param instance The instance to be destroyed.
	 */
	void notifyInstanceDestroyed(HTCCamera instance)
	{
		// Check thread.
		if(!this.isMainThread())
		{
			throw new IllegalAccessError();
		}
		
		// Check instance count.
		if(m_InstanceCount <= 0)
		{
			LOG.E(TAG, "notifyInstanceDestroyed() - Instance count is " + m_InstanceCount);
			return;
		}
		
		// Update instance count.
		--m_InstanceCount;
		// The last instance is gone. This mirrors the registration done when the count reached 1.
		if(m_InstanceCount == 0)
		{
			LOG.V(TAG, "notifyInstanceDestroyed() - Deinitialize");
			//stop monitoring sim card
			if(FeatureConfig.isSimCardStateMonitorNeeded())
			{
				this.unregisterReceiver(m_SimCardStateIntentReceiver);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate()
	{
		//for application trace
		m_OnCreateStartProfTimer = Profiler.startTimer("CameraApplication.OnCreate.Start");
		// Publishes the instance and wakes callers blocked in current() before any other
		// initialization, so those callers can see a partly initialized application.
		synchronized(CURRENT_LOCK)
		{
			m_ThisApplication = this;
			CURRENT_LOCK.notifyAll();
		}
		
		LOG.V(TAG, "onCreate");
		
		// migrate from sense5.5 shared preferences
		this.migrateFromSense55();
		
		// Load native library of camera.
		CameraNativeLibrary.load();
		
		// Use smaller shared buffer on small RAM device.
		if(DisplayDevice.isSmallRamDevice())
		{
			// Must happen before the allocation below. Later lock and unlock calls reuse this
			// size.
			SHARED_LARGE_NATIVE_BUFFER_SIZE = 64 * 1024 * 1024;	//64 MB
		}
		
		// Initialize fields.
		m_MainThread = Thread.currentThread();
		// Created on the thread running onCreate(), so posted actions run on the main thread.
		m_Handler = new Handler();
		
		// Initialize.
		MediaProvider.initialize();
		ColorMultiplyRenderer.initialize();
		LOG.V(TAG, "onCreate() - Reserve large native buffer");
		// A failure is tolerated here, and lockSharedLargeNativeBuffer() retries the allocation.
		m_SharedLargeNativeBuffer = allocateSharedLargeNativeBuffer();
		if(m_SharedLargeNativeBuffer != 0)
		{
			if(LOG.DEBUG)
			{
				LOG.V(TAG, String.format(Locale.US, "onCreate() - Shared large native buffer : 0x%x, size : %d", m_SharedLargeNativeBuffer, SHARED_LARGE_NATIVE_BUFFER_SIZE));
			}
		}
		else
		{
			LOG.E(TAG, "onCreate() - Fail to reserve large native buffer");
		}
		
		super.onCreate();
		
		//for application trace
		m_OnCreateEndProfTimer = Profiler.startTimer("CameraApplication.OnCreate.End");
		Profiler.checkInterval(m_OnCreateStartProfTimer, m_OnCreateEndProfTimer);
	}
	
	
	/**
	 * Invoked when SIM card state changed.
	 * @param simStatus SIM card status. Can be null if you want to update manually.
	 */
	final void onSimCardStateChanged(String simStatus)
	{
		LOG.V(TAG, "onSimCardStateChanged(", simStatus, ")");
		// A null, "IMSI" or "LOADED" status re-reads the operator, and "ABSENT" clears it. Every
		// other state returns early and leaves the property unchanged.
		if(simStatus == null || "IMSI".equals(simStatus) || "LOADED".equals(simStatus))
		{
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
			simStatus = tm != null ? tm.getSimOperator() : null;
			// Without a TelephonyManager the operator is published as null.
			if(tm == null)
			{
				LOG.E(TAG, "onSimCardStateChanged() - No TelephonyManager");
				simStatus = null;
			}
		}
		else if ("ABSENT".equals(simStatus))
		{
			simStatus = null;
		}
		else
		{
			return;
		}
		
		// Property changes are published read-only through the proxy. External setProperty() calls
		// go through a separate path.
		m_BaseObjectProxy.setReadOnlyProperty(PROPERTY_SIM_OPERATOR, simStatus);
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate()
	{
		// Destroys the properties owned by m_PropertyOwnerKey before the framework teardown.
		Property.destroyAllProperties(m_PropertyOwnerKey);
		super.onTerminate();
	}
	
	
	/* (non-Javadoc)
	 * @see com.htc.camera.base.IBaseObject#removeEventHandler(com.htc.camera.base.EventKey, com.htc.camera.base.EventHandler)
	 */
	@Override
	public <TEventArgs extends EventArgs> void removeEventHandler(EventKey<TEventArgs> key, EventHandler<? super TEventArgs> handler)
	{
		if(key == EVENT_UNHANDLED_EXCEPTION)
		{
			if(!this.isMainThread())
			{
				throw new IllegalAccessError();
			}
			// A null handler is ignored here, whereas adding a null handler throws.
			if(handler != null)
			{
				m_UnhandledExceptionHandlers.remove(handler);
			}
		}
		else
		{
			m_BaseObjectProxy.removeEventHandler(key, handler);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.htc.camera.base.IBaseObject#removePropertyChangedCallback(com.htc.camera.base.PropertyKey, com.htc.camera.base.PropertyChangedListener)
	 */
	@Override
	public <TValue> void removePropertyChangedCallback(PropertyKey<TValue> key, PropertyChangedListener<? super TValue> callback)
	{
		m_BaseObjectProxy.removePropertyChangedCallback(key, callback);
	}
	
	/**
	 * Set whether geotag dialog is shown.
	 * @param isGeoTagDialogShown 
	 * 		Set true if geotag is shown , otherwise set false.
	 */
	public final void setIsGeoTagDialogShown(boolean isGeoTagDialogShown)
	{
		m_IsGeoTagDialogShown = isGeoTagDialogShown;
	}
	
	/**
	 * Set whether geotag dialog is shown for the front camera.
	 * @param isGeoTagDialogShown 
	 * 		Set true if geotag is shown , otherwise set false.
	 */
	public final void setIsGeoTagDialogShownForSelfie(boolean isGeoTagDialogShown)
	{
		m_IsGeoTagDialogShownForSelfie = isGeoTagDialogShown;
	}
	
	
	/* (non-Javadoc)
	 * @see com.htc.camera.base.IBaseObject#setProperty(com.htc.camera.base.PropertyKey, java.lang.Object)
	 */
	@Override
	public <TValue> boolean setProperty(PropertyKey<TValue> key, TValue value)
	{
		return m_BaseObjectProxy.setProperty(key, value);
	}
	
	
	
	/**
	 * Unlock shared large native buffer.
	 * @param buffer Address of buffer to unlock.
	 */
	public final void unlockSharedLargeNativeBuffer(long buffer)
	{
		synchronized(m_SyncLock)
		{
			if(!m_IsSharedLargeNativeBufferLocked)
			{
				LOG.W(TAG, "unlockSharedLargeNativeBuffer() - Buffer is not locked");
				return;
			}
			// The caller must pass the exact address returned by lockSharedLargeNativeBuffer().
			if(m_SharedLargeNativeBuffer != buffer)
			{
				LOG.W(TAG, "unlockSharedLargeNativeBuffer() - Invalid buffer");
				return;
			}
			long prevBuffer = m_SharedLargeNativeBuffer;
			// The buffer may move. After unlock the caller's old address must not be used, and the
			// next lock returns m_SharedLargeNativeBuffer.
			m_SharedLargeNativeBuffer = Memory.reallocate(buffer, SHARED_LARGE_NATIVE_BUFFER_SIZE);
			if(LOG.DEBUG)
			{
				LOG.V(TAG, String.format(Locale.US, "unlockSharedLargeNativeBuffer() - Prev buffer : 0x%x, New buffer : 0x%x, size : %d", prevBuffer, m_SharedLargeNativeBuffer, SHARED_LARGE_NATIVE_BUFFER_SIZE));
			}
			// Cleared last, under the lock, so no new holder can lock the buffer while it is being
			// reallocated.
			m_IsSharedLargeNativeBufferLocked = false;
		}
	}
	

	/*
	 * Get customized bundle. 
	 * 
	 * @param
	 *	isFromDB: true - always get customization bundle from DB
	 *				false - use saved data if available, otherwise get from DB
	 * @return
	 *	return bundle, or null if there is no customization data or an error occurred
	 */
	private static Bundle getCustomizedBundle(Context context, boolean isFromDB)
	{
		
		boolean fromDB = isFromDB;
		byte[] data = null;
		
		//get from cache
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Cache semantics: a missing key means nothing is cached yet, "" means the provider was
		// checked and had no data, and any other value is a Base64 blob.
		if(!fromDB)
		{
			//get SIE data from cache
			String bundleString = preferences.getString("pref_customization_data", null);
			
			if(bundleString != null)
			{
				LOG.V(TAG, "getCustomizedBundle() - Use saved data");
				//There is no data in the database
				if(bundleString.length() <= 0)
				{
					LOG.W(TAG, "getCustomizedBundle() - No data");
					//there is no feature customization(feature config), return "null"
					return null;
				}
				else
				{
					// decode
					data = Base64.decode(bundleString, Base64.DEFAULT);
				}
			}
		}
		
		//get SIE / Feature config from database
		if(data == null)
		{
			LOG.W(TAG, "getCustomizedBundle() - Read from content provider");
			Cursor cursor = null;
			ContentProviderClient client = null;
			try
			{
				ContentResolver contentResolver = context.getContentResolver();
				Uri uri = Uri.parse("content://customization_settings/SettingTable/HTCCamera_properties");
				// An unstable client, so a provider crash surfaces as an exception that the catch
				// block turns into null. The client is always released in the finally block.
				client = contentResolver.acquireUnstableContentProviderClient(uri);
				cursor = client.query(uri, null, null, null, null);
				if(cursor == null)
				{
					LOG.E(TAG, "The cursor of the content resolver is null.");
					return null;
				}
				
				int objIndex = cursor.getColumnIndex("value");
				if (objIndex == -1) 
				{
					int count = cursor.getColumnCount();
					LOG.E(TAG, "The table does not have the column 'value'");
					for (int i = 0; i < count; i++) 
					{
						LOG.E(TAG, "columnName[" + i + "] = " + cursor.getColumnName(i));
					}
					return null;
				}
				else
				{
					// Only the first row is used.
					cursor.moveToFirst();
					if(cursor.isAfterLast())
					{
						//there is no recored in the customization case
						LOG.E(TAG, "getCustomizedBundle() - No data");
						
						// And set it to "" to cache that there is no data in the content provider.
						SharedPreferences.Editor editor = preferences.edit();
						// Caches "" so later non-DB reads skip the provider entirely.
						editor.putString("pref_customization_data", "");
						editor.apply();
						
						//there is no feature customization(feature config), return "null"
						return null;
					}
					else
					{
						data = cursor.getBlob(objIndex);
						SharedPreferences.Editor editor = preferences.edit();
						// The blob is cached as Base64 text because preferences cannot store raw
						// bytes.
						editor.putString("pref_customization_data", Base64.encodeToString(data, Base64.DEFAULT));
						editor.apply();						
					}
				}
			}
			catch(Throwable e)
			{
				LOG.E(TAG, "getCustomizedBundle() - Error occurs", e);
				
				//Error, return null
				return null;
			}
			finally
			{
				if(cursor != null)
				{
					cursor.close();
				}
				if(client != null)
				{
					client.release();
				}
			}
		}
		
		// data is non-null here, because every path that leaves it null has already returned.
		return binaryArrayToBundle(data);
	}
	
	private static Bundle binaryArrayToBundle(byte[] data)
	{
		Parcel parcel = Parcel.obtain();
		// Copies the raw bytes into the parcel. Unmarshalling leaves the position at the end of
		// the data.
		parcel.unmarshall(data, 0, data.length);

		// Rewinds the parcel so that readFromParcel() starts at the first byte.
		parcel.setDataPosition(0);
		Bundle bundle = new Bundle();
		bundle.readFromParcel(parcel);
		return bundle;
	}
	
}
