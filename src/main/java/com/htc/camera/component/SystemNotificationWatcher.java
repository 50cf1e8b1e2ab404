package com.htc.camera.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.htc.camera.HTCCamera;
import com.htc.camera.Handle;
import com.htc.camera.RecordingState;
import com.htc.camera.property.Property;
import com.htc.camera.property.PropertyChangedEventArgs;
import com.htc.camera.property.PropertyChangedListener;
import com.htc.camera.trigger.Trigger;

/**
 * Class SystemNotificationWatcher - Hide status bar and navigation bar when system is going to notify us.
 */
final class SystemNotificationWatcher extends IntentReceiver {

	/**
	 * Each handle is non-null only while that bar is shown; hideNotificationUI() hides a bar and
	 * then clears its handle.
	 */
	private Handle m_ShowStatusBarHandle;
	private Handle m_ShowNavigationBarHandle;
	
	/**
	 * Constructor.
	 * @param owner The camera activity that owns this component.
	 */
	SystemNotificationWatcher(HTCCamera owner) {
		super("Notification Watcher", true, owner, 1, 3);
		
		// Require the notification access permission from senders.
		this.setPermission("android.permission.ACCESS_NOTIFICATIONS");
	}

	/**
	 * Handle received message.
	 * @param msg A message need to be handled.
	 */
	@Override protected void handleMessage(Message msg) {
		switch (msg.what) {
		case 10001:
			hideNotificationUI();
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/**
	 * Hide status bar and navigation bar when receive an notification intent.
	 */
	final void hideNotificationUI() {
		// Hide status bar.
		if (m_ShowStatusBarHandle != null) {
			getCameraActivity().hideStatusBar(m_ShowStatusBarHandle);
			// Clearing the handle makes repeat calls do nothing for this bar.
			m_ShowStatusBarHandle = null;
		}
		
		if (m_ShowNavigationBarHandle != null) {
			getCameraActivity().hideNavigationBar(m_ShowNavigationBarHandle);
			m_ShowNavigationBarHandle = null;
		}
	}

	@Override protected void initializeOverride() {
		super.initializeOverride();
		
		HTCCamera owner = getCameraActivity();
		// Hide status bar if paused.
		legacyTriggers.add(new Trigger(owner.isActivityPaused, true) {
			@Override protected void onEnter() {
				hideNotificationUI();
			}
		});
		
		// Hide status bar if not recording.
		owner.recordingState.addChangedCallback(new PropertyChangedListener<RecordingState>() {
			@Override public void onPropertyChanged(Property<RecordingState> sender, PropertyChangedEventArgs<RecordingState> args) {
				// These states mean a recording is still in progress, so the bars stay as they
				// are. Any other state, including Stopped, hides them.
				switch (args.newValue) {
				case Started:
				case Stopping:
				case Paused:
				case Pausing:
				case Resuming:
					break;
				default:
					hideNotificationUI();
				}
			}
		});
	}
	
	@Override protected void onIntentReceived(Context context, Intent intent) {
		intent.getAction();
		// The action is read but not used; the base class handles the intent.
		super.onIntentReceived(context, intent);
	}

	/**
	 * Left empty, so this component adds no intent actions of its own to the filter.
	 */
	@Override protected void prepareIntentFilter(IntentFilter intentFilter) {
	}
}
