/*
 * When the component initializes, it schedules a repeating wall-clock broadcast of the
 * com.htc.camera.MEDIACOUNT intent that first fires shortly before the next midnight.
 */
package com.htc.camera.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BIController extends CameraActivityComponent {
	public BIController(HTCCamera camera) {
        super("BIController", false, camera, 0);
    }
	
	@Override
    protected void initializeOverride() {
    	super.initializeOverride();
    	scheduleMediaCountAlarm();
    }
    
    private void scheduleMediaCountAlarm(){
    	HTCCamera mainActivity = getCameraActivity();
    	AlarmManager alarmManager = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new schedule
    	// replaces the earlier alarm instead of adding a second one.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, 0, new Intent("com.htc.camera.MEDIACOUNT"), PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// The offset is built from the current time of day, for example at 23:00:00.000 it is
    	// 86,400,000 − 82,800,000 + 0 − 300,000 = 3,300,000 ms, so the first alarm fires at 23:55.
    	Calendar calendar = new GregorianCalendar();
    	int curHour = calendar.get(Calendar.HOUR_OF_DAY);
    	int curMinute = calendar.get(Calendar.MINUTE);
    	int curSecond = calendar.get(Calendar.SECOND);
    	int curMilliSecond = calendar.get(Calendar.MILLISECOND);
    	
    	// About five minutes before the next midnight
    	long triggerAt = 1000*3600*24 - (curHour*3600+curMinute*60+curSecond)*1000 + curMilliSecond - 1000*60*5 + System.currentTimeMillis();
    	// 23 hours is 82,800,000 ms, so each later firing comes one hour earlier on the clock than
    	// the one before.
    	long interval = 3600*1000*23;
    	
    	int type = AlarmManager.RTC; 
    	
    	alarmManager.setRepeating(type, triggerAt, interval, pendingIntent);
    	
    	LOG.V(TAG, "set alarm");
    }
}
