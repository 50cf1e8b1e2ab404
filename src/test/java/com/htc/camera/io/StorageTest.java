/*
 * Checks DCF naming and the existence and latest-counter lookups against a real temporary
 * directory, and the storage's free-space and availability properties against file-system stats
 * that Robolectric's StatFs shadow supplies for that directory.
 */
package com.htc.camera.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Saved media get DCF names from the counters, a taken name is seen, and free space comes from the
 * file system of the storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest
{
	/**
	 * The rule makes a new empty directory before each test and deletes it afterwards, so the
	 * first existence check starts from no files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileNamesFollowCounters() throws Exception
	{
		String dir = folder.getRoot().getAbsolutePath();
		assertEquals("IMAG0037.jpg", DCFUtility.getFileName(DCFInfo.DEFAULT, new FileCounter(37), FileFormat.Jpeg));
		assertEquals("100MEDIA", DCFUtility.getDirectoryName(DCFInfo.DEFAULT, new FileCounter(100)));
		assertFalse(DCFUtility.checkFileExistence(dir, DCFInfo.DEFAULT, new FileCounter(37), FileFormat.Jpeg));
		// createNewFile returns true only when the file did not exist yet; the file is empty, so
		// the next check passes on the name alone.
		assertTrue(new File(dir, "IMAG0037.jpg").createNewFile());
		assertTrue(DCFUtility.checkFileExistence(dir, DCFInfo.DEFAULT, new FileCounter(37), FileFormat.Jpeg));
		// With IMAG0037.jpg as the only file, the latest main counter is 37.
		assertEquals(37, DCFUtility.findLatestMainFileCounter(dir, DCFInfo.DEFAULT));
	}

	@Test
	public void freeSpaceIsTheAvailableSpace()
	{
		File dir = folder.getRoot();
		// The stats are 100 total, 50 free and 40 available blocks; free space is expected to be
		// the 40 available blocks times the shadow's block size, not the 50 free ones.
		ShadowStatFs.registerStats(dir, 100, 50, 40);
		Storage storage = new Storage(null, dir, true);
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, storage.getProperty(IStorage.PROPERTY_FREE_SPACE).longValue());
		assertTrue(storage.getProperty(IStorage.PROPERTY_IS_AVAILABLE));
	}
}
