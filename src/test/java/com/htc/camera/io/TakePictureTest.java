package com.htc.camera.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.htc.camera.start.StartCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

/** Pressing the capture bar's shutter takes a picture through the camera thread and saves it as DCIM/100MEDIA/IMAGnnnn.jpg. */
public class TakePictureTest extends StartCamera.Started
{
	@Test
	public void shutterSavesJpegInDcim() throws Exception
	{
		assertTrue(open());
		// The list is taken before pressing, so only a file that appears after the press counts.
		List<String> before = photos();
		pressShutter();
		File photo = waitForNewPhoto(before, 20000);
		assertNotNull("no JPEG saved", photo);
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(2592, options.outWidth);
	}

	/** Photos taken after another screen covered the camera (as the mode list's "+" screen does) keep landscape: rotation 0. */
	@Test
	public void photosAfterAnotherScreenKeepLandscape() throws Exception
	{
		assertTrue(open());
		// Stop followed by restart and resume is what the activity goes through when another
		// screen covers it.
		m_Controller.pause().stop();
		runUntil(() -> false, 1000);
		m_Controller.restart().resume().windowFocusChanged(true);
		runUntil(() -> false, 1500);
		// Two shots are taken, so the test also catches a rotation that goes wrong only after the
		// first capture.
		for (int shot = 0; shot < 2; ++shot) {
			List<String> before = photos();
			pressShutter();
			File photo = waitForNewPhoto(before, 20000);
			assertNotNull("no JPEG saved", photo);
			// The default of 0 differs from ORIENTATION_NORMAL, so a missing tag fails.
			assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		}
	}

	/** A photo taken for the watch companion is broadcast with a thumbnail within the requested 300 x 300 (2592 x 1458 gives 300 x 168). */
	@Test
	public void watchCompanionPhotoThumbnailWithinBounds() throws Exception
	{
		System.setProperty("start.action", "IMAGE_CAPTURE");
		System.setProperty("start.extras", "RequestedFrom=WatchCompanion");
		try {
			assertTrue(open());
		} finally {
			System.clearProperty("start.action");
			System.clearProperty("start.extras");
		}
		pressShutter();
		Intent[] saved = new Intent[1];
		assertTrue("no saved-media broadcast", runUntil(() -> {
			for (Intent broadcast : Shadows.shadowOf(m_Application).getBroadcastIntents())
				saved[0] = ("com.htc.camera.intent.action.TAKEN_MEDIA_SAVED".equals(broadcast.getAction()) ? broadcast : saved[0]);
			return saved[0] != null;
		}, 20000));
		assertEquals(300, saved[0].getIntExtra("thumbnail-image-width", 0));
		// The thumbnail is scaled to fit by width: 1458 * 300 / 2592 = 168.75, which is cut down
		// to 168.
		assertEquals(168, saved[0].getIntExtra("thumbnail-image-height", 0));
	}
}
