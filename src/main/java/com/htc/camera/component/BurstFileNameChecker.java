package com.htc.camera.component;

import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;

import java.io.File;
import java.util.Locale;

/**
 * Tells DCF counter scanning that a file counter is taken when burst files (IMAGnnnn_BURSTxxx)
 * already use it in the directory.
 */
final class BurstFileNameChecker implements DCFUtility.FileNameChecker
{
	@Override
	public boolean isFileNameTaken(String dirPath, DCFInfo dcfInfo, FileCounter fileCounter, FileFormat format)
	{
		// Missing input never marks a counter as taken.
		if (dirPath == null || dcfInfo == null || fileCounter == null)
			return false;
		// Adding 10000 and dropping the first digit pads to four digits. For example, counter 7
		// gives "10007", then "0007", and the prefix is fileTag + "0007_BURST". This holds for
		// counters 0 to 9999.
		final String prefix = dcfInfo.fileTag + String.format(Locale.US, "%d", fileCounter.mainCounter + 10000).substring(1) + "_BURST";
		String[] names = new File(dirPath).list();
		// list() returns null when the directory is missing or unreadable. The counter then counts
		// as free.
		if (names == null)
			return false;
		for (String name : names)
		{
			if (name.startsWith(prefix))
				return true;
		}
		return false;
	}
}
