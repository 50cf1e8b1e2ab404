/*
 * Relays media scanner start and finish broadcasts to the camera activity by raising
 * mediaScannerStartedEvent or mediaScannerFinishedEvent with empty arguments; any other action is
 * logged as unexpected and dropped without raising an event.
 */
package com.htc.camera.component;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.event.Event;
import com.htc.camera.event.EventArgs;

public class MediaScannerWatcher extends IntentReceiver {
	public MediaScannerWatcher(HTCCamera cameraActivity) {
		super("Media Scanner Watcher", false, cameraActivity, 2, 3);
	}

	@Override
	protected void onIntentReceived(Context context, Intent intent) {
		HTCCamera cameraActivity = getCameraActivity();
		Event<EventArgs> event;

		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			event = cameraActivity.mediaScannerFinishedEvent;
		} else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			event = cameraActivity.mediaScannerStartedEvent;
		} else {
			LOG.W(TAG, "Unexpected intent : " + action);
			return;
		}

		event.raise(this, EventArgs.empty);
	}

	@Override
	protected void prepareIntentFilter(IntentFilter intentFilter) {
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		// Android matches a filter that declares a data scheme only against intents whose data URI
		// has that scheme, so scanner broadcasts carrying file URIs get through.
		intentFilter.addDataScheme("file");
	}
}
