/*
 * Answers DCFUtility's file-name check by reporting a counter value as taken when selfie shots
 * already use it, probing the disk for selfie files built from that counter's base name.
 */
package com.htc.camera.component;

import com.htc.camera.io.DCFInfo;
import com.htc.camera.io.DCFUtility;
import com.htc.camera.io.FileCounter;
import com.htc.camera.io.FileFormat;
import com.htc.camera.io.Path;

import java.io.File;

final class SelfieFileExistenceChecker implements DCFUtility.FileNameChecker {
	@Override
	public boolean isFileNameTaken(String directoryPath, DCFInfo dcfInfo, FileCounter counter, FileFormat fileFormat) {
		String fileName = Path.combine(directoryPath, DCFUtility.getFileName(dcfInfo, counter, null));
		String fileName000 = fileName + "_SELFIE001" + FileFormat.Jpeg.fileNameExtension;
		String fileNameCover000 = fileName + "_SELFIE001_COVER" + FileFormat.Jpeg.fileNameExtension;
		String fileName001 = fileName + "_SELFIE002" + FileFormat.Jpeg.fileNameExtension;

		File file000 = new File(fileName000);
		File fileCover000 = new File(fileNameCover000);
		File file001 = new File(fileName001);

		// Only three names are probed: for a base name B, an existing B_SELFIE001,
		// B_SELFIE001_COVER or B_SELFIE002 with the Jpeg extension marks the counter as taken,
		// while a lone B_SELFIE003 does not.
		return file000.exists() || fileCover000.exists() || file001.exists();
	}
}
