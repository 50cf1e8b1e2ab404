package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.htc.camera.HTCCamera;
import com.htc.camera.R;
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
		for (int i = 0; i < 2; i++)
		{
			List<String> before = photos();
			pressShutter();
			File saved = photo = waitForNewPhoto(before, 20000);
			assertNotNull("no photo saved", saved);
			assertTrue("thumbnail does not show " + saved, runUntil(() -> {
				MediaInfo shown = thumbnail.getProperty(IThumbnailImageButton.PROPERTY_LAST_MEDIA_INFO);
				return shown != null && saved.getPath().equals(String.valueOf(shown.filePath)) && shown.contentUri != null
						&& button.getVisibility() == View.VISIBLE;
			}, 10000));
		}
		button.performClick();
		Intent album = Shadows.shadowOf(camera).getNextStartedActivity();
		assertNotNull("a tap opened nothing", album);
		assertEquals("com.htc.album.action.VIEW_PHOTO_FROM_CAMERA", album.getAction());
		Uri uri = album.getData();
		assertNotNull("no content URI", uri);
		try (Cursor row = camera.getContentResolver().query(uri, new String[] { "_data" }, "_id=?", new String[] { uri.getLastPathSegment() }, null))
		{
			assertTrue(row.moveToFirst());
			assertEquals(photo.getPath(), row.getString(0));
		}
	}
}
