/*
 * Creates a cover file for counter 123 in a temporary folder, then checks that the checker reports
 * counter 123 as taken and counter 124 as free.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Burst photos are named IMAGnnnn_BURSTxxx[_COVER].jpg and keep their image counter taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BurstFileNameCheckerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void burstFilesTakeTheirImageCounter() throws Exception
	{
		String dir = folder.getRoot().getAbsolutePath();
		assertTrue(new File(dir, "IMAG0123_BURST002_COVER.jpg").createNewFile());
		BurstFileNameChecker checker = new BurstFileNameChecker();
		// The cover file with burst index 002 alone takes counter 123; no plain IMAG0123.jpg
		// exists.
		assertTrue(checker.isFileNameTaken(dir, DCFInfo.DEFAULT, new FileCounter(123), FileFormat.Jpeg));
		assertFalse(checker.isFileNameTaken(dir, DCFInfo.DEFAULT, new FileCounter(124), FileFormat.Jpeg));
	}
}
