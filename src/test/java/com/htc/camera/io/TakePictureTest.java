package com.htc.camera.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.htc.camera.start.StartCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Pressing the capture bar's shutter takes a picture through the camera thread and saves it as DCIM/100MEDIA/IMAGnnnn.jpg. */
public class TakePictureTest extends StartCamera.Started
{
	@Test
	public void shutterSavesJpegInDcim() throws Exception
	{
		assertTrue(open());
		List<String> before = photos();
		pressShutter();
		File photo = waitForNewPhoto(before, 20000);
		assertNotNull("no JPEG saved", photo);
		byte[] jpeg = Files.readAllBytes(photo.toPath());
		BitmapFactory.Options options = new BitmapFactory.Options();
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
		m_Controller.pause().stop();
		runUntil(() -> false, 1000);
		m_Controller.restart().resume().windowFocusChanged(true);
		runUntil(() -> false, 1500);
		for (int shot = 0; shot < 2; ++shot) {
			List<String> before = photos();
			pressShutter();
			File photo = waitForNewPhoto(before, 20000);
			assertNotNull("no JPEG saved", photo);
			assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		}
	}
}
