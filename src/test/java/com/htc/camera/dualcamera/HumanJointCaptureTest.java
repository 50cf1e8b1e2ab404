/*
 * Sets the start.device property to humanjoint for this class, opens the camera, shows the human
 * joint mode from the hidden list, selects it and presses the shutter once. The single saved file
 * is split using a trailer at its end: the last four bytes locate the trailer, which holds three
 * lengths. These are the lengths of the joint image, the main JPEG and the front JPEG, stored back
 * to back from the start of the file. The test also checks that the file has exactly one media
 * store row.
 */
package com.htc.camera.dualcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.htc.camera.HTCCamera;
import com.htc.camera.TakingPictureState;
import com.htc.camera.capturemode.CaptureMode;
import com.htc.camera.capturemode.ICaptureModeManager;
import com.htc.camera.start.StartCamera;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * On the human-joint phone, human joint shown from the hidden modes and picked saves one photo per press:
 * the joint picture, then the main and the front camera's JPEGs, with its media row. The phone's
 * customization is read once per class loader, so this class has its own sandbox.
 */
@Config(instrumentedPackages = "com.htc.lib0.customization")
public class HumanJointCaptureTest extends StartCamera.Started
{
	@BeforeClass
	public static void humanJointPhone()
	{
		// Set before any test of the class runs, so the started program reads the human-joint
		// device; cleared afterwards so later classes start with the default.
		System.setProperty("start.device", "humanjoint");
	}

	@AfterClass
	public static void defaultPhone()
	{
		System.clearProperty("start.device");
	}

	@Test
	public void onePressSavesOnePhotoOfBothCameras() throws Exception
	{
		assertTrue(open());
		HTCCamera camera = (HTCCamera) m_Activity;
		ICaptureModeManager modes = camera.getComponentManager().getComponent(ICaptureModeManager.class);
		// Iterates a copy, so changes that showHiddenCaptureMode makes to the hidden list cannot
		// disturb the loop.
		for (CaptureMode mode : new ArrayList<CaptureMode>(modes.getProperty(ICaptureModeManager.PROPERTY_HIDDEN_CAPTUREMODE_LIST)))
			if (mode instanceof HumanJointCaptureMode)
				assertTrue(modes.showHiddenCaptureMode(mode, 0) && modes.setCaptureMode(mode));
		assertTrue(runUntil(() -> modes.captureMode.getValue() instanceof HumanJointCaptureMode && camera.isPreviewStarted.getValue()
				&& camera.takingPictureState.getValue() == TakingPictureState.Ready, 15000));
		pressShutter();
		// With an empty before list, any photo counts; the next line checks that it is the only
		// one.
		File photo = waitForNewPhoto(Collections.emptyList(), 20000);
		assertEquals(Collections.singletonList(photo.getName()), photos());
		byte[] data = Files.readAllBytes(photo.toPath());
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// ByteBuffer reads the last int big-endian by default. For a 1000-byte file ending in 20,
		// the trailer starts at 1000 - 20 + 4 = 984, with the three lengths at 984, 988 and 992.
		int trailer = data.length - buffer.getInt(data.length - 4) + 4;
		int joint = buffer.getInt(trailer), main = buffer.getInt(trailer + 4), front = buffer.getInt(trailer + 8);
		// The joint image starts at offset 0 and the main JPEG follows it; 2592 is the width the
		// test expects for both.
		assertEquals(2592, BitmapFactory.decodeByteArray(data, 0, joint).getWidth());
		assertEquals(2592, BitmapFactory.decodeByteArray(data, joint, main).getWidth());
		// The front image only has to decode to a non-zero width.
		assertTrue(BitmapFactory.decodeByteArray(data, joint + main, front).getWidth() > 0);
		// Finds the media row by the file's path in the _data column.
		try (Cursor row = m_Application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { photo.getPath() }, null)) {
			assertEquals(1, row.getCount());
		}
	}
}
