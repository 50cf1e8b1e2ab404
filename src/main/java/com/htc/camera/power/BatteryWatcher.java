/*
 * Watches battery level and temperature and publishes them as read-only properties.
 * Battery-changed intents are forwarded to a private worker thread. There the level is compared
 * with a limit of 15, and the temperature limit and sensor files are read. Results go back to the
 * component through sendMessage, and handleMessage then sets the properties. The worker starts in
 * initializeOverride and exits in deinitializeOverride. Resuming requests a fresh temperature
 * check, and pausing resets the level and the low flags.
 */
package com.htc.camera.power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.WorkerThread;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.component.IntentReceiver;
import com.htc.camera.io.FileUtility;

class BatteryWatcher 
    extends IntentReceiver 
    implements IBatteryWatcher
{
	/****************************/
	/***** Dynamic Field(s) *****/
    /****************************/
    private static volatile Integer BATTERY_TEMPERATURE_LIMIT=null;

	/****************************/
	/***** Constructor(s) *******/
	/****************************/
	public BatteryWatcher(HTCCamera camera){
		super("Battery Watcher", true, camera, 2, 3);
		enablePropertyLogs(PROPERTY_IS_LOW_BATTERY_LEVEL, 1);
		enablePropertyLogs(PROPERTY_IS_LOW_BATTERY_TEMPERATURE, 1);
	}

	 /*******************************/
    /***** Dynamic Field(s) *******/
    /*****************************/
    private static volatile Integer BATTERY_CAPACITY_LIMIT;

	/***************************/
	/***** Private Field(s) *****/
    /***************************/
	private static final int MSG_UPDATE_BATTERY_LEVEL = 10001;
	private static final int MSG_UPDATE_BATTERY_TEMPERATURE = 10002;
    private static final int MSG_UPDATE_UI = 10003;
    private static final int MSG_UPDATE_TEMPERATURE_UI = 10004;

    /***********************/
    /***** Method(s) *******/
    /***************************/
    final void checkBatteryCapacity(int batteryLevel)
    {
        synchronized(BatteryWatcher.class)
        {
            // Rewritten on each call, so the comparison below always uses 15: a level of 15 counts
            // as low, and 16 does not.
            BATTERY_CAPACITY_LIMIT = 15;
        }
        Integer batteryPercentage = Integer.valueOf(batteryLevel);
        boolean isLowBatteryLevel = (batteryPercentage != null) && (batteryPercentage <= BATTERY_CAPACITY_LIMIT);
        // Level and low flag are packed into an Object[] in that order. handleMessage reads index
        // 0 as Integer and index 1 as Boolean, so both sides must change together.
        this.sendMessage(this, MSG_UPDATE_UI, 0, 0, new Object[] { batteryPercentage, isLowBatteryLevel }, true);
    }
    
    final void checkBatteryTemperature(){
    	// 0 means there is no intent temperature, so the file reading is reported instead.
    	checkBatteryTemperature(0);
    }
    final void checkBatteryTemperature(int battTemp){
     	synchronized (BatteryWatcher.class) {
     		// One-time lazy initialization under the class lock; later calls reuse the cached
     		// limit. For example, a file value of 5 gives a limit of 50.
     		if (BATTERY_TEMPERATURE_LIMIT==null) {
        	Integer low_temp_limit = FileUtility.readInteger("/sys/camera_led_status/low_temp_limit");
				if (low_temp_limit != null)	BATTERY_TEMPERATURE_LIMIT = low_temp_limit * 10;
				else BATTERY_TEMPERATURE_LIMIT = 100;
        	}
		}
        Integer batteryTemperature = FileUtility.readInteger("/sys/class/power_supply/battery/batt_temp");
        Integer surfaceTemperature = FileUtility.readInteger("sys/class/thermal/thermal_zone22/temp");
        boolean isLowBatteryTemperature = false;
        // Nothing is sent when the battery temperature file can't be read, even if an intent
        // temperature was passed in.
        if(batteryTemperature != null) {
        	// Low means at or below the limit: with a limit of 100, a reading of 100 is low and
        	// 101 is not. The check always uses the file reading, never battTemp.
        	isLowBatteryTemperature = ((BATTERY_TEMPERATURE_LIMIT) >= batteryTemperature);
            // arg1 is the intent temperature when it is nonzero, otherwise the file reading. arg2
            // is the surface reading, or 0 if it is unreadable. obj carries the low flag.
            this.sendMessage(this, MSG_UPDATE_TEMPERATURE_UI,battTemp!=0? battTemp : batteryTemperature, surfaceTemperature != null ? surfaceTemperature : 0,isLowBatteryTemperature, true);
        }
    }
    /*****************************/
	/***** Protected Method(s)  ***/
	/*****************************/
	@Override
	protected void deinitializeOverride() {
		// Stops the worker thread before base deinitialization, so no further checks are queued.
		m_WorkerThread.exit();
		super.deinitializeOverride();
	}

	@Override
	protected void handleMessage(Message msg) {
		// Receives the results the worker sent through sendMessage and turns them into read-only
		// property values. Unknown codes go to the base handler.
		switch (msg.what) {
		case MSG_UPDATE_UI:
			Object[] finalBatteryData = (Object[]) msg.obj;
			this.setReadOnlyProperty(PROPERTY_BATTERY_LEVEL_PERCENTAGE, (Integer) finalBatteryData[0]);
			this.setReadOnlyProperty(PROPERTY_IS_LOW_BATTERY_LEVEL, (Boolean) finalBatteryData[1]);
			break;

		case MSG_UPDATE_TEMPERATURE_UI:
			this.setReadOnlyProperty(PROPERTY_IS_LOW_BATTERY_TEMPERATURE, (Boolean) msg.obj);
			this.setReadOnlyProperty(PROPERTY_BATTERY_TEMPERATURE, msg.arg1);
			this.setReadOnlyProperty(PROPERTY_SURFACE_TEMPERATURE, msg.arg2);
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
		
	}

	@Override
	protected void initializeOverride() {
		super.initializeOverride();
		final HTCCamera camera = this.getCameraActivity();
		// The worker is started before the event handlers are added, so the resume handler always
		// posts to a running thread.
		m_WorkerThread.start();
    	// check battery temperature on the worker thread
		camera.addEventHandler(HTCCamera.EVENT_RESUMING, new EventHandler<EventArgs>(){
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
			    m_WorkerThread.sendMessage(MSG_UPDATE_BATTERY_TEMPERATURE);
			}
		});
    	// Reset readonly properties
		camera.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>(){
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key, EventArgs e) {
				// Pausing clears the level to null and both low flags to false. The temperature
				// properties keep their last values.
				setReadOnlyProperty(PROPERTY_BATTERY_LEVEL_PERCENTAGE, null);
				setReadOnlyProperty(PROPERTY_IS_LOW_BATTERY_LEVEL, false);
				setReadOnlyProperty(PROPERTY_IS_LOW_BATTERY_TEMPERATURE, false);
			}
		});
	}

	// ----------------------------------------------------
	// WorkerThread for battery level and temperature checks
	// ----------------------------------------------------
    WorkerThread m_WorkerThread = new WorkerThread("Battery Check Thread") {
		@Override
		protected void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_BATTERY_LEVEL:
				// Both checks run on this worker, so the file reads happen off the thread that
				// receives intents.
				checkBatteryCapacity(msg.arg1 /*int batteryLevel*/);
				break;
			case MSG_UPDATE_BATTERY_TEMPERATURE:
				checkBatteryTemperature(msg.arg1);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

		@Override
		protected void onEnter(){
			// Runs one temperature check as the thread starts, with no intent value.
			checkBatteryTemperature();
		}
	};

	@Override
	protected void onIntentReceived(Context context, Intent intent) {
		String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // A missing extra defaults to 0, which is then at or below the limit and is reported
            // as a low level.
            int level = intent.getIntExtra("level", 0);            
            LOG.V(TAG, "Intent.ACTION_BATTERY_CHANGED - battery level:" + level);            
            m_WorkerThread.sendMessage(MSG_UPDATE_BATTERY_LEVEL, level,0,null);
            int temp= intent.getIntExtra("temperature", 0);
            // The intent temperature travels in arg1 and replaces the file value in the reported
            // temperature, but the low check still uses the file.
            m_WorkerThread.sendMessage(MSG_UPDATE_BATTERY_TEMPERATURE, temp,0,null);
        } 
        else {
            LOG.W(TAG, "Unexpected intent : " + action);
        }
	}



	@Override
	protected void prepareIntentFilter(IntentFilter intentFilter) {
		// Only ACTION_BATTERY_CHANGED is registered, matching the single branch in
		// onIntentReceived.
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	}

}
