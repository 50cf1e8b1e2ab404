package com.htc.camera.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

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
}
