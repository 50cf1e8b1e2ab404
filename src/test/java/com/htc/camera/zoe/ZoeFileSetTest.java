/*
 * Builds by hand, with no activity, what DCFUtility needs for zoe naming: the ZOENAMING DCFInfo
 * read from ZoeController, its file-counter preference, a Settings object, and a Storage
 * constructed over a temporary root. findNextZoeCounters then gives a folder counter and a file
 * counter, and getFilePath turns the same pair into the jpeg and the mp4 path. With the preference
 * at 6 and ZOE_0007.mp4 already in DCIM/100MEDIA, the next number, 7, is taken by a video. So the
 * expected pair moves on to 0008 for both files.
 */
package com.htc.camera.zoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.htc.camera.HTCCamera;
import com.htc.camera.Reference;
import com.htc.camera.Settings;
import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.IStorage;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A zoe capture saves its photo and its video under one name, ZOE_nnnn.jpg and ZOE_nnnn.mp4 in
 * the same nnnMEDIA folder, at counters where neither is taken: a leftover video moves both on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoeFileSetTest
{
	/**
	 * A new empty root for each test, so files from another run cannot move the counters.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void photoAndVideoShareFreeName() throws Exception
	{
		DCFInfo zoe = ReflectionHelpers.getStaticField(ZoeController.class, "ZOENAMING");
		// Stored under the preference key the zoe DCFInfo names; the expected 0008 follows from
		// this 6 and the file created below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(zoe.fileCounterPrefKey, 6).commit();
		Settings settings = new Settings(RuntimeEnvironment.getApplication(), null, false);
		File media = new File(folder.getRoot(), "DCIM/100MEDIA");
		// Only the video of number 7 exists; the expected result shows that one taken extension is
		// enough to skip the whole number.
		assertTrue(media.mkdirs() && new File(media, "ZOE_0007.mp4").createNewFile());
		// Storage is built through its (HTCCamera, File, boolean) constructor with a null camera
		// and the temporary folder as root.
		IStorage storage = ReflectionHelpers.callConstructor(Class.forName("com.htc.camera.io.Storage").asSubclass(IStorage.class),
				ClassParameter.from(HTCCamera.class, null), ClassParameter.from(File.class, folder.getRoot()), ClassParameter.from(boolean.class, true));

		Reference<Integer> dir = new Reference<>();
		Reference<Integer> file = new Reference<>();
		// Writes the chosen counters into dir and file, and returns whether it found them.
		assertTrue(DCFUtility.findNextZoeCounters(settings, storage, zoe, dir, file));
		// Photo and video use the same two counters, so their paths differ only in the format's
		// extension.
		String photo = DCFUtility.getFilePath(zoe, storage, new FileCounter(dir.target), new FileCounter(file.target), FileFormat.Jpeg);
		String video = DCFUtility.getFilePath(zoe, storage, new FileCounter(dir.target), new FileCounter(file.target), FileFormat.Mpeg4);
		assertEquals(new File(media, "ZOE_0008.jpg").getPath(), photo);
		assertEquals(new File(media, "ZOE_0008.mp4").getPath(), video);
	}
}
