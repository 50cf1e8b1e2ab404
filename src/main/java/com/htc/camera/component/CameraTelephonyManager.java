/*
 * Polls the device call state on this component's message loop and publishes changes through the
 * PhoneState property, and it tells listeners about recording by broadcasting a CAMCORDER intent
 * whose boolean "rec" extra is true when recording starts and false when it ends or the activity
 * pauses. start() posts the first poll after 100 ms, handleMessage re-posts every 1000 ms while
 * polling is enabled, and stop() ends the loop. A flag pairs each true broadcast with at most one
 * false broadcast.
 */
package com.htc.camera.component;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.htc.camera.HTCCamera;
import com.htc.camera.ICameraTelephonyManager;
import com.htc.camera.LOG;
import com.htc.camera.RecordingState;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventHandler;
import com.htc.camera.base.EventKey;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;

public class CameraTelephonyManager extends CameraComponent implements ICameraTelephonyManager{
	/**
	 * Delay in milliseconds between successive polls posted by handleMessage.
	 */
	private final int CHECK_PHONE_STATE_INTERVAL = 1000;
	/**
	 * True while polling is active; handleMessage reads it before re-posting, so clearing it ends
	 * the poll chain.
	 */
	private boolean bStartCheckPHoneStatus=false;
	/**
	 * Set after a rec=true broadcast and cleared after the matching rec=false, so a sequence such
	 * as Stopping then Ready sends only one false broadcast.
	 */
	boolean m_IsPhoneListenStarted =false;

	protected String TAG = this.getClass().getSimpleName();
	private TelephonyManager m_TelephonyManager;
	
	CameraTelephonyManager(HTCCamera camera)
	{
		super("CameraTelephonyManager", true,camera);
		disableMessageLogs();
		camera.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {

			@Override
			public void onPropertyChanged(
					Property<RecordingState> property,
					PropertyChangedEventArgs<RecordingState> args) {
				switch (args.newValue)
				{
					// Starting announces recording with rec=true and arms the flag for the later
					// release.
					case Starting:
						Intent iIntent;
						iIntent = new Intent("com.htc.camera2.intent.action.CAMCORDER");
						iIntent.putExtra("com.htc.camera2.intent.extra.rec", true);
						getCameraActivity().sendBroadcast(iIntent);
						LOG.W(TAG, "record Stopping- disable phone dialer");
						m_IsPhoneListenStarted=true;
						break;
				
					case Stopping:
					case Preparing:
					case Ready:	
						// Release only if a true broadcast is still outstanding.
						if (m_IsPhoneListenStarted) {
							iIntent = new Intent("com.htc.camera2.intent.action.CAMCORDER");
							iIntent.putExtra("com.htc.camera2.intent.extra.rec", false);
							getCameraActivity().sendBroadcast(iIntent);
							LOG.W(TAG, "record Stopping- enable phone dialer");
							m_IsPhoneListenStarted = false;
						}
						break;
					default:
						break;
				}
			}
		});
		
		// Pausing sends the same release as the recording-ended path, so a pause during recording
		// does not leave rec=true in effect.
		camera.addEventHandler(HTCCamera.EVENT_PAUSING, new EventHandler<EventArgs>() {

			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> key,
					EventArgs e) {
				if (m_IsPhoneListenStarted) {
					Intent iIntent = new Intent("com.htc.camera2.intent.action.CAMCORDER");
					iIntent.putExtra("com.htc.camera2.intent.extra.rec", false);
					getCameraActivity().sendBroadcast(iIntent);
					LOG.W(TAG, "pausing- enable phone dialer");
					m_IsPhoneListenStarted = false;
				}
			}
		});
	}
	
	
	@Override
	protected void handleMessage(Message msg) {
		switch(msg.what)
		{
			// 10001 is the poll tick: check the call state, then schedule the next tick while
			// polling is still enabled.
			case 10001:
				checkPhoneState();
				if (bStartCheckPHoneStatus) {
					sendMessage(this, 10001 ,CHECK_PHONE_STATE_INTERVAL,true);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}


	private void checkPhoneState() 
	{
		// The telephony service is fetched on the first poll and reused afterwards.
		if (m_TelephonyManager==null) {
			m_TelephonyManager=(TelephonyManager) getCameraActivity().getSystemService(Context.TELEPHONY_SERVICE);
		}
		int iCallState = m_TelephonyManager.getCallState();
		// Comparing with the last published value means the property is set only when the call
		// state really changes.
		int iOldPhoneState = Integer.valueOf(this.getProperty(PhoneState));
		if (iOldPhoneState!=iCallState) {
			LOG.V(TAG, "checkPhoneState() phone state change: ", iCallState);
			this.setReadOnlyProperty(PhoneState, iCallState);
		}
		
	}
	
	
	public void start()
	{
		LOG.V(TAG, "start()");
		// A second start() would begin a second tick chain and double the poll rate, so it is
		// ignored.
		if (!bStartCheckPHoneStatus) {
			bStartCheckPHoneStatus=true;
			sendMessage(this, 10001 ,100l,true);
		}
		else
			LOG.V(TAG, "start() already started. Ignore!");
	}
	
	
	public void stop()
	{
		LOG.V(TAG, "stop()");
		if (bStartCheckPHoneStatus) {
			bStartCheckPHoneStatus=false;
			// Dropping the queued tick keeps any poll from running after stop().
			removeMessages(10001 );
		}
		else
			LOG.V(TAG, "stop() already stopped. Ignore!");
	}
	
	public int getCallState()
	{
		// Returns the last polled value, which can lag the real call state by up to one poll
		// interval.
		return Integer.valueOf(this.getProperty(PhoneState));
	}
	
	public void enablePhoneDialer()
	{
		// Sends rec=false regardless of m_IsPhoneListenStarted and leaves that flag unchanged.
		Intent iIntent = new Intent("com.htc.camera2.intent.action.CAMCORDER");
		iIntent.putExtra("com.htc.camera2.intent.extra.rec", false);
		getCameraActivity().sendBroadcast(iIntent);
		LOG.V(TAG, "enablePhoneDialer() enable phone dialer");
	}
	
}
