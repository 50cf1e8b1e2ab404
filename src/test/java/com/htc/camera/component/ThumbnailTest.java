package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.htc.camera.CameraSettings;
import com.htc.camera.Duration;
import com.htc.camera.HTCCamera;
import com.htc.camera.R;
import com.htc.camera.UIState;
import com.htc.camera.media.MediaInfo;
import com.htc.camera.start.StartCamera;
import com.htc.camera.ui.IThumbnailImageButton;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** After each photo the thumbnail button shows it, once in the media store, and a tap opens the album on that photo. */
public class ThumbnailTest extends StartCamera.Started
{
	@Test
	public void thumbnailShowsEachPhotoAndOpensAlbum() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera)m_Activity;
		ThumbnailUI thumbnail = camera.getComponentManager().getComponent(ThumbnailUI.class);
		View button = camera.findViewById(R.id.thumbnail_button_panel);
		File photo = null;
		// Two rounds, so the thumbnail must move from the first photo to the second.
		for (int i = 0; i < 2; i++)
		{
			List<String> before = photos();
			pressShutter();
			// photo keeps the last saved file for the album check after the loop.
			File saved = photo = waitForNewPhoto(before, 20000);
			assertNotNull("no photo saved", saved);
			// A content URI shows the photo is in the media store, not only on disk.
			assertTrue("thumbnail does not show " + saved, runUntil(() -> {
				MediaInfo shown = thumbnail.getProperty(IThumbnailImageButton.PROPERTY_LAST_MEDIA_INFO);
				return shown != null && saved.getPath().equals(String.valueOf(shown.filePath)) && shown.contentUri != null
						&& button.getVisibility() == View.VISIBLE;
			}, 10000));
		}
		button.performClick();
		// Read with no wait: the album is started within the click.
		Intent album = Shadows.shadowOf(camera).getNextStartedActivity();
		assertNotNull("a tap opened nothing", album);
		assertEquals("com.htc.album.action.VIEW_PHOTO_FROM_CAMERA", album.getAction());
		Uri uri = album.getData();
		assertNotNull("no content URI", uri);
		// Looks the album's URI up by its id and checks it names the second photo's file.
		try (Cursor row = camera.getContentResolver().query(uri, new String[] { "_data" }, "_id=?", new String[] { uri.getLastPathSegment() }, null))
		{
			assertTrue(row.moveToFirst());
			assertEquals(photo.getPath(), row.getString(0));
		}
	}

	/** A tap on the thumbnail during a photo's review opens the album when the review closes; the next review, left to close by itself, opens nothing. */
	@Test
	public void thumbnailTapInReviewOpensAlbumOnce() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera)m_Activity;
		((CameraSettings)camera.getProperty(HTCCamera.PROPERTY_SETTINGS)).set("pref_camera_review_duration_main", Duration.fromSeconds(2));
		View button = camera.findViewById(R.id.thumbnail_button_panel);
		pressShutter();
		// The tap goes through the window, so the thumbnail must be shown during the review first.
		assertTrue(runUntil(() -> camera.actionScreenState.getValue() == UIState.Opened && button.isShown(), 10000));
		int[] at = new int[2];
		button.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			m_Activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
		// The album is started only once the review closes.
		assertTrue(runUntil(() -> camera.actionScreenState.getValue() == UIState.Closed, 10000));
		assertTrue("a tap during the review opened no album", albumStarted(camera));
		// The album covers the camera; back from it, the next photo's review is left to close by itself.
		m_Controller.pause().stop();
		runUntil(() -> false, 1000);
		m_Controller.restart().resume().windowFocusChanged(true);
		assertTrue(runUntil(() -> camera.isCaptureUIOpen.getValue(), 10000));
		runUntil(() -> false, 1500);
		pressShutter();
		assertTrue(runUntil(() -> camera.actionScreenState.getValue() == UIState.Opened, 10000));
		assertTrue(runUntil(() -> camera.actionScreenState.getValue() == UIState.Closed, 10000));
		// The tap during the first review must not open the album a second time.
		assertFalse("the album opened again without a tap", albumStarted(camera));
	}

	/** Whether the album was started since the last look (the program also starts its permission requests). */
	private static boolean albumStarted(HTCCamera camera)
	{
		boolean started = false;
		// Drains every start, since the program's permission requests are started too.
		for (Intent next; (next = Shadows.shadowOf(camera).getNextStartedActivity()) != null; )
			started |= "com.htc.album.action.VIEW_PHOTO_FROM_CAMERA".equals(next.getAction());
		return started;
	}
}
