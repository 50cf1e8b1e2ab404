/*
 * Buffers the results of saved media and announces them with NEW_PICTURE or NEW_VIDEO broadcasts.
 * Each media-saved event stores its args in a 99-slot array indexed by counter. The array is
 * flushed when a capture ends and no action screen is pending, when the action screen closes for
 * any reason but deletion, when the activity pauses, or after a deletion event marked last.
 * Deletion events arrive through the camera thread and are re-posted to this component's thread,
 * where they clear the matching slot. Flushing sends intents only below Android N and always
 * resets counter.
 */
package com.htc.camera.component;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.htc.camera.CameraMode;
import com.htc.camera.CameraThread;
import com.htc.camera.HTCCamera;
import com.htc.camera.LOG;
import com.htc.camera.MediaEventArgs;
import com.htc.camera.UIState;
import com.htc.camera.actionscreen.ActionScreenCloseReason;
import com.htc.camera.base.EventArgs;
import com.htc.camera.base.EventKey;
import com.htc.camera.event.Event;
import com.htc.camera.io.MediaSaveEventArgs;
import com.htc.camera.trigger.Trigger;
import com.htc.lib1.mediamanager.MediaManager;

public final class NewMediaBroadcaster extends BaseUIComponent
{
	public NewMediaBroadcaster(HTCCamera camera)
	{
		super("New Media Broadcaster", true, camera, 0);
	}

	@Override
	protected void initializeOverride()
	{
		super.initializeOverride();

		final CameraThread cameraThread = getCameraThread();

		getCameraActivity().addEventHandler(HTCCamera.EVENT_MEDIA_SAVED, new com.htc.camera.base.EventHandler<MediaSaveEventArgs>()
		{
			@Override
			public void onEventReceived(Object sender, EventKey<MediaSaveEventArgs> eventKey, MediaSaveEventArgs args)
			{
				saveEventArgsinBuffer(args);
				// Flush now if this save ends the capture and no action screen is needed, the
				// activity is paused, or more than one item is buffered (for example counter is 2
				// after two saves); otherwise the flush waits for the action screen to close.
				if (args.isLastMediaInCapture && (!getCameraActivity().needsActionScreen() || getCameraActivity().isActivityPaused.getValue() || counter > 1))
				{
					checkAndBroadcastIntent();
				}
			}
		});
		final com.htc.camera.event.EventHandler<MediaEventArgs> deletedFinishedEventHandler = new com.htc.camera.event.EventHandler<MediaEventArgs>()
		{
			@Override
			public void onEventReceived(Event<MediaEventArgs> event, Object sender, final MediaEventArgs args)
			{
				final String eventName = event.name;
				// invokeAsync returns false when the runnable cannot be queued; then the event is
				// only logged.
				if (!invokeAsync(new Runnable()
				{
					@Override
					public void run()
					{
						if (args.isSuccessful())
						{
							for (int i = 0; i < COUNT; i++)
							{
								// Only the first slot with a matching contentUri is cleared, and
								// counter is not decremented, so the slot stays empty until the
								// next flush.
								if (eventArgs[i] != null && eventArgs[i].mediaInfo.contentUri.equals(args.contentUri))
								{
									eventArgs[i] = null;
									break;
								}
							}
						}
						if (args.isLastMedia)
						{
							checkAndBroadcastIntent();
						}
					}
				}))
					LOG.E(TAG, "Cannot handle event '" + eventName + "'");
			}
		};
		// The handler is added from a runnable queued on the camera thread.
		cameraThread.invokeAsync(new Runnable()
		{
			@Override
			public void run()
			{
				cameraThread.mediaDeletedEvent.addHandler(deletedFinishedEventHandler);
			}
		});
		legacyTriggers.add(new Trigger(getCameraActivity().actionScreenState, UIState.Closed)
		{
			@Override
			protected void onEnter()
			{
				// A close caused by deletion is skipped; the deletion handler flushes when
				// args.isLastMedia is set.
				if (getCameraActivity().actionScreenCloseReason.getValue() != ActionScreenCloseReason.DeleteMedia)
					checkAndBroadcastIntent();
			}
		});

		getCameraActivity().addEventHandler(HTCCamera.EVENT_PAUSING, new com.htc.camera.base.EventHandler<EventArgs>()
		{
			@Override
			public void onEventReceived(Object sender, EventKey<EventArgs> eventKey, EventArgs eventArgs)
			{
				checkAndBroadcastIntent();
			}
		});

	}

	/**
	 * Store MediaSaveEventArgs in buffer temporarily, skipping ZOE and BURST images
	 * @param args Including all data for broadcasting
	 */
	final void saveEventArgsinBuffer(MediaSaveEventArgs args)
	{
		// Args are stored when they are null, have no file path, or have a file name matching
		// neither ZOE-digits.jpg nor BURST-digits.jpg. For example, IMG_ZOE12.jpg is skipped,
		// while IMG_0001.jpg goes into slot counter and counter advances by one.
		if ((args == null) || (args.mediaInfo.filePath == null)
				|| (!args.mediaInfo.filePath.fileName.matches(".*(ZOE)\\d+\\.jpg") && !args.mediaInfo.filePath.fileName.matches(".*(BURST)\\d+\\.jpg")))
		{
			eventArgs[counter++] = args;
		}
	}

	/**
	 * Broadcast NEW_PICTURE or NEW_VIDEO intent for buffered media (before Android N) and reset the buffer counter
	 */
	final void checkAndBroadcastIntent()
	{
		// Below N, each non-null slot is broadcast and cleared in index order. On N and later
		// nothing is sent and the slots keep their entries, yet counter still resets, so later
		// saves overwrite from slot 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			for (int i = 0; i < COUNT; i++)
			{
				if (eventArgs[i] != null)
				{
					final Uri contentUri = eventArgs[i].mediaInfo.contentUri;
					if (eventArgs[i].mediaInfo.fileFormat.isImage())
						broadcastIntent(contentUri, MEDIATYPE.Picture);
					else
						broadcastIntent(contentUri, MEDIATYPE.Video);

					LOG.V(TAG, i + " " + contentUri.toString());

					eventArgs[i] = null;
				}
			} // end of for
		}
		counter = 0;
	}

	/**
	 * @param contentUri A content Uri.
	 * @param meidaType Picture or Video.
	 */
	private void broadcastIntent(Uri contentUri, MEDIATYPE meidaType)
	{
		// A broadcast is suppressed only when both conditions hold; video in service mode is still
		// broadcast.
		if ((getCameraActivity().isServiceMode()) && (getCameraActivity().cameraMode.isValueEquals(CameraMode.Photo)))
		{
			// In service mode with photo mode, no broadcast is sent
		}
		else
		{
			// If the conversion yields null, the broadcast uses the Uri it was given.
			Uri validContentUri = MediaManager.convertURI_MMPtoMP(contentUri);
			if (validContentUri != null)
				contentUri = validContentUri;

			String intentActionNew = (meidaType == MEDIATYPE.Picture ? "android.hardware.action.NEW_PICTURE" : "android.hardware.action.NEW_VIDEO");
			Intent intent = new Intent(intentActionNew);
			intent.setData(contentUri);
			getCameraActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Slots are written at index counter; COUNT equals the array length, so the loops scan every
	 * slot.
	 */
	MediaSaveEventArgs[] eventArgs = new MediaSaveEventArgs[99];
	private final int COUNT = 99;
	private final int BUILD_VERSION_CODES_N = 24;
	int counter = 0;

	private enum MEDIATYPE
	{
		Picture, Video
	}
}
